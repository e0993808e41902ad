/*
 * Gives a ViewPager fragments made on demand and keeps two lists indexed by position: the live
 * fragment of each page and the saved state of each removed page. instantiateItem and destroyItem
 * only queue adds and removes in one shared transaction, and finishUpdate commits it at once. This
 * relies on the pager calling startUpdate, then those methods, then finishUpdate. saveState and
 * restoreState carry both lists across a recreation of the pager's owner.
 */
package com.mitefen.android.widgets;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

/**
 * A FragmentStatePagerAdapter whose pages are added under the tag {@link #getTag(int)} gives for
 * their position, so the activity can find a page's fragment with findFragmentByTag. Pages that
 * leave the pager are removed and their state is kept; a page made again gets that state back.
 */
public abstract class TaggedFragmentStatePagerAdapter extends PagerAdapter {

    private final FragmentManager fragmentManager;
    /**
     * Opened by the first add or remove since the last finishUpdate; null when nothing is pending.
     */
    private FragmentTransaction currentTransaction;
    /**
     * The saved state for each position, null where a page has none. destroyItem and restoreState
     * fill it.
     */
    private final ArrayList<Fragment.SavedState> savedStates = new ArrayList<>();
    /**
     * The live fragment for each position, null where the page is not shown. It is padded with
     * nulls up to the highest position used.
     */
    private final ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * The fragment whose menu and user-visible hint are currently on.
     */
    private Fragment currentPrimaryItem;

    public TaggedFragmentStatePagerAdapter(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    /**
     * The fragment shown at {@code position}.
     */
    public abstract Fragment getItem(int position);

    /**
     * The tag the fragment at {@code position} is added under.
     */
    public abstract String getTag(int position);

    @Override
    public void startUpdate(ViewGroup container) {
        // Fragments are added into the container by its id, so a container without an id cannot
        // hold pages.
        if (container.getId() == View.NO_ID) {
            throw new IllegalStateException("ViewPager with adapter " + this + " requires a view id");
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A page still in the list is returned as it is, so no second fragment is added for the
        // same position.
        if (fragments.size() > position && fragments.get(position) != null) {
            return fragments.get(position);
        }
        if (currentTransaction == null) {
            currentTransaction = fragmentManager.beginTransaction();
        }
        Fragment fragment = getItem(position);
        // State from an earlier destroyItem is given to the new fragment before it is added, so
        // the page comes back as it was left.
        if (savedStates.size() > position && savedStates.get(position) != null) {
            fragment.setInitialSavedState(savedStates.get(position));
        }
        while (fragments.size() <= position) {
            fragments.add(null);
        }
        // New pages start hidden, and setPrimaryItem turns the menu and hint on for the page in
        // front.
        fragment.setMenuVisibility(false);
        fragment.setUserVisibleHint(false);
        fragments.set(position, fragment);
        currentTransaction.add(container.getId(), fragment, getTag(position));
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (currentTransaction == null) {
            currentTransaction = fragmentManager.beginTransaction();
        }
        while (savedStates.size() <= position) {
            savedStates.add(null);
        }
        // State can be saved only from a fragment that is added; otherwise the slot is set to
        // null.
        savedStates.set(position, fragment.isAdded() ? fragmentManager.saveFragmentInstanceState(fragment) : null);
        if (fragments.size() > position) {
            fragments.set(position, null);
        }
        currentTransaction.remove(fragment);
        // Dropping the reference keeps the next setPrimaryItem from touching a removed fragment.
        if (fragment == currentPrimaryItem) {
            currentPrimaryItem = null;
        }
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        // This runs only when the page changes: the old front page is hidden and the new one
        // shown.
        if (fragment != currentPrimaryItem) {
            if (currentPrimaryItem != null) {
                currentPrimaryItem.setMenuVisibility(false);
                currentPrimaryItem.setUserVisibleHint(false);
            }
            fragment.setMenuVisibility(true);
            fragment.setUserVisibleHint(true);
            currentPrimaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (currentTransaction != null) {
            // Committing now means the fragments exist, and findFragmentByTag finds them, as soon
            // as the update ends. Allowing state loss lets the commit go through after the owner
            // has saved its state.
            currentTransaction.commitNowAllowingStateLoss();
            currentTransaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A page's view is the view of its fragment.
        return ((Fragment) object).getView() == view;
    }

    @Override
    public Parcelable saveState() {
        Bundle state = new Bundle();
        // Entry i of the array is the saved state of page i, nulls included.
        state.putParcelableArray("states", savedStates.toArray(new Fragment.SavedState[0]));
        for (int i = 0; i < fragments.size(); i++) {
            Fragment fragment = fragments.get(i);
            if (fragment != null && fragment.isAdded()) {
                // Each live fragment is stored under f followed by its position, for example f2
                // for page 2, so restoreState can look it up again.
                fragmentManager.putFragment(state, "f" + i, fragment);
            }
        }
        return state;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        if (state == null) {
            return;
        }
        Bundle bundle = (Bundle) state;
        // The loader lets the bundle read the saved fragment states back.
        bundle.setClassLoader(loader);
        savedStates.clear();
        fragments.clear();
        Parcelable[] states = bundle.getParcelableArray("states");
        if (states != null) {
            for (Parcelable saved : states) {
                savedStates.add((Fragment.SavedState) saved);
            }
        }
        for (String key : bundle.keySet()) {
            if (key.startsWith("f")) {
                // Keys from saveState are f followed by a position, so f2 goes back to position 2.
                int index = Integer.parseInt(key.substring(1));
                Fragment fragment = fragmentManager.getFragment(bundle, key);
                if (fragment != null) {
                    while (fragments.size() <= index) {
                        fragments.add(null);
                    }
                    // Restored fragments start with the menu hidden, as in instantiateItem, until
                    // setPrimaryItem picks one.
                    fragment.setMenuVisibility(false);
                    fragments.set(index, fragment);
                }
            }
        }
    }
}
