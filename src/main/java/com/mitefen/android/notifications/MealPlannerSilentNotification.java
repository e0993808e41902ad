/*
 * Silent notification for meal planner changes. When consumed, it broadcasts "plannerUpdated" with
 * the changed date range as extras.
 */
package com.mitefen.android.notifications;

import android.content.Intent;

import com.mitefen.android.application.MiteFenApplication;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.joda.time.DateTime;

public class MealPlannerSilentNotification extends SilentNotification
{

    /**
     * Both dates come from the notification's JSON payload and are used only by consume.
     */
    @Expose
    @SerializedName("endDate")
    private DateTime endDate;

    @Expose
    @SerializedName("startDate")
    private DateTime startDate;

    @Override
    public void consume()
    {
        // Only broadcast when both dates are present.
        if (this.endDate != null && this.startDate != null)
        {
            // Let listeners know that the planner changed in this date range.
            Intent intent = new Intent("plannerUpdated");
            // Dates are sent as epoch milliseconds (long extras), so receivers must read them as
            // longs under the same keys.
            intent.putExtra("endDate", this.endDate.getMillis());
            intent.putExtra("startDate", this.startDate.getMillis());
            MiteFenApplication.getINSTANCE().sendBroadcast(intent);
        }
    }
}
