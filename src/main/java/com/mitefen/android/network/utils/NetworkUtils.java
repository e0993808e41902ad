package com.mitefen.android.network.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Patterns;
import android.webkit.URLUtil;

import com.mitefen.android.application.MiteFenApplication;
import com.mitefen.android.application.Preferences;
import com.facebook.network.connectionclass.ConnectionQuality;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Modifier;
import java.util.Map;

import timber.log.Timber;

public class NetworkUtils {

    /**
     * Check if the user has provided a valid URL, append 'http' (or 'https' for mitefen.com)
     * if necessary.
     *
     * @param enteredUrl
     * @return A valid URL, or an empty string if invalid.
     */
    public static String generateFullUrl(final String enteredUrl) {
        String fullUrl = "";
        if (URLUtil.isNetworkUrl(enteredUrl)) {
            if (Patterns.WEB_URL.matcher(enteredUrl).matches()) {
                fullUrl = enteredUrl;
            }
        } else {
            // check for other protocols
            if (!enteredUrl.matches("^\\w+?://.*")) {
                // mitefen.com URLs should be loaded via https
                String protocol = "http://";
                if (isMiteFenUrl("https://" + enteredUrl)) {
                    protocol = "https://";
                }
                // just prepend http/https preface
                String standardUrlPreface = (enteredUrl.toLowerCase().startsWith("www.") ? protocol : protocol + "www.");
                // just try again starting with standard preface
                fullUrl = generateFullUrl(standardUrlPreface + enteredUrl);
            }
        }
        return fullUrl;
    }

    public static boolean isMiteFenUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        String scheme = uri.getScheme();

        // Scheme-less or opaque strings parse with no host or scheme. The empty defaults keep the
        // checks below from throwing.
        if (TextUtils.isEmpty(host)) {
            host = "";
        }
        if (TextUtils.isEmpty(scheme)) {
            scheme = "";
        }

        // This is a substring match, so any host containing mitefen.com counts, as does the
        // mitefen scheme in any case.
        return host.contains("mitefen.com") || scheme.equalsIgnoreCase("mitefen");
    }

    public static boolean isOffline() {
        ConnectivityManager cm = (ConnectivityManager) MiteFenApplication.getINSTANCE().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated as offline.
        if (null == cm) {
            return true;
        }
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // Offline when there is no active network, or when it exists but is not connected.
        return null == activeNetwork || !activeNetwork.isConnected();
    }

    /**
     * Whether or not the current connection quality is too poor to rely on.
     *
     * @return true unless the connection quality is moderate or better
     */
    public static boolean networkSpeedIsGarbage() {
        ConnectionQuality cq = MiteFenApplication.getConnectionQuality();
        switch (cq) {
            case EXCELLENT:
            case GOOD:
            case MODERATE:
                return false;
            case POOR:
            case UNKNOWN:
            // Any other quality value counts as unusable.
            default:
                return true;
        }
    }

    /**
     * Check the device to make sure it has the Google Play Services APK. If
     * it doesn't, display a dialog that allows users to download the APK from
     * the Google Play Store or enable it in the device's system settings.
     * @return true if connections are supported (play services available), false if not.
     */
    public static boolean checkPlayServices(Activity activity, boolean promptUserForUpgrade) {
        // Request code for the resolution dialog; the result reaches the activity's
        // onActivityResult under this code.
        final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(activity);
        if (resultCode != ConnectionResult.SUCCESS) {

            // Returns false whether or not a dialog is shown. The dialog appears only for
            // resolvable errors when prompting was requested.
            if (googleApiAvailability.isUserResolvableError(resultCode) && promptUserForUpgrade) {
                googleApiAvailability.showErrorDialogFragment(activity, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST);
            }
            return false;
        }
        return true;
    }

    public static String getMiteFenApiUrlWithParams(final String partialUrl, final Map<String, String> paramsMap) {
        return getMiteFenUrlWithParams(partialUrl, paramsMap, 0);
    }

    /**
     * @param partialUrl A URL that begins with a forward slash
     * @param paramsMap  The parameters to add to the URL
     * @param miteFenEndpointType 1 for the www.mitefen.com host, anything else for the API environment
     */
    public static String getMiteFenUrlWithParams(final String partialUrl, final Map<String, String> paramsMap, final int miteFenEndpointType) {

        Uri.Builder builder = new Uri.Builder();
        builder.scheme("https");

        // Every type except 1 uses the API host from preferences, so 0 and the default branch
        // behave alike.
        switch (miteFenEndpointType) {
            case 0:
                builder.encodedAuthority(Preferences.INSTANCE.getApiEnvironment());

                break;
            case 1:
                builder.encodedAuthority("www.mitefen.com");

                break;
            default:
                builder.encodedAuthority(Preferences.INSTANCE.getApiEnvironment());
        }

        // The path is taken as already encoded, so reserved characters in partialUrl are not
        // escaped again.
        builder.encodedPath(partialUrl);

        // user asked for these params, so provide them
        if (null != paramsMap) {
            for (String key : paramsMap.keySet()) {
                try {
                    builder.appendQueryParameter(key, paramsMap.get(key));
                } catch (Exception e) {
                    Timber.e(e, "Error adding URL param: key = %1$s, value = %2$s", key, paramsMap.get(key));
                }
            }
        }
        Uri uri = builder.build();
        Timber.i("Generating url: %s", uri.toString());

        return uri.toString();
    }

    /**
     * Centralizes the instantiation of our GSON parsing logic.
     */
    public static GsonBuilder getBasicGsonBuilder() {
        // Only @Expose fields are mapped, and final, transient and static fields are skipped even
        // when exposed. This modifier list replaces Gson's default one.
        return new GsonBuilder()
                        .excludeFieldsWithoutExposeAnnotation()
                        .excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC);
    }
}
