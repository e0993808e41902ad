/*
 * Shows the sign-in options screen. It binds three clickable views, adds the OAuth and
 * registration child fragments on first creation, and forwards clicks to the host activity, which
 * must implement AuthenticationOptionsViewListener. Analytics records guest and email sign-in
 * clicks. enableGoogleSignIn reaches the OAuth child through its tag to toggle its Google button.
 */
package com.mitefen.android.authentication.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.mitefen.android.R;
import com.mitefen.android.analytics.Analytics;
import com.mitefen.android.base.BaseFragment;

public class AuthenticationOptionsViewFragment
        extends BaseFragment
        implements View.OnClickListener
{
    /**
     * Implemented by the host activity to handle the three options shown on this screen.
     */
    public interface AuthenticationOptionsViewListener
    {
        void onSignInClicked();

        void onGuestSignInClicked();

        void onPrivacyPolicyClicked();
    }

    public AuthenticationOptionsViewListener listener;

    @BindView(R.id.action_sign_in)
    public View signInButton;
    @BindView(R.id.action_guest_sign_in)
    public View guestSignInButton;
    @BindView(R.id.privacy_policy)
    public View privacyPolicy;

    public Unbinder unbinder;

    public static AuthenticationOptionsViewFragment newInstance()
    {
        return new AuthenticationOptionsViewFragment();
    }

    public AuthenticationOptionsViewFragment()
    {
        // empty constructor
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        try
        {
            // A host that does not implement the listener fails with a ClassCastException naming
            // the activity.
            listener = (AuthenticationOptionsViewListener) activity;
        }
        catch(ClassCastException ex)
        {
            String errorMessage = activity.toString() + " must implement AuthenticationOptionsViewListener";
            throw new ClassCastException(errorMessage);
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Unbinding nulls the bound views after the view is destroyed. The next onCreateView binds
        // again.
        unbinder.unbind();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_authentication_options, container, false);
        unbinder = ButterKnife.bind(this, view);

        // On recreation the child fragment manager restores these children itself, so adding them
        // again would create duplicates.
        if(savedInstanceState == null)
        {
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            // The tag must match the one enableGoogleSignIn uses to find this child.
            ft.add(R.id.oauth_container, OAuthViewFragment.newInstance(), "OAuthViewTag");
            ft.add(R.id.join_container, RegistrationOptionsViewFragment.newInstance(), "JoinViewTag");
            ft.commit();
        }

        signInButton.setOnClickListener(this);
        guestSignInButton.setOnClickListener(this);
        privacyPolicy.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v)
    {
        // Clicks arriving after detach, when the listener is null, are dropped.
        if(listener == null)
        {
            return;
        }

        switch(v.getId())
        {
            case R.id.action_guest_sign_in:
                Analytics.trackEvent("Authentication", "Guest Registration Clicked");
                listener.onGuestSignInClicked();
                break;

            case R.id.action_sign_in:
                Analytics.trackEvent("Authentication", "Email Sign In Option Clicked");
                listener.onSignInClicked();
                break;

            // The privacy policy click is forwarded without an analytics event.
            case R.id.privacy_policy:
                listener.onPrivacyPolicyClicked();
                break;
        }
    }

    /**
     * Enables or disables the Google sign in button of the OAuth child fragment.
     *
     * @param enable Whether the button should be enabled.
     */
    public void enableGoogleSignIn(boolean enable)
    {
        // Does nothing unless both this fragment and the child are added. commit() is
        // asynchronous, so right after onCreateView the child may not be found yet.
        if(isAdded())
        {
            OAuthViewFragment oAuthViewFragment = (OAuthViewFragment) getChildFragmentManager()
                    .findFragmentByTag("OAuthViewTag");
            if((oAuthViewFragment != null) && oAuthViewFragment.isAdded())
            {
                oAuthViewFragment.enableGoogleSignInButton(enable);
            }
        }
    }
}
