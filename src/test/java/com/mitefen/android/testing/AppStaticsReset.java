package com.mitefen.android.testing;

import com.cloudinary.android.MediaManager;
import com.google.firebase.FirebaseApp;

import org.robolectric.internal.ClassTracker;
import org.robolectric.internal.ShadowProvider;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

/**
 * Robolectric starts a new Application for every test in the same class loader, while a device
 * starts it once per process: after each test, forget the libraries' process-wide instances that
 * the Application initialises (Cloudinary, Firebase). Registered in META-INF/services.
 */
public class AppStaticsReset implements ShadowProvider {

    @Override
    public void reset(ClassTracker classTracker) {
        ReflectionHelpers.setStaticField(MediaManager.class, "_instance", null);
        FirebaseApp.clearInstancesForTest();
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
