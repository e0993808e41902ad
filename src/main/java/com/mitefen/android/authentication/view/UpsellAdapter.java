/*
 * Shows an array of feature strings as list rows, placing each entry inside the upsell_text string
 * resource. The base adapter is given the list-item and header cell type ids, and
 * ProUpsellViewFragmentAmazon adds a header view through it. A null array counts as an empty list.
 */
package com.mitefen.android.authentication.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mitefen.android.R;
import com.mitefen.android.util.list.BaseRecyclerViewAdapter;

class UpsellAdapter extends BaseRecyclerViewAdapter<UpsellAdapter.ViewHolder> {

    public final int layoutResId;
    public final String[] list;
    public final Context context;

    public UpsellAdapter(Context context, int layoutResId, String[] list) {
        // The two cell type ids let the base class tell regular rows apart from added header
        // views.
        super(context, R.id.cell_type_list_item, R.id.cell_type_header);
        this.layoutResId = layoutResId;
        this.list = list;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateListItemViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindListItemViewHolder(ViewHolder holder, int position) {
        // The bounds check skips binding for a position outside the array instead of throwing.
        if (list != null && position < list.length) {
            final String entry = list[position];
            holder.textView.setText(context.getString(R.string.upsell_text, entry));
        }
    }

    @Override
    public int getListItemCount() {
        return (list != null) ? list.length : 0;
    }

    @Override
    public long getListItemId(int listIndex) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public int getListItemViewType(int position) {
        // Every feature row uses the sub-header cell type, whatever its position.
        return R.id.cell_type_list_item_sub_header;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.text) public TextView textView;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // Turning single-line mode off lets long feature text wrap onto several lines.
            textView.setSingleLine(false);
        }
    }
}
