/*
 * Holds a summary text view and a details text view, both made selectable so the user can copy
 * text from either.
 */
package com.mitefen.android.util.list.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mitefen.android.R;

public class TwoColumnViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.textview_summary)
    public TextView summaryTextView;

    @BindView(R.id.textview_details)
    public TextView detailsTextView;

    public TwoColumnViewHolder(View itemView) {
        super(itemView);
        // The fields stay null until ButterKnife fills them here, so this call must come before
        // the calls below.
        ButterKnife.bind(this, itemView);

        detailsTextView.setTextIsSelectable(true);
        summaryTextView.setTextIsSelectable(true);
    }

}
