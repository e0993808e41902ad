/*
 * Hosts the settings screen: a toolbar, a headless SettingsModelFragment for data work and a
 * SettingsViewFragment for the UI, with the activity passing calls between them. The view asks for
 * admin status through onAdminStatusRequested, and the model answers through onAdminStateUpdated;
 * both go through the fields set in onCreate. Sign-out is confirmed in a dialog whose positive
 * button lands in onPositiveButtonClicked.
 */
package com.mitefen.android.settings;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mitefen.android.R;
import com.mitefen.android.analytics.Analytics;
import com.mitefen.android.application.MiteFenApplication;
import com.mitefen.android.base.AlertDialogFragment;
import com.mitefen.android.base.BaseActivity;
import com.mitefen.android.base.BaseDialogFragment;
import com.mitefen.android.settings.model.SettingsModelFragment;
import com.mitefen.android.settings.view.SettingsViewFragment;
import com.mitefen.android.util.MiteFenAccountUtils;

public class SettingsActivity extends BaseActivity implements SettingsModelFragment.SettingsModelFragmentListener,
        SettingsViewFragment.SettingsViewListener, BaseDialogFragment.DialogFragmentListener {

    @BindView(R.id.toolbar)
    public Toolbar toolbar;

    /**
     * Both fields are null-checked before each relay, since a tag lookup in onCreate may find
     * nothing.
     */
    public SettingsModelFragment settingsModel;
    public SettingsViewFragment settingsView;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_toolbar);

        ButterKnife.bind(this);

        toolbar.setTitle(getString(R.string.title_settings));

        toolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.drawable.ic_arrow_back_white_24dp));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                finish();
            }
        });

        // Fragments are created only on first launch; after the activity is recreated, the
        // fragment managers restore them, and they are looked up by the same tags.
        if (savedInstanceState == null) {
            // create headless task fragment
            settingsModel = SettingsModelFragment.newInstance();
            // The model lives in the support fragment manager and the view in the framework one,
            // so each lookup below must use the matching manager.
            getSupportFragmentManager().beginTransaction().add(settingsModel, "SettingsModelFragment").commit();

            settingsView = SettingsViewFragment.newInstance();
            getFragmentManager().beginTransaction().replace(R.id.container, settingsView, "SettingsViewFragment").commit();
        } else {
            settingsView = (SettingsViewFragment)getFragmentManager().findFragmentByTag("SettingsViewFragment");
            settingsModel = (SettingsModelFragment)getSupportFragmentManager().findFragmentByTag("SettingsModelFragment");
        }

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // findItem returns null when the menu lacks this item, so the menu is expected to contain
        // menu_search.
        menu.findItem(R.id.menu_search).setVisible(false);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRemoteConfigSummaryClicked() {
        AlertDialogFragment.newInstance(getString(R.string.prefs_remote_config_values_title),
                MiteFenApplication.getRemoteConfigSummary(), getString(R.string.done_action_title), null)
                .show(getSupportFragmentManager(), "RemoteConfigSummaryDialog");
    }

    @Override
    public void onAdminStateUpdated(final boolean isAdmin) {
        if (settingsView != null) {
            settingsView.onAdminStateUpdated(isAdmin);
        }
    }

    @Override
    public void onAdminStatusRequested() {
        if (settingsModel != null) {
            settingsModel.requestAdminStatus();
        }
    }

    @Override
    public void onLogoutClicked() {
        final String actionLabel = getString(R.string.title_sign_out);
        final String dialogMessage = getString(R.string.signout_message);
        final String cancel = getString(R.string.button_cancel);
        // The "logOut" tag is what onPositiveButtonClicked checks to pick out this dialog.
        AlertDialogFragment.newInstance(actionLabel, dialogMessage, actionLabel, cancel).show(getSupportFragmentManager(), "logOut");
    }

    @Override
    public void onPositiveButtonClicked(final String tag) {
        // The tag is compared ignoring case; any other tag, such as the one on the remote config
        // dialog, does nothing.
        if (tag.equalsIgnoreCase("logOut")) {
            Analytics.trackEvent("Authentication", "authentication_sign_out");
            MiteFenAccountUtils.signOut(this);
            // finishAffinity closes this activity and the ones below it in the task that share its
            // affinity.
            ActivityCompat.finishAffinity(this);
        }

    }

    @Override
    public void onNegativeButtonClicked(final String tag) {

    }

    @Override
    public Toolbar getToolbar() {
        return toolbar;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The screen is reported on every resume, not just on creation, so each return to it is
        // counted.
        Analytics.trackScreen("Settings");
    }
}
