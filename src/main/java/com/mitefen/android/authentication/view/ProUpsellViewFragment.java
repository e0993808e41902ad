/*
 * Builds the Pro upsell screen as one list: a header and feature rows taken from remote config,
 * followed by the subscription options held in the inherited list. getAdapter joins the two nested
 * adapters into a MultiObjectAdapterRecyclerViewAdapter only once both exist, and returns null
 * until the subscription data has arrived. onCreate asks the activity for the subscription
 * options. updateAdapterData builds the combined adapter the first time data arrives and refreshes
 * the subscription adapter after that.
 */
package com.mitefen.android.authentication.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mitefen.android.R;
import com.mitefen.android.application.MiteFenApplication;
import com.mitefen.android.base.RecyclerViewFragment;
import com.mitefen.android.billing.SkuDetails;
import com.mitefen.android.util.list.MultiObjectAdapterRecyclerViewAdapter;
import com.mitefen.android.util.ui.Utils;
import com.google.gson.GsonBuilder;

public class ProUpsellViewFragment extends RecyclerViewFragment<SkuDetails> {

    public interface ProUpsellViewListener
            extends ProSubscriptionsAdapter.OnSkuDetailsClickedListener {

        void onSubscriptionOptionsRequested();
    }

    public ProUpsellViewListener listener;
    public UpsellAdapter upsellAdapter;
    public ProSubscriptionsAdapter subscriptionsAdapter;

    public final RecyclerView.Adapter[] nestedAdapters = new RecyclerView.Adapter[2];

    public static ProUpsellViewFragment newInstance() {
        return new ProUpsellViewFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        // onCreate calls the listener without a null check and relies on this cast having
        // succeeded.
        try {
            listener = (ProUpsellViewListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement ProUpsellViewListener");
        }
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
        // Clearing the adapter's click listener stops clicks on subscription rows from reaching
        // the detached activity.
        if (subscriptionsAdapter != null) {
            subscriptionsAdapter.setOnClickListener(null);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listener.onSubscriptionOptionsRequested();
    }

    @Override
    public RecyclerView.Adapter getAdapter() {
        // The upsell part is built once per fragment instance and reused on later calls.
        if (upsellAdapter == null) {
            // The feature list is the remote config string "pro_upsell_feature_list", parsed by
            // Gson as a JSON string array; for example ["A","B"] yields two rows.
            upsellAdapter = new UpsellAdapter(
                    getActivity(),
                    R.layout.condensed_list_item_single_line_text_left_indent,
                    new GsonBuilder()
                            .create()
                            .fromJson(MiteFenApplication.getRemoteConfig()
                                            .getString(
                                                    "pro_upsell_feature_list"),
                                    String[].class));

            View headerView = LayoutInflater.from(getActivity())
                    .inflate(R.layout.pro_upsell_header, recyclerView, false);

            Utils.setTextAndVisibility((TextView) headerView.findViewById(R.id.title),
                    MiteFenApplication.getRemoteConfig()
                            .getString("pro_upsell_title"),
                    View.GONE);

            Utils.setTextAndVisibility((TextView) headerView.findViewById(R.id.tagline),
                    MiteFenApplication.getRemoteConfig()
                        .getString("pro_upsell_tagline"),
                    View.GONE);

            Utils.setTextAndVisibility((TextView) headerView.findViewById(R.id.sale),
                    MiteFenApplication.getRemoteConfig()
                            .getString("pro_upsell_sale_text"),
                    View.GONE);

            upsellAdapter.addHeaderView(headerView);
        }

        nestedAdapters[0] = upsellAdapter;

        // The subscriptions adapter is created once list is non-null and then kept. Later data
        // reaches it through setList in updateAdapterData.
        if (subscriptionsAdapter == null && list != null) {
            subscriptionsAdapter = new ProSubscriptionsAdapter(getActivity(),
                    list,
                    listener);
            nestedAdapters[1] = subscriptionsAdapter;
        }

        // A null slot means part of the screen is not ready. For example, before subscription data
        // arrives nestedAdapters[1] is null, so this returns null.
        for (RecyclerView.Adapter adapter : nestedAdapters) {
            if (adapter == null) {
                return null;
            }
        }

        // The combined adapter is stored in the inherited adapter field as well as returned.
        adapter = new MultiObjectAdapterRecyclerViewAdapter(nestedAdapters);
        return adapter;
    }

    @Override
    public RecyclerView.LayoutManager getLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }

    @Override
    public void updateAdapterData() {
        // On the first data, builds the whole adapter chain and attaches it. On later data, swaps
        // the list and notifies, leaving the upsell rows and header untouched.
        if (subscriptionsAdapter == null) {
            recyclerView.setAdapter(getAdapter());
        } else {
            subscriptionsAdapter.setList(list);
            subscriptionsAdapter.notifyDataSetChanged();
        }
    }

}
