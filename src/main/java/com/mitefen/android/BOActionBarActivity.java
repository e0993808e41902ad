/*
 * Base activity that reports foreground entry and exit to ComScoreManager on resume and pause,
 * forwards activity results to BOFacebookHelper, and handles the shared options menu.
 * onOptionsItemSelected reads preferences through updatePreferences and dispatches by item id to
 * login or logout, registration, settings, an asset test page, or sharing the push registration
 * id. Logout clears preferences, the Facebook session, the Quantcast identifier, the grocery
 * database and the fragment back stack, the last through clearBackStack.
 */
package com.mitefen.android;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import androidx.fragment.app.FragmentManager;
import androidx.appcompat.app.AppCompatActivity;
import android.view.MenuItem;

import com.mitefen.android.analytics.ComScoreManager;
import com.mitefen.android.facebook.BOFacebookHelper;
import com.mitefen.android.listeners.OnDialogCloseListener;
import com.mitefen.android.settings.EditPreferences;
import com.mitefen.android.settings.EditPreferencesHC;
import com.mitefen.android.utilities.Dialogs;
import com.quantcast.measurement.service.QuantcastClient;

public class BOActionBarActivity extends AppCompatActivity {

    /**
     * Handle to the private "bigovenpreferences" store; updatePreferences reassigns it, and so
     * does the logout listener before clearing it.
     */
    SharedPreferences mPreferences;

    @Override
    protected void onResume() {
	super.onResume();
	// Paired with the exit call in onPause, so each foreground period has a start and an end.
	ComScoreManager.getComScoreManager(getApplicationContext()).registerOnEnterForeground();
    }

    @Override
    protected void onPause() {
	super.onPause();
	ComScoreManager.getComScoreManager(getApplicationContext()).registerOnExitForeground();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);

	// Facebook call backed
	BOFacebookHelper.handleActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

	// Re-read on every selection, so the login item reflects the latest saved email.
	MiteFenPreferences prefs = updatePreferences();

	if (item.getItemId() == R.id.menu_login) {
	    // A stored email counts as signed in, so the item asks to log out; otherwise the pre-login
	    // dialog is shown.
	    if (prefs.email != null) {

		final DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
		    public void onClick(final DialogInterface dialog, final int which) {

			// clear the preferences
			mPreferences = getSharedPreferences("bigovenpreferences", Context.MODE_PRIVATE);
			// Runs only after the user confirms. It clears saved preferences first, then the
			// Facebook and Quantcast identity, then empties the database and nulls dataManager so
			// the next getDatabase call builds a new adapter.
			PreferencesManager.clearPreferences(mPreferences);

			// Logout of Facebook
			BOFacebookHelper.logout(getApplicationContext());

			// Set the QuantCast ID to null
			QuantcastClient.recordUserIdentifier(null);

			((MiteFenApplication) BOActionBarActivity.this.getApplication()).getDatabase().clear();
			((MiteFenApplication) BOActionBarActivity.this.getApplication()).dataManager = null;
			clearBackStack(getSupportFragmentManager());

			dialog.cancel();
		    }
		};

		final DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
			dialog.cancel();

		    }
		};

		Dialogs.showDialog(this, getString(R.string.alert_title_confirm), getString(R.string.logout_confirm_dialog),
			getString(R.string.logout_confirm_positive), positiveListener, getString(R.string.alert_negative_cancel),
			negativeListener);
	    } else {
		OnDialogCloseListener onCloseListener = new OnDialogCloseListener() {

		    @Override
		    public void dialogClosed(Object arg) {
		    }
		};
		Dialogs.showPreLogin(this, onCloseListener);
	    }

	    // Returning true marks the item as handled, so it never reaches the superclass fallback.
	    return (true);
	}

	if (item.getItemId() == R.id.menu_register) {
	    OnDialogCloseListener onCloseListener = null;
	    Dialogs.showRegister(this, onCloseListener);
	    return (true);
	}

	if (item.getItemId() == R.id.menu_settings) {
	    Intent intent = null;

	    // Devices below Honeycomb open EditPreferences, and newer ones open EditPreferencesHC.
	    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
		intent = new Intent(BOActionBarActivity.this, EditPreferences.class);
		startActivity(intent);
	    } else {
		intent = new Intent(BOActionBarActivity.this, EditPreferencesHC.class);
		startActivity(intent);
	    }
	    return (true);
	}

	if (item.getItemId() == R.id.menu_test_links) {
	    Intent showSite = new Intent(this, WebViewActivity.class);
	    showSite.putExtra("extra_webview_url", "file:///android_asset/linkTesting.html");
	    startActivity(showSite);
	    return true;
	}

	if (item.getItemId() == R.id.menu_test_device_token) {
	    Intent sendIntent = new Intent(Intent.ACTION_SEND);
	    sendIntent.setType("text/plain");
	    // Shares the stored push registration id as plain text through a system chooser.
	    sendIntent.putExtra(Intent.EXTRA_TEXT, prefs.gcmRegistrationId);
	    startActivity(Intent.createChooser(sendIntent, "Send DeviceId"));

	    return true;
	}

	return (super.onOptionsItemSelected(item));
    }

    /**
     * Creates a new PreferencesManager on each call and returns a fresh snapshot, so changes saved
     * elsewhere are seen.
     */
    public MiteFenPreferences updatePreferences() {
	mPreferences = this.getSharedPreferences("bigovenpreferences", Context.MODE_PRIVATE);
	PreferencesManager prefManager = new PreferencesManager();
	return prefManager.getPreferences(mPreferences);
    }

    private static void clearBackStack(FragmentManager fragmentManager) {
	try {
	    int firstId = fragmentManager.getBackStackEntryAt(0).getId();
	    // Popping inclusively to the first entry's id removes that entry and every entry above it,
	    // which empties the stack.
	    fragmentManager.popBackStack(firstId, FragmentManager.POP_BACK_STACK_INCLUSIVE);
	} catch (Exception e) {
	    // Just ignore it, since the backstack was empty
	}
    }
}
