/*
 * Turns one of two product lists, chosen by the constructor, into rows showing a title and a
 * price, with the header and list-item cell types passed to BaseRecyclerViewAdapter. When
 * amazonList is set, it wins in counting, binding and clicks; otherwise list is used. Each bound
 * row gets a click handler that passes its product to the listener of that moment, if any, so
 * setOnClickListener can swap or clear the listener without rebinding.
 */
package com.mitefen.android.authentication.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.amazon.device.iap.model.Product;
import com.mitefen.android.R;
import com.mitefen.android.billing.SkuDetails;
import com.mitefen.android.util.list.BaseRecyclerViewAdapter;

import java.util.List;

/**
 * The Pro subscription offers under the feature list, one row per store product: the Play store's
 * SkuDetails, or the Amazon store's Products. A tap hands the offer to the listener.
 */
public class ProSubscriptionsAdapter extends BaseRecyclerViewAdapter<ProSubscriptionsAdapter.ViewHolder> {

    public interface OnSkuDetailsClickedListener {
        void onSubscriptionClicked(SkuDetails subscription);

        void onAmazonSubscriptionClicked(Product product);
    }

    private List<SkuDetails> list;
    private List<Product> amazonList;
    private OnSkuDetailsClickedListener listener;

    /**
     * Play store form: amazonList stays null, so rows come from list.
     */
    public ProSubscriptionsAdapter(Context context, List<SkuDetails> list, OnSkuDetailsClickedListener listener) {
        super(context, R.id.cell_type_header, R.id.cell_type_list_item);
        this.list = list;
        this.listener = listener;
    }

    /**
     * Amazon store form: once amazonList is non-null, it takes precedence over list in every count
     * and bind.
     */
    public ProSubscriptionsAdapter(Context context, List<Product> amazonList, OnSkuDetailsClickedListener listener, boolean amazon) {
        super(context, R.id.cell_type_header, R.id.cell_type_list_item);
        setAmazonList(amazonList, amazon);
        this.listener = listener;
    }

    /**
     * Only replaces the reference; nothing here tells the RecyclerView that the rows changed.
     */
    public void setList(List<SkuDetails> list) {
        this.list = list;
    }

    public void setAmazonList(List<Product> amazonList, boolean amazon) {
        this.amazonList = amazonList;
    }

    public void setOnClickListener(OnSkuDetailsClickedListener listener) {
        this.listener = listener;
    }

    @Override
    public int getListItemViewType(int position) {
        // Differs from this adapter's and UpsellAdapter's header/footer types: the Pro list nests both.
        return R.layout.pro_subscription_list_item;
    }

    @Override
    public RecyclerView.ViewHolder onCreateListItemViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.pro_subscription_list_item, parent, false));
    }

    @Override
    public void onBindListItemViewHolder(ViewHolder holder, int position) {
        // A non-null amazonList selects this branch even when list is also set, matching
        // getListItemCount.
        if (amazonList != null) {
            final Product product = amazonList.get(position);
            holder.title.setText(product.getTitle());
            holder.price.setText(product.getPrice());
            // The product is captured for this bind, so a recycled holder gets a fresh click
            // handler each time it is bound. listener is read at click time, so a replaced or
            // cleared listener takes effect at once.
            holder.itemView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onAmazonSubscriptionClicked(product);
                }
            });
        } else {
            // position indexes list directly; getListItemCount sized the range from the same list.
            final SkuDetails subscription = list.get(position);
            holder.title.setText(subscription.getTitle());
            holder.price.setText(subscription.getPriceString());
            holder.itemView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onSubscriptionClicked(subscription);
                }
            });
        }
    }

    @Override
    public int getListItemCount() {
        if (amazonList != null) {
            return amazonList.size();
        }
        // With neither list set, the adapter shows no rows instead of failing.
        return list != null ? list.size() : 0;
    }

    @Override
    public long getListItemId(int position) {
        // Positions serve as ids, so an id stays with its row only while the list order is
        // unchanged.
        return position;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView price;

        public ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            price = itemView.findViewById(R.id.price);
        }
    }
}
