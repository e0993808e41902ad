/*
 * Keeps the state for an app-review reminder in shared preferences and decides when to show it.
 * The constructor loads the saved timestamps, run count, version and disable flag. It re-enables
 * the dialog whenever the installed version name differs from the stored one. isTimeForReminder
 * compares the current time with the first-check and last-reminder timestamps. showReminder stamps
 * the reminder time and shows a three-button dialog whose choices are written back. Every change
 * is persisted through updatePreferences, which copies all five cached fields over a freshly
 * loaded settings object.
 */
package com.mitefen.android.utilities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import androidx.fragment.app.FragmentActivity;

import com.mitefen.android.MiteFenPreferences;
import com.mitefen.android.PreferencesManager;
import com.mitefen.android.R;
import com.mitefen.android.dialogs.BODialogFragment;

import java.util.Date;

public class ReminderManager {

	private int applicationRunCount;
	private String appVersion;
	private long firstReviewCheck;
	private long lastReviewReminder;
	public static boolean hasHadPositiveExperience = true;
	private boolean disableReminderDialog;
	private SharedPreferences sharedPreferences;
	/**
	 * Both intervals are in milliseconds, matching Date.getTime(): 86400000 ms is one day, so 14
	 * days is 1,209,600,000 ms.
	 */
	private final long minTimeAfterFirstRun = 14 * 86400000L; // 2 weeks
	private final long minTimeAfterReminder = 21 * 86400000L; // 3 weeks after
																// last reminder
																// remind again

	public ReminderManager(SharedPreferences sharedPreferences, Context context) {
		this.sharedPreferences = sharedPreferences;
		PreferencesManager prefs = new PreferencesManager();
		MiteFenPreferences settings = prefs.getPreferences(sharedPreferences);
		lastReviewReminder = settings.lastReviewReminder;
		firstReviewCheck = settings.firstReviewCheck;
		disableReminderDialog = settings.disableReminderDialog;
		applicationRunCount = settings.applicationRunCount;
		appVersion = settings.appVersion;
		// This fallback is compared against the stored version when the package lookup fails.
		String version = "0.0.0";
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			version = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {

		}
		DebugLog.LOGD("reminder " + version + "=" + settings.appVersion);
		// A different version, or none stored (equals(null) is false), clears the opt-out so the
		// reminder can come back after each update; the reset is saved at once.
		if (!version.equals(settings.appVersion)) {
			appVersion = version;
			disableReminderDialog = false;
			DebugLog.LOGD("reminder restarted the version!");
			updatePreferences();
		}
	}

	/**
	 * Returns false when offline and then leaves the timestamps untouched. Example: the first
	 * online call on day 0 records firstReviewCheck and returns false; a call on day 15 with no
	 * reminder yet returns true; after showReminder runs that day, the next true comes only after
	 * day 36.
	 */
	public boolean isTimeForReminder(Context ctx) {
		boolean result = false;
		if (Utils.isOffline(ctx)) {
			return result;
		}

		long currentTime = (new Date()).getTime();
		boolean showReminder = false;
		DebugLog.LOGI("Reminder: current - firstReview = "
				+ (currentTime - firstReviewCheck) / 1000);
		DebugLog.LOGI("Reminder: current - lastReview = "
				+ (currentTime - lastReviewReminder) / 1000);
		// Zero means no check has been recorded yet, so this call only starts the two-week clock.
		if (firstReviewCheck == 0) {
			firstReviewCheck = currentTime;
		} else if (lastReviewReminder == 0
				&& Math.abs(currentTime - firstReviewCheck) > minTimeAfterFirstRun) {
			// first time reminder check ,has been installed enough time
			showReminder = true;
		} else if (currentTime - lastReviewReminder > minTimeAfterReminder
				&& lastReviewReminder != 0) {
			showReminder = true;
		}
		// Persists unconditionally, which is what saves a newly set firstReviewCheck.
		updatePreferences();

		if (showReminder && hasHadPositiveExperience) {
			DebugLog.LOGI("Returning true in showreminder");
		}

		// The static flag gates the result even when the timing says yes.
		if (showReminder && hasHadPositiveExperience) {
			result = true;
		}
		return result;
	}

	/**
	 * Loads current settings first so fields this class does not own survive, then overwrites only
	 * the five it caches.
	 */
	private void updatePreferences() {
		PreferencesManager prefs = new PreferencesManager();
		MiteFenPreferences settings = prefs.getPreferences(sharedPreferences);
		settings.lastReviewReminder = lastReviewReminder;
		settings.firstReviewCheck = firstReviewCheck;
		settings.disableReminderDialog = disableReminderDialog;
		settings.applicationRunCount = applicationRunCount;
		settings.appVersion = appVersion;
		prefs.savePreferences(sharedPreferences, settings);
	}

	/**
	 * The timestamp is saved even when the dialog is disabled, so the three-week wait restarts
	 * either way.
	 */
	public void showReminder(FragmentActivity activity) {
		lastReviewReminder = (new Date()).getTime();
		updatePreferences();
		if (!disableReminderDialog) {
			Dialogs.showDialogFragmentAllowingStateLoss(activity,
					createReviewReminderDialog(activity));
		}
	}

	/**
	 * Each button persists its choice through updatePreferences before the dialog closes.
	 */
	private BODialogFragment createReviewReminderDialog(
			final Activity context) {
		BODialogFragment df = new BODialogFragment()
				.setMessage(context.getString(R.string.review_reminder_text))
				.setTitle(context.getString(R.string.review_reminder_title))
				.setNegativeButton(
						"Remind me later",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Leaves the dialog enabled; the next prompt is then timed from
								// the lastReviewReminder stamped in showReminder.
								disableReminderDialog = false;
								updatePreferences();
								dialog.dismiss();
							}
						})
				.setNeutralButton(
						"Don't show me this again",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								disableReminderDialog = true;
								updatePreferences();
								dialog.dismiss();
							}
						})
				.setPositiveButton("Review now",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Disables future prompts before launching the store, so the
								// prompt stays off even if no app can open the link.
								disableReminderDialog = true;
								updatePreferences();
								Intent intent = new Intent(
										Intent.ACTION_VIEW);
								intent.setData(Uri
										.parse("market://details?id=com.mitefen.android"));
								try {
									// The market scheme needs a store app; without one the
									// exception is swallowed and the dialog still closes.
									context.startActivity(intent);
								} catch (ActivityNotFoundException e) {
									// No app on the device can show the store listing.
								}
								dialog.dismiss();
							}
						});

		return df;
	}

}
