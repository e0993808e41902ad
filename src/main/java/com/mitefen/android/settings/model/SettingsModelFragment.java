/*
 * Asks the server whether the signed-in user is an admin, using an authenticated GET to
 * private/isadmin that is put on the app-wide Volley queue as soon as the fragment is created. The
 * fragment is its own success and error listener. A successful reply is stored in isAdmin and
 * pushed to the host activity, which must implement SettingsModelFragmentListener.
 * requestAdminStatus replays the stored value on demand, so it reports false until a reply
 * arrives.
 */
package com.mitefen.android.settings.model;

import android.app.Activity;
import android.os.Bundle;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mitefen.android.application.MiteFenApplication;
import com.mitefen.android.base.BaseFragment;
import com.mitefen.android.network.request.GsonRequest;
import com.mitefen.android.network.request.RequestParameters;
import com.mitefen.android.settings.model.api.AdminStatus;

public class SettingsModelFragment extends BaseFragment implements Response.Listener<AdminStatus>, Response.ErrorListener {
    public interface SettingsModelFragmentListener {
        void onAdminStateUpdated(boolean isAdmin);
    }

    /**
     * Set in onAttach and cleared in onDetach, so a reply that arrives while detached only updates
     * isAdmin and notifies nobody.
     */
    public SettingsModelFragmentListener listener;
    public boolean isAdmin;

    public static SettingsModelFragment newInstance() {
        return new SettingsModelFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        try {
            listener = (SettingsModelFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement SettingsModelFragmentListener");
        }

        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setAdminStatus();
    }

    public void requestAdminStatus() {
        if (listener != null) {
            listener.onAdminStateUpdated(isAdmin);
        }
    }

    public final void setAdminStatus() {
        RequestParameters parameters = new RequestParameters.Builder<AdminStatus>(Request.Method.GET,
            "private/isadmin", AdminStatus.class, this, this)
            .buildMiteFenAuthenticated();

        GsonRequest request = new GsonRequest(parameters);
        MiteFenApplication.addToRequestQueue(request, "AdminStatusRequest");
    }

    @Override
    public void onResponse(AdminStatus response) {
        // A null body counts as not admin; errors go to onErrorResponse instead, so a failed
        // request leaves isAdmin at its previous value, false at first.
        isAdmin = (response != null && response.isAdmin);

        if (listener != null) {
            listener.onAdminStateUpdated(isAdmin);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // nothing
    }

    @Override
    public void onDetach() {
        super.onDetach();

        listener = null;
    }
}
