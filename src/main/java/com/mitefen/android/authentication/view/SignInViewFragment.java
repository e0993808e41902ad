/*
 * Shows the email or username and password sign-in form, with a nested OAuth sign-in fragment
 * placed under the tag "OAuthViewTag". The view fields are bound in onCreateView and released in
 * onDestroyView. Once the form input passes validation, the host activity, which must implement
 * SignInViewListener, gets the credentials. It also gets forgot-password clicks. The host can push
 * a server error back with onSignInError, and it can toggle the Google button in the child
 * fragment with enableGoogleSignIn.
 */
package com.mitefen.android.authentication.view;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.mitefen.android.R;
import com.mitefen.android.analytics.Analytics;
import com.mitefen.android.base.BaseFragment;
import com.mitefen.android.util.ui.Utils;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/**
 * A fragment which shows the primary view for signing in.
 */
public class SignInViewFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Returned by the bind call in onCreateView and used in onDestroyView to null the view fields
     * again.
     */
    public Unbinder unbinder;

    @BindView(R.id.email) public TextInputEditText emailEditText;
    @BindView(R.id.password) public TextInputEditText passwordEditText;
    @BindView(R.id.forgot_password) public View forgotPasswordView;
    @BindView(R.id.sign_in_button) public View signInButton;
    @BindView(R.id.email_wrapper) public TextInputLayout emailWrapper;
    @BindView(R.id.password_wrapper) public TextInputLayout passwordWrapper;

    public SignInViewListener listener;

    public static SignInViewFragment newInstance() {
        return new SignInViewFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            listener = (SignInViewListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement SignInViewListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        listener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_sign_in, container, false);
        unbinder =  ButterKnife.bind(this, rootView);

        // On recreation the child fragment manager restores the OAuth fragment by itself, so
        // adding it again would leave two copies.
        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction()
                    .add(R.id.oauth_fragment_container, OAuthViewFragment.newInstance(), "OAuthViewTag")
                    .commit();
        }

        emailEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // A field that loses focus while empty gets a "required" error right away, before
                // any sign-in attempt.
                if (!hasFocus) {
                    if (TextUtils.isEmpty(((TextView)v).getText())) {
                        if (emailWrapper != null) {
                            emailWrapper.setError(getString(R.string.error_field_required));
                        }
                    }

                }
            }
        });
        passwordEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (TextUtils.isEmpty(((TextView)v).getText())) {
                        if (passwordWrapper != null) {
                            passwordWrapper.setError(getString(R.string.error_field_required));
                        }
                    }
                }
            }
        });
        passwordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                 // Sign-in starts on the custom login action, on IME_NULL (as sent by a hardware
                 // Enter key) or on Done.
                 if ((id == R.id.login || id == EditorInfo.IME_NULL || id == EditorInfo.IME_ACTION_DONE)) {
                    attemptLogin();
                    Utils.hideKeyboard(textView);
                }
                // Returning false leaves the event unconsumed, so the keyboard's default handling
                // still runs.
                return false;
            }
        });
        forgotPasswordView.setOnClickListener(this);
        signInButton.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls every bound view field; the null checks in attemptLogin and onSignInError guard
        // calls that arrive after this.
        unbinder.unbind();
    }

    public final void attemptLogin() {
        String email;
        String password;
        if (emailEditText != null) {
            email = emailEditText.getText().toString();
        } else {
            email = null;
        }
        if (passwordEditText != null) {
            password = passwordEditText.getText().toString();
        } else {
            password = null;
        }
        if (validateInput(email, password)) {
            if (email.contains("@")) {
                if (listener != null) {
                    listener.onSignInCredentialsEntered(null, email, password);
                }
            } else {
                if (listener != null) {
                    listener.onSignInCredentialsEntered(email, null, password);
                }
            }
        }
    }

    public final boolean validateInput(String email, String password) {
        boolean cancel = false;
        View focusView = null;
        // Turning the error areas off first clears errors left from an earlier attempt.
        emailWrapper.setErrorEnabled(false);
        passwordWrapper.setErrorEnabled(false);

        // Check that a password was entered.
        if (TextUtils.isEmpty(password)) {
            passwordWrapper.setError(getString(R.string.error_field_required));
            focusView = passwordEditText;
            cancel = true;
        }

        // Check that an email or username was entered.
        if (TextUtils.isEmpty(email)) {
            emailWrapper.setError(getString(R.string.error_field_required));
            focusView = emailEditText;
            cancel = true;
        }

        // Example: email "" and password "x" flags only the email field, focuses it and returns
        // false; both fields filled returns true with no errors shown.
        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onClick(View v) {
        if (v == null) return;
        // Clicks from any view other than these two fall through the switch and are ignored.
        switch (v.getId()) {

            // If user enters MiteFen sign in credentials and clicks sign in
            case R.id.sign_in_button:
                Analytics.trackEvent("Authentication", "MiteFen Sign In Clicked");
                attemptLogin();
                Utils.hideKeyboard(signInButton);
                break;
            case R.id.forgot_password:
                Analytics.trackEvent("Authentication", "Forgot Password Clicked");
                if (listener != null) {
                    listener.onForgotPasswordClicked();
                }
                break;
        }
    }

    public void onSignInError(String error) { // show the error under the password box
        if (passwordEditText != null) {
            if (passwordWrapper == null) {
                return;
            }
            // Errors must be enabled again because validateInput may have turned them off.
            passwordWrapper.setErrorEnabled(true);
            passwordWrapper.setError(null); // null to clear error;
            passwordWrapper.setError(error);
            passwordEditText.requestFocus();
        }
    }

    public void enableGoogleSignIn(boolean enable) {
        // Returns null if the child fragment has not been added yet, in which case the call does
        // nothing.
        OAuthViewFragment oAuthViewFragment = (OAuthViewFragment) getChildFragmentManager().findFragmentByTag("OAuthViewTag");
        if (oAuthViewFragment != null) {
            oAuthViewFragment.enableGoogleSignInButton(enable);
        }
    }

    public interface SignInViewListener {
        /**
         * Exactly one of username and email is non-null, depending on whether the entered text
         * contains "@".
         */
        void onSignInCredentialsEntered(
                String username,
                String email,
                String password);

        void onForgotPasswordClicked();
    }
}
