/*
 * Builds a sidebar of three sections, each opened by its own button into its own FrameLayout
 * container. Opening a section first empties every container, then adds that menu type's
 * ExpandableListView, which is created on first use and reused afterwards. Tapping the section
 * that is already open only closes it. All three list views share one MenuAdapter, whose type is
 * switched before a list is shown, and one MenuSelectionListener bound to the host activity.
 */
package com.mitefen.android.fragments;

import android.animation.LayoutTransition;
import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;

import com.mitefen.android.R;
import com.mitefen.android.SearchResults;
import com.mitefen.android.adapters.MenuAdapter;
import com.mitefen.android.adapters.MenuAdapter.MenuType;
import com.mitefen.android.listeners.MenuSelectionListener;

public class HomeSidebar extends Fragment {

	boolean isTablet;
	private boolean hasCamera;

	private MenuAdapter menuAdapter;
	MenuSelectionListener menuListener;

	private boolean[] listViewsAdded = new boolean[3];
	/**
	 * Must list the same three containers the buttons target, because hideListViews empties only
	 * the ids listed here.
	 */
	int[] containerIds = { R.id.container_get_ideas, R.id.container_my_recipes, R.id.container_my_kitchen };
	private ExpandableListView mGetIdeasView;
	private ExpandableListView mMyRecipesView;
	private ExpandableListView mMyKitchenView;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Whether or not we have a camera
		PackageManager pm = getActivity().getPackageManager();
		try {
			// If the feature query fails, the device is treated as having no camera.
			hasCamera = pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);
		} catch (Exception e) {
			hasCamera = false;
		}

		// Whether we are on a tablet device
		int screenLayout = getResources().getConfiguration().screenLayout;
		// The mask keeps only the screen size bits, so small and normal screens give false and
		// large or extra large screens give true.
		isTablet = (screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE
				|| (screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View myView = inflater.inflate(R.layout.home_sidebar, container, false);

		// Create the menu adapter and menu item selection listener
		menuAdapter = new MenuAdapter(getActivity(), MenuType.EMPTY);
		// The host activity must be a SearchResults, otherwise this cast throws while the view is
		// being created.
		menuListener = new MenuSelectionListener((SearchResults)getActivity());

		// Cleared because menuAdapter and menuListener were just recreated; list views cached from
		// an earlier view would still point at the old ones, so each new layout builds fresh ones
		// on first use.
		mGetIdeasView = null;
		mMyRecipesView = null;
		mMyKitchenView = null;
		
		myView.findViewById(R.id.button_get_ideas).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setContainerListView(R.id.container_get_ideas, MenuType.GET_IDEAS);
			}
		});
		myView.findViewById(R.id.button_my_recipes).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setContainerListView(R.id.container_my_recipes, MenuType.MY_RECIPES);
			}
		});
		myView.findViewById(R.id.button_my_kitchen).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setContainerListView(R.id.container_my_kitchen, MenuType.MY_KITCHEN);
			}
		});
		
		return myView;
	}
	
	/**
	 * Builds a list view wired to the shared adapter and listener and caches it in the field for
	 * its type; for any other type nothing is cached and null is returned, although the view has
	 * already been built.
	 */
	private ExpandableListView initListView(MenuType menuType) {
		ExpandableListView mListView = new ExpandableListView(getActivity());
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		mListView.setLayoutParams(params);
		mListView.setGroupIndicator(getResources().getDrawable(R.drawable.none));
		mListView.setChildIndicator(getResources().getDrawable(R.drawable.none));
		mListView.setCacheColorHint(getResources().getColor(R.color.transparent));
		mListView.setAdapter(menuAdapter);
		mListView.setOnGroupClickListener(menuListener);
		mListView.setOnChildClickListener(menuListener);
		
		if(menuType == MenuType.GET_IDEAS) {
			mGetIdeasView = mListView;
		} else if(menuType == MenuType.MY_RECIPES) {
			mMyRecipesView = mListView;
		} else if(menuType == MenuType.MY_KITCHEN) {
			mMyKitchenView = mListView;
		} else {
			return null;
		}
		
		return mListView;
	}
	
	/**
	 * Returns the cached list view for the type, creating it on the first request; types other
	 * than the three sections give null.
	 */
	private ExpandableListView getInstance(MenuType menuType) {
		if(menuType == MenuType.GET_IDEAS) {
			return mGetIdeasView == null ? initListView(menuType) : mGetIdeasView;
		} else if(menuType == MenuType.MY_RECIPES) {
			return mMyRecipesView == null ? initListView(menuType) : mMyRecipesView;
		} else if(menuType == MenuType.MY_KITCHEN) {
			return mMyKitchenView == null ? initListView(menuType) : mMyKitchenView;
		}
		
		return null;
	}
	
	private void setContainerListView(int containerId, MenuType type) {
		View myView = getView();
		// Read before hideListViews empties the containers, because a container holds a child only
		// while its section is open. For example, with My recipes open, tapping Get ideas finds
		// its container empty, clears My recipes and opens Get ideas, while tapping My recipes
		// again only clears.
		boolean wasShowing = ((FrameLayout)myView.findViewById(containerId)).getChildCount() > 0;
		
		hideListViews();
		
		if(!wasShowing) {
			// The adapter is shared, so its type has to match the section before the list view is
			// attached and draws its rows.
			menuAdapter.setType(type);
			FrameLayout container = ((FrameLayout)myView.findViewById(containerId));
			container.setVisibility(View.VISIBLE);
			// Re-adding a cached list view works because hideListViews has just removed it from
			// its previous container; Android throws if a view that still has a parent is added
			// again.
			container.addView(getInstance(type));
		}
		
		
	}
	
	@SuppressLint("NewApi")
	private void hideListViews() {
		View myView = getView();
		boolean useAnim = false;
		
		LayoutTransition transition;
		// Every container is hidden and emptied, including the one about to be reopened, so
		// afterwards at most one section holds a list view.
		for(Integer containerId : containerIds) {
			transition = null;
			FrameLayout container = (FrameLayout)myView.findViewById(containerId);
			if(useAnim) {
				transition = container.getLayoutTransition();
				container.setLayoutTransition(new LayoutTransition());
			}
			container.setVisibility(View.GONE);
			container.removeAllViews();
			if(useAnim) {
				container.setLayoutTransition(transition);
			}
		}
	}
	
	public void setBackgroundColor(int color) {
		// getView() is used only while the fragment is visible and not detached; otherwise the
		// call does nothing and the color is not stored for later.
		if (isVisible() && !isDetached()) {
			getView().findViewById(R.id.layout_parent).setBackgroundColor(color);
		}	
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
