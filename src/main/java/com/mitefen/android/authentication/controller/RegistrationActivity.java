/*
 * Serves as the shared base for screens that register or sign users in, and routes events between
 * the views and an authentication model fragment found under the "AuthModelTag" tag. View
 * callbacks such as registration, username checks and Google or Facebook sign-in are forwarded to
 * that model fragment. Its results come back through onMiteFenAuthenticationResult, which branches
 * on the HTTP code and the action name. A connectivity receiver is registered in onResume and
 * removed in onPause, and it updates a status bar while the screen is visible. Successful
 * registration through an external account or as a guest ends in finishActivitySuccessfully.
 */
package com.mitefen.android.authentication.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import butterknife.BindView;

import com.mitefen.android.HomescreenActivity;
import com.mitefen.android.R;
import com.mitefen.android.analytics.Analytics;
import com.mitefen.android.authentication.model.AuthenticationModelFragment;
import com.mitefen.android.authentication.model.AuthenticationRequest;
import com.mitefen.android.authentication.view.MiteFenRegistrationViewFragment;
import com.mitefen.android.authentication.view.OAuthViewFragment;
import com.mitefen.android.base.AlertDialogFragment;
import com.mitefen.android.base.BaseActivity;
import com.mitefen.android.base.BaseDialogFragment;
import com.mitefen.android.network.utils.NetworkUtils;

import java.net.HttpURLConnection;

public abstract class RegistrationActivity
    extends BaseActivity
    implements AuthenticationModelFragment.MiteFenAuthenticationListener,
    MiteFenRegistrationViewFragment.RegistrationViewListener, OAuthViewFragment.OAuthViewListener,
    BaseDialogFragment.DialogFragmentListener {

  /**
   * Subclass hook for showing an API error; every call in this class passes null as the username.
   */
  public abstract void showError(String username, String apiMessage);

  /**
   * Network connectivity.
   */
  @BindView(R.id.registration_no_internet_bar)
  public TextView noConnectionStatusBar;
  /**
   * Re-checks connectivity on each broadcast. It only receives between the register call in
   * onResume and the unregister call in onPause.
   */
  public final BroadcastReceiver networkConnectivityChangesReceiver = new BroadcastReceiver() {
    @Override
    @SuppressWarnings("deprecation")
    public void onReceive(final Context context, final Intent intent) {
      checkConnectionStatus();
    }
  };

  /**
   * Picks the disconnected or the connected handler according to NetworkUtils.isOffline.
   */
  public final void checkConnectionStatus() {
    if (NetworkUtils.isOffline()) {
      onNetworkDisconnected();
    } else {
      onNetworkConnected();
    }
  }

  /**
   * On HTTP 200 the action decides the next step, and actions with no case are ignored. On any
   * other code the error is shown through showError unless a branch handles it. Those branches
   * cover username or email conflicts during registration, a 502 on Facebook registration (which
   * returns silently), and a reset-password message shown in its own dialog. For example, code 409
   * on "Register MiteFen User" goes to onEmailConflict and no generic error appears; if the
   * registration view is not attached, the generic error is shown instead.
   */
  @Override
  public void onMiteFenAuthenticationResult(AuthenticationRequest authenticationRequest) {
    switch (authenticationRequest.code) {
      case HttpURLConnection.HTTP_OK:
        switch (authenticationRequest.action) {
          case "Register MiteFen User":
            onSuccessRegisterMiteFenUser();
            break;
          case "Register Google User":
          case "Register Facebook User":
          case "Register Guest Account":
            onAuthSuccess(authenticationRequest);
            break;
          case "MiteFen Sign In":
          case "Reset Password":
          case "Sign In As Guest":
          case "Sign Out":
            // Nothing to do here for these actions
            break;
        }
        break;
      default:
        boolean showError = true;
        switch (authenticationRequest.action) {
          case "Register MiteFen User":
            MiteFenRegistrationViewFragment registrationViewFragment = (MiteFenRegistrationViewFragment) getSupportFragmentManager()
                .findFragmentByTag("MiteFenRegistrationViewTag");
            if (null != registrationViewFragment) {
              // 410 is a username conflict; 409 is an email conflict; we're handling these specially
              if (authenticationRequest.code == HttpURLConnection.HTTP_GONE) {
                registrationViewFragment.onUsernameConflict(authenticationRequest.getMessage());
                showError = false;
              } else if (authenticationRequest.code == HttpURLConnection.HTTP_CONFLICT) {
                registrationViewFragment.onEmailConflict(authenticationRequest.getMessage());
                showError = false;
              }
            }
            break;
          case "Register Facebook User":
            // With any other code the Facebook case falls through to the shared break, and the
            // generic error is shown.
            if (authenticationRequest.code == HttpURLConnection.HTTP_BAD_GATEWAY) {
              return;
            }
          case "Register Guest Account":
          case "Register Google User":
          case "MiteFen Sign In":
          case "Sign In As Guest":
          case "Sign Out":
            break;
          case "Reset Password":
            // If the API sent no message, no dialog is shown and the generic error below is used
            // instead.
            if (handleResetPasswordError(authenticationRequest))
              return;
            break;
        }
        if (showError) {
          // Show error from API
          showError(null,
              authenticationRequest.getMessage());
          break;
        }
    }
  }

  /**
   * Returns true only when a non-empty API message was shown in a dialog, whose tag lets
   * onPositiveButtonClicked dismiss it. A null or empty message returns false and shows nothing.
   */
  public final boolean handleResetPasswordError(AuthenticationRequest authenticationRequest) {

    if (!TextUtils.isEmpty(authenticationRequest.getApiMessage())) {
      AlertDialogFragment alertDialogFragment = AlertDialogFragment
          .newInstance(
              "",
              authenticationRequest.getApiMessage(),
              "Ok", null);
      alertDialogFragment.show(getSupportFragmentManager(),
          "RESET_PASSWORD_ERROR_DIALOG_TAG");
      return true;
    } else {
      return false;
    }
  }

  /**
   * Starts a new analytics session labelled with the action, shows the server message in a toast
   * and finishes. The method is not final, so subclasses may override this success path.
   */
  public void onAuthSuccess(AuthenticationRequest authenticationRequest) {
    // Record the change of user level
    Analytics.startNewAnalyticsSessionAfterUserLevelChange("Authentication", authenticationRequest.action, null, 0L);
    Toast.makeText(this, authenticationRequest.getMessage(), Toast.LENGTH_SHORT).show();
    finishActivitySuccessfully();
  }

  /**
   * Goes back one step first, then shows the email-confirmation dialog on top. The dialog's tag
   * lets onPositiveButtonClicked find and dismiss it.
   */
  public final void onSuccessRegisterMiteFenUser() {
    onBackPressed();

    AlertDialogFragment alertDialogFragment = AlertDialogFragment
        .newInstance(
            "Just one more step to register!",
            "Thank you for registering. Please confirm your email address to activate your account!",
            "Ok", null);
    alertDialogFragment.show(getSupportFragmentManager(),
        "REGISTER_DIALOG_TAG");
  }

  @Override
  public void onPositiveButtonClicked(String id) {
    // Ids are matched to the dialog tags ignoring case; an unknown id does nothing.
    if (id.equalsIgnoreCase("REGISTER_DIALOG_TAG")) {
      AlertDialogFragment registerDialog = ((AlertDialogFragment) getSupportFragmentManager()
          .findFragmentByTag("REGISTER_DIALOG_TAG"));
      if (null != registerDialog) {
        registerDialog.dismiss();
      }
    } else if (id.equalsIgnoreCase("RESET_PASSWORD_ERROR_DIALOG_TAG")) {
      AlertDialogFragment resetPasswordDialog = ((AlertDialogFragment) getSupportFragmentManager()
          .findFragmentByTag("RESET_PASSWORD_ERROR_DIALOG_TAG"));
      if (null != resetPasswordDialog) {
        resetPasswordDialog.dismiss();
      }
    }
  }

  @Override
  public void onNegativeButtonClicked(String id) {

  }

  @Override
  public void onUsernameUnavailable(String unavailableUsername, String[] alternativeSuggestions) {
    MiteFenRegistrationViewFragment miteFenRegistrationViewFragment = (MiteFenRegistrationViewFragment) getSupportFragmentManager()
        .findFragmentByTag("MiteFenRegistrationViewTag");
    if (null != miteFenRegistrationViewFragment) {
      miteFenRegistrationViewFragment.onUsernameUnavailable(unavailableUsername, alternativeSuggestions);
    }
  }

  @Override
  public void onUsernameAvailable(String availableUsername) {
    MiteFenRegistrationViewFragment miteFenRegistrationViewFragment = (MiteFenRegistrationViewFragment) getSupportFragmentManager()
        .findFragmentByTag("MiteFenRegistrationViewTag");
    if (null != miteFenRegistrationViewFragment) {
      miteFenRegistrationViewFragment.onUsernameAvailable(availableUsername);
    }
  }

  /**
   * Each forwarding method from here on looks up the model fragment by tag and does nothing if it
   * is not attached.
   */
  @Override
  public void onGoogleSignInClicked() {
    AuthenticationModelFragment authModelFragment = (AuthenticationModelFragment) getSupportFragmentManager()
        .findFragmentByTag("AuthModelTag");
    if (null != authModelFragment) {
      authModelFragment.signInViaGoogle();
    }
  }

  @Override
  public void checkGoogleSignInEnabledState() {
    AuthenticationModelFragment authModelFragment = (AuthenticationModelFragment) getSupportFragmentManager()
        .findFragmentByTag("AuthModelTag");
    if (null != authModelFragment) {
      authModelFragment.requestGoogleSignInEnabledState();
    }
  }

  @Override
  public void onFacebookSignInClicked() {
    AuthenticationModelFragment authModelFragment = (AuthenticationModelFragment) getSupportFragmentManager()
        .findFragmentByTag("AuthModelTag");
    if (null != authModelFragment) {
      authModelFragment.signInViaFacebook();
    }
  }

  @Override
  public void onRegistrationSubmitted(String username, String email, String password) {
    AuthenticationModelFragment authModelFragment = (AuthenticationModelFragment) getSupportFragmentManager()
        .findFragmentByTag("AuthModelTag");
    if (null != authModelFragment) {
      authModelFragment.register(username, email, password);
    }
  }

  @Override
  public void onUsernameEntered(String username) {
    AuthenticationModelFragment authModelFragment = (AuthenticationModelFragment) getSupportFragmentManager()
        .findFragmentByTag("AuthModelTag");
    if (null != authModelFragment) {
      authModelFragment.checkUsernameAvailability(username);
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);

    AuthenticationModelFragment authModelFragment = (AuthenticationModelFragment) getSupportFragmentManager()
        .findFragmentByTag("AuthModelTag");

    // Sign-in results are passed on to the model fragment
    switch (requestCode) {
      // Only these two request codes are forwarded; every other code gets just the superclass
      // handling.
      case 9000:
      case 49405:
        if (null != authModelFragment) {
          authModelFragment.onActivityResult(requestCode, resultCode, intent);
        }
        break;
    }
  }

  /**
   * At the task root, reusing the incoming intent keeps its extras for the home screen, and the
   * flags clear the whole task so that back does not return here. Otherwise the caller receives
   * RESULT_OK with the original intent.
   */
  public void finishActivitySuccessfully() {
    if (isTaskRoot()) {
      // Nothing to return to: continue at the home screen, passing this intent along
      Intent intent = getIntent();
      if (intent == null) {
        intent = new Intent(this, HomescreenActivity.class);
      } else {
        intent.setClass(this, HomescreenActivity.class);
      }
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
      startActivity(intent);
      finish();

    } else {
      setResult(RESULT_OK, getIntent());
      finish();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // Registered on each resume and paired with the unregister call in onPause; unregistering a
    // receiver that is not registered throws IllegalArgumentException. The immediate check sets
    // the bar without waiting for a broadcast.
    ContextCompat.registerReceiver(this, networkConnectivityChangesReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION), ContextCompat.RECEIVER_EXPORTED);
    checkConnectionStatus();
  }

  @Override
  public void onPause() {
    super.onPause();
    unregisterReceiver(networkConnectivityChangesReceiver);
  }

  public final void onNetworkConnected() {
    // The status bar may not be bound yet
    if (noConnectionStatusBar == null) {
      return;
    }
    // Only a visible bar is changed. It turns green with a connected message, and after 1000 ms it
    // hides only if the device is still online, so a quick drop in connection keeps it shown.
    if (noConnectionStatusBar.getVisibility() == View.VISIBLE) {
      noConnectionStatusBar.setText(getString(R.string.network_connected));
      noConnectionStatusBar.setBackgroundColor(ContextCompat.getColor(this, R.color.upsell_green));
      noConnectionStatusBar.setTextColor(Color.WHITE);
      noConnectionStatusBar.postDelayed(new Runnable() {
        @Override
        public void run() {
          if (!NetworkUtils.isOffline()) {
            noConnectionStatusBar.setVisibility(View.GONE);
          }
        }
      }, 1000);
    }
  }
}
