/*
 * Shows a recipe's instructions inside one of two child fragments: a text fragment when the recipe
 * is private, has no bookmark URL or the device is offline, and otherwise a web view pointed at
 * the bookmark URL. The URL, text and privacy flag arrive as newInstance arguments, and
 * onInstructionsChanged can replace them later. onViewCreated adds the chosen child once, or finds
 * it again by tag after recreation, and setInstructionsViews then pushes the current data into
 * whichever child exists. The hosting activity must implement RecipeInstructionsViewListener, and
 * onCreate asks it for instructions.
 */
package com.mitefen.android.recipe.view;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.mitefen.android.R;
import com.mitefen.android.base.BaseFragment;
import com.mitefen.android.base.WebViewFragment;
import com.mitefen.android.network.utils.NetworkUtils;

import icepick.State;

/**
 * Toggle between display of recipe instructions as text or as a webview: if the recipe was bookmarked but not private,
 * show the webview. Could be loading. Otherwise, show formatted instructions as text.
 */
public class RecipeInstructionsViewFragment extends BaseFragment {

    /**
     * Argument bundle keys that newInstance writes and onCreate reads back.
     */
    private static final String BOOKMARK_URL_KEY = "BookmarkUrlKey";
    private static final String INSTRUCTIONS_KEY = "InstructionsKey";
    private static final String IS_PRIVATE_KEY = "IsPrivate";

    /**
     * Child fragment tags, which let onViewCreated recover existing children after recreation
     * instead of adding duplicates.
     */
    private static final String INSTRUCTIONS_FRAGMENT_TAG = "RecipeInstructionsFragmentTag";
    private static final String INSTRUCTIONS_WEBVIEW_FRAGMENT_TAG = "RecipeInstructionsWebViewFragmentTag";

    @State
    private String bookmarkUrl;
    @State
    private String instructions;
    @State
    private boolean isPrivate;

    /**
     * Set in onViewCreated to the child it adds or finds by tag; setInstructionsViews skips a null
     * reference.
     */
    public RecipeInstructionsTextViewFragment recipeInstructionsTextViewFragment;
    public WebViewFragment recipeWebViewFragment;

    /**
     * Set in onAttach to the host activity and cleared in onDetach, so it is null whenever the
     * fragment is not attached.
     */
    public RecipeInstructionsViewListener listener;

    /**
     * Interface for sharing data with the parent activity
     */
    public interface RecipeInstructionsViewListener {
        void onInstructionsRequested();
    }

    /**
     * Packs the three values into the argument bundle so they survive recreation; onCreate unpacks
     * them.
     */
    public static RecipeInstructionsViewFragment newInstance(String bookmarkUrl, String instructions, boolean isPrivate) {
        RecipeInstructionsViewFragment fragment = new RecipeInstructionsViewFragment();
        Bundle args = new Bundle();
        args.putString(BOOKMARK_URL_KEY, bookmarkUrl);
        args.putString(INSTRUCTIONS_KEY, instructions);
        args.putBoolean(IS_PRIVATE_KEY, isPrivate);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host activity that does not implement the listener fails here at once with a
        // RuntimeException that names the activity.
        try {
            listener = (RecipeInstructionsViewListener) activity;
        } catch (ClassCastException e) {
            throw new RuntimeException(activity.toString()
                    + " must implement RecipeInstructionsViewListener.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments overwrite the fields on every onCreate, recreation included.
        if (getArguments() != null) {
            bookmarkUrl = getArguments().getString(BOOKMARK_URL_KEY);
            instructions = getArguments().getString(INSTRUCTIONS_KEY);
            isPrivate = getArguments().getBoolean(IS_PRIVATE_KEY);
        }

        // onAttach has already run, so the listener is normally the host; the call does not wait
        // for a reply, and updated values take effect whenever onInstructionsChanged is called.
        if (listener != null) {
            // Request Instructions from parent activity
            listener.onInstructionsRequested();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_recipe_scrollable_instructions, container, false);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // A null saved state means a fresh child must be added. Otherwise the child fragment
        // manager has already restored the child, and only its reference is looked up by tag.
        if (savedInstanceState == null) {
            FragmentManager fragmentManager = getChildFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // Example: a non-empty URL with isPrivate false while online takes the web view
            // branch; an empty URL, a private recipe or an offline device shows text.
            if (TextUtils.isEmpty(bookmarkUrl) || isPrivate || NetworkUtils.isOffline()) {
                // We know this is a text instruction
                recipeInstructionsTextViewFragment = RecipeInstructionsTextViewFragment.newInstance(instructions);
                transaction.add(R.id.instructionsBoxContainer, recipeInstructionsTextViewFragment, INSTRUCTIONS_FRAGMENT_TAG);
            } else {
                recipeWebViewFragment = WebViewFragment.newInstance(Uri.parse(bookmarkUrl));
                transaction.add(R.id.webViewInstructionsBoxContainer, recipeWebViewFragment, INSTRUCTIONS_WEBVIEW_FRAGMENT_TAG);
            }
            transaction.commit();
        } else {
            // Each lookup returns null when its child was never added.
            recipeInstructionsTextViewFragment = (RecipeInstructionsTextViewFragment) getChildFragmentManager().findFragmentByTag
                    (INSTRUCTIONS_FRAGMENT_TAG);
            recipeWebViewFragment = (WebViewFragment) getChildFragmentManager().findFragmentByTag
            (INSTRUCTIONS_WEBVIEW_FRAGMENT_TAG);
        }
        // Pushes the current data into the child, including values set by onInstructionsChanged
        // before any child existed.
        setInstructionsViews();
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Replaces all three values together and refreshes the visible child; it never swaps between
     * the text and web view children, so the new data only reaches a child that already exists.
     */
    public void onInstructionsChanged(String bookmarkUrl, String instructions, boolean isPrivate) {
        this.bookmarkUrl = bookmarkUrl;
        this.instructions = instructions;
        this.isPrivate = isPrivate;
        setInstructionsViews();
    }

    public final void setInstructionsViews() {
        // With neither a URL nor text there is nothing to show, so the children are left as they
        // are.
        if (TextUtils.isEmpty(bookmarkUrl) && TextUtils.isEmpty(instructions)) {
            return;
        }
        // The same three conditions as onViewCreated, evaluated again at call time.
        if (isPrivate || TextUtils.isEmpty(bookmarkUrl) || NetworkUtils.isOffline()) {
            if (recipeInstructionsTextViewFragment != null) {
                recipeInstructionsTextViewFragment.onInstructionsChanged(instructions);
            }
        } else {
            if (recipeWebViewFragment != null) {
                recipeWebViewFragment.loadUrlWithoutAuthentication(bookmarkUrl);
            }
        }
    }
}
