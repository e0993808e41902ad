/*
 * Builds a two-level side menu from string resource ids. Each group is a Pair of a title id and a
 * list of child title ids, picked by MenuType in setMenuItems. Every row is a new TextView tagged
 * with its string id, and child rows are indented further than group rows. setType rebuilds the
 * entries and redraws. MY_KITCHEN_CAMERA and EMPTY produce no groups.
 */
package com.mitefen.android.adapters;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Pair;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.mitefen.android.MiteFenPreferences;
import com.mitefen.android.PreferencesManager;
import com.mitefen.android.R;

import java.util.ArrayList;
import java.util.List;

public class MenuAdapter extends BaseExpandableListAdapter {

	/**
	 * One Pair per group: first is the group's title string id, second holds its children's string
	 * ids.
	 */
	List<Pair<Integer, List<Integer>>> menuOptions = new ArrayList<Pair<Integer, List<Integer>>>();
	Context context;
	boolean hasCamera = false;
	private MenuType currentType = MenuType.EMPTY;
	/**
	 * Left padding in pixels for group rows; child rows use 70 instead.
	 */
	private final int TEXT_PADDING = 35;

	public MenuAdapter(Context context, MenuType type) {
		this.context = context;
		if(context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
			hasCamera = true;
		}
		// setType runs only after hasCamera is known, because the MY_RECIPES entries depend on it.
		setType(type);
	}

	public void setType(MenuType type) {
		this.currentType = type;
		setMenuItems(type);
		notifyDataSetChanged();
	}

	public MenuType getType() {
		return this.currentType;
	}

	public Object getChild(int parentIndex, int childIndex) {
		// No child or group objects are returned; an entry is identified only through the
		// string-id tag on its view.
		return null;
	}

	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	public View getChildView(int groupIndex, int childIndex, boolean isLastChild, View convertView, ViewGroup parent) {
		final int TEXT_MARGIN = 70;
		// For a group with children, e.g. the MY_RECIPES group at index 2, child 1 resolves to
		// title_ive_made.
		int id = menuOptions.get(groupIndex).second.get(childIndex);

		// convertView is ignored, so a new view is built on every call.
		return getMenuTextView(context, id, TEXT_MARGIN);
	}

	public int getChildrenCount(int groupIndex) {
		return menuOptions.get(groupIndex).second.size();
	}

	public Object getGroup(int groupPosition) {
		return null;
	}

	public int getGroupCount() {
		return menuOptions.size();
	}

	public long getGroupId(int groupPosition) {
		return 0;
	}

	public View getGroupView(int groupIndex, boolean isExpanded, View convertView, ViewGroup parent) {
		String string = context.getString(menuOptions.get(groupIndex).first);
		// Drawing the my-recipes group forces group 2 open; in MY_RECIPES that group sits at index
		// 2, after favs (0) and try soon (1).
		if (string.equals(context.getResources().getString(R.string.title_my_recipes)))
			((ExpandableListView) parent).expandGroup(2);

		return getMenuTextView(context, menuOptions.get(groupIndex).first);
	}

	public boolean hasStableIds() {
		return false;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	

	private TextView getMenuTextView(Context context, int id, int padding_left) {
		TextView tv = new TextView(context);

		tv.setText(context.getString(id));
		tv.setTextColor(context.getResources().getColor(R.color.white));
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		// Padding is in pixels and text size is 16sp.
		tv.setPadding(padding_left, 12, 12, 12);

		// The tag is the Integer resource id.
		tv.setTag(id);

		return tv;
	}

	private TextView getMenuTextView(Context context, int id) {
		return getMenuTextView(context, id, TEXT_PADDING);

	}

	private void setMenuItems(MenuType type) {
		// A new list is created on each call, so switching type drops the previous entries.
		this.menuOptions = new ArrayList<Pair<Integer, List<Integer>>>();
		// One empty list is shared by every childless group, giving each a child count of 0.
		List<Integer> genericEmptyChild = new ArrayList<Integer>();

		switch (type) {
			case GET_IDEAS:
				menuOptions.add(Pair.create(R.string.title_recipe_collections, genericEmptyChild));

				menuOptions.add(Pair.create(R.string.search_title_long, genericEmptyChild));

				menuOptions.add(Pair.create(R.string.title_leftovers, genericEmptyChild));

				List<Integer> moreChildren = new ArrayList<Integer>();
				moreChildren.add(R.string.title_menus);
				moreChildren.add(R.string.title_show_friends_recipes);
				moreChildren.add(R.string.title_raves);
				moreChildren.add(R.string.title_random_recipe);

				menuOptions.add(Pair.create(R.string.title_more_ideas, moreChildren));
				break;
			case MY_RECIPES:
				menuOptions.add(Pair.create(R.string.title_favs, genericEmptyChild));

				menuOptions.add(Pair.create(R.string.title_try_soon, genericEmptyChild));

				List<Integer> myRecipesChildItems = new ArrayList<Integer>();
				myRecipesChildItems.add(R.string.title_ive_posted);
				myRecipesChildItems.add(R.string.title_ive_made);
				myRecipesChildItems.add(R.string.title_folders);

				menuOptions.add(Pair.create(R.string.title_my_recipes, myRecipesChildItems));

				List<Integer> addChildItems = new ArrayList<Integer>();
				addChildItems.add(R.string.title_add_recipe_from_website_blog);
				// The paper option is added only when the device reports a camera, so this group
				// has 2 or 3 children.
				if (hasCamera){
					addChildItems.add(R.string.title_add_recipe_from_paper);
				}
				addChildItems.add(R.string.title_add_recipe_by_typing);
				menuOptions.add(Pair.create(R.string.title_add_recipes, addChildItems));
				break;
			case MY_KITCHEN:
				menuOptions.add(Pair.create(R.string.title_grocery_list, genericEmptyChild));

				menuOptions.add(Pair.create(R.string.title_menu_planner, genericEmptyChild));
				menuOptions.add(Pair.create(R.string.title_my_menus, genericEmptyChild));
				PreferencesManager pm = new PreferencesManager();
				MiteFenPreferences prefs = pm.getPreferences(context);
				// Preferences are read on each MY_KITCHEN build, and the upgrade entry for non-pro
				// users moves every later group down one index.
				if(!prefs.isPro){
					menuOptions.add(Pair.create(R.string.upgrade_title, genericEmptyChild));
				}


				List<Integer> addAboutChildItems = new ArrayList<Integer>();
				addAboutChildItems.add(R.string.title_contact);
				addAboutChildItems.add(R.string.menu_help);
				menuOptions.add(Pair.create(R.string.title_about_mitefen, addAboutChildItems));

				menuOptions.add(Pair.create(R.string.title_tell_a_friend, genericEmptyChild));

				menuOptions.add(Pair.create(R.string.title_food_glossary, genericEmptyChild));
				break;
			// Adds nothing, like EMPTY, which matches no case, so the menu has 0 groups.
			case MY_KITCHEN_CAMERA:
				break;
		}
	}
	public enum MenuType {
		GET_IDEAS, MY_RECIPES, MY_KITCHEN, MY_KITCHEN_CAMERA, EMPTY
	}

}
