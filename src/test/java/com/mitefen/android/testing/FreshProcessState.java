package com.mitefen.android.testing;

import android.app.Application;
import android.content.ContentResolver;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.mitefen.android.R;
import com.mitefen.android.application.MiteFenApplication;
import com.mitefen.android.application.Preferences;
import com.mitefen.android.image.ImageRepository;
import com.mitefen.android.network.utils.VolleyUtils;
import com.mitefen.android.social.personalization.household.MyHouseholdRepository;
import com.mitefen.android.social.personalization.profile.MyProfileRepository;
import com.mitefen.android.social.personalization.profile.UserProfileRepository;
import com.mitefen.android.social.personalization.tastepreferences.PreferenceOptionsRepository;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import timber.log.Timber;

/**
 * Robolectric makes a new Application for each test but keeps the class loader (AppStaticsReset
 * forgets the libraries' instances): before each test, this gives the app's own process-wide state
 * what a newly started process has: no Timber trees, empty request header caches, no profile or
 * image repositories, and a preference store (a Kotlin object) that reads this test's
 * SharedPreferences, with the defaults and no cached values. Robolectric's device also gets the device id (ANDROID_ID) that every device has.
 * Registered in META-INF/services.
 */
public class FreshProcessState implements TestEnvironmentLifecyclePlugin {

    private static final sun.misc.Unsafe UNSAFE = unsafe();
    private static SharedPreferences bound;

    private static sun.misc.Unsafe unsafe() {
        try {
            Field f = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
            f.setAccessible(true);
            return (sun.misc.Unsafe) f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onSetupApplicationState() {
        try {
            Timber.uprootAll();
            VolleyUtils.resetMiteFenHeaders();
            VolleyUtils.AUTHENTICATION_HEADER.clear();
            // the profile, household, eating-style and image repositories are process-wide singletons
            UserProfileRepository.destroyInstance();
            MyProfileRepository.destroyInstance();
            MyHouseholdRepository.destroyInstance();
            PreferenceOptionsRepository.destroyInstance();
            ImageRepository.destroyInstance();
            Settings.Secure.putString((ContentResolver) null, Settings.Secure.ANDROID_ID, "5ca1ab1e0ddba11");
            // the start-up download and the push registration run once per process
            Field download = MiteFenApplication.class.getDeclaredField("hasStartedDownload");
            download.setAccessible(true);
            download.setBoolean(null, false);
            MiteFenApplication.Companion.setHasRegisteredPushNotifications(false);
            // The app's first start touches Preferences, so once an app has run the store exists.
            Field app = MiteFenApplication.class.getDeclaredField("INSTANCE");
            app.setAccessible(true);
            if (app.get(null) != null) {
                rebind(Preferences.INSTANCE);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void rebind(Preferences preferences) throws ReflectiveOperationException {
        for (Field field : Preferences.class.getDeclaredFields()) {
            field.setAccessible(true);
            if (field.getType() == SharedPreferences.class) {
                boolean legacy = field.getName().startsWith("legacy");
                // A Kotlin object keeps its properties in static final fields, which only Unsafe can set.
                Object store = Proxy.newProxyInstance(SharedPreferences.class.getClassLoader(),
                        new Class<?>[]{SharedPreferences.class},
                        (proxy, method, args) -> method.invoke(current(preferences, legacy), args));
                UNSAFE.putObject(UNSAFE.staticFieldBase(field), UNSAFE.staticFieldOffset(field), store);
            } else if (field.getType().getSimpleName().equals("InvalidatableLazyImpl")) {
                field.getType().getMethod("invalidate").invoke(field.get(preferences));
            }
        }
    }

    /** This test's store; on first use it gets the defaults and the store's change listener, as at a process start. */
    private static SharedPreferences current(Preferences preferences, boolean legacy) {
        Application app = RuntimeEnvironment.getApplication();
        if (legacy) {
            return app.getSharedPreferences("bigovenpreferences", 0);
        }
        SharedPreferences current = PreferenceManager.getDefaultSharedPreferences(app);
        if (current != bound) {
            bound = current;
            PreferenceManager.setDefaultValues(app, R.xml.preferences_for_loading_default_values, false);
            current.registerOnSharedPreferenceChangeListener(preferences);
        }
        return current;
    }
}
