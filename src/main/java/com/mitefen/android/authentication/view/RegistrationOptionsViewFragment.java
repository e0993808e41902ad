/*
 * Shows a single register button. While a host activity is attached, a click is logged to
 * analytics and forwarded to the host's onRegisterClicked. The host must implement
 * RegistrationOptionsViewListener: onAttach enforces this and onDetach clears the reference.
 */
package com.mitefen.android.authentication.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mitefen.android.R;
import com.mitefen.android.analytics.Analytics;
import com.mitefen.android.base.BaseFragment;

/**
 * The registration choice shown beside the OAuth buttons: joining with a MiteFen account. The host
 * activity opens the registration form.
 */
public class RegistrationOptionsViewFragment extends BaseFragment implements View.OnClickListener {

    public interface RegistrationOptionsViewListener {
        void onRegisterClicked();
    }

    public RegistrationOptionsViewListener listener;

    public static RegistrationOptionsViewFragment newInstance() {
        return new RegistrationOptionsViewFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // Failing here, at attach, with the activity named, shows a host that lacks the
            // interface at once.
            listener = (RegistrationOptionsViewListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement RegistrationOptionsViewListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_registration_options, container, false);
        // This fragment is the click listener. onClick doesn't check the view id, since this is
        // the only view wired to it.
        rootView.findViewById(R.id.mitefen_register_button).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        // A click after detach is ignored and is not logged to analytics.
        if (listener != null) {
            Analytics.trackEvent("Authentication", "MiteFen Registration Option Clicked");
            listener.onRegisterClicked();
        }
    }
}
