/*
 * Shows a dialog listing menu categories as an expandable list. The data is fetched from the web
 * service on a background AsyncTask that onCreate starts. onStop cancels an unfinished fetch and
 * onStart restarts a cancelled one. When the fetch succeeds, the JSON's "LineOrder" array fixes
 * the order of the group names, and each name is also a key whose array holds that group's child
 * names. setGroups turns these into MenuCategoryGroup objects for the adapter. By default, a child
 * click URL-encodes the child's name, passes it and the group index to the activity, and closes
 * the dialog. setGroupPosition and changeOnChildClickListener only take effect if called before
 * the fetch completes.
 */
package com.mitefen.android.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mitefen.android.R;
import com.mitefen.android.SearchResults;
import com.mitefen.android.adapters.MenuCategoryListAdapter;
import com.mitefen.android.api.API;
import com.mitefen.android.api.models.Menu;
import com.mitefen.android.api.models.MenuCategoryChild;
import com.mitefen.android.api.models.MenuCategoryGroup;
import com.mitefen.android.api.models.MenusResult;
import com.mitefen.android.utilities.Dialogs;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuCategoryDialog extends Dialog
{
	private ProgressBar mProgressBar;
	private ExpandableListView mExpandListView;
	private MenuCategoryListAdapter mExpandListAdapter;
	private ArrayList<MenuCategoryGroup> mExpandListItems;
	private ArrayList<String> mCategories;
	private Context context;
    /**
     * Parsed response and the ordered category names. onPostExecute fills both, and setGroups then
     * reads them.
     */
    private JSONObject mResultJson;
    private String mMenuCategoriesJson;
    private SearchResults activity;
    private ArrayList<Menu> list_of_menus;
    private MenusResult menu_result;
    private boolean isTagSelecter = false;
    /**
     * Index of the group expanded once loading finishes; it must be a valid group index for the
     * loaded data.
     */
    private int mGroupPosition = 0;
    /**
     * When set, this replaces the default child-click behaviour after the list is built.
     */
    private ExpandableListView.OnChildClickListener changedListener;
    private GetMenuCategoriesAsync dataTask;
	
	public MenuCategoryDialog(Context context) {
		super(context);
		this.context = context;
	}



	public MenuCategoryDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}



	public MenuCategoryDialog(Context context,boolean isTagSelecter) {
		super(context);
		this.context = context;
		this.isTagSelecter = isTagSelecter;
	}



	public MenuCategoryDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		this.context = context;
	}


	/**
	 * The views must be looked up before the task starts, because onPreExecute and onPostExecute
	 * use mProgressBar and mExpandListView.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		//------------------------------------------------------------------------------------------
		//  Set the content view.
		//------------------------------------------------------------------------------------------
		setContentView(R.layout.dialog_menu_categories);

		mProgressBar = (ProgressBar) findViewById(R.id.pb_menu_categories);
		mExpandListView = (ExpandableListView) findViewById(R.id.ExpList);

		TextView title = (TextView)findViewById(R.id.textTitle);
		title.setText(context.getString(R.string.title_menu_categories));

        // get the menu categories from the webservice
        dataTask = new GetMenuCategoriesAsync();
        dataTask.execute();
	}
	
	public void changeOnChildClickListener(ExpandableListView.OnChildClickListener childListener) {
		changedListener = childListener;
	}


    /**
     * The adapter exists only after a successful load; until then this field is null.
     */
    public MenuCategoryChild getChildItem(int groupPosition, int childPosition) {
        return (MenuCategoryChild) mExpandListAdapter.getChild(groupPosition, childPosition);
    }


    @Override
    protected void onStart() {
        super.onStart();
        // A fetch cancelled by onStop is started again when the dialog is shown again.
        if (dataTask != null && dataTask.isCancelled()) {
            dataTask = new GetMenuCategoriesAsync();
            dataTask.execute();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // cancel(true) may interrupt the background request. The cancelled state is what onStart
        // checks to start a fresh task.
        if (dataTask != null && dataTask.getStatus() != AsyncTask.Status.FINISHED)
            dataTask.cancel(true);
    }


	public void setActivity(SearchResults activity) {
		this.activity = activity;
	}
	
	public void setGroupPosition(int groupPosition) {
		mGroupPosition = groupPosition;
	}


    /**
     * Works in two passes. The first collects each category's child names in LineOrder order. The
     * second pairs category i with child list i to build the groups. Every child's tag is set to
     * null.
     */
    private ArrayList<MenuCategoryGroup> setGroups() {
        // Container which will contain the categories
        ArrayList<MenuCategoryGroup> list = new ArrayList<MenuCategoryGroup>();
        ArrayList<MenuCategoryChild> list2;

        // Array to hold the child items
        ArrayList<String> categoryChildItems;

        // Array to hold the Object arrays
        ArrayList<ArrayList<String>> categoryChildList = new ArrayList<ArrayList<String>>();

        // Loop over the categories to get the child items, which are arrays
        for (int i = 0; i < mCategories.size(); i++) {
            JSONArray childArray;
            try {
                childArray = mResultJson.getJSONArray(mCategories.get(i));
                categoryChildItems = new ArrayList<String>();

                for (int j = 0; j < childArray.length(); j++) {
                    // Non-string array elements are turned into their string form.
                    categoryChildItems.add(childArray.get(j).toString());
                }

                categoryChildList.add(categoryChildItems);

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        // Loop through each category to assign the categories and their
        // items
        for (int i = 0; i < mCategories.size(); i++) {

            MenuCategoryGroup newMenuCategory = new MenuCategoryGroup();
            newMenuCategory.setName(mCategories.get(i));
            list2 = new ArrayList<MenuCategoryChild>();

            // Get the items for this category from "categoryChildList"
            ArrayList<String> categoryChildArray = categoryChildList.get(i);

            for (int j = 0; j < categoryChildArray.size(); j++) {
                MenuCategoryChild menuChild = new MenuCategoryChild();
                menuChild.setName(categoryChildArray.get(j));
                menuChild.setTag(null);
                list2.add(menuChild);
            }

            newMenuCategory.setItems(list2);
            list.add(newMenuCategory);
        }
        return list;
    }

    private class GetMenuCategoriesAsync extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			// Switches the progress bar on and the list off only if the bar was hidden, so
			// repeated starts don't toggle the views twice.
			if (mProgressBar.getVisibility() == View.GONE)
			{
				mProgressBar.setVisibility(View.VISIBLE);
				mExpandListView.setVisibility(View.GONE);
			}
		}

		@Override
		protected Boolean doInBackground(Void... params) {

            // Runs off the UI thread. The response is kept in a field so onPostExecute, back on
            // the UI thread, can parse it.
            mMenuCategoriesJson = API.GetMenuCategories(context.getApplicationContext());

            // A null or empty response counts as failure, which leads to the dismiss-and-error
            // path.
            if (mMenuCategoriesJson != null && mMenuCategoriesJson.length() > 0) {
                return true;
            }else {
                return false;
            }

		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				mCategories = new ArrayList<String>();

			    try {
                    mResultJson = new JSONObject(mMenuCategoriesJson);
			    	
			    	// Get the LineOrder JSONArray
			    	JSONArray categoriesJson = mResultJson.getJSONArray("LineOrder");
			    	for (int i = 0; i < categoriesJson.length(); i++) {
			    		mCategories.add( categoriesJson.getString(i) );
			    	}
                    mExpandListItems = setGroups();
                    mExpandListAdapter =  new MenuCategoryListAdapter(context, mExpandListItems,mExpandListView);
                    // This default listener needs setActivity to have been called, since it calls
                    // activity.startMenuActivity.
                    mExpandListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

                        @Override
                        public boolean onChildClick(ExpandableListView parent, View view,
                                                    int grpPosition, int chldPosition, long id) {

                            //grab the correct choice
                            MenuCategoryChild menuChild = (MenuCategoryChild) mExpandListAdapter.getChild(grpPosition, chldPosition);
                            String value = menuChild.getName();
                            try {
                                // URLEncoder turns a name like "Quick Meals" into "Quick+Meals"
                                // before it is passed on.
                                value = URLEncoder.encode(value, "UTF-8");
                            } catch (UnsupportedEncodingException e) {

                                dismiss();
                            }

                            // start home activity with results from this menu
                            activity.startMenuActivity(value, grpPosition);
                            dismiss();
                            return true;
                        }
                    });
                    mExpandListView.setAdapter(mExpandListAdapter);
                    // Expansion must come after setAdapter, because the list has no groups to
                    // expand before then.
                    mExpandListView.expandGroup(mGroupPosition);
                    if (mProgressBar.getVisibility() == View.VISIBLE) {
                        mProgressBar.setVisibility(View.GONE);
                        mExpandListView.setVisibility(View.VISIBLE);
                    }
                    // An ExpandableListView keeps one child listener, so setting it here overrides
                    // the default one set above.
                    if (changedListener != null) {
                    	mExpandListView.setOnChildClickListener(changedListener);
                    }
		    	} catch (JSONException e) {
		    		e.printStackTrace();
		    		dismiss();
		    		// PlannerSaveMenuActivity sets no activity; its dialog only closes.
		    		if (activity != null)
		    			Dialogs.showDialog(activity, "Menu Categories", "There was a problem getting that categories");
		    	}

			} else {
				dismiss();
				Dialogs.showDialog(activity, "Menu Categories", "There was a problem getting that categories");
			}

		}

	}
}
