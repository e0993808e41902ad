/*
 * Shows a list of MenuCategoryGroup objects, each with its child items, as plain text rows in an
 * ExpandableListView. Group rows and child rows are both built by row(), which reuses a recycled
 * TextView when given one. The two kinds differ only in left padding and text size. Ids are list
 * positions.
 */
package com.mitefen.android.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.mitefen.android.api.models.MenuCategoryChild;
import com.mitefen.android.api.models.MenuCategoryGroup;

import java.util.ArrayList;

/** The menu category groups and their categories, as rows of text in an ExpandableListView. */
public class MenuCategoryListAdapter extends BaseExpandableListAdapter {
	private final Context context;
	private final ArrayList<MenuCategoryGroup> groups;

	public MenuCategoryListAdapter(Context context, ArrayList<MenuCategoryGroup> groups, ExpandableListView listView) {
		this.context = context;
		this.groups = groups;
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return groups.get(groupPosition).getItems().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return groups.get(groupPosition).getItems().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/**
	 * The id is the child's position alone, so children at the same position in different groups
	 * get the same id.
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// Group rows use 35 px left padding and 18sp text; child rows use 70 px and 16sp, so
		// children sit twice as far in.
		return row(convertView, groups.get(groupPosition).getName(), 35, 18);
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		MenuCategoryChild child = (MenuCategoryChild) getChild(groupPosition, childPosition);
		return row(convertView, child.getName(), 70, 16);
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Padding is in pixels, while the text size is in scaled sp units.
	 */
	private TextView row(View convertView, String text, int paddingLeft, int textSizeSp) {
		// Reuse works for both row kinds because group and child rows are both bare TextViews.
		TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		view.setText(text);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
		view.setPadding(paddingLeft, 12, 12, 12);
		return view;
	}
}
