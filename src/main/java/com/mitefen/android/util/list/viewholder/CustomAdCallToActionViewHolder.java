/*
 * Binds an ad's call-to-action button and an optional sponsored-by text from a row view. The
 * button gets a background selector and a text color state list once, at creation. bindViews then
 * sets both texts through Utils.setTextAndVisibility with View.GONE as its visibility argument,
 * and skips the sponsored-by view when the layout lacks it.
 */
package com.mitefen.android.util.list.viewholder;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mitefen.android.R;
import com.mitefen.android.util.ui.Utils;

public class CustomAdCallToActionViewHolder {
    @BindView(R.id.buttonCallToAction)
    public Button callToActionButton;
    @Nullable
    @BindView(R.id.textSponsoredBy)
    public TextView sponsoredByTextView;

    public CustomAdCallToActionViewHolder(final View rootView) {
        ButterKnife.bind(this, rootView);

        Utils.setColors(callToActionButton,
                ContextCompat.getDrawable(rootView.getContext(), R.drawable.red_button_bg_selector),
                ContextCompat.getColorStateList(rootView.getContext(), R.color.dark_button_text_color));
    }

    public void bindViews(final String callToActionText, final String sponsoredByText) {
        Utils.setTextAndVisibility(callToActionButton, callToActionText, View.GONE);
        // Optional view; absent from some layouts
        if (sponsoredByTextView != null) {
            Utils.setTextAndVisibility(sponsoredByTextView, sponsoredByText, View.GONE);
        }
    }
}
