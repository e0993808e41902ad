/*
 * Binds Recipe search results to grid or list row layouts. In grid mode, an entry whose Title is
 * "MINI_PROMO" becomes a slot holding a Google Mobile Ads PublisherAdView. With the tablet
 * constructor, isTablet picks the layout; with the others, isGridMode does, so setGridMode must be
 * called before rows are created. isGridMode also decides whether grid-only views are looked up.
 * Rows are recycled through a ViewHolder kept in the view tag. Recipe rows get a title, category,
 * subcategory, rating, private marker and an image from the activity's image loader. If the ad
 * fails to load, a leading MINI_PROMO entry is removed from the shared results list and the
 * adapter is refreshed.
 */
package com.mitefen.android.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitefen.android.MiteFenPreferences;
import com.mitefen.android.PreferencesManager;
import com.mitefen.android.R;
import com.mitefen.android.ResultListActivity;
import com.mitefen.android.SearchResults;
import com.mitefen.android.api.RecipeSearchParameters;
import com.mitefen.android.api.models.Recipe;
import com.mitefen.android.utilities.DFPHelper;
import com.mitefen.android.utilities.Utils;
import com.mitefen.android.widgets.StarRatingView;
import com.mitefen.android.widgets.TrimmableNetworkImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;

import java.util.ArrayList;

public class SearchListAdapter extends ArrayAdapter<Recipe> {
	/**
	 * True only for adapters built with the isTablet constructor. In that case isTablet, not
	 * isGridMode, picks which row layout is inflated.
	 */
	public boolean useIsTablet;
	public boolean isGridMode;
	public boolean isTablet;
	/**
	 * Only the second constructor sets this. The mini-promo branch of getView requires it to be
	 * non-null.
	 */
	private RecipeSearchParameters searchParameters;
	private Activity activity;
	private Context context;
	/**
	 * The same list that ArrayAdapter was given. The ad failure listener removes entries from it
	 * directly.
	 */
	private ArrayList<Recipe> list_of_search_results;
	private int grid_row_resource;
	private int list_row_resource;
	private boolean isRandom;
	private PublisherAdView DFPAdView;

	/**
	 * Leaves searchParameters null, so a MINI_PROMO entry is drawn like an ordinary recipe row
	 * titled "MINI_PROMO".
	 */
	public SearchListAdapter(Activity activity,
			int grid_row_resource,
			int list_row_resource,
			ArrayList<Recipe> results,
			boolean isRandomDish) {
		super(activity,grid_row_resource,results);
		this.list_of_search_results = results;

		this.grid_row_resource = grid_row_resource;
		this.list_row_resource = list_row_resource;
		this.activity = activity;
		this.isRandom = isRandomDish;
		this.context = activity;
		this.useIsTablet = false;
	}

	public SearchListAdapter(Activity activity,
			int grid_row_resource,
			int list_row_resource,
			ArrayList<Recipe> results,
			boolean isRandomDish,
			RecipeSearchParameters searchParameters) {
		super(activity,grid_row_resource,results);
		this.list_of_search_results = results;

		this.grid_row_resource = grid_row_resource;
		this.list_row_resource = list_row_resource;
		this.activity = activity;
		this.searchParameters = searchParameters;
		this.isRandom = isRandomDish;
		this.context = activity;
		this.useIsTablet = false;
	}

	/**
	 * Sets neither context nor searchParameters. The mini-promo branch is never taken, and the
	 * layout follows isTablet.
	 */
	public SearchListAdapter(Activity activity, int grid_row_resource, int list_row_resource, ArrayList<Recipe> results, boolean isRandom, boolean isTablet) {
        super(activity,grid_row_resource,results);
        this.list_of_search_results = results;

        this.grid_row_resource = grid_row_resource;
        this.list_row_resource = list_row_resource;
        this.activity = activity;
        this.isRandom = isRandom;
        this.isTablet = isTablet;
        this.useIsTablet = true;
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if (this.useIsTablet) {
                if (isTablet)
                    convertView = vi.inflate(grid_row_resource, parent, false);
                else convertView = vi.inflate(list_row_resource, parent, false);
            } else {
                if (isGridMode)
                    convertView = vi.inflate(grid_row_resource, parent, false);
                else convertView = vi.inflate(list_row_resource, parent, false);
            }
			holder = new ViewHolder();
            // The promo container is looked up in every row. recipeItemLayout and recipeInfoLayout
            // are looked up only when isGridMode is true, so they stay null in rows inflated in
            // list mode.
            holder.miniPromoLayout = (LinearLayout) convertView.findViewById(R.id.sponsor_minipromo);
			if(isGridMode) {
                holder.recipeItemLayout = (RelativeLayout) convertView.findViewById(R.id.edit_grocery_list_item_info);
                holder.recipeInfoLayout = (LinearLayout) convertView.findViewById(R.id.recipe_info_layout);
            }
			holder.title = (TextView) convertView.findViewById(R.id.recipe_title);
			holder.category = (TextView) convertView.findViewById(R.id.category);
			holder.sub_category = (TextView) convertView.findViewById(R.id.dish);
			holder.dish_layout = (LinearLayout) convertView.findViewById(R.id.dish_layout);
			holder.refreshLayout = (RelativeLayout) convertView.findViewById(R.id.refresh_layout);
			holder.randomTitle = (TextView) convertView.findViewById(R.id.randomTitle);
			holder.stars = (StarRatingView) convertView.findViewById(R.id.star_rating);
			holder.image = (TrimmableNetworkImageView) convertView.findViewById(R.id.recipe_image);
			holder.privateImage = (ImageView) convertView.findViewById(R.id.private_image);
			holder.dish_dividor = (View) convertView.findViewById(R.id.dividor);
			
			doFonts(holder.randomTitle);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
            // When a grid-mode recipe row is reused, its padding is restored and its promo
            // container hidden, undoing what a promo row set. Every other case makes the promo
            // container visible.
            if ((!list_of_search_results.get(position).Title.equals("MINI_PROMO")) & isGridMode){
                if(isGridMode)
                    convertView.setPadding(10, 10, 10, 10);
                else convertView.setPadding(8, 8, 8, 8);

                holder.miniPromoLayout.setVisibility(View.GONE);
                holder.recipeItemLayout.setVisibility(View.VISIBLE);
            }
            else{
                holder.miniPromoLayout.setVisibility(View.VISIBLE);
            }

		}

		// A position past the end of the list hides the row instead of reading a missing item.
		if (position >= list_of_search_results.size()){
			convertView.setVisibility(View.GONE);
		}   else if((list_of_search_results.get(position).Title.equals("MINI_PROMO")) && (isGridMode) && (searchParameters != null)){
                convertView.setPadding(0, 0, 0, 0);
                // A new ad view is created on every bind of a promo row, but it is attached and
                // loaded only while the container is still empty (see below).
                DFPAdView = new PublisherAdView(activity);
                String exceptionalAdUnitId = "/mini_promo";
                DFPAdView.setAdUnitId(DFPHelper.getAdUnitId(context, activity, exceptionalAdUnitId));

                DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
            float dpi = metrics.density;
            // Sizes are in dp. Density below 1.5 gives 130x180; any higher density gives 140x180.
            int adHeight = 180;
            int adWidth = 180;
            if(isGridMode){
                if( dpi<1.5 ){
                    adHeight = 180;
                    adWidth = 130;
                }
                else{
                    adHeight = 180;
                    adWidth = 140;
                }
            }
            DFPAdView.setAdSizes(new AdSize(adWidth, adHeight));

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // A 7-inch tablet gets a top margin of 15 instead of 40.
            if (Utils.is7inchTablet(context,activity)){
                layoutParams.setMargins(15, 15, 15, 0);
            }
            else {layoutParams.setMargins(15, 40, 15, 0);}
            holder.miniPromoLayout.setLayoutParams(layoutParams);

            // Multiplies dp by density to get pixels. For example, density 2.0 turns 140x180 into
            // 280x360 pixels.
            RelativeLayout.LayoutParams layParams = new RelativeLayout.LayoutParams((int)(adWidth * dpi), (int)(adHeight * dpi));
            DFPAdView.setLayoutParams(layParams);

            holder.miniPromoLayout.setVisibility(View.VISIBLE);
            holder.recipeItemLayout.setVisibility(View.GONE);

            // Only the first bind of a container attaches an ad and requests it. Later binds of
            // the same recycled container keep that first ad view.
            if (holder.miniPromoLayout.getChildAt(0) == null) {
                holder.miniPromoLayout.addView(DFPAdView);
                SharedPreferences mPreferences = activity.getSharedPreferences("bigovenpreferences", Context.MODE_PRIVATE);

                PreferencesManager prefmanager = new PreferencesManager();
                MiteFenPreferences prefs = prefmanager.getPreferences(mPreferences);
                // Targeting values come from the stored preferences, the search parameters and
                // their collection token. They are sent as AdMob network extras on the request.
                Bundle bundle = DFPHelper.getTargetingParameters(activity, null, searchParameters, prefs, ((RecipeSearchParameters)(searchParameters)).getCollectionToken());

                holder.miniPromoLayout.setVisibility(View.VISIBLE);
                holder.recipeItemLayout.setVisibility(View.GONE);

                DFPAdView.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        // An entry is removed only when the first item is still the promo, so the
                        // promo is expected at position 0. notifyDataSetChanged then redraws the
                        // list without it.
                        if (list_of_search_results.get(0).Title.equals("MINI_PROMO")){
                            list_of_search_results.remove(0);
                            notifyDataSetChanged();
                        }

                    }

                });
                PublisherAdRequest adRequest = new PublisherAdRequest.Builder().addNetworkExtras(new AdMobExtras(bundle)).build();
                DFPAdView.loadAd(adRequest);
            }

		} else {
			// Stores the Recipe as the title's tag, so code holding the title view can get its
			// Recipe back.
			holder.title.setTag(list_of_search_results.get(position));
			holder.title.setText(list_of_search_results.get(position).Title);
			holder.category.setText(list_of_search_results.get(position).Category);
			holder.sub_category.setText(list_of_search_results.get(position).Subcategory);
            int privateVisible = View.GONE;
            if(list_of_search_results.get(position).IsPrivate) {
                privateVisible = View.VISIBLE;
            }
			holder.privateImage.setVisibility(privateVisible);

			holder.dish_dividor.setVisibility(View.VISIBLE);
            // Tablets hide the dish line here. The checks below can also hide it when both texts
            // are empty.
            if(isTablet)
                holder.dish_layout.setVisibility(View.GONE);
            else holder.dish_layout.setVisibility(View.VISIBLE);
			// If category and subcategory are both empty, the whole dish line is hidden. If
			// exactly one is empty, only the divider between them is hidden.
			if (holder.category.length() < 1 && holder.sub_category.length() < 1){
				holder.dish_layout.setVisibility(View.GONE);}
			else if (holder.category.length() >= 1 && holder.sub_category.length() < 1)
				holder.dish_dividor.setVisibility(View.GONE);
			else if (holder.category.length() < 1 && holder.sub_category.length() >= 1)
				holder.dish_dividor.setVisibility(View.GONE);	
			
			holder.stars.setRating(list_of_search_results.get(position).StarRating);

			// Random-dish mode shows the refresh controls and random title, hides the divider and
			// subcategory, and shows the category only when it is non-null.
			if (isRandom) {

				int cat_visible = View.VISIBLE;
				if (list_of_search_results.get(position).Category == null) {
					cat_visible = View.GONE;
				}
				holder.category.setVisibility(cat_visible);

				holder.refreshLayout.setVisibility(View.VISIBLE);
				holder.randomTitle.setVisibility(View.VISIBLE);
				holder.dish_dividor.setVisibility(View.GONE);
				holder.sub_category.setVisibility(View.GONE);
                
			} else {
				holder.randomTitle.setVisibility(View.GONE);
				holder.refreshLayout.setVisibility(View.GONE);
				holder.category.setVisibility(View.VISIBLE);
				holder.sub_category.setVisibility(View.VISIBLE);

				if (holder.category.length() < 1) {
					holder.category.setVisibility(View.GONE);
				}

				if (holder.sub_category.length() < 1) {
					holder.sub_category.setVisibility(View.GONE);
				}
				
				// Grid cells never show category text, whatever the emptiness checks above
				// decided.
				if (isGridMode){
					holder.sub_category.setVisibility(View.GONE);
					holder.category.setVisibility(View.GONE);
					holder.dish_layout.setVisibility(View.GONE);
				}
			}

            // The 120 image is the default. A tablet SearchResults activity switches to the 256
            // image when that URL is non-null.
            String imageUrl = list_of_search_results.get(position).ImageURL120;
            if (activity instanceof SearchResults && ((SearchResults)activity).isTablet) {
                String image256String = list_of_search_results.get(position).ImageURL256;
                if (image256String != null )  imageUrl = image256String;
            }

			// Any other activity type sets no image, so a recycled row keeps the image it showed
			// before.
			if (activity instanceof SearchResults) {
				holder.image.setImageUrl(imageUrl, ((SearchResults)activity).getImageLoader());
			} else if (activity instanceof ResultListActivity) {
				holder.image.setImageUrl(imageUrl, ((ResultListActivity)activity).getImageLoader());
			}

		}
		return convertView;
	}

	/**
	 * Caches a row's child views so recycled rows skip lookups. recipeItemLayout and
	 * recipeInfoLayout are filled only for grid rows.
	 */
	static class ViewHolder {
        LinearLayout miniPromoLayout;

		TextView title;
		TextView category;
		TextView sub_category;
        View dish_dividor;
	    LinearLayout dish_layout;
        RelativeLayout recipeItemLayout;
        RelativeLayout refreshLayout;
        LinearLayout recipeInfoLayout;
		TextView randomTitle;
		StarRatingView stars;
		TrimmableNetworkImageView image;
		ImageView privateImage;
	}
	
	/**
	 * Has an empty body, so calling it leaves the text view unchanged.
	 */
	private void doFonts(TextView tv) {
	}

	/**
	 * Only affects rows inflated after the call, and it does not choose the layout when
	 * useIsTablet is set. It still controls promo handling and category visibility for every bind.
	 */
	public void setGridMode(boolean b){
		isGridMode = b;
	}
	
}
