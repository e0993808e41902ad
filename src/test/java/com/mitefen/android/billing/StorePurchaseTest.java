/*
 * Opens the RecipeScan credit purchase screen against the stub server, with the store's billing
 * service answering as a store where nothing is paid. The test first waits for the three bundle
 * buttons to show their prices. It then checks that the owned inventory was handled with nothing
 * queued for purchase processing. Finally it clicks the smallest bundle and expects the refusal to
 * end on an error snackbar, again with nothing queued.
 */
package com.mitefen.android.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mitefen.android.R;
import com.mitefen.android.application.MiteFenApplication;
import com.mitefen.android.billing.model.MiteFenPurchaseProcessingJobIntentService;
import com.mitefen.android.recipescan.controller.RecipeScanPurchaseActivity;
import com.mitefen.android.testing.Idle;
import com.mitefen.android.testing.StubServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Buying through the store's billing service, which here answers as a store where nothing is paid. */
@RunWith(RobolectricTestRunner.class)
public class StorePurchaseTest {

    @Rule
    public final StubServer stub = new StubServer("ana_cooks");

    /**
     * Scans the pending JobScheduler jobs for the purchase processing service. The test needs this
     * false both after loading and after the refused click.
     */
    private static boolean purchaseProcessingQueued(Context context) {
        JobScheduler jobs = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        for (JobInfo job : jobs.getAllPendingJobs()) {
            if (job.getService().getClassName().equals(MiteFenPurchaseProcessingJobIntentService.class.getName())) return true;
        }
        return false;
    }

    @Test
    public void unpaidStoreListsTheCreditBundlesOwnsNothingAndAPurchaseEndsOnTheSnackbar() throws Exception {
        RecipeScanPurchaseActivity activity = Robolectric.buildActivity(RecipeScanPurchaseActivity.class).setup().get();
        Button small = activity.findViewById(R.id.small_quantity_button);
        // Button visibility is the signal that the store's bundles and prices have arrived.
        Idle.until("the store's bundles", () -> small.getVisibility() == View.VISIBLE);

        assertEquals("12 RecipeScans for $2.99", small.getText().toString());
        assertEquals("40 RecipeScans for $7.99", ((Button) activity.findViewById(R.id.medium_quantity_button)).getText().toString());
        assertEquals("100 RecipeScans for $14.99", ((Button) activity.findViewById(R.id.large_quantity_button)).getText().toString());
        // Nothing owned: the inventory was handled and no purchase went to processing.
        assertTrue(MiteFenApplication.getHasConsumedPurchases());
        assertFalse(purchaseProcessingQueued(activity));

        // The unpaid store refuses this purchase.
        small.performClick();
        // The snackbar appears only after the billing reply, so the test polls for its text view.
        Idle.until("the purchase's snackbar", () -> activity.findViewById(com.google.android.material.R.id.snackbar_text) != null);

        TextView message = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        Button action = activity.findViewById(com.google.android.material.R.id.snackbar_action);
        // The message carries the billing result, and the action offers paying online instead.
        assertEquals("Error purchasing: IabResult: Unable to buy item (response: 4)", message.getText().toString());
        assertEquals("Pay online", action.getText().toString());
        assertFalse(purchaseProcessingQueued(activity));
    }
}
