/*
 * Draws each filter as a single-line row whose trailing check icon is visible only when the
 * filter's `isChecked` is set. A tap flips the flag on the filter object itself, updates the icon
 * right away, and passes the filter to the listener. The flag lives on shared filter objects, so
 * other code that clears it sees its change on the next bind. `setList` and `setOnClickListener`
 * only replace references and do not notify observers.
 */
package com.mitefen.android.myrecipes.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mitefen.android.R;
import com.mitefen.android.myrecipes.model.filter.Filter;
import com.mitefen.android.util.ui.Utils;

import java.util.List;

class MyRecipesFilterListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnMyRecipesFilterClickedListener {
        void onFilterClicked(Filter filter);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.textview1)
        public TextView filterTextView;

        @BindView(R.id.image1)
        public ImageView checkIcon;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    public final Context context;
    public List<Filter> list;
    public OnMyRecipesFilterClickedListener listener;

    public MyRecipesFilterListAdapter(Context context,
            List<Filter> list, OnMyRecipesFilterClickedListener listener) {
        super();
        this.context = context;
        this.list = list;
        this.listener = listener;
    }

    /**
     * Only `R.id.filter_list_item` is accepted as a view type, and it is the value returned from
     * each filter's `getViewType`. Any other type throws.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
            int viewType) {
        // view type id reported by filter items
        if (viewType == R.id.filter_list_item) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_single_line_end_icon, parent, false);
            return new ViewHolder(v);
        }
        throw new RuntimeException("View type not recognized.");
    }

    @Override
    @SuppressLint("ResourceType")
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (position > list.size() - 1) {
            // nothing to bind beyond the filter list
            return;
        }
        final ViewHolder viewHolder = (ViewHolder) holder;
        final Filter item = list.get(position);
        // Visibility is set on every bind because recycled holders keep the state of their
        // previous row.
        viewHolder.checkIcon.setVisibility(item.isChecked ? View.VISIBLE : View.GONE);
        // The tinted check drawable is created once per holder and reused when the holder is
        // rebound.
        if (viewHolder.checkIcon.getDrawable() == null) {
            viewHolder.checkIcon.setImageDrawable(Utils.getTintedDrawable(context, R.drawable.ic_done_white_36dp, R.color.big_oven_red));
        }
        viewHolder.filterTextView.setText(item.getTitle());
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is flipped before the listener runs, so the listener reads the new
                // state.
                item.isChecked = !item.isChecked;
                viewHolder.checkIcon.setVisibility(item.isChecked ? View.VISIBLE : View.GONE);
                listener.onFilterClicked(item);
            }
        });
    }

    @SuppressWarnings("ResourceType")
    @Override
    public int getItemViewType(int position) {
        // The filter supplies its own view type. The -1 case only arises with a null list, which
        // also gives a count of 0.
        return list != null ? list.get(position).getViewType() : -1;
    }

    @Override
    public int getItemCount() {
        return list != null ? list.size() : 0;
    }

    public void setOnClickListener(OnMyRecipesFilterClickedListener listener) {
        this.listener = listener;
    }

    public void setList(List<Filter> list) {
        this.list = list;
    }
}
