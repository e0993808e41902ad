/*
 * Feeds an expandable list in which each group is a header string from the groups array and its
 * children are the grocery items stored under that same string in the map. Header rows show the
 * header text and how many items it holds. Item rows show the item text, struck through when
 * checked, plus a checkbox, an optional edit button and a trash icon that depend on remove mode
 * and the item's marked flag. The edit and check listeners must be set before rows are bound, and
 * updateData swaps groups and map together and redraws.
 */
package com.mitefen.android.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitefen.android.R;
import com.mitefen.android.api.models.grocery.MyGroceryListItem;
import com.mitefen.android.utilities.Utils;
import com.mitefen.android.widgets.IngredientTextView;

import java.util.ArrayList;
import java.util.HashMap;

public class GroceryListWithHeadersAdapter extends BaseExpandableListAdapter {

	private Context context;
	private String[] groups;
	/**
	 * Keys are looked up by the header strings in groups, so a header with no entry here shows as
	 * an empty group.
	 */
	public HashMap<String, ArrayList<MyGroceryListItem>> itemsByHeader;
	int grocery_list_measurement_color, grocery_list_item_color;
	private OnClickListener onEditItemListener;
	private OnLongClickListener onLongClickListener;
	public boolean isInRemoveMode = false;
	public boolean doStrikeThrough = true; //hardcode to always strike check items out

	private OnClickListener onCheckClickListener;

	public GroceryListWithHeadersAdapter(Context baseContext, String[] _groups, HashMap<String, ArrayList<MyGroceryListItem>> groceryItemsByHeader) {
		context = baseContext;
		groups = _groups;
		itemsByHeader = groceryItemsByHeader;
		this.grocery_list_measurement_color = context.getResources().getColor(R.color.green);
		this.grocery_list_item_color = context.getResources().getColor(R.color.recipe_font_color);
	}

	public void updateData(String[] _groups, HashMap<String, ArrayList<MyGroceryListItem>> groceryItemsByHeader) {
		groups = _groups;
		itemsByHeader = groceryItemsByHeader;
		notifyDataSetChanged();
	}

	public boolean areAllItemsEnabled() {
		return true;
	}

	public Object getChild(int groupPosition, int childPosition) {
		return itemsByHeader.get(getGroup(groupPosition)).get(childPosition);
	}

	public long getChildId(int groupPosition, int childPosition) {
		// The id is only the position inside the group, so children of different groups share ids.
		return childPosition;
	}

	public int getChildrenCount(int groupPosition) {
		ArrayList<MyGroceryListItem> children = itemsByHeader.get(getGroup(groupPosition));
		// A header missing from the map yields 0 rather than failing, so its group row shows a
		// count of 0.
		return children != null ? children.size() : 0;
	}

	/**
	 * Caches a grocery_list_item row's subviews; it is stored as the row's tag so recycled rows
	 * skip the lookups.
	 */
	class ChildViewHolder {

		IngredientTextView text_item;
		View trash_icon;
		CheckBox checkbox_bought;
		View edit_button;

	}

	/**
	 * Tapping anywhere on a row clicks that row's checkbox, which toggles it and runs the same
	 * check listener as tapping the box directly.
	 */
	public OnClickListener onItemViewClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			View tc = v.findViewById(R.id.isChecked);
			((CheckBox) tc).performClick();

		}
	};

	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

		ChildViewHolder firstHeader;
		MyGroceryListItem groceryItem = (MyGroceryListItem) getChild(groupPosition, childPosition);

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.grocery_list_item, parent, false);

			firstHeader = new ChildViewHolder();

			firstHeader.text_item = (IngredientTextView) convertView.findViewById(R.id.item_text);
			firstHeader.checkbox_bought = (CheckBox) convertView.findViewById(R.id.isChecked);
			firstHeader.edit_button = convertView.findViewById(R.id.item_edit);
			firstHeader.trash_icon = convertView.findViewById(R.id.ic_delete);

			// The tag is set only when the row is inflated; recycled rows read it back in the else
			// branch.
			convertView.setTag(firstHeader);

		} else {
			firstHeader = ((ChildViewHolder) convertView.getTag());
		}

		final boolean checked = groceryItem.isIsChecked();
		
		// The text is struck through only when strike-through is on and this item is checked.
		firstHeader.text_item.populate(groceryItem, false, doStrikeThrough && checked);
		Utils.setTextSizeFromPreferences(firstHeader.text_item, context, Utils.getDefaultTextSize(context));

		firstHeader.checkbox_bought.setChecked(checked);
		// The checkbox carries its item as a tag so the shared check listener can tell which item
		// was tapped; the edit button gets the same tag below.
		firstHeader.checkbox_bought.setTag(groceryItem);
		firstHeader.checkbox_bought.setOnClickListener(onCheckClickListener);

		// Remove mode hides the checkbox completely, so the row gives up its space.
		if (isInRemoveMode)
			firstHeader.checkbox_bought.setVisibility(View.GONE);
		else
			firstHeader.checkbox_bought.setVisibility(View.VISIBLE);
		
		firstHeader.edit_button.setTag(groceryItem);
		
		// The edit button and the row's long press exist only after setOnEditClickListener has
		// been called; otherwise the button is hidden.
		if(onEditItemListener != null){
			firstHeader.edit_button.setOnClickListener(onEditItemListener);
			firstHeader.edit_button.setVisibility(View.VISIBLE);
			
			convertView.setOnLongClickListener(onLongClickListener);
		}
		else
			firstHeader.edit_button.setVisibility(View.GONE);

		// In remove mode a marked item (isMarked == 1) shows the trash icon, while an unmarked one
		// keeps the icon's space as INVISIBLE; outside remove mode the icon is GONE.
		if (isInRemoveMode && groceryItem.isMarked == 1)
			firstHeader.trash_icon.setVisibility(View.VISIBLE);
		else if (isInRemoveMode)
			firstHeader.trash_icon.setVisibility(View.INVISIBLE);
		else
			firstHeader.trash_icon.setVisibility(View.GONE);

		convertView.setOnClickListener(onItemViewClickListener);
		return convertView;

	}

	public void setOnEditClickListener(OnClickListener onEditItemListener){
		this.onEditItemListener = onEditItemListener;
		
		// a long press on the row acts like a click on its edit button
		onLongClickListener = new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// Finds the edit button inside the pressed row and hands it to the edit listener,
				// so that listener reads the same item tag as on a real edit click; returning true
				// consumes the long press.
				GroceryListWithHeadersAdapter.this.onEditItemListener.onClick(v.findViewById(R.id.item_edit));
				
				return true;
			}
		};
	}
	
	public void setOnCheckClickListener(OnClickListener onCheckClickListener) {
		this.onCheckClickListener = onCheckClickListener;
	}

	public String getGroup(int groupPosition) {
		return groups[groupPosition];
	}

	public int getGroupCount() {
		return groups.length;
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	class GroupViewHolder {

		TextView text_department;
		TextView text_count;
		ImageView divider;
	}

	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

		GroupViewHolder groupHeader;
		String group = getGroup(groupPosition); // department header title
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.department_title, parent, false);

			groupHeader = new GroupViewHolder();

			groupHeader.text_department = (TextView) convertView.findViewById(R.id.text_department);
			groupHeader.text_count = (TextView) convertView.findViewById(R.id.text_count);
			groupHeader.divider = (ImageView) convertView.findViewById(R.id.dividor_sorting);

		} else {
			// Recycled header rows get their holder back from the tag, which is set again on every
			// bind below.
			groupHeader = ((GroupViewHolder) convertView.getTag());
		}

		doFonts(groupHeader);
		// The divider is reset to visible first because a recycled header may have been the first
		// group, whose divider is hidden.
		groupHeader.divider.setVisibility(View.VISIBLE);
		if (groupPosition == 0)
			groupHeader.divider.setVisibility(View.GONE);

		groupHeader.text_department.setText(group);
		groupHeader.text_count.setText(Integer.toString(getChildrenCount(groupPosition))); //get the count of the underlying children

		convertView.setTag(groupHeader);
		return convertView;
	}

	public void doFonts(GroupViewHolder viewHolder) {
		Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/HelveticaNeue.otf");
		viewHolder.text_department.setTypeface(tf);
		viewHolder.text_count.setTypeface(tf);
	}

	public boolean hasStableIds() {
		return true;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Items come in HashMap key order, not in the order of groups, and include lists whose keys
	 * are not in groups.
	 */
	public ArrayList<MyGroceryListItem> getAllItems() {
		ArrayList<MyGroceryListItem> allItems = new ArrayList<MyGroceryListItem>();
		for (String group : itemsByHeader.keySet()) {
			allItems.addAll(itemsByHeader.get(group));
		}

		return allItems;
	}

	/**
	 * Only clears the flags; visible rows keep their trash icons until they are bound again.
	 */
	public void unmarkAllItems() {
		for (String group : itemsByHeader.keySet()) {
			for (MyGroceryListItem item : itemsByHeader.get(group)) {
				item.isMarked = 0;
			}
		}
	}

}
