/*
 * Fills the kill-switch screen from remote config strings. The title, message and both button
 * labels each take a config value. Each button's visibility and click target come from a separate
 * link value, which tapping opens with an ACTION_VIEW intent. Views are bound with ButterKnife in
 * onCreateView and released in onDestroyView.
 */
package com.mitefen.android.onboarding;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.mitefen.android.R;
import com.mitefen.android.application.MiteFenApplication;
import com.mitefen.android.base.BaseFragment;
import com.mitefen.android.util.ui.Utils;

public class KillSwitchViewFragment extends BaseFragment {

    @BindView(R.id.title)
    public TextView title;

    @BindView(R.id.message)
    public TextView message;

    @BindView(R.id.primaryButton)
    public Button primaryButton;

    @BindView(R.id.secondaryButton)
    public Button secondaryButton;

    public Unbinder unbinder;

    public KillSwitchViewFragment() {

    }

    public static KillSwitchViewFragment newInstance() {
        return new KillSwitchViewFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_killswitch, container, false);
        unbinder = ButterKnife.bind(this, view);
        Utils.setTextAndVisibility(title, MiteFenApplication.getRemoteConfig().getString("app_version_disabled_title"), View.GONE);
        Utils.setTextAndVisibility(message, MiteFenApplication.getRemoteConfig().getString("app_version_disabled_message"), View.GONE);
        Utils.setTextAndVisibility(primaryButton, MiteFenApplication.getRemoteConfig().getString("app_version_disabled_primary_action_title"), View.GONE);
        Utils.setTextAndVisibility(secondaryButton, MiteFenApplication.getRemoteConfig().getString("app_version_disabled_secondary_action_title"), View.GONE);
        // setAction runs after the label calls and sets visibility last, so a button with a label
        // but an empty link ends up hidden.
        setAction(primaryButton, "app_version_disabled_primary_action_link");
        setAction(secondaryButton, "app_version_disabled_secondary_action_link");
        return view;

    }

    public final void setAction(Button button, String actionParameter) {
        String actionLink = MiteFenApplication.getRemoteConfig().getString(actionParameter);
        // Visibility depends only on the link. A hidden button cannot be tapped, so an empty link
        // never reaches Uri.parse through the UI.
        button.setVisibility(TextUtils.isEmpty(actionLink) ? View.GONE : View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent goToMarket = new Intent(Intent.ACTION_VIEW);
                // The listener captures the link read when the view was created, so a later config
                // refresh changes the target only after the view is rebuilt.
                goToMarket.setData(Uri.parse(actionLink));
                startActivity(goToMarket);
            }
        });
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unbinder is set only in onCreateView, and unbinding drops the bound view references once
        // the view is gone.
        if (unbinder != null) unbinder.unbind();
    }
}
