/*
 * Binds the activity's search bar and toolbar from the given view by id, failing at once if either
 * view is absent or of the wrong type. unbind drops the activity reference and nulls both fields;
 * calling it twice throws IllegalStateException.
 */
package com.mitefen.android.search.controller;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mitefen.android.R;
import com.mitefen.android.widgets.ClearableDelayedAutoCompleteTextView;

public class AdvancedSearchActivity_ViewBinding implements Unbinder
{
    public AdvancedSearchActivity target;

    public AdvancedSearchActivity_ViewBinding(AdvancedSearchActivity target, View source)
    {
        this.target = target;

        target.searchBarText = Utils.findRequiredViewAsType(source,
            R.id.text_entry, "field 'searchBarText'", ClearableDelayedAutoCompleteTextView.class);
        target.searchToolbar = Utils.findRequiredViewAsType(source,
            R.id.text_entry_toolbar, "field 'searchToolbar'", Toolbar.class);
    }

    @Override
    public void unbind()
    {
        // The local copy lets the fields be cleared after this.target is set to null, which marks
        // the binding as spent.
        AdvancedSearchActivity target = this.target;
        if (target == null)
        {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.searchBarText = null;
        target.searchToolbar = null;
    }
}
