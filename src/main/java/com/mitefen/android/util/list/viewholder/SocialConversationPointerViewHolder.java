package com.mitefen.android.util.list.viewholder;

import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mitefen.android.R;
import com.mitefen.android.widgets.TriangleShapeView;

/**
 * Simple view holder for the triangle pointer of a social conversation item.
 */
public class SocialConversationPointerViewHolder
{
    @BindView(R.id.pointer)
    public TriangleShapeView trianglePointer;

    /**
     * rootView must contain the view with id pointer, or binding fails.
     */
    public SocialConversationPointerViewHolder(View rootView)
    {
        ButterKnife.bind(this, rootView);
    }
}
