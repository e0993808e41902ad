/*
 * Binds the fragment's three quantity buttons to views found by id in the given layout, failing if
 * any is missing or not a Button. unbind nulls those fields and drops the fragment reference, so a
 * second call throws IllegalStateException.
 */
package com.mitefen.android.recipescan.view;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class RecipeScanPurchaseViewFragment_ViewBinding implements Unbinder
{
    public RecipeScanPurchaseViewFragment target;

    public RecipeScanPurchaseViewFragment_ViewBinding(RecipeScanPurchaseViewFragment target,
        View source)
    {
        this.target = target;

        // Each lookup is required: an absent view or a wrong type throws rather than leaving a
        // null field.
        target.smallQuantityButton = Utils.findRequiredViewAsType(source,
            2131362732, "field 'smallQuantityButton'", Button.class);
        target.mediumQuantityButton = Utils.findRequiredViewAsType(source,
            2131362445, "field 'mediumQuantityButton'", Button.class);
        target.largeQuantityButton = Utils.findRequiredViewAsType(source,
            2131362379, "field 'largeQuantityButton'", Button.class);
    }

    @Override
    public void unbind()
    {
        RecipeScanPurchaseViewFragment target = this.target;
        if (target == null)
        {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.smallQuantityButton = null;
        target.mediumQuantityButton = null;
        target.largeQuantityButton = null;
    }
}
