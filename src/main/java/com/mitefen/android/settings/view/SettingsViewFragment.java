/*
 * Builds the settings screen from preference XML, records toggles as analytics events, and hands
 * logout, admin-status and remote-config actions to the host activity through
 * SettingsViewListener. onCreate sets up the base preferences and adds a sign-out entry only for
 * non-guest users. Each onResume asks the host for admin status. When onAdminStateUpdated is
 * called with true, the test and admin sections are inflated from extra XML, each only once, which
 * is detected by looking up its category key. Web links open in a Custom Tab and fall back to a
 * plain VIEW intent.
 */
package com.mitefen.android.settings.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.widget.Toast;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

import com.mitefen.android.R;
import com.mitefen.android.analytics.Analytics;
import com.mitefen.android.application.MiteFenApplication;
import com.mitefen.android.application.Preferences;
import com.mitefen.android.base.WebViewActivity;
import com.mitefen.android.network.utils.VolleyUtils;
import com.mitefen.android.settings.AppLibraries;
import com.mitefen.android.settings.JavascriptWebviewActivity;
import com.mitefen.android.util.MiteFenAccountUtils;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

@SuppressWarnings("deprecation")
public class SettingsViewFragment extends PreferenceFragment {
    public interface SettingsViewListener {
        void onLogoutClicked();
        void onAdminStatusRequested();
        void onRemoteConfigSummaryClicked();
    }

    /**
     * Holds the host activity from onAttach to onDetach; the logout and remote-config handlers
     * skip the call when it is null.
     */
    public SettingsViewListener listener;

    public static SettingsViewFragment newInstance() {
        return new SettingsViewFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        try {
            // The cast makes a host that does not implement SettingsViewListener fail at attach
            // time, with a message naming the activity, instead of failing later at first use.
            listener = (SettingsViewListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement SettingsViewListener");
        }

        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        listener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflates the base preferences; each findPreference in this method expects its key to be
        // declared in this XML and uses the result without a null check.
        addPreferencesFromResource(R.xml.preferences);

        Preference isMetric = findPreference(getString(R.string.prefs_is_metric));
        // Returning true from a change listener lets the new value be saved; these listeners only
        // log the change as an analytics event, with the new value as text.
        isMetric.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                Analytics.trackEvent("Settings", "MetricSettingToggled", newValue.toString());
                return true;
            }
        });

        ListPreference recipesViewMode = (ListPreference) findPreference(getString(R.string.prefs_recipes_view_mode));
        // findIndexOfValue returns -1 when the stored mode is not one of the list's entry values,
        // and the code then falls back to index 0, the first entry.
        int modeValueIndex = recipesViewMode.findIndexOfValue(Preferences.INSTANCE.getRecipesViewMode());
        if (modeValueIndex < 0) {
            // Control for the value being non-existent for some reason
            modeValueIndex = 0;
        }
        recipesViewMode.setValueIndex(modeValueIndex);

        recipesViewMode.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                Analytics.trackEvent("Settings", "Recipe View Mode Toggled", newValue.toString());
                return true;
            }
        });

        Preference showNotifications = findPreference(getString(R.string.prefs_notifications));
        showNotifications.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                Analytics.trackEvent("Settings", "NotificationsToggled", newValue.toString());
                return true;
            }
        });

        findPreference(getString(R.string.prefs_build_number)).setSummary("6.2.31-release");

        findPreference(getString(R.string.prefs_libraries)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                // Returning false leaves the click unconsumed, so the preference's default
                // handling, such as an intent declared in XML, can still run afterwards.
                startActivity(new Intent(getActivity(), AppLibraries.class));
                return false;
            }
        });
        findPreference(getString(R.string.prefs_privacy)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                builder.setToolbarColor(ContextCompat.getColor(getActivity(), R.color.big_oven_red));

                openCustomTab(builder.build(), Uri.parse("https://www.mitefen.com/site/privacy"));

                return false;
            }
        });

        PreferenceCategory category = (PreferenceCategory) findPreference(getString(R.string.prefs_application_settings));

        // Guests get no sign-out entry; for signed-in users it is built in code and added to the
        // application settings category after the items declared in XML.
        if (!MiteFenAccountUtils.isGuestUser()) {
            Preference manualLogout = new Preference(getActivity());
            manualLogout.setKey(getString(R.string.prefs_sign_out));
            manualLogout.setTitle(getString(R.string.prefs_sign_out_title));
            manualLogout.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // The fragment does not sign out by itself; it passes the click to the host
                    // activity and does nothing while detached.
                    if (listener != null) {
                        listener.onLogoutClicked();
                    }
                    return false;
                }
            });
            category.addPreference(manualLogout);
        }
    }

    /**
     * Tries a Custom Tab pinned to one browser package; if launching throws, for example with
     * ActivityNotFoundException because that package is not installed, it falls back to a generic
     * ACTION_VIEW intent for the same URI.
     */
    public final void openCustomTab(CustomTabsIntent intent, Uri uri) {
        try {
            intent.intent.setPackage("com.android.chrome");
            intent.launchUrl(getActivity(), uri);
        } catch (Exception e) {
            // cct not supported
            Intent launchIntent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(launchIntent);
        }
    }

    /**
     * Adds the test section from XML. It is called when the test settings category is not found.
     */
    public final void addTestPreferences() {
        // Callers first check for the test category key, because adding this XML a second time
        // would duplicate every item in it.
        addPreferencesFromResource(R.xml.test_preferences);
        final Preference deviceTokenPreference = findPreference(getString(R.string.prefs_device_token));
        String gcmToken = Preferences.INSTANCE.getGcmRegistrationId();
        // removePreference only removes direct children, so the token row must sit directly inside
        // the test settings category.
        if (gcmToken == null) {
            // No token to show, so drop the preference
            PreferenceCategory category = (PreferenceCategory) findPreference(getString(R.string.prefs_test_settings));
            category.removePreference(deviceTokenPreference);
        } else {
            // The token is shown as the summary, and the share handler reads getSummary, so what
            // is shared always matches what is displayed.
            deviceTokenPreference.setSummary(gcmToken);

            deviceTokenPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, deviceTokenPreference.getSummary());
                    startActivity(Intent.createChooser(shareIntent, "Send DeviceId"));
                    // Returning true marks the click as handled, so no intent declared in XML
                    // fires as well.
                    return true;
                }
            });
        }

        findPreference(getString(R.string.prefs_test_links)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent linkViewer = new Intent(getActivity(), WebViewActivity.class);
                linkViewer.setData(Uri.parse("file:///android_asset/linkTesting.html"));
                linkViewer.putExtra("Title", getString(R.string.prefs_test_links_title));
                startActivity(linkViewer);
                return true;
            }
        });

        findPreference(getString(R.string.prefs_test_ad_adapted)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The advertising ID lookup blocks and cannot be called on the main thread, so it
                // runs on a new thread and the activity is started back on the UI thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // getActivity is read on the worker thread; if the fragment has already
                        // detached, nothing is launched.
                        final Activity activity = getActivity();
                        if (activity == null) {
                            return;
                        }

                        final Intent showSite = new Intent(activity, JavascriptWebviewActivity.class);
                        showSite.setData(Uri.parse("https://assets.veldarix.com/4/landingpages/mitefen-android_59e7cc8e7a717.html"));
                        showSite.putExtra("Title", getString(R.string.prefs_test_ad_adapted_title));

                        AdvertisingIdClient.Info adInfo = null;
                        // Any exception from the lookup leaves adInfo null, which makes
                        // advertisingId null.
                        try {
                            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(activity);
                        } catch (Exception e) {
                            // Ignore a failure in fetching the client id
                        }
                        final String advertisingId = (adInfo != null) ? adInfo.getId() : null;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The ID is inserted into a JavaScript snippet that is passed as
                                // an extra and fills the page's ifa-input field; a null ID is
                                // joined in as the text null.
                                showSite.putExtra("InitJavascript", "javascript:document.getElementById('ifa-input').value = '" + advertisingId + "';");
                                startActivity(showSite);
                            }
                        });
                    }
                }).start();

                return true;
            }
        });

        SwitchPreference logsEnabled = (SwitchPreference) findPreference(getString(R.string.prefs_enable_logging));
        logsEnabled.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The instanceof check ignores non-Boolean values instead of casting; returning
                // true still saves whatever value the switch reports.
                if (newValue instanceof Boolean) {
                    MiteFenApplication.setLoggingEnabled((Boolean) newValue);
                }
                return true;
            }
        });

        SwitchPreference databaseLogging = (SwitchPreference) findPreference(getString(R.string.prefs_enable_database_logging));
        databaseLogging.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Accepts every change and does nothing else, so the switch only stores its own
                // value.
                return true;
            }
        });

        findPreference(getString(R.string.prefs_view_logs)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent linkViewer = new Intent(getActivity(), WebViewActivity.class);
                // The log file URI comes from the application's file logging tree and is shown in
                // the same WebViewActivity that is used for the bundled test page.
                linkViewer.setData(MiteFenApplication.getFileLoggingTree().getLogFileUri());
                linkViewer.putExtra("Title", getString(R.string.prefs_view_logs_title));
                startActivity(linkViewer);
                return true;
            }
        });

        findPreference(getString(R.string.prefs_fetch_remote_config)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                MiteFenApplication.forceRemoteConfigRefresh();
                Toast.makeText(getActivity(), "Remote Config was refreshed!", Toast.LENGTH_SHORT).show();
                return true;
            }
        });

        findPreference(getString(R.string.prefs_remote_config_values)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                if (listener != null) {
                    // Showing the remote config values is left to the host activity; nothing
                    // happens while detached.
                    listener.onRemoteConfigSummaryClicked();
                }
                return true;
            }
        });

        // The branch and commit summaries are fixed strings in the code, as is the build number
        // above.
        findPreference(getString(R.string.prefs_git_branch)).setSummary("develop");
        findPreference(getString(R.string.prefs_git_commit)).setSummary("967c4ce(dirty)");
    }

    @Override
    public void onResume() {
        super.onResume();

        // Asked again on every resume, so the screen can react to the current admin state each
        // time it returns; onResume only runs while attached, after onAttach has set listener.
        listener.onAdminStatusRequested();
    }

    /**
     * A false value changes nothing, so sections that were added earlier stay on screen. For true,
     * each section is added only when its category key is not found yet, so repeated calls after
     * each resume do not duplicate items.
     */
    public void onAdminStateUpdated(boolean isAdmin) {
        if (isAdmin) {
            if (findPreference(getString(R.string.prefs_test_settings)) == null) {
                addTestPreferences();
            }

            if (findPreference(getString(R.string.prefs_admin_settings)) == null) {
                addPreferencesFromResource(R.xml.admin_preferences);

                // The API list shows the stored environment only if it matches one of its entries;
                // otherwise the list keeps its persisted or default value.
                ListPreference apiEndpoint = (ListPreference) findPreference(getString(R.string.prefs_api_environment));
                if (apiEndpoint != null) {
                    int apiEndpointIndex = apiEndpoint.findIndexOfValue(Preferences.INSTANCE.getApiEnvironment());
                    if (apiEndpointIndex >= 0) {
                        apiEndpoint.setValueIndex(apiEndpointIndex);
                    }
                }

                final ListPreference adsEnvironmentPreference =
                    (ListPreference) findPreference(getString(R.string.prefs_ad_environment));
                SwitchPreference configForAdsPreference =
                    (SwitchPreference) findPreference(getString(R.string.prefs_enable_config_for_ads));
                if (adsEnvironmentPreference != null) {
                    // Unlike the API list, an ads environment that matches no entry falls back to
                    // index 0, the first entry.
                    int adsEnvironmentIndex =
                        adsEnvironmentPreference.findIndexOfValue(Preferences.INSTANCE.getAdsEnvironment());
                    if (adsEnvironmentIndex >= 0) {
                        adsEnvironmentPreference.setValueIndex(adsEnvironmentIndex);
                    } else {
                        adsEnvironmentPreference.setValueIndex(0);
                    }

                    // If we're fetching config for ads, disable this preference
                    boolean enableEnvironmentSetting = !Preferences.INSTANCE.isRemoteConfigEnabledForAds();
                    adsEnvironmentPreference.setEnabled(enableEnvironmentSetting);
                }

                if (configForAdsPreference != null) {
                    // Keeps the ads environment list enabled only while the config switch is off:
                    // switching it on (true) disables the list, switching it off enables it, and
                    // returning true saves the switch. The cast assumes the switch only reports
                    // Boolean values.
                    configForAdsPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                        @Override
                        public boolean onPreferenceChange(Preference preference, Object newValue) {
                            if (adsEnvironmentPreference != null) {
                                adsEnvironmentPreference.setEnabled(!((Boolean) newValue));
                            }
                            return true;
                        }
                    });
                }

                final EditTextPreference editTextPreference = (EditTextPreference) findPreference(getString(R.string.prefs_debug_username));
                editTextPreference.getEditText().setTextColor(Color.BLACK);
                editTextPreference.setSummary(Preferences.INSTANCE.getDebugUsername());
                editTextPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        // Each accepted username edit updates the summary and resets the app's
                        // network headers through VolleyUtils; returning true saves the new value.
                        editTextPreference.setSummary(newValue.toString());
                        VolleyUtils.resetMiteFenHeaders();
                        return true;
                    }
                });
            }
        }
    }
}
