/*
 * Wraps Google Sign-In through GoogleApiClient and reports to a parent fragment or activity that
 * implements GoogleSignInListener. onCreate builds an auto-managed client that requests email,
 * profile and an ID token; once connected, it runs one silent sign-in if the AttemptSilentSignIn
 * argument is true. Interactive sign-in goes out through signIn and returns in onActivityResult.
 * Both paths end in checkSignInSuccess, which hands the ID token and email to the listener.
 * Progress, failures and revocation are reported through the other listener callbacks.
 */
package com.mitefen.android.authentication.model;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.mitefen.android.R;
import com.mitefen.android.base.BaseFragment;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import timber.log.Timber;

public class GoogleSignInModelFragment extends BaseFragment implements GoogleApiClient.OnConnectionFailedListener {

    /**
     * The flag is read on connect and cleared by silentSignIn, so it triggers at most one silent
     * attempt per arguments bundle.
     */
    public static GoogleSignInModelFragment newInstance(boolean attemptSilentSignIn) {
        GoogleSignInModelFragment model = new GoogleSignInModelFragment();
        Bundle arguments = new Bundle();
        arguments.putBoolean("AttemptSilentSignIn", attemptSilentSignIn);
        model.setArguments(arguments);
        return model;
    }

    // We want to make sure that the listening activity or fragment knows how to handle Google Sign In
    public interface GoogleSignInListener {

        /**
         * Called with true while a silent sign-in result is pending, and with false when it
         * arrives or interactive sign-in fails.
         */
        void onGoogleApiClientBlockingUI(boolean isBlocking);

        /**
         * Receives a localized reason string.
         */
        void onGoogleSignInFailure(String reason);

        void onGoogleApiClientRevokedAccess();

        /**
         * Receives the ID token and email from a successful sign-in.
         */
        void onGoogleSignInRequested(String idToken, String email);

    }

    /**
     * The Request Code passed to startActivityForResult for Google Sign In (to launch and receive the Intent)
     */
    private static final int REQUEST_CODE_GOOGLE_SIGN_IN = 49405;

    /**
     * The listener to communicate with the instantiating activity or fragment
     */
    public GoogleSignInListener listener;

    /**
     * The GoogleApiClient, enabling us to log the user in and out of Google
     */
    public GoogleApiClient googleApiClient;

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // A parent fragment takes precedence over the activity; if neither implements the
        // interface, attaching fails with a ClassCastException naming the candidates.
        if (getParentFragment() != null && getParentFragment() instanceof GoogleSignInListener) {
            listener = (GoogleSignInListener) getParentFragment();
        } else if (activity instanceof GoogleSignInListener) {
            listener = (GoogleSignInListener) activity;
        } else {
            String errorMessage;
            if (getParentFragment() != null) {
                errorMessage = activity.toString() + " or " + getParentFragment().toString() + " must implement GoogleSignInListener";
            } else {
                errorMessage = activity.toString() + " must implement GoogleSignInListener";
            }
            throw new ClassCastException(errorMessage);
        }
    }

    @Override
    public void onDestroy() {
        if (googleApiClient != null) {
            // Stops the auto-management that enableAutoManage tied to the activity in onCreate,
            // then disconnects.
            googleApiClient.stopAutoManage(getActivity());
            googleApiClient.disconnect();
        }
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so callbacks arriving after detach reach no one; every use of listener checks it
        // for null.
        listener = null;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Configure sign-in to request the user's email address, basic profile and an ID token.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestProfile()
                .requestIdToken("YOUR_GOOGLE_WEB_CLIENT_ID.apps.googleusercontent.com")
                .build();

        // Build a GoogleApiClient with access to the Google Sign-In API and the options specified by gso.
        googleApiClient = new GoogleApiClient.Builder(getActivity())
                .enableAutoManage(getActivity(), this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(Bundle bundle) {
                        // Runs on every connect, but silentSignIn clears the flag first, so a
                        // reconnect does not repeat it.
                        if (getArguments() != null && getArguments().getBoolean("AttemptSilentSignIn")) {
                            silentSignIn();
                        }
                    }

                    @Override
                    public void onConnectionSuspended(int i) {
                        // Do nothing.
                    }
                })
                .build();
    }

    public final void silentSignIn() {
        if (getArguments() != null) {
            getArguments().putBoolean("AttemptSilentSignIn", false);
        }

        // A null pending result ends the attempt with no listener callback.
        final OptionalPendingResult<GoogleSignInResult> opr = Auth.GoogleSignInApi.silentSignIn(googleApiClient);
        if (opr == null) {
            return;
        }

        // A finished result is checked at once with no progress shown. Otherwise the UI stays
        // blocked until the callback, and a failed result there only unblocks it, with no failure
        // callback.
        if (opr.isDone()) {
            // If the user's cached credentials are valid, the OptionalPendingResult will be "done" and the GoogleSignInResult will be available instantly.
            checkSignInSuccess(opr.get());
        } else {
            // Otherwise wait for the asynchronous silent sign-in to finish.
            setProgressBarVisible(true);
            opr.setResultCallback(new ResultCallback<GoogleSignInResult>() {
                @Override
                public void onResult(final GoogleSignInResult googleSignInResult) {
                    checkSignInSuccess(googleSignInResult);
                    setProgressBarVisible(false);
                }
            });
        }
    }

    /**
     * Needs the googleApiClient built in onCreate; the result comes back in onActivityResult under
     * REQUEST_CODE_GOOGLE_SIGN_IN.
     */
    public void signIn() {
        // Start the sign-in activity.
        Timber.i("User tapped sign in");
        final Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
        startActivityForResult(signInIntent, REQUEST_CODE_GOOGLE_SIGN_IN);
    }

    public void revokeAccess() {
        // Does nothing unless the client is connected, so in that case the listener gets no revoke
        // callback.
        if (googleApiClient == null || !googleApiClient.isConnected()) {
            return;
        }
        // Revoke Google access
        Auth.GoogleSignInApi.revokeAccess(googleApiClient).setResultCallback(new ResultCallback<Status>() {
            @Override
            public void onResult(Status status) {
                // The listener is told whatever the returned status is.
                if (listener != null) {
                    listener.onGoogleApiClientRevokedAccess();
                }
            }
        });
    }

    public final void setProgressBarVisible(boolean isVisible) {
        if (listener != null) {
            listener.onGoogleApiClientBlockingUI(isVisible);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes are left to the superclass call.
        if (requestCode == REQUEST_CODE_GOOGLE_SIGN_IN) {
            Timber.i("On activity result from sign in...");
            // The Intent returned from the Google Sign In Activity
            final GoogleSignInResult googleSignInResult = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            // Success has already notified the listener, so returning skips the failure report.
            if (checkSignInSuccess(googleSignInResult)) {
                return;
            }
            Timber.e("Google sign in failed; unknown error in onActivityResult.");

            setProgressBarVisible(false);

            if (listener != null) {
                listener.onGoogleSignInFailure(getContext().getString(R.string.google_plus_registration_failed));
            }
        }
    }

    /**
     * Returns true only when the result succeeded and carries an account. It returns true even
     * with no listener attached, so callers treat the result as handled.
     */
    public final boolean checkSignInSuccess(final GoogleSignInResult googleSignInResult) {
        if (googleSignInResult == null) {
            return false;
        }

        if (googleSignInResult.isSuccess()) {
            Timber.i("Google sign successful. Posting token to server.");
            final GoogleSignInAccount signInAccount = googleSignInResult.getSignInAccount();
            if (signInAccount != null) {
                if (listener != null) {
                    listener.onGoogleSignInRequested(signInAccount.getIdToken(), signInAccount.getEmail());
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public void onConnectionFailed(final ConnectionResult connectionResult) {
        // Connection failures report the critical-error text rather than the ordinary
        // registration-failed text used after a failed interactive result.
        if (listener != null) {
            listener.onGoogleSignInFailure(getString(R.string.google_plus_registration_critical_error));
        }
    }
}
