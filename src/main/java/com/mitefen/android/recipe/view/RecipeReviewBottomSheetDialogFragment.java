/*
 * Shows a bottom sheet that lists other users' reviews of one recipe, with a header where the
 * current user rates the recipe and writes a comment. The base class loads and diffs the review
 * list through the loader returned by onCreateLoader. A second loader, started in
 * onActivityCreated, fetches the user's own review and passes it to setReview, which also restores
 * any draft. Typing or rating triggers a remote authorization check; its callbacks either enable
 * submission or send the draft to an upsell screen, and onActivityResult brings the draft back.
 * submitReview mirrors the user's review into the list and reports it to the host activity.
 */
package com.mitefen.android.recipe.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mitefen.android.R;
import com.mitefen.android.base.LoaderRecyclerViewBottomSheetDialogFragment;
import com.mitefen.android.recipe.model.RecipeReviewDetailLoader;
import com.mitefen.android.recipe.model.RecipeReviewsLoader;
import com.mitefen.android.recipe.model.api.RecipeReview;
import com.mitefen.android.social.personalization.Injection;
import com.mitefen.android.util.MiteFenAccountUtils;
import com.mitefen.android.util.intent.IntentUtils;
import com.mitefen.android.util.list.BaseRecyclerViewAdapter;
import com.mitefen.android.util.loader.Catchable;
import com.mitefen.android.util.loader.ChangeableCatchable;
import com.mitefen.android.util.loader.LoaderError;
import com.mitefen.android.util.ui.Utils;
import com.mitefen.android.widgets.StarRatingView;

import java.util.ArrayList;

public class RecipeReviewBottomSheetDialogFragment extends LoaderRecyclerViewBottomSheetDialogFragment<RecipeReview> implements
        MiteFenAccountUtils.AuthorizationListener {
    /**
     * The list loader uses RECIPE_REVIEWS_LOADER_ID through getLoaderId; the user's own review
     * loader is started under RECIPE_REVIEW_DETAIL_LOADER_ID in onActivityCreated.
     */
    private static final int RECIPE_REVIEWS_LOADER_ID = 232;
    private static final int RECIPE_REVIEW_DETAIL_LOADER_ID = 1880;

    /**
     * Read from the "RecipeID" argument in onCreate; it stays 0 when the fragment has no
     * arguments.
     */
    public int recipeId;
    public RecipeReviewAdapter.OnRecipeReviewClickedListener onClickListener;
    public RecipeReviewViewListener listener;

    public StarRatingView userRating;
    public EditText reviewEditText;
    public Button rateButton;
    public ProgressBar reviewSubmissionProgressBar;
    public View headerView, emptyFooterView, ratingDetails;
    public TextView lastRatedTextView;
    /**
     * Gates canSubmitReview; set in onCreate and onActivityResult from the local check, then
     * updated by the three authorization callbacks.
     */
    public boolean userAuthorizedToReview = false;
    private boolean authorizationRequested = false;
    /**
     * The user's own review; null until the detail loader returns one or submitReview creates one,
     * and used to find or skip that review in the list.
     */
    public RecipeReview review;
    /**
     * Draft values restored from saved state or left from an earlier screen; setReview applies
     * them once and then clears them.
     */
    public String reviewInProgress;
    public double ratingInProgress;
    public final TextWatcher reviewChangeTextWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable editable) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Re-evaluated on every keystroke so the button tracks both authorization and whether
            // the text differs from the saved review.
            rateButton.setEnabled(canSubmitReview());
            // The request flag is set before the remote check returns, so typing fires at most one
            // request; the authorization callbacks reset it to false, which lets the next
            // change ask again.
            if (s.length() > 0 && !userAuthorizedToReview && !authorizationRequested) {
                authorizationRequested = true;
                Injection.provideRemoteConfigRepository().authorizeFeatureAccess("add_review_to_recipe_requirement", RecipeReviewBottomSheetDialogFragment.this);
            }
        }
    };

    /**
     * True only when authorized and there is something new to send. Example: saved review 4 stars
     * with "Tasty", user picks 5 stars, result true; the same 4 and "Tasty" gives false; with no
     * saved review any state is submittable once authorized.
     */
    public final boolean canSubmitReview() {
        return userAuthorizedToReview
                && (review == null
                || review.starRating != userRating.getRating()
                || !TextUtils.equals(review.comment, reviewEditText.getText()));
    }
    public final StarRatingView.OnRatingChangedListener ratingChangeListener = new StarRatingView.OnRatingChangedListener() {
        @Override
        public void onRatingChanged(double rating) {
            rateButton.setEnabled(canSubmitReview());
            // Only a positive rating asks for authorization, so resetting the stars to 0 never
            // starts a request.
            if (rating > 0 && !userAuthorizedToReview && !authorizationRequested) {
                authorizationRequested = true;
                Injection.provideRemoteConfigRepository().authorizeFeatureAccess("add_review_to_recipe_requirement", RecipeReviewBottomSheetDialogFragment.this);
            }
        }
    };

    /**
     * The id is stored under "RecipeID", the key onCreate reads, so it survives fragment
     * recreation.
     */
    @NonNull
    public static RecipeReviewBottomSheetDialogFragment newInstance(int recipeId) {
        RecipeReviewBottomSheetDialogFragment fragment = new RecipeReviewBottomSheetDialogFragment();
        Bundle args = new Bundle();
        args.putInt("RecipeID", recipeId);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * The host activity must implement both listener interfaces; a bad cast is rethrown with a
     * message naming the missing interface.
     */
    @Override
    public void onAttach(Activity activity) {
        try {
            listener = (RecipeReviewViewListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement RecipeReviewViewListener");
        }

        try {
            onClickListener = (RecipeReviewAdapter.OnRecipeReviewClickedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnRecipeReviewClickedListener");
        }

        super.onAttach(activity);
        // onDetach clears the adapter's click listener, so it is reconnected here when an adapter
        // already exists from an earlier attach.
        if (adapter != null) {
            ((RecipeReviewAdapter) adapter).setOnClickListener(onClickListener);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            recipeId = getArguments().getInt("RecipeID");
        }

        // Restores the drafts written by onSaveInstanceState; getDouble returns 0 when the rating
        // key was not written.
        if (savedInstanceState != null) {
            reviewInProgress = savedInstanceState.getString("ReviewInProgress");
            ratingInProgress = savedInstanceState.getDouble("RatingInProgress");
        }

        userAuthorizedToReview = MiteFenAccountUtils.isAuthorizedForFeatureAccess("add_review_to_recipe_requirement");
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A failed load still calls setReview(null), so saved draft text and rating are applied
        // even without an existing review.
        getLoaderManager().initLoader(RECIPE_REVIEW_DETAIL_LOADER_ID, null, new LoaderManager.LoaderCallbacks<Catchable<RecipeReview, LoaderError>>() {
            @Override
            public Loader<Catchable<RecipeReview, LoaderError>> onCreateLoader(int id, Bundle args) {
                return new RecipeReviewDetailLoader(getContext(), recipeId, null);
            }

            @Override
            public void onLoadFinished(Loader<Catchable<RecipeReview, LoaderError>> loader, Catchable<RecipeReview, LoaderError> data) {
                try {
                    // getValue throws LoaderError when the load failed, sending control to the
                    // null branch.
                    setReview(data.getValue());
                } catch (LoaderError er) {
                    setReview(null);
                }
            }

            @Override
            public void onLoaderReset(Loader<Catchable<RecipeReview, LoaderError>> loader) {

            }
        });
    }

    @Override
    public Loader<ChangeableCatchable<ArrayList<RecipeReview>, LoaderError>> onCreateLoader(int id, Bundle args) {
        return new RecipeReviewsLoader(getContext(), recipeId);
    }

    @Override
    public int getLoaderId() {
        return RECIPE_REVIEWS_LOADER_ID;
    }

    @Override
    public RecyclerView.LayoutManager getLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }

    @Override
    public RecyclerView.Adapter getAdapter() {
        // Uses the headerView and emptyFooterView fields, which onCreateView inflates before
        // calling super.onCreateView.
        BaseRecyclerViewAdapter<RecipeReviewAdapter.ReviewReplyViewHolder> adapter = new RecipeReviewAdapter(getContext(), this.list, this.onClickListener);
        adapter.addHeaderView(headerView);
        adapter.addFooterView(emptyFooterView);

        return adapter;
    }

    @Override
    public void updateAdapterData() {
        ((RecipeReviewAdapter) this.adapter).setList(this.list);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The header is inflated without a parent so it can be added to the adapter as a list
        // header; all rating widgets live inside it.
        headerView = View.inflate(getActivity(), R.layout.add_review_header, null);
        lastRatedTextView = headerView.findViewById(R.id.last_rated_at_date_text);
        this.userRating = headerView.findViewById(R.id.rating);
        this.reviewEditText = headerView.findViewById(R.id.add_review_view);
        this.rateButton = headerView.findViewById(R.id.rate_button);
        this.reviewSubmissionProgressBar = headerView.findViewById(R.id.progress_loader);
        this.ratingDetails = headerView.findViewById(R.id.rating_details);

        reviewEditText.addTextChangedListener(reviewChangeTextWatcher);
        userRating.setOnRatingChangedListener(ratingChangeListener);
        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitReview();
            }
        });
        reviewEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Done submits only if there is text or a rating; returning false lets the default
                // editor action run as well.
                if (actionId == EditorInfo.IME_ACTION_DONE && (!TextUtils.isEmpty(reviewEditText.getText()) || userRating.getRating() > 0)) {
                    submitReview();
                }
                return false;
            }
        });

        emptyFooterView = View.inflate(getActivity(), R.layout.recipe_review_empty_footer, null);

        // Called last so the header and footer views exist before the base class builds its view.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView.setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog.getWindow() != null) {
            // Resizing makes the keyboard shrink the sheet instead of covering the header input.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        }
        return dialog;
    }

    @Override
    public void onAuthorized(String remoteConfigParameterString) {
        userAuthorizedToReview = true;
        // Clearing the request flag lets a later edit ask again if authorization changes.
        authorizationRequested = false;
        rateButton.setEnabled(canSubmitReview());
    }

    @Override
    public void onAccountRequired(String remoteConfigParameterString) {
        userAuthorizedToReview = false;
        authorizationRequested = false;
        // getUpgradeIntent moves the draft into the intent and empties the fields; the intent is
        // returned as the result handled in onActivityResult.
        Intent intent = getUpgradeIntent();

        // The request code comes from the rate_recipe_upgrade_required resource, the same value
        // onActivityResult compares against.
        startActivityForResult(IntentUtils.getAccountUpsellIntent(getContext(), intent), Utils.getInteger(getContext(), R.integer.rate_recipe_upgrade_required));
    }

    @Override
    public void onProRequired(String remoteConfigParameterString) {
        userAuthorizedToReview = false;
        authorizationRequested = false;
        Intent intent = getUpgradeIntent();

        // Same flow as onAccountRequired, but it opens the paid-tier upsell tagged "ReviewRecipe".
        startActivityForResult(
                IntentUtils.getProUpsellIntent(this.getContext(), "ReviewRecipe", intent),
                Utils.getInteger(getContext(), R.integer.rate_recipe_upgrade_required));
    }

    @NonNull
    public final Intent getUpgradeIntent() {
        Intent intent = new Intent();
        intent.putExtra("ReviewInProgress", reviewEditText.getText().toString());
        intent.putExtra("RatingInProgress", userRating.getRating());
        reviewEditText.setText(null);
        userRating.setRating(0);
        return intent;
    }

    public final void submitReview() {
        // Swaps the button for a progress bar; setReview brings the button back when the detail
        // loader delivers a non-null review.
        reviewSubmissionProgressBar.setVisibility(View.VISIBLE);
        rateButton.setVisibility(View.GONE);
        rateButton.setEnabled(false);

        // With no host listener, as after onDetach, the list is left unchanged and no review is
        // reported.
        if (listener != null) {
            int position = -1;

            // Finds the user's review in the list by id before editing it. A position of -1 means
            // it is not listed, for example because it had no comment.
            if (review != null) {
                for (int i = 0; i < list.size(); i++) {
                    RecipeReview r = list.get(i);
                    if (r.id != null && r.id.equals(review.id)) {
                        position = i;
                        break;
                    }
                }

                // The cast truncates the rating, so 3.5 stars is stored as 3.
                review.starRating = (int) userRating.getRating();
                review.comment = reviewEditText.getText().toString();
            } else {
                review = new RecipeReview((int) userRating.getRating(), reviewEditText.getText().toString());
            }

            if (position >= 0) { // update value in review list
                // Only commented reviews appear in the list, so clearing the comment removes the
                // entry; example: a review at position 3 with its comment deleted is removed at
                // index 3.
                if (TextUtils.isEmpty(review.comment)) {
                    list.remove(position);
                    // The super methods are called directly because this class's overrides skip
                    // the user's own review.
                    super.onListItemRemoved(list, position);
                } else {
                    list.set(position, review);
                    super.onListItemChanged(list, position);
                }
            } else if (!TextUtils.isEmpty(review.comment)) { // add to review list if not already present
                // A new commented review goes to the top of the list, index 0.
                list.add(0, review);
                super.onListItemAdded(list, 0);
            }
            listener.onReviewAdded(review, recipeId);
        }
    }

    @Override
    public void onRecyclerViewStateChanged() {
        super.onRecyclerViewStateChanged();
        if (list == null) {
            return;
        }
        // An empty list still shows the recycler view so the empty footer and the header stay
        // visible.
        if (list.isEmpty()) { // always display recyclerview for empty footer
            recyclerView.setVisibility(View.VISIBLE);
            emptyFooterView.setVisibility(View.VISIBLE);
        } else {
            emptyFooterView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onListItemAdded(final ArrayList<RecipeReview> fullList, int index) {
        // The user's review is managed by submitReview, and reviews without a comment are not
        // shown, so both are skipped when the loader reports additions.
        RecipeReview newReview = fullList.get(index);
        // skip the user's own review and reviews without a comment
        if ((review != null && newReview.id.equals(review.id)) || TextUtils.isEmpty(newReview.comment)) {
            return;
        }
        super.onListItemAdded(fullList, index);
    }

    @Override
    public void onListItemChanged(ArrayList<RecipeReview> fullList, int index) {
        RecipeReview newReview = fullList.get(index);
        // Loader updates to the user's own review are ignored so they do not replace the entry
        // that submitReview placed in the list.
        if (review != null && newReview.id.equals(review.id)) {
            return;
        }
        super.onListItemChanged(fullList, index);
    }

    public final void setReview(RecipeReview review) {
        // A non-null review ends any submission in progress by showing the button again.
        if (review != null) {
            rateButton.setVisibility(View.VISIBLE);
            reviewSubmissionProgressBar.setVisibility(View.GONE);
            // An equal review returns here, before the draft block, so drafts are kept for a later
            // call.
            if (this.review != null && review.equals(this.review)) {
                return;
            }
            this.review = review;

            if (reviewEditText != null) {
                reviewEditText.setText(review.comment);
            }
            if (userRating != null) {
                userRating.setRating(review.starRating);
            }

            if (rateButton != null) {
                // A review with a creation date shows the update label; otherwise the button reads
                // submit.
                rateButton.setText(getString(this.review.creationDate != null ? R.string.recipe_rating_update : R.string.action_submit));
            }
            if (ratingDetails != null) {
                ratingDetails.setVisibility(View.VISIBLE);
            }
            if (lastRatedTextView != null) {
                if (this.review.lastModified != null) {
                    lastRatedTextView.setVisibility(View.VISIBLE);
                    // The last modified time is shown as a date with year, passed into the
                    // rating_submitted format string.
                    lastRatedTextView.setText(getString(R.string.rating_submitted, DateUtils.formatDateTime(getContext(), review.lastModified.getMillis(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR)));
                } else {
                    lastRatedTextView.setVisibility(View.GONE);
                }
            }
        }

        // Drafts override the loaded values, so unsent edits from a recreated fragment win over
        // the stored review.
        if (reviewInProgress != null) {
            if (reviewEditText != null) {
                reviewEditText.setText(reviewInProgress);
            }
        }
        if (ratingInProgress > 0) {
            if (userRating != null) {
                userRating.setRating(ratingInProgress);
            }
        }

        // Cleared so the draft is applied only once.
        reviewInProgress = null;
        ratingInProgress = 0;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Drops references to the host activity so the detached fragment does not call into it.
        if (adapter != null) {
            ((RecipeReviewAdapter) adapter).setOnClickListener(null);
        }

        listener = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (reviewEditText != null) {
            // Text is saved only when it differs from the stored comment; empty text is saved as
            // null. Example: stored "Tasty", field "Tasty" writes nothing.
            if (review == null || !review.comment.equals(reviewEditText.getText().toString())) {
                String reviewInProgress = null;
                if (!TextUtils.isEmpty(reviewEditText.getText())) {
                    reviewInProgress = reviewEditText.getText().toString();
                }
                outState.putString("ReviewInProgress", reviewInProgress);
            }
        }
        if (userRating != null) {
            // The rating is written only when it differs from the stored one; otherwise onCreate
            // reads 0 and setReview leaves the loaded rating.
            if (review == null || review.starRating != userRating.getRating()) {
                outState.putDouble("RatingInProgress", userRating.getRating());
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The same resource used as the request code in the two upsell launches.
        int upgradeRequired = getResources().getInteger(R.integer.rate_recipe_upgrade_required);

        if (upgradeRequired == requestCode) {
            // Authorization is checked again after the upsell screen; the draft is restored only
            // if the user now qualifies, and the button state is refreshed in both cases.
            userAuthorizedToReview = MiteFenAccountUtils.isAuthorizedForFeatureAccess("add_review_to_recipe_requirement");
            if (userAuthorizedToReview) {
                if (reviewEditText != null) {
                    reviewEditText.setText(data.getStringExtra("ReviewInProgress"));
                }
                if (userRating != null) {
                    userRating.setRating(data.getDoubleExtra("RatingInProgress", 0));
                }
            }
            rateButton.setEnabled(canSubmitReview());
        }
    }

    /**
     * Implemented by the host activity, which onAttach requires; submitReview calls it with the
     * review and recipe id.
     */
    public interface RecipeReviewViewListener {
        void onReviewAdded(RecipeReview review, int recipeId);
    }
}
