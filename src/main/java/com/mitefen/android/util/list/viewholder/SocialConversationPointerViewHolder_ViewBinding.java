/*
 * Binds a SocialConversationPointerViewHolder's trianglePointer field to the view with id pointer
 * under a root view, and clears it again on unbind.
 */
package com.mitefen.android.util.list.viewholder;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mitefen.android.R;
import com.mitefen.android.widgets.TriangleShapeView;

public class SocialConversationPointerViewHolder_ViewBinding implements Unbinder
{
    private SocialConversationPointerViewHolder target;

    public SocialConversationPointerViewHolder_ViewBinding(SocialConversationPointerViewHolder target, View source)
    {
        this.target = target;

        // The Butter Knife helper throws if the view is absent or is not a TriangleShapeView.
        target.trianglePointer = Utils.findRequiredViewAsType(source, R.id.pointer, "field 'trianglePointer'", TriangleShapeView.class);
    }

    @Override
    public void unbind()
    {
        SocialConversationPointerViewHolder target = this.target;
        if (target == null)
        {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing target first makes any second unbind call throw.
        this.target = null;

        target.trianglePointer = null;
    }
}
