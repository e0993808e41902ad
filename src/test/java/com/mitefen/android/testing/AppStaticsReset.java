package com.mitefen.android.testing;


import androidx.core.app.JobIntentService;

import com.cloudinary.android.MediaManager;
import com.mitefen.android.application.AppDatabase;
import com.mitefen.android.application.MiteFenApplication;
import com.google.firebase.FirebaseApp;
import com.google.firebase.components.Lazy;
import com.google.firebase.concurrent.ExecutorsRegistrar;

import org.robolectric.internal.ClassTracker;
import org.robolectric.internal.ShadowProvider;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Robolectric starts a new Application for every test in the same class loader, while a device
 * starts it once per process: after each test, forget the libraries' process-wide instances that
 * the Application initialises (its Volley queues, Cloudinary, Firebase, the Room database, JobIntentService's work
 * enqueuers); FreshProcessState gives the app's own process-wide state a new start. Registered in
 * META-INF/services.
 *
 * Robolectric answers a bound service it doesn't run with no binder, so Firebase Sessions'
 * background thread fails on its first message; with no default handler, Crashlytics' handler
 * would end the test JVM. Uncaught exceptions of other threads are printed instead, as the JVM does.
 */
public class AppStaticsReset implements ShadowProvider {

    private static final Thread.UncaughtExceptionHandler PRINT = (thread, e) -> {
        System.err.println("Uncaught in " + thread.getName() + ":");
        e.printStackTrace();
    };

    public AppStaticsReset() {
        if (Thread.getDefaultUncaughtExceptionHandler() == null) Thread.setDefaultUncaughtExceptionHandler(PRINT);
    }

    @Override
    public void reset(ClassTracker classTracker) {
        // Volley's delivery threads outlive the test; a late answer must not reach the next test's main looper
        MiteFenApplication app = ReflectionHelpers.getStaticField(MiteFenApplication.class, "INSTANCE");
        if (app != null) {
            MiteFenApplication.cancelAllRequests();
            app.getRequestQueue().stop();
            app.getMyRecipesDownloadRequestQueue().stop();
        }
        ReflectionHelpers.setStaticField(MediaManager.class, "_instance", null);
        // Each test's Crashlytics wraps the default handler it finds; kept, the chain grows a link a test, and a late
        // test's uncaught exception waits on every ended test's Crashlytics in turn, holding Firebase's shared threads
        Thread.setDefaultUncaughtExceptionHandler(PRINT);
        // A snackbar still up when a test ends stays Material's current one (its timeout went with the
        // looper); the next test's snackbar would wait for it to leave, held only weakly, and a GC loses it
        ReflectionHelpers.setStaticField(ReflectionHelpers.loadClass(AppStaticsReset.class.getClassLoader(),
                "com.google.android.material.snackbar.SnackbarManager"), "snackbarManager", null);
        // JobIntentService keeps each service's enqueuer, with the JobScheduler of the Application
        // that first enqueued work for it
        ((Map<?, ?>) ReflectionHelpers.getStaticField(JobIntentService.class, "sClassWorkEnqueuer")).clear();
        // Firebase keeps one background pool of four threads a process, and every test starts its own Crashlytics,
        // Sessions and Installations on it; an ended test's work still waiting there (a settings fetch, a crash
        // report) holds a thread, and four of them leave the next start waiting on their timeouts
        ThreadPoolExecutor firebaseBackground = ReflectionHelpers.getField(
                ((Lazy<?>) ReflectionHelpers.getStaticField(ExecutorsRegistrar.class, "BG_EXECUTOR")).get(), "delegate");
        firebaseBackground.setMaximumPoolSize(32);
        firebaseBackground.setCorePoolSize(32);
        JobWork.clear();
        FirebaseApp.clearInstancesForTest();
        AppDatabase database = AppDatabase.Companion.getINSTANCE();
        if (database != null) database.close();
        AppDatabase.Companion.setINSTANCE(null);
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
