package com.mitefen.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.mitefen.android.R;
import com.mitefen.android.api.API;
import com.mitefen.android.api.models.Review;
import com.mitefen.android.utilities.DebugLog;
import com.commonsware.cwac.endless.EndlessAdapter;

import java.util.List;

/**
 * Pages reviews of one recipe. The wrapped adapter must be a ReviewsListAdapter, because
 * appendCachedData casts to it.
 */
public class EndlessReviewAdapter extends EndlessAdapter {
	ListAdapter wrapped;
	List<Review> newData;
	Context context;
	int recipeId;
	int pendingResource;
	boolean fetchSuccess;
	
	/**
	 * Last page requested or given. The first load asks for the page after those given.
	 */
	int currentPage = 0;

	/**
	 * This constructor leaves recipeId at 0, so requests use recipe id 0.
	 */
	public EndlessReviewAdapter(Context context, ListAdapter wrapped,
			int pendingResource) {
		super(context, wrapped, pendingResource);

		this.context = context;
		this.wrapped = wrapped;
		this.pendingResource = pendingResource;
	}
	
	public EndlessReviewAdapter(Context context, ListAdapter wrapped,
			int pendingResource, int recipeId) {
		super(context, wrapped, pendingResource);

		this.context = context;
		this.wrapped = wrapped;
		this.pendingResource = pendingResource;
		this.recipeId = recipeId;
		// Pages already in the wrapped adapter are not asked for again.
		int pageSize = Integer.parseInt(context.getString(R.string.search_results_returned));
		this.currentPage = (wrapped.getCount() + pageSize - 1) / pageSize;
	}

	@Override
	protected View getPendingView(ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View row = inflater.inflate(pendingResource, null);
		TextView loadingText = (TextView) row.findViewById(R.id.footer_1);
		loadingText.setText(context
				.getString(R.string.loading_more_reviews_title));

		return row;
	}

	@Override
	protected void appendCachedData() {
		// For one reason or another the fetch failed so don't update
		if (fetchSuccess == false) {
			return;
		}

		for (Review reviewInfo : newData) {
			((ReviewsListAdapter) wrapped).add(reviewInfo);
		}
		((ReviewsListAdapter) wrapped).notifyDataSetChanged();
		// Cleared so the same reviews are not appended again.
		fetchSuccess = false;
	}

	@Override
	protected boolean cacheInBackground() {
		boolean result;

		this.currentPage++;
		// The page goes as a string. The page size comes from the search_results_returned
		// resource.
		List<Review> data = API.GetReviewsByRecipeID(context, recipeId, "" + currentPage,
				context.getString(R.string.search_results_returned));
		// If the fetch works but there is no results, data may be a list
		// of 0 length
		// It is also possible that the fetch fails and data is null
		if (data == null || data.size() == 0) {
			fetchSuccess = false;
			result = false;
		} else {
			newData = data;
			fetchSuccess = true;
			result = true;
		}

		return (result);
	}

	@Override
	protected boolean onException(View pendingView, Exception e) {
		DebugLog.LOGE("Exception in cacheInBackground()", e);
		return (false);
	}
}
