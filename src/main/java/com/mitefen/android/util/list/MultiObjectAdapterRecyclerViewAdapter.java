package com.mitefen.android.util.list;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Adapter which accepts an array of adapters and delegate rendering to the
 * contained adapters, also calculating the number of items inside each
 * contained adapter to avoid OutOfBounds exceptions
 *
 */
@SuppressWarnings({"unchecked", "unused"})
public class MultiObjectAdapterRecyclerViewAdapter
		extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	public final RecyclerView.Adapter[] containedAdapters;
	public final SparseArray<RecyclerView.Adapter> adapterItemViewTypes = new SparseArray<>();

	public MultiObjectAdapterRecyclerViewAdapter(RecyclerView.Adapter[] adapterList) {
		containedAdapters = adapterList;
		for (RecyclerView.Adapter containedAdapter : adapterList) {
			// Every change is forwarded as a full refresh, since positions inside a contained
			// adapter are not translated to positions in this adapter.
			containedAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {

				@Override
				public void onChanged() {
					notifyDataSetChanged();
				}

				@Override
				public void onItemRangeChanged(int positionStart, int itemCount) {
					super.onItemRangeChanged(positionStart, itemCount);
					notifyDataSetChanged();
				}

				@Override
				public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
					super.onItemRangeChanged(positionStart, itemCount, payload);
					notifyDataSetChanged();
				}

				@Override
				public void onItemRangeInserted(int positionStart, int itemCount) {
					super.onItemRangeInserted(positionStart, itemCount);
					notifyDataSetChanged();
				}

				@Override
				public void onItemRangeRemoved(int positionStart, int itemCount) {
					super.onItemRangeRemoved(positionStart, itemCount);
					notifyDataSetChanged();
				}

				@Override
				public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
					super.onItemRangeMoved(fromPosition, toPosition, itemCount);
					notifyDataSetChanged();
				}
			});
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Relies on getItemViewType having already stored the owner of this type. View types must
		// be unique across contained adapters, or the last adapter to report a type takes it over.
		final RecyclerView.Adapter adapter = adapterItemViewTypes.get(viewType);
		return adapter.onCreateViewHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		final RecyclerView.Adapter adapter = getAdapterForPosition(position);
		// Null only when containedAdapters is null; an index past the end throws instead.
		if (adapter == null) {
			return;
		}

		adapter.onBindViewHolder(holder, getRelativePositionInAdapter(position));
	}

	/**
	 * Get the contained adapter for the index
	 * @param index
	 * @return adapter or null
	 */
	public final RecyclerView.Adapter getAdapterForPosition(int index) {
		if (containedAdapters == null) {
			return null;
		}

		for (RecyclerView.Adapter containedAdapter : containedAdapters) {
			// Example: with counts 3 and 5, index 4 skips the first adapter, becomes 1, and lands
			// in the second.
			if (containedAdapter.getItemCount() > index) {
				return containedAdapter;
			}
			index -= containedAdapter.getItemCount();
		}
		throw new ArrayIndexOutOfBoundsException(index);
	}

	/**
	 * @param index position in this adapter
	 * @return position inside the contained adapter holding the index
	 */
	public final int getRelativePositionInAdapter(int index) {
		if (containedAdapters == null) {
			return index;
		}

		for (RecyclerView.Adapter containedAdapter : containedAdapters) {
			if (containedAdapter.getItemCount() > index) {
				// Returns the index reduced by the counts of earlier adapters, so 4 becomes 1 in
				// the example above.
				return index;
			}
			index -= containedAdapter.getItemCount();
		}
		throw new ArrayIndexOutOfBoundsException(index);
	}

	/**
	 * @param sharedAdapter contained adapter
	 * @param localPosition position inside the contained adapter
	 * @return position in this adapter
	 */
	public int getAdapterPosition(RecyclerView.Adapter sharedAdapter, int localPosition) {
		int position = 0;
		// Adds up the counts of the adapters before sharedAdapter, matched by reference. With
		// counts 3 and 5, local position 2 in the second adapter gives 5.
		for (RecyclerView.Adapter containedAdapter : containedAdapters) {
			if (containedAdapter == sharedAdapter) {
				return position + localPosition;
			}
			position += containedAdapter.getItemCount();
		}
		throw new RuntimeException("Nested adapter not found.");
	}

	/**
	 * Also remembers which contained adapter owns the returned view type
	 * @param position
	 * @return view type
	 */
	@Override
	public int getItemViewType(int position) {
		final RecyclerView.Adapter adapter = getAdapterForPosition(position);
		if (adapter == null) {
			return 0;
		}

		final int viewType = adapter.getItemViewType(getRelativePositionInAdapter(position));
		// Stores the owner so that onCreateViewHolder can pick the adapter for this type.
		adapterItemViewTypes.put(viewType, adapter);
		return viewType;
	}

	@Override
	public int getItemCount() {
		if (containedAdapters == null) {
			return 0;
		}

		int count = 0;
		for (RecyclerView.Adapter containedAdapter : containedAdapters) {
			// The total is the sum of all contained counts and is recomputed on every call.
			count += containedAdapter.getItemCount();
		}
		return count;
	}
}
