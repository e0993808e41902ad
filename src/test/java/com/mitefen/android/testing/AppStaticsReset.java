package com.mitefen.android.testing;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.core.app.JobIntentService;

import com.cloudinary.android.MediaManager;
import com.mitefen.android.R;
import com.mitefen.android.application.AppDatabase;
import com.mitefen.android.application.MiteFenApplication;
import com.mitefen.android.application.Preferences;
import com.google.firebase.FirebaseApp;

import org.robolectric.internal.ClassTracker;
import org.robolectric.internal.ShadowProvider;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

/**
 * Robolectric starts a new Application for every test in the same class loader, while a device
 * starts it once per process: after each test, forget the libraries' process-wide instances that
 * the Application initialises (Cloudinary, Firebase, the Room database, JobIntentService's work
 * enqueuers), and point the app's Preferences object (made once per class loader) at the next
 * test's Application, as a new process would. Registered in META-INF/services.
 *
 * Robolectric answers a bound service it doesn't run with no binder, so Firebase Sessions'
 * background thread fails on its first message; with no default handler, Crashlytics' handler
 * would end the test JVM. Uncaught exceptions of other threads are printed instead, as the JVM does.
 */
public class AppStaticsReset implements ShadowProvider {

    public AppStaticsReset() {
        if (Thread.getDefaultUncaughtExceptionHandler() == null) {
            Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
                System.err.println("Uncaught in " + thread.getName() + ":");
                e.printStackTrace();
            });
        }
    }

    @Override
    public void reset(ClassTracker classTracker) {
        ReflectionHelpers.setStaticField(MediaManager.class, "_instance", null);
        // JobIntentService keeps each service's enqueuer, with the JobScheduler of the Application
        // that first enqueued work for it
        ((Map<?, ?>) ReflectionHelpers.getStaticField(JobIntentService.class, "sClassWorkEnqueuer")).clear();
        FirebaseApp.clearInstancesForTest();
        AppDatabase database = AppDatabase.Companion.getINSTANCE();
        if (database != null) database.close();
        AppDatabase.Companion.setINSTANCE(null);
        try {
            for (Field field : Preferences.class.getDeclaredFields()) {
                field.setAccessible(true);
                if (field.getName().equals("sharedPreferences") || field.getName().equals("legacyPreferences")) {
                    // Kotlin keeps an object's values in static final fields: they are swapped once,
                    // for stores that follow the current Application.
                    if (!Proxy.isProxyClass(field.get(null).getClass())) {
                        Field theUnsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
                        theUnsafe.setAccessible(true);
                        Object unsafe = theUnsafe.get(null);
                        Class<?> type = unsafe.getClass();
                        Object base = type.getMethod("staticFieldBase", Field.class).invoke(unsafe, field);
                        long offset = (long) type.getMethod("staticFieldOffset", Field.class).invoke(unsafe, field);
                        type.getMethod("putObjectVolatile", Object.class, long.class, Object.class)
                                .invoke(unsafe, base, offset, currentApp(field.getName().equals("legacyPreferences")));
                    }
                } else if (field.getType().getSimpleName().equals("InvalidatableLazyImpl")) {
                    Object delegate = field.get(Preferences.INSTANCE);
                    delegate.getClass().getMethod("invalidate").invoke(delegate);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static MiteFenApplication preparedApp;

    /** The current Application's store; on its first use, set up as Preferences' init does. */
    private static SharedPreferences currentApp(boolean legacy) {
        return (SharedPreferences) Proxy.newProxyInstance(AppStaticsReset.class.getClassLoader(),
                new Class<?>[] {SharedPreferences.class}, (proxy, method, args) -> {
                    MiteFenApplication app = MiteFenApplication.getINSTANCE();
                    SharedPreferences store = PreferenceManager.getDefaultSharedPreferences(app);
                    if (preparedApp != app) {
                        preparedApp = app;
                        PreferenceManager.setDefaultValues(app, R.xml.preferences_for_loading_default_values, false);
                        store.registerOnSharedPreferenceChangeListener(Preferences.INSTANCE);
                    }
                    return method.invoke(legacy ? app.getSharedPreferences("bigovenpreferences", 0) : store, args);
                });
    }

    @Override
    public String[] getProvidedPackageNames() {
        return new String[0];
    }

    @Override
    public Collection<Map.Entry<String, String>> getShadows() {
        return Collections.emptyList();
    }
}
