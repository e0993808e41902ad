package com.mitefen.android.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * One list made of single views and whole adapters, in the order they were added. A single view
 * is one row that is not clickable and is never recycled; an adapter's rows keep their own view
 * types, enabled state and change notices.
 */
public class MergeAdapter extends BaseAdapter {

	private final List<ListAdapter> pieces = new ArrayList<ListAdapter>();

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			notifyDataSetChanged();
		}

		@Override
		public void onInvalidated() {
			notifyDataSetInvalidated();
		}
	};

	public void addView(View view) {
		addAdapter(new SingleViewAdapter(view));
	}

	public void addAdapter(ListAdapter adapter) {
		pieces.add(adapter);
		adapter.registerDataSetObserver(observer);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		int count = 0;
		for (ListAdapter piece : pieces) {
			count += piece.getCount();
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		int[] at = locate(position);
		return pieces.get(at[0]).getItem(at[1]);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int[] at = locate(position);
		return pieces.get(at[0]).getView(at[1], convertView, parent);
	}

	@Override
	public int getViewTypeCount() {
		int types = 0;
		for (ListAdapter piece : pieces) {
			types += piece.getViewTypeCount();
		}
		return Math.max(types, 1);
	}

	@Override
	public int getItemViewType(int position) {
		int[] at = locate(position);
		int type = pieces.get(at[0]).getItemViewType(at[1]);
		if (type == IGNORE_ITEM_VIEW_TYPE) {
			return type;
		}
		// Each piece's types follow those of the pieces before it.
		int offset = 0;
		for (int i = 0; i < at[0]; i++) {
			offset += pieces.get(i).getViewTypeCount();
		}
		return offset + type;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		int[] at = locate(position);
		return pieces.get(at[0]).isEnabled(at[1]);
	}

	/**
	 * The piece holding a position and the position within that piece.
	 */
	private int[] locate(int position) {
		int start = 0;
		for (int i = 0; i < pieces.size(); i++) {
			int count = pieces.get(i).getCount();
			if (position < start + count) {
				return new int[] { i, position - start };
			}
			start += count;
		}
		throw new IndexOutOfBoundsException("position " + position + " of " + start);
	}

	/**
	 * One fixed row.
	 */
	private static class SingleViewAdapter extends BaseAdapter {
		private final View view;

		SingleViewAdapter(View view) {
			this.view = view;
		}

		@Override
		public int getCount() {
			return 1;
		}

		@Override
		public Object getItem(int position) {
			return view;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return view;
		}

		@Override
		public int getItemViewType(int position) {
			return IGNORE_ITEM_VIEW_TYPE;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			return false;
		}
	}
}
