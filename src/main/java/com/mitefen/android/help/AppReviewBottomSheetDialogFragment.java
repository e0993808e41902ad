/*
 * Shows a bottom sheet asking how the user feels about the app, and offers three actions that each
 * end by dismissing the sheet. The happy button opens the store listing and records a review, the
 * sad button sends feedback, and the text link turns prompting off for good. Review state is kept
 * in the shared ReviewPromptManager. Views are bound in setupDialog and unbound in onDestroyView.
 * On tablets the sheet is sized to the title's width once layout has run.
 */
package com.mitefen.android.help;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.mitefen.android.R;
import com.mitefen.android.util.intent.IntentUtils;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * A bottom sheet dialog fragment that prompts the user for feedback regarding app usage and
 * optionally opens the app's Play Store listing for a review.
 */
public class AppReviewBottomSheetDialogFragment extends BottomSheetDialogFragment {

    @BindView(R.id.happy_button)
    public Button happyButton;
    @BindView(R.id.sad_button)
    public Button sadButton;
    @BindView(R.id.no_in_app_review_cta)
    public TextView disablePromptTextView;
    @BindView(R.id.title)
    public TextView titleTextView;

    public Unbinder unbinder;

    public static AppReviewBottomSheetDialogFragment newInstance() {
        return new AppReviewBottomSheetDialogFragment();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-null bundle means the fragment is being recreated, for example after a rotation,
        // so the prompt time is not recorded a second time.
        if (savedInstanceState == null) {
            // assume the user was prompted with the dialog
            ReviewPromptManager.getInstance().onUserPrompted();
        }
    }

    @Override @SuppressLint("RestrictedApi")
    public void setupDialog(final Dialog dialog, final int style) {
        super.setupDialog(dialog, style);

        final View v =
            View.inflate(getActivity(), R.layout.app_review_prompt_bottom_sheet, null);

        // The fields below are null until this bind runs, so it must come before the listeners are
        // set; the returned Unbinder is released in onDestroyView.
        unbinder = ButterKnife.bind(this, v);

        happyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final Uri mobileAppStoreUri =
                    Uri.parse("market://details?id=" + getContext().getPackageName());
                Intent playStoreIntent =
                    new Intent(Intent.ACTION_VIEW, mobileAppStoreUri);
                try {
                    startActivity(playStoreIntent);
                    // This comes after startActivity, so the review is recorded only when a store
                    // activity was actually launched; if an ActivityNotFoundException is thrown,
                    // nothing is recorded.
                    ReviewPromptManager.getInstance().onUserCompletedReview();
                } catch (ActivityNotFoundException e) {
                    // No app on the device can show the store listing.
                }
                // The sheet is dismissed whether or not the store opened.
                dismiss();
            }
        });

        sadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                IntentUtils.sendFeedback(getActivity());
                dismiss();
            }
        });

        disablePromptTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Persists the disabled flag and clears the positive-experience flag, so
                // shouldPromptUserToReview returns false from now on.
                ReviewPromptManager.getInstance().disablePrompting();
                dismiss();
            }
        });

        // On tablets, size the dialog to the measured width of the title
        if (getResources().getBoolean(R.bool.isTablet)) {
            v.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener is removed on its first call, so the width is set once and not
                    // again on every later layout pass.
                    v.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    // The dialog may already be gone at this point
                    if (getDialog() == null) {
                        return;
                    }
                    if (getDialog().getWindow() != null) {
                        // The title's measured width exists only after a layout pass, which is why
                        // this runs in the listener; the height still wraps its content.
                        getDialog().getWindow().setLayout(titleTextView.getMeasuredWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
                    }
                }
            });
        }

        dialog.setContentView(v);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This nulls the bound view fields; calling it a second time throws IllegalStateException.
        unbinder.unbind();
    }

}
