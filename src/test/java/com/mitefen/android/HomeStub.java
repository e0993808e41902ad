package com.mitefen.android;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.toolbox.RequestFuture;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.mitefen.android.application.MiteFenApplication;
import com.mitefen.android.application.Preferences;
import com.mitefen.android.network.request.GsonRequest;
import com.mitefen.android.network.request.RequestParameters;
import com.mitefen.android.network.utils.VolleyUtils;
import com.mitefen.android.social.Me;
import com.mitefen.android.social.User;
import com.mitefen.android.testing.Idle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** What the start and home tests share: a sign-in through the request layer, the texts shown, Remote Config values. */
public final class HomeStub {

    private HomeStub() { }

    /** Signs in through the app's request layer and stores the user as the sign-in screen does. */
    public static User signIn(String userName, String password) throws Exception {
        RequestFuture<User> future = RequestFuture.newFuture();
        MiteFenApplication.addToRequestQueue(new GsonRequest<>(new RequestParameters.Builder<>(Request.Method.POST,
                "user/token", User.class, future, future)
                .setJson("{\"username\":\"" + userName + "\",\"password\":\"" + password + "\"}")
                .buildMiteFen()));
        Idle.until("the sign-in answer", future::isDone);
        User user = future.get();
        Preferences.INSTANCE.saveUserProfile(Me.fromUser(user));
        VolleyUtils.resetAuthenticationHeader();
        VolleyUtils.resetMiteFenHeaders();
        return user;
    }

    /** The texts a user sees on the screen, in layout order. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return texts;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(visibleTexts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    /** Remote Config as the server would send it: the in-app defaults with these values on top. */
    public static void setRemoteConfig(String... keyValues) {
        FirebaseRemoteConfig config = MiteFenApplication.getRemoteConfig();
        Map<String, Object> values = new HashMap<>();
        for (String key : config.getKeysByPrefix("")) values.put(key, config.getString(key));
        for (int i = 0; i < keyValues.length; i += 2) values.put(keyValues[i], keyValues[i + 1]);
        config.setDefaultsAsync(values);
    }

    /** Back to the in-app defaults (the Remote Config instance outlives a test). */
    public static void resetRemoteConfig() {
        MiteFenApplication.getRemoteConfig().setDefaultsAsync(R.xml.remote_config_defaults);
    }
}
