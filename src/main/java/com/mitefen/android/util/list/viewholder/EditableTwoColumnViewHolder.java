/*
 * Extends the two-column row holder with an edit button and a container view, and reports that
 * container as the swipeable view through the Swipeable interface.
 */
package com.mitefen.android.util.list.viewholder;

import android.view.View;
import android.widget.ImageButton;

import butterknife.BindView;

import com.mitefen.android.R;
import com.mitefen.android.widgets.Swipeable;

public class EditableTwoColumnViewHolder extends TwoColumnViewHolder implements Swipeable {
    @BindView(R.id.imageButtonEdit)
    public ImageButton editButton;
    @BindView(R.id.viewSwipeable)
    public View swipeableContainer;
    public EditableTwoColumnViewHolder(final View itemView) {
        super(itemView);
    }

    @Override
    public View getSwipeableView() {
        return swipeableContainer;
    }
}
