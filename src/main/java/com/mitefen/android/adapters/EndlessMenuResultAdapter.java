/*
 * Loads menu search results into a MenuSearchListAdapter page by page as the list scrolls, using
 * the CWAC EndlessAdapter hooks. cacheInBackground runs off the main thread and moves the shared
 * RecipeSearchParameters to the next page. It then picks the API call by search type and unwraps
 * the reply with MenuResultFactory, and on a non-empty page it keeps the menus in mNewData and
 * sets mFetchSuccess. appendCachedData then adds them to the list adapter on the main thread and
 * clears the flag.
 */
package com.mitefen.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mitefen.android.R;
import com.mitefen.android.api.API;
import com.mitefen.android.api.RecipeSearchParameters;
import com.mitefen.android.api.models.Menu;
import com.mitefen.android.api.models.MenusResult;
import com.mitefen.android.utilities.MenuResultFactory;
import com.commonsware.cwac.endless.EndlessAdapter;

import java.util.List;

public class EndlessMenuResultAdapter extends EndlessAdapter {
	
    private Context mContext;
    private MenuSearchListAdapter mListAdapter;
    /**
     * Shared search state. Each fetch moves its page forward by one, so it holds the page most
     * recently requested.
     */
    private RecipeSearchParameters mSearchParameters;

    private List<Menu> mNewData;
    private int mPendingResource;
    private boolean mFetchSuccess;
    /** Set for a restored list: no further pages are fetched. */
    public boolean disableFetching = false;

    public EndlessMenuResultAdapter(Context context, MenuSearchListAdapter wrapped, int pendingResource, RecipeSearchParameters searchParameters) {
        super(context, wrapped, pendingResource);

        this.mContext = context;
        this.mListAdapter = wrapped;
        this.mPendingResource = pendingResource;
        this.mSearchParameters = searchParameters;
    }

    @Override
    protected View getPendingView(ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View row = inflater.inflate(this.mPendingResource, null);
        // The loading text goes in the footer_1 view, so the pending layout passed in must contain
        // that id.
        TextView loadingText = (TextView)row.findViewById(R.id.footer_1);
        loadingText.setText(this.mContext.getString(R.string.loading_menus_title));

        return row;
    }

    @Override
    protected void appendCachedData() {

        if (!this.mFetchSuccess) {
            return;
        }

        for (Menu menuInfo : this.mNewData) {
                mListAdapter.add(menuInfo);
        }

        this.mListAdapter.notifyDataSetChanged();
        // The flag is reset so the same batch is never appended twice.
        this.mFetchSuccess = false;
    }

    @Override
    protected boolean cacheInBackground() throws Exception {
        if (disableFetching) {
            return false;
        }

        boolean result;

        // The page moves forward before the request, so a failed request still uses up that page
        // number.
        this.mSearchParameters.nextPage();
        List<Menu> data;
        final MenuResultFactory resultConverter;

        // MENU uses GetMenus, MY_MENUS uses GetMyMenus, and every other type falls through to
        // GetMenusBySubmitter.
        if(mSearchParameters.getType() == RecipeSearchParameters.SearchGroup.MENU) {
            resultConverter = new MenuResultFactory(API.GetMenus(mContext, mSearchParameters));
        } else if (mSearchParameters.getType() == RecipeSearchParameters.SearchGroup.MY_MENUS){
            resultConverter = new MenuResultFactory(API.GetMyMenus(mContext, mSearchParameters));
        } else {
            resultConverter = new MenuResultFactory(API.GetMenusBySubmitter(mContext, mSearchParameters));
        }

        final MenusResult menuResult = resultConverter.getResultFactory();

        if (menuResult == null) {
            data = null;
        } else {
            data = menuResult.Results;
        }

        // If the fetch works but there is no results, data may be a list of 0 length
        // It is also possible that the fetch fails and data is null
        if (data == null || data.size()==0) {
            // No data ends loading, because returning false tells EndlessAdapter there are no more
            // pages.
            this.mFetchSuccess = false;
            result = false;
        } else {
            this.mNewData = data;
            this.mFetchSuccess = true;
            result = true;
        }
        return(result);
    }
}
