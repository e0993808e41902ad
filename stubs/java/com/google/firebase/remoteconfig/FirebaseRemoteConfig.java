// Stand-in for Firebase Remote Config (com.google.firebase:firebase-config is not served): a small
// working replacement. Defaults come from an XML resource (<defaultsMap><entry><key/><value/></entry>),
// fetch() has no backend to reach, so it succeeds with no new values and the defaults stay in force.
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import org.xmlpull.v1.XmlPullParser;

import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

public class FirebaseRemoteConfig {
    public static final int LAST_FETCH_STATUS_SUCCESS = -1;
    public static final int LAST_FETCH_STATUS_NO_FETCH_YET = 0;

    private static final Pattern TRUE = Pattern.compile("^(1|true|t|yes|y|on)$", Pattern.CASE_INSENSITIVE);
    private static FirebaseRemoteConfig instance;

    private final Context context;
    private final Map<String, String> defaults = new ConcurrentHashMap<>();
    private volatile boolean hasFetched;
    private volatile int lastFetchStatus = LAST_FETCH_STATUS_NO_FETCH_YET;

    private FirebaseRemoteConfig(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig(FirebaseApp.getInstance().getApplicationContext());
        }
        return instance;
    }

    /**
     * The settings are ignored here, while the real library stores them and applies their minimum
     * fetch interval to later fetches.
     */
    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        return Tasks.forResult(null);
    }

    /** Reads the defaults map of an XML resource. */
    public Task<Void> setDefaultsAsync(int resourceId) {
        Map<String, String> map = new ConcurrentHashMap<>();
        try (XmlResourceParser parser = context.getResources().getXml(resourceId)) {
            String tag = null, key = null, value = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.TEXT && "key".equals(tag)) {
                    key = parser.getText();
                } else if (event == XmlPullParser.TEXT && "value".equals(tag)) {
                    value = parser.getText();
                } else if (event == XmlPullParser.END_TAG) {
                    if ("entry".equals(parser.getName()) && key != null) {
                        map.put(key, value == null ? "" : value);
                        key = null;
                        value = null;
                    }
                    tag = null;
                }
            }
        } catch (Exception e) {
            return Tasks.forException(e);
        }
        defaults.clear();
        defaults.putAll(map);
        return Tasks.forResult(null);
    }

    /** Replaces the defaults with these values (as strings), as the library's map form does. */
    public Task<Void> setDefaultsAsync(Map<String, Object> defaultsMap) {
        Map<String, String> map = new ConcurrentHashMap<>();
        for (Map.Entry<String, Object> e : defaultsMap.entrySet()) map.put(e.getKey(), String.valueOf(e.getValue()));
        defaults.clear();
        defaults.putAll(map);
        return Tasks.forResult(null);
    }

    /** There is no Remote Config backend here: a fetch succeeds and brings no new values. */
    public Task<Void> fetch(long minimumFetchIntervalInSeconds) {
        // The interval is ignored and every call succeeds here, while a real fetch can fail or be
        // throttled and then sets another last fetch status.
        hasFetched = true;
        lastFetchStatus = LAST_FETCH_STATUS_SUCCESS;
        return Tasks.forResult(null);
    }

    /** Makes the last fetch's values active (there are none); tells whether a fetch was pending. */
    public Task<Boolean> activate() {
        boolean pending = hasFetched;
        hasFetched = false;
        return Tasks.forResult(pending);
    }

    public String getString(String key) {
        String value = defaults.get(key);
        return value == null ? "" : value;
    }

    public boolean getBoolean(String key) {
        return TRUE.matcher(getString(key)).matches();
    }

    public long getLong(String key) {
        try {
            return Long.parseLong(getString(key).trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    public double getDouble(String key) {
        try {
            return Double.parseDouble(getString(key).trim());
        } catch (NumberFormatException e) {
            return 0.0;
        }
    }

    public Set<String> getKeysByPrefix(String prefix) {
        // Only the defaults are searched here, as no fetched values exist, while the real method
        // also looks through activated values.
        Set<String> keys = new TreeSet<>();
        for (String key : defaults.keySet()) {
            if (key.startsWith(prefix)) keys.add(key);
        }
        return keys;
    }

    public FirebaseRemoteConfigValue getValue(final String key) {
        final String value = getString(key);
        return new FirebaseRemoteConfigValue() {
            @Override
            public String asString() {
                return value;
            }
        };
    }

    public FirebaseRemoteConfigInfo getInfo() {
        final int status = lastFetchStatus;
        return new FirebaseRemoteConfigInfo() {
            @Override
            public int getLastFetchStatus() {
                return status;
            }
        };
    }
}
