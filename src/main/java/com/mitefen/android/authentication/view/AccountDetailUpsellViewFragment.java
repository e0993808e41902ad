/*
 * Shows the full upsell: a header with a gray tagline, every feature item from the remote config
 * JSON array, and a footer button for creating an account. Button clicks go to the hosting
 * activity through AccountUpsellViewListener. onAttach sets that listener, and onDetach clears it.
 */
package com.mitefen.android.authentication.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.mitefen.android.R;
import com.mitefen.android.application.MiteFenApplication;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class AccountDetailUpsellViewFragment
        extends AccountUpsellViewFragment
{
    /**
     * Implemented by the host activity to be told when the create-account button is tapped.
     */
    public interface AccountUpsellViewListener
    {
        void onCreateAccountClicked();
    }

    public AccountUpsellViewListener listener;

    /**
     * The cast runs before super.onAttach. A host that does not implement the listener fails at
     * once with a message naming the activity.
     */
    @Override
    public void onAttach(Activity activity)
    {
        try
        {
            listener = (AccountUpsellViewListener) activity;
        }
        catch(ClassCastException ex)
        {
            String errorMessage = activity.toString() + " must implement AccountUpsellViewListener";
            throw new ClassCastException(errorMessage);
        }

        super.onAttach(activity);
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Clearing the listener makes the null check in the click handler ignore taps after
        // detach.
        listener = null;
    }

    public static AccountDetailUpsellViewFragment newInstance()
    {
        return new AccountDetailUpsellViewFragment();
    }

    @Override
    public View getHeaderView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View headerView = inflater.inflate(R.layout.account_upsell_header, container, false);
        TextView tagline = (TextView) headerView.findViewById(R.id.tagline);
        // Only the color changes here. The tagline text stays as the layout defines it.
        tagline.setTextColor(ContextCompat.getColor(getContext(), R.color.search_result_text_gray));

        return headerView;
    }

    @Override
    public View getFooterView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View footerView = inflater.inflate(R.layout.account_upsell_footer, container, false);
        Button createAccountButton = (Button) footerView.findViewById(R.id.account_upsell_button);
        createAccountButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Taps made while no listener is attached do nothing.
                if(listener != null)
                {
                    listener.onCreateAccountClicked();
                }
            }
        });
        createAccountButton.setText(getContext().getString(R.string.action_create_account));

        return footerView;
    }

    @Override
    public String[] getList()
    {
        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.create();
        // Unlike the abbreviated variant, all parsed items are returned with no cap. A null parse
        // result goes to the adapter as null.
        return gson.fromJson(MiteFenApplication.getRemoteConfig().getString("account_upsell_feature_list"), String[].class);
    }

    @Override
    public int getAdapterLayoutResId()
    {
        return R.layout.condensed_list_item_single_line_text;
    }
}
