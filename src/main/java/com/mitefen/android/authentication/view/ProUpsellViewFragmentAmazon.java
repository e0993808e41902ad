/*
 * Shows a Pro upsell screen as one scrolling list that stacks a feature list, with a header, above
 * a list of Amazon subscription products. The header text and the feature entries come from remote
 * config keys, and the products come from the base fragment's list. getAdapter builds the two
 * nested adapters and returns null until both exist. It then joins them into one combining
 * adapter. updateAdapterData either installs that combined adapter the first time products arrive,
 * or pushes new products into the subscriptions adapter that already exists. The host activity
 * must implement ProUpsellViewListener, which is passed on to the subscriptions adapter for
 * product clicks.
 */
package com.mitefen.android.authentication.view;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amazon.device.iap.model.Product;
import com.mitefen.android.R;
import com.mitefen.android.application.MiteFenApplication;
import com.mitefen.android.base.RecyclerViewFragment;
import com.mitefen.android.util.list.MultiObjectAdapterRecyclerViewAdapter;
import com.mitefen.android.util.ui.Utils;
import com.google.gson.GsonBuilder;

public class ProUpsellViewFragmentAmazon extends RecyclerViewFragment<Product> {
    public ProUpsellViewListener listener;
    /**
     * Slot 0 holds the feature list and slot 1 holds the products; the array order is the order
     * handed to the combining adapter.
     */
    public final RecyclerView.Adapter[] nestedAdapters = new RecyclerView.Adapter[2];
    public UpsellAdapter upsellAdapter;
    public ProSubscriptionsAdapter subscriptionsAdapter;

    @Override
    public void onAttach(Activity activity) {
        try {
            // The cast runs before super.onAttach, so listener is already set when the base class
            // attach logic runs; a host that does not implement the interface fails here with a
            // descriptive message.
            listener = (ProUpsellViewListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement ProUpsellViewListener");
        }

        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        listener = null;
        // The subscriptions adapter was built with the host as its listener, so its click listener
        // is cleared here along with the fragment's own reference.
        if (subscriptionsAdapter != null) {
            subscriptionsAdapter.setOnClickListener(null);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public RecyclerView.Adapter getAdapter() {

        // build the adapter for the feature list and its header; it only needs to happen once,
        // the first time this method is called.
        if (upsellAdapter == null) {
            // The config value is parsed as a JSON array of strings, so a value such as
            // ["Sync","Backup"] gives two feature rows.
            final String[] featuresStringArray = new GsonBuilder().create()
                    .fromJson(MiteFenApplication
                            .getRemoteConfig()
                            .getString("pro_upsell_feature_list"), String[].class);

            upsellAdapter = new UpsellAdapter(getActivity(),
                    R.layout.condensed_list_item_single_line_text_left_indent,
                    featuresStringArray);

            // put a header at the top of the list view
            View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.pro_upsell_header, recyclerView, false);
            TextView titleTextView = (TextView) headerView.findViewById(R.id.title);
            final String title = MiteFenApplication.getRemoteConfig().getString("pro_upsell_title");
            // Each header line takes its text from its own remote config key, and View.GONE is
            // handed to the helper along with the text.
            Utils.setTextAndVisibility(titleTextView, title, View.GONE);

            TextView taglineTextView = (TextView) headerView.findViewById(R.id.tagline);
            final String tagline = MiteFenApplication.getRemoteConfig().getString("pro_upsell_tagline");
            Utils.setTextAndVisibility(taglineTextView, tagline, View.GONE);

            TextView saleTextTextView = (TextView) headerView.findViewById(R.id.sale_text);
            final String saleText = MiteFenApplication
                    .getRemoteConfig()
                    .getString("pro_upsell_sale_text");
            Utils.setTextAndVisibility(saleTextTextView, saleText, View.GONE);

            upsellAdapter.addHeaderView(headerView);

        }
        nestedAdapters[0] = upsellAdapter;

        // build the products adapter
        if (subscriptionsAdapter == null && list != null) {
            subscriptionsAdapter = new ProSubscriptionsAdapter(getActivity(), list, listener, true);
            nestedAdapters[1] = subscriptionsAdapter;
        }

        // verify the nested adapters initialize properly before creating the multi adapter with them
        for (RecyclerView.Adapter nestedAdapter : nestedAdapters) {
            if (nestedAdapter == null) {
                return null;
            }
        }
        // A new combined adapter is made on every call that gets this far, but the two nested
        // adapters are reused.
        adapter = new MultiObjectAdapterRecyclerViewAdapter(nestedAdapters);
        return adapter;
    }

    @Override
    public RecyclerView.LayoutManager getLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }

    @Override
    public void updateAdapterData() {

        Log.e("list", ": " + list.size());

        // No products adapter yet means getAdapter never finished, so it is retried now that list
        // may be filled; after that, updates go straight to the existing adapter.
        if (subscriptionsAdapter == null) {
            recyclerView.setAdapter(getAdapter());
        } else {
            subscriptionsAdapter.setAmazonList(list,true);
            subscriptionsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Adds no methods; it only gives the host one type to implement for the product click
     * callback.
     */
    public interface ProUpsellViewListener extends ProSubscriptionsAdapter.OnSkuDetailsClickedListener {

    }
}
