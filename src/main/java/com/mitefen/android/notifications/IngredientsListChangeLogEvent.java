/*
 * Change-log event for ingredient list updates. Consuming it starts the job that repopulates the
 * autocomplete ingredients, and parceling uses only the base fields.
 */
package com.mitefen.android.notifications;

import android.os.Parcel;
import android.os.Parcelable;

import com.mitefen.android.myrecipes.model.database.MyRecipesJobIntentService;

class IngredientsListChangeLogEvent extends ChangeLogEvent
{

    @Override
    public void consume()
    {
        // ChangeLogJobIntentService consumes only the first such event per batch, so the
        // repopulation job starts once even when several updates arrive.
        MyRecipesJobIntentService.startServiceToPopulateAutocompleteIngredients();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Private, so only the CREATOR below builds instances from a Parcel.
     */
    private IngredientsListChangeLogEvent(Parcel source)
    {
        super(source);
    }

    public static final Parcelable.Creator<IngredientsListChangeLogEvent> CREATOR = new Creator<IngredientsListChangeLogEvent>()
    {
        @Override
        public IngredientsListChangeLogEvent createFromParcel(Parcel source)
        {
            return new IngredientsListChangeLogEvent(source);
        }

        @Override
        public IngredientsListChangeLogEvent[] newArray(int size)
        {
            return new IngredientsListChangeLogEvent[size];
        }
    };
}
