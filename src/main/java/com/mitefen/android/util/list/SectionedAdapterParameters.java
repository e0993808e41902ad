/*
 * Bundles a base adapter, header and footer view types and a section layout resource for a
 * sectioned adapter. The section text view id and divider view id are fixed to R.id.section and
 * R.id.divider for every instance.
 */
package com.mitefen.android.util.list;

import androidx.recyclerview.widget.RecyclerView;

import com.mitefen.android.R;

/**
 * SectionedAdapterParams
 */
public class SectionedAdapterParameters {
	public final RecyclerView.Adapter baseAdapter;
	public final int textResourceId = R.id.section;
	public final int headerViewType;
	public final int footerViewType;
	public final int sectionResourceId;
	public final int dividerResourceId = R.id.divider;

	public SectionedAdapterParameters(int sectionResourceId, int headerViewType, int footerViewType, RecyclerView.Adapter baseAdapter) {
		this.sectionResourceId = sectionResourceId;
		this.headerViewType = headerViewType;
		this.footerViewType = footerViewType;
		this.baseAdapter = baseAdapter;
	}
}
