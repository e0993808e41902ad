/*
 * Feeds bitmaps from a list into image rows for an AdapterView. getView inflates the row layout
 * only when no recycled view is offered, and keeps the row's ImageView in a ViewHolder stored as
 * the view's tag, so recycled rows skip the lookup. destroy drops the adapter's own list
 * reference, so rows drawn later show no image.
 */
package com.mitefen.android.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.mitefen.android.R;

import java.util.ArrayList;

public class GalleryAdapter extends ArrayAdapter<Bitmap> {

	private int gallery_resource;
	private ArrayList<Bitmap> images;

	/**
	 * Caches the ImageView so findViewById runs once for each inflated row.
	 */
	static class ViewHolder {
		ImageView image;
	}

	public GalleryAdapter(final Context context, final int gallery_resource, final ArrayList<Bitmap> images) {
		super(context, gallery_resource, images);
		this.gallery_resource = gallery_resource;
		this.images = images;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		View rowView = convertView;
		ViewHolder holder;

		if (rowView == null) {
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
				 Context.LAYOUT_INFLATER_SERVICE);
			// attachToRoot is false because the parent AdapterView adds the row itself.
			rowView = vi.inflate(gallery_resource, parent, false);
			holder = new ViewHolder();
			holder.image = (ImageView) rowView.findViewById(R.id.home_gallery_imageview);
			rowView.setTag(holder);
		} else {
			holder = (ViewHolder) rowView.getTag();
		}
		
		// After destroy() or for a null entry, the image is cleared, so a reused row does not keep its
		// previous bitmap.
		if (holder != null) {
			// position indexes the same list passed to the superclass, so it stays below that
			// list's size.
			holder.image.setImageBitmap(images != null ? images.get(position) : null);
		}

		return rowView;
	}
	
	public void destroy() {
		images = null;
	}
}
