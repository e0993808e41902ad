/*
 * Derives facts about the installed app and the device from PackageManager, the build model and
 * stored preferences, then turns them into labels. The install date feeds the day count that the
 * installation bucket uses. The model feeds the user-agent string. The run-count bucket reads a
 * counter kept by Preferences.
 */
package com.mitefen.android.util.version;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.mitefen.android.application.MiteFenApplication;
import com.mitefen.android.application.Preferences;

import java.io.File;

import org.joda.time.DateTime;
import org.joda.time.Days;

/**
 * Utility Class, to handle versioning information
 */
public final class BuildUtils
{
    /**
     * Counts whole days from first install to now, so an install made 36 hours ago gives 1.
     */
    public static long getDaysSinceInstallation()
    {
        return Days.daysBetween(getAppInstallationDate(), DateTime.now()).getDays();
    }

    public static long getDaysSinceLastUpdate()
    {
        return Days.daysBetween(getLastAppUpdateInstallationDate(), DateTime.now()).getDays();
    }

    /**
     * Reads firstInstallTime for the fixed package name; if that package is not found it returns
     * now, which makes the day count 0.
     */
    public static DateTime getAppInstallationDate()
    {
        try
        {
            PackageInfo info = MiteFenApplication.getINSTANCE().getPackageManager().getPackageInfo("com.mitefen.android", 0);
            return new DateTime(info.firstInstallTime);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // Should not happen
            return DateTime.now();
        }
    }

    /**
     * Uses the APK file's last-modified time as the date of the latest update; File.lastModified
     * gives 0 when the file is missing, which would produce the epoch.
     */
    public static DateTime getLastAppUpdateInstallationDate()
    {
        try
        {
            ApplicationInfo appInfo = MiteFenApplication.getINSTANCE().getPackageManager().getApplicationInfo("com.mitefen.android", 0);
            return new DateTime(new File(appInfo.sourceDir).lastModified());
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // Should not happen
            return DateTime.now();
        }
    }

    public static String getDeviceModel()
    {
        // Spaces become hyphens so the model stays one token, for example "Tab 10" becomes
        // "Tab-10".
        return Build.MODEL.replace(" ", "-");
    }

    public static String getUserAgentString()
    {
        String model = getDeviceModel();
        // Puts the product token, a fixed version string and the hyphenated model together, giving
        // something like MiteFenAndroid/6.2.31 (Tab-10).
        return String.format("%s/%s (%s)", "MiteFenAndroid", "6.2.31", model);
    }

    public static String getSessionGroup()
    {
        Preferences mPreferences = Preferences.INSTANCE;
        // Buckets the run count: at most 1 is newbie, 2 to 5 is learning, 6 to 20 is friend and
        // anything above 20 is habituated, so 7 runs gives friend.
        if (mPreferences.getApplicationRunCount() <= 1)
        {
            return "newbie";
        }
        else if (mPreferences.getApplicationRunCount() >= 2 && mPreferences.getApplicationRunCount() <= 5)
        {
            return "learning";
        }
        else if (mPreferences.getApplicationRunCount() >= 6 && mPreferences.getApplicationRunCount() <= 20)
        {
            return "friend";
        }
        else
        {
            return "habituated";
        }
    }

    public static String getInstallationGroup()
    {
        long daysSinceInstallation = BuildUtils.getDaysSinceInstallation();

        // The 7 and 365 limits are exclusive but 30 is inclusive: day 6 is first-week, day 30 is
        // first-month, day 364 is first-year and day 365 is longtimer.
        if (daysSinceInstallation < 7)
        {
            return "first-week";
        }
        else if (daysSinceInstallation <= 30)
        {
            return "first-month";
        }
        else if (daysSinceInstallation < 365)
        {
            return "first-year";
        }
        else
        {
            return "longtimer";
        }
    }
}
