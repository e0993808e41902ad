/*
 * Upsell screen that shows the account detail upsell fragment. When the user chooses to create an
 * account, it opens AccountCreationActivity in upsell mode and closes itself. Leaving by toolbar
 * or back logs a DeclinedFreeAccount event, and each resume logs the screen view.
 */
package com.mitefen.android.authentication.controller;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mitefen.android.R;
import com.mitefen.android.analytics.Analytics;
import com.mitefen.android.authentication.view.AccountDetailUpsellViewFragment;
import com.mitefen.android.base.BaseActivity;
import com.mitefen.android.base.RecyclerViewFragmentListener;

public class AccountUpsellActivity extends BaseActivity implements AccountDetailUpsellViewFragment.AccountUpsellViewListener,
        RecyclerViewFragmentListener {

    @BindView(R.id.toolbar) public Toolbar toolbar;
    @BindView(R.id.rootView) public View rootView;

    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_account_upsell);
        ButterKnife.bind(this);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.trackEvent("Authentication", "DeclinedFreeAccount"); // NON-NLS
                finish();
            }
        });

        // The fragment is added only on first creation, since the fragment manager restores it
        // after recreation.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(2131362068, AccountDetailUpsellViewFragment.newInstance(), "AccountUpsellViewTag")
                    .commit();

        }
    }

    @Override
    public Toolbar getToolbar() {
        return toolbar;
    }

    @Override
    public void onCreateAccountClicked() {
        // IncludeUpsellKey makes the creation screen show the upsell and registration options.
        // Finishing here removes this screen, so leaving account creation does not return to it.
        final Intent intent = new Intent(this, AccountCreationActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("IncludeUpsellKey", true);
        startActivity(intent);
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.trackScreen("Account Upsell"); // NON-NLS
    }

    @Override
    public void onBackPressed() {
        // Logs the same event as the toolbar path before the base back handling runs.
        Analytics.trackEvent("Authentication", "DeclinedFreeAccount");
        super.onBackPressed();
    }

    @Override
    public void onListRequested(String tag, int listId) {

    }

}
