/*
 * Shows a title-less dialog listing recipe collections fetched in the background, and turns a
 * tapped collection into a search, a category browser or a prompt to upgrade or log in. onCreate
 * starts the fetch, onStop cancels an unfinished fetch and onStart starts a cancelled one again,
 * so the list reloads after the dialog is hidden and shown. Errors, the adapter and searches all
 * go through the owning SearchResults screen, which must be set with setActivity before the fetch
 * completes, because the result and click handling call it directly.
 */
package com.mitefen.android.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mitefen.android.MiteFenPreferences;
import com.mitefen.android.PreferencesManager;
import com.mitefen.android.R;
import com.mitefen.android.SearchResults;
import com.mitefen.android.adapters.CollectionsAdapter;
import com.mitefen.android.api.API;
import com.mitefen.android.api.RecipeSearchParameters;
import com.mitefen.android.api.models.RecipeCollection;
import com.mitefen.android.dialogs.CategoryBrowser;
import com.mitefen.android.utilities.Consts;
import com.mitefen.android.utilities.Utils;

import java.util.List;

public class CollectionSelectionDialog extends Dialog{
    
    /**
     * Host screen used for error messages, adapter context, pro status and launching searches;
     * null until setActivity is called.
     */
    private SearchResults activity;
    private GetCollectionsData dataTask;

    public CollectionSelectionDialog(Context context) {
        super(context);
    }
    
    public CollectionSelectionDialog(Context context, int theme) {
        super(context, theme);
    }
    
    public CollectionSelectionDialog(Context context,
            boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // runs throught the parent oncreate method
        super.onCreate(savedInstanceState);
        // hide the title bar for this dialog
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // sets the content view of the dialog
        setContentView(R.layout.dialog_collection_selection);
				// On Nook devices the window background is replaced with the none drawable; other
				// devices keep the dialog theme's background.
				if(Consts.isNook())
					getWindow().setBackgroundDrawableResource(R.drawable.none);
        // Dialog runs onCreate on its first show, before onStart, so onStart finds this first task
        // still running and leaves it alone.
        dataTask = new GetCollectionsData();
        dataTask.execute();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A fetch cancelled by onStop is started again when the dialog is shown again.
        if (dataTask != null && dataTask.isCancelled()) {
            dataTask = new GetCollectionsData();
            dataTask.execute();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // cancel(true) may interrupt the background call, and a cancelled AsyncTask does not run
        // onPostExecute, so a stopped dialog never updates its views.
        if (dataTask != null && dataTask.getStatus() != AsyncTask.Status.FINISHED)
            dataTask.cancel(true);
    }
    
    public void setActivity(SearchResults activity){
        this.activity = activity;
    }
    
    /** Handles any work required to display home collection information */
    private class GetCollectionsData extends AsyncTask<String, String, List<RecipeCollection>> {

        /** This calls the API and returns a collection of recipecoll objs */
        @Override
        protected List<RecipeCollection> doInBackground(String... params) {
            // Uses the application context for the background call; a null list is treated below
            // as no results.
            return API.getCollections(getContext().getApplicationContext());
        }

        @Override
        protected void onPostExecute(List<RecipeCollection> result) {
            // Being offline is checked first and wins even if a list came back; both error paths
            // report on the host screen and close the dialog.
            if (Utils.isOffline(getContext())){
                activity.showError(activity.getString(R.string.error_connection_failure), activity.getString(R.string.error_connection), false);
                dismiss();
            }
            else if (result == null) {
                activity.showError(activity.getString(R.string.error_no_results), activity.getString(R.string.error_no_results_msg), false);
                dismiss();
            }

            else{
                // Success path: the progress indicator is hidden and the list is shown in its
                // place.
                final ListView list = (ListView)findViewById(R.id.list);
                findViewById(R.id.progress).setVisibility(View.GONE);
                list.setVisibility(View.VISIBLE);
                list.setAdapter(new CollectionsAdapter(activity, result, activity.isPro(), false));
                list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
                    @Override
                    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                        RecipeSearchParameters p = new RecipeSearchParameters();
                        p.setType(RecipeSearchParameters.SearchGroup.BY_URL);
                        RecipeCollection coll = (RecipeCollection)list.getAdapter().getItem(position);
                        p.setSearchURL(coll.URL);

                        PreferencesManager preferenceManager = new PreferencesManager();
                        MiteFenPreferences preferences = preferenceManager.getPreferences(activity);

                        // A pro-only collection for a non-pro user leads to the upsell when an
                        // email is saved in preferences, otherwise to login, and the dialog stays
                        // open.
                        if (!activity.isPro() && coll.PRO){
                            if (preferences.email != null)
                                activity.showUpsell();
                            else
                                activity.showLogin();
                        }
                        else{
                            if (coll.IsFiltered){
                                CategoryBrowser browser = new CategoryBrowser(p);
                                browser.show(activity.getSupportFragmentManager(), "category_browse");
                            }
                            else{
                                activity.startSearchFromFragment(p, true);
                            }
                            // Reached only when the collection is allowed, after the category
                            // browser or the search has been started.
                            dismiss();
                        }
                    }
                });
            }
        }
    }
    
}
