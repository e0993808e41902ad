// Stand-in for livefront Bridge (com.livefront:bridge is not served): a small working replacement.
// A target's state is written by the SavedStateHandler into a Bundle kept in this process's memory;
// the outState Bundle carries only its key, so large state stays out of the system's transaction.
package com.livefront.bridge;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import java.util.Collections;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

public final class Bridge {

    private static final String KEY = "com.livefront.bridge.uuid";
    private static final Map<String, Bundle> STORE = new ConcurrentHashMap<>();
    private static final Map<Object, String> KEYS = Collections.synchronizedMap(new WeakHashMap<Object, String>());
    private static SavedStateHandler handler;

    private Bridge() {
    }

    public static void initialize(Context context, SavedStateHandler savedStateHandler) {
        handler = savedStateHandler;
    }

    public static void saveInstanceState(Object target, Bundle outState) {
        String uuid = KEYS.get(target);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            KEYS.put(target, uuid);
        }
        Bundle state = new Bundle();
        handler.saveInstanceState(target, state);
        STORE.put(uuid, state);
        outState.putString(KEY, uuid);
    }

    public static void restoreInstanceState(Object target, Bundle state) {
        String uuid = state == null ? null : state.getString(KEY);
        if (uuid == null) {
            return;
        }
        KEYS.put(target, uuid);
        Bundle saved = STORE.get(uuid);
        if (saved != null) {
            handler.restoreInstanceState(target, saved);
        }
    }

    /** Drops the target's stored state, unless it is being recreated for a configuration change. */
    public static void clear(Object target) {
        String uuid = KEYS.remove(target);
        Activity activity = target instanceof Activity ? (Activity) target
                : target instanceof Fragment ? ((Fragment) target).getActivity() : null;
        if (uuid != null && (activity == null || !activity.isChangingConfigurations())) {
            STORE.remove(uuid);
        }
    }
}
