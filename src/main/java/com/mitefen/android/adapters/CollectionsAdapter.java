package com.mitefen.android.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.mitefen.android.MiteFenApplication;
import com.mitefen.android.R;
import com.mitefen.android.RecipeCollectionsActivity;
import com.mitefen.android.api.models.RecipeCollection;
import com.mitefen.android.widgets.TrimmableNetworkImageView;

import java.util.List;

/**
 * Grid adapter for recipe collections. On tablets it may reserve empty sponsor space in cells that
 * share a row with a sponsored first cell.
 */
public class CollectionsAdapter extends BaseAdapter {

	private Activity activity;
	private List<RecipeCollection> items;
	/**
	 * isPro hides every sponsor strip. isXLarge enables the reserved, invisible strip.
	 */
	private boolean isPro, isXLarge;
	/**
	 * Carries over between getView calls. It holds the sponsorship of the last first-of-row cell
	 * that was bound.
	 */
	private boolean rowHasSponsor = false;

	public CollectionsAdapter(Activity activity, List<RecipeCollection> items, boolean isPro, boolean isXLarge) {
		this.activity = activity;
		this.items = items;
		this.isPro = isPro;
		this.isXLarge = isXLarge;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View vi = convertView;
		//Set current item
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated only when no recycled view is offered. Every field below is set again
			// because a recycled view still shows its previous collection.
			vi = inflater.inflate(R.layout.collections_item, parent, false);
		}

		// Get recipe collection object for current row
		RecipeCollection col = items.get(position);

		// See if this is the first in a row; other cells keep the row's rowHasSponsor value. Only
		// the collections screen has a grid; elsewhere (the tablet's dialog) the list has one column.
		int numColumns = activity instanceof RecipeCollectionsActivity ? ((RecipeCollectionsActivity) activity).getNumColumns() : 1;
		// True for the first cell of each row. With 3 columns that is positions 0, 3 and 6
		// ((0+1)%3, (3+1)%3 and (6+1)%3 all equal 1).
		if ((position + 1) % numColumns == 1) {
			// Check to see if item is sponsored
			if (col.IsSponsored != null && col.IsSponsored) {
				rowHasSponsor = true;
			} else {
				rowHasSponsor = false;
			}
		}
		
		// Get image - use loader to get cached image if available
		TrimmableNetworkImageView image;
		image = (TrimmableNetworkImageView) vi.findViewById(R.id.image);
		MiteFenApplication application = (MiteFenApplication) activity.getApplication();
		image.setImageUrl(col.ImageURL120, application.getImageLoader());
		    
		TextView title = (TextView)vi.findViewById(R.id.title); // title
		title.setText(col.Title);

		TextView description = (TextView)vi.findViewById(R.id.description); 
		description.setText(col.Description);

		ImageView proBadge = (ImageView)vi.findViewById(R.id.pro_badge);
		proBadge.setVisibility(col.PRO ? View.VISIBLE : View.GONE); 

		// Handle sponsored cells
		//     Sponsor is active and user does not have PRO
		//     OR sponsor is not active and user is not pro on tablet AND this is first row with sponsorship
		if (!isPro && col.IsSponsored != null && col.IsSponsored) {
			vi.findViewById(R.id.layout_sponsor).setVisibility(View.VISIBLE);
			NetworkImageView sponsorImage = (NetworkImageView)vi.findViewById(R.id.sponsor_image); 
			sponsorImage.setImageUrl(col.SponsorIconURL, application.getImageLoader());
			TextView sponsorText = (TextView)vi.findViewById(R.id.sponsor_text); 
			sponsorText.setText(col.SponsorText);
		}
		else if  (isXLarge) {	
			// INVISIBLE keeps the strip's space while GONE drops it. This lets cells beside a
			// sponsored first cell keep the same height.
			if (rowHasSponsor && !isPro)  {
				vi.findViewById(R.id.layout_sponsor).setVisibility(View.INVISIBLE);
			} else {
				// No previous sponsorship
				vi.findViewById(R.id.layout_sponsor).setVisibility(View.GONE);
			}
		} else {
			vi.findViewById(R.id.layout_sponsor).setVisibility(View.GONE);
		}
		return vi;
	}
}
