/*
 * Base for the upsell screens. Subclasses supply the header, footer, list items and row layout.
 * onCreate fetches the items only on first creation and relies on the @State field to keep them
 * across recreation. onCreateView builds the header and footer before delegating to the parent, so
 * getAdapter can attach them when it creates the adapter with a vertical linear layout.
 */
package com.mitefen.android.authentication.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.mitefen.android.R;
import com.mitefen.android.base.RecyclerViewFragment;

import icepick.State;

public abstract class AccountUpsellViewFragment
        extends RecyclerViewFragment
{

    public abstract View getHeaderView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    public abstract View getFooterView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    public abstract String[] getList();

    public abstract int getAdapterLayoutResId();

    public View headerView;
    public View footerView;

    @BindView(R.id.recyclerview)
    public RecyclerView recyclerView;

    public UpsellAdapter adapter;

    @State
    private String[] list;

    public AccountUpsellViewFragment()
    {
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The items are fetched only on first creation. After recreation the list is expected to
        // come back from the saved state.
        if(savedInstanceState == null)
        {
            list = getList();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The header and footer must exist before super.onCreateView, because getAdapter checks
        // them.
        headerView = getHeaderView(inflater, container, savedInstanceState);
        footerView = getFooterView(inflater, container, savedInstanceState);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public int getLayoutResId()
    {
        return R.layout.recyclerview;
    }

    /**
     * The items never change after creation, so there is nothing to refresh.
     */
    @Override
    public void updateAdapterData()
    {
        // no-op.
    }

    @Override
    public UpsellAdapter getAdapter()
    {
        // Each call makes a new adapter and replaces the field. A null header or footer is
        // skipped, so subclasses can opt out by returning null.
        adapter = new UpsellAdapter(getActivity(), getAdapterLayoutResId(), list);
        if(headerView != null)
        {
            adapter.addHeaderView(headerView);
        }

        if(footerView != null)
        {
            adapter.addFooterView(footerView);
        }

        return adapter;
    }

    @Override
    public RecyclerView.LayoutManager getLayoutManager()
    {
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        return layoutManager;
    }
}
