/*
 * Shows an email field and a reset button, and hands a trimmed, non-empty address to the host
 * activity when the user presses the button or the keyboard's done or enter action. The host
 * activity must implement ForgotPasswordViewListener: onAttach takes it and onDetach clears it.
 * The views are bound in onCreateView and unbound in onDestroyView, so attemptReset, which reads
 * the bound field, is meant to run between those two calls.
 */
package com.mitefen.android.authentication.view;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.mitefen.android.R;
import com.mitefen.android.analytics.Analytics;
import com.mitefen.android.base.BaseFragment;
import com.mitefen.android.util.ui.Utils;

/**
 * Asks for the email address of the account whose password is to be reset and passes it to the
 * host activity.
 */
public class ForgotPasswordViewFragment extends BaseFragment implements View.OnClickListener {

    public interface ForgotPasswordViewListener {
        void onPasswordResetRequested(String userIdentifier);
    }

    @BindView(R.id.email) public AutoCompleteTextView emailView;
    @BindView(R.id.reset_password_button) public View resetPasswordView;

    public ForgotPasswordViewListener listener;
    public Unbinder unbinder;

    public static ForgotPasswordViewFragment newInstance() {
        return new ForgotPasswordViewFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // The cast checks the host's contract. An activity without the interface fails at
            // attach with a message naming it, rather than at the first reset.
            listener = (ForgotPasswordViewListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement ForgotPasswordViewListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that a reset arriving after detach reaches no activity; attemptReset checks
        // for null.
        listener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_forgot_password, container, false);
        // Fills emailView and resetPasswordView from the inflated layout. The Unbinder is kept so
        // onDestroyView can release them.
        unbinder = ButterKnife.bind(this, rootView);

        emailView.setOnEditorActionListener((textView, id, keyEvent) -> {
            // IME_NULL is what the hardware enter key reports, so both that key and the soft
            // keyboard's Done start a reset.
            if (id == EditorInfo.IME_ACTION_DONE || id == EditorInfo.IME_NULL) {
                attemptReset();
            }
            // Returning false leaves the action unconsumed, so the keyboard also does its default
            // handling.
            return false;
        });
        resetPasswordView.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.reset_password_button) {
            // Only the button is tracked; the keyboard path calls attemptReset without an
            // analytics event.
            Analytics.trackEvent("Authentication", "Reset Password Clicked");
            attemptReset();
        }
    }

    /**
     * An empty field shows the required-field error and sends nothing.
     */
    public final void attemptReset() {
        String email = emailView.getText().toString().trim();
        if (TextUtils.isEmpty(email)) {
            emailView.setError(getString(R.string.error_field_required));
            emailView.requestFocus();
            return;
        }
        Utils.hideKeyboard(emailView);
        if (listener != null) {
            listener.onPasswordResetRequested(email);
        }
    }
}
