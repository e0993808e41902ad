/*
 * Shows Google and Facebook sign-in buttons and forwards their clicks to the hosting activity,
 * logging an analytics event for each. onAttach casts the activity to OAuthViewListener and at
 * once asks it to check whether Google sign-in is enabled; the activity replies through
 * enableGoogleSignInButton. onCreateView binds the buttons and makes the fragment their click
 * handler, and onDestroyView unbinds them.
 */
package com.mitefen.android.authentication.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.mitefen.android.R;
import com.mitefen.android.analytics.Analytics;
import com.mitefen.android.base.BaseFragment;

/**
 * Fragment for OAuth buttons, namely Google and Facebook.
 */
public class OAuthViewFragment extends BaseFragment implements View.OnClickListener {
    public interface OAuthViewListener {
        void checkGoogleSignInEnabledState();

        void onGoogleSignInClicked();

        void onFacebookSignInClicked();
    }

    @BindView(R.id.google_auth_button) public View googleSignInButton;
    @BindView(R.id.fb_auth_button) public View facebookSignInButton;

    public OAuthViewListener oAuthViewListener;
    public Unbinder unbinder;

    public static OAuthViewFragment newInstance() {
        return new OAuthViewFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_oauth, container, false);
        unbinder = ButterKnife.bind(this, rootView);

        googleSignInButton.setOnClickListener(this);
        facebookSignInButton.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onClick(View view) {
        // Clicks that arrive after onDetach has cleared the listener are ignored.
        if (oAuthViewListener == null) {
            return;
        }

        // Dispatches on the view id; any other id does nothing.
        switch (view.getId()) {
            case R.id.google_auth_button:
                Analytics.trackEvent("Authentication", "Google Sign In Clicked");
                oAuthViewListener.onGoogleSignInClicked();
                break;
            case R.id.fb_auth_button:
                Analytics.trackEvent("Authentication", "Facebook Sign In Clicked");
                oAuthViewListener.onFacebookSignInClicked();
                break;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            oAuthViewListener = (OAuthViewListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OAuthViewListener");
        }

        // This check runs during attach, before onCreateView binds the buttons. A reply to
        // enableGoogleSignInButton that comes back at once finds googleSignInButton null, so it is
        // skipped.
        if (oAuthViewListener != null) {
            oAuthViewListener.checkGoogleSignInEnabledState();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        oAuthViewListener = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    /**
     * GONE removes the button from the layout instead of only hiding it. The null check makes
     * calls before binding or after unbinding do nothing.
     */
    public void enableGoogleSignInButton(boolean enable) {
        if (googleSignInButton != null) {
            googleSignInButton.setVisibility(enable ? View.VISIBLE : View.GONE);
        }
    }
}
