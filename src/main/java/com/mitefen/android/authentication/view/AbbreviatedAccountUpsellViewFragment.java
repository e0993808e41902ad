/*
 * Shows a compact upsell: a header whose tagline comes from remote config, at most three feature
 * rows parsed from a JSON string array in remote config, light single-line rows and no footer. The
 * base fragment builds the list from these pieces.
 */
package com.mitefen.android.authentication.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mitefen.android.R;
import com.mitefen.android.application.MiteFenApplication;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Arrays;

public class AbbreviatedAccountUpsellViewFragment
        extends AccountUpsellViewFragment
{
    public static AbbreviatedAccountUpsellViewFragment newInstance()
    {
        return new AbbreviatedAccountUpsellViewFragment();
    }

    @Override
    public View getHeaderView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View headerView = inflater.inflate(R.layout.account_upsell_header, container, false);

        TextView tagline = (TextView) headerView.findViewById(R.id.tagline);
        // The tagline text is replaced by the remote config value "account_upsell_tagline".
        tagline.setText(MiteFenApplication.getRemoteConfig().getString("account_upsell_tagline"));

        return headerView;

    }

    @Override
    public String[] getList()
    {
        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.create();
        // Gson parses the remote config value as a JSON array of strings. A null result is
        // returned unchanged.
        String[] items = gson.fromJson(MiteFenApplication.getRemoteConfig().getString("account_upsell_feature_list"), String[].class);
        // Caps the list at three. With five items, copyOfRange(items, 0, 3) keeps indexes 0 to 2.
        // Three or fewer items pass through untouched.
        if((items != null) && (items.length > 3))
        {
            items = Arrays.copyOfRange(items, 0, 3);
        }
        return items;
    }

    @Override
    public int getAdapterLayoutResId()
    {
        return R.layout.condensed_list_item_single_line_text_light;
    }

    @Override
    public View getFooterView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Returning null makes the base fragment add no footer.
        return null;
    }
}
