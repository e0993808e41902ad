package com.mitefen.android.util.intent;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.NavUtils;
import androidx.core.app.TaskStackBuilder;

import com.mitefen.android.R;
import com.mitefen.android.authentication.controller.AccountCreationActivity;
import com.mitefen.android.authentication.controller.ProUpsellActivity;
import com.mitefen.android.mealplanner.model.api.MealPlanItem;
import com.mitefen.android.mealplanner.model.api.MealPlanNoteItem;
import com.mitefen.android.mealplanner.model.api.MealPlanRecipeItem;
import com.mitefen.android.recipe.model.api.RecipeDetail;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Utility methods for handling misc act. intents
 */
public class IntentUtils {

    /**
     * Prints the weekday, then month and day in parentheses, e.g. "Monday (March 3)". Names follow
     * the default locale because no locale is set on the formatter.
     */
    public static final DateTimeFormatter MEAL_PLAN_SHARE_DATE_HEADER_FORMATTER =
            DateTimeFormat.forPattern("EEEE (MMMM d)");


    /**
     * Does generic resolution of an intent...use some care
     * @param context Context of application where check is required from
     * @param intent intent that needs to be launched
     * @return boolean indicating if intent can be resolved
     */
    public static boolean hasResolution(Context context, Intent intent) {
        final PackageManager packageManager = context.getPackageManager();
        // Flag 0 applies no match filtering, so any matching activity counts. True when at least
        // one exists.
        return packageManager.queryIntentActivities(intent, 0).size() > 0;
    }

    /**
     * Generic functionality to navigate back to parent activity
     * provides support for optionally passing data to be delivered on {@link Activity#onNewIntent(Intent)}
     *
     * 1. Same Task - Through {@link Activity#onNewIntent(Intent)}
     * 2. New Task - Through {@link Activity#onCreate(Bundle)}
     *
     * @param a an instance of {@link Activity}
     * @param data bundle of data to be delivered to the parent's task (will be dependent on type of task -- see above bullets)
     */
    public static void navigateUp(Activity a, Bundle data) {
        // Null when the manifest declares no parent for this activity.
        Intent upIntent = NavUtils.getParentActivityIntent(a);
        if (upIntent == null) {
            // No up intent set in manifest, in which case just finish
            a.finish();
            return;
        }
        // Extras go on before the branch below, so both the new-task and same-task paths carry
        // them.
        if (data != null) {
            upIntent.putExtras(data);
        }
        if (NavUtils.shouldUpRecreateTask(a, upIntent)) {
            // This activity is NOT part of this app's task, so create a new task
            // when navigating up, with a synthesized back stack.
            TaskStackBuilder.create(a).addNextIntentWithParentStack(upIntent).startActivities();
        } else {
            // This activity is part of this app's task, so simply navigate up to the logical parent activity.
            NavUtils.navigateUpTo(a, upIntent);
        }
    }

    /**
     * Generic functionality to navigate back to parent activity
     * @param a an instance of {@link Activity}
     */
    public static void navigateUp(Activity a) {
        navigateUp(a, null);
    }

    /**
     * Utility method to launch the user directly into the Google Play Store to rate the app,
     * or if the Play Store is unavailable, then a webpage to rate the app
     * @param context a context for invoking the intent
     */
    public static void launchPlayStoreToRateApp(Context context) {
        // The market scheme is normally handled by the Play Store app. When nothing handles it,
        // the catch falls back to the web page.
        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // To count with Play market backstack, After pressing back button,
        // to taken back to our application, we need to add following flags to intent.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        // If no app handles the web URL either, that ActivityNotFoundException reaches the caller.
        try {
            context.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));
        }
    }

    /**
     * Writes each entry as "key=value" followed by "\n\r", e.g. {a=1} gives "a=1\n\r". Null values
     * print as "null" and an empty bundle gives "".
     */
    public static String toString(Bundle bundle) {
        Set<String> keys = bundle.keySet();
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            sb.append(key).append("=");
            sb.append(bundle.get(key));
            sb.append("\n\r");
        }
        return sb.toString();
    }

    /**
     * Same format as the Bundle overload. Entry order follows the map's own iteration order.
     */
    public static String toString(Map<String, String> properties) {
        Set<String> keys = properties.keySet();
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            sb.append(key).append("=");
            sb.append(properties.get(key));
            sb.append("\n\r");
        }
        return sb.toString();
    }

    /**
     * Returns null for a null or empty list. Sorts the caller's list in place.
     */
    public static Intent getShareIntent(Context context, ArrayList<MealPlanItem> mealPlanItems) {
        if (mealPlanItems == null || mealPlanItems.isEmpty()) {
            return null;
        }
        Collections.sort(mealPlanItems);
        LocalDate startingDate = null;
        StringBuilder message = new StringBuilder(context.getString(R.string.meal_plan_share_header) + "\n\n");
        for (MealPlanItem item : mealPlanItems) {
            // A new day header is written only when an item's date is after the last header's
            // date. Items must therefore arrive in date order, or an earlier date gets no header
            // of its own.
            if (startingDate == null || item.getDate().toDateTimeAtStartOfDay().isAfter(
                    startingDate.toDateTimeAtStartOfDay())) {
                if (startingDate != null) {
                    // A blank line separates day groups, but none goes before the first header.
                    message.append("\n\n");
                }
                startingDate = item.getDate();
                message.append(MEAL_PLAN_SHARE_DATE_HEADER_FORMATTER.print(item.getDate()));
            }
            // Every item gets its own line, even one that is neither a recipe nor a note and so
            // adds no text.
            message.append("\n");
            if (item instanceof MealPlanRecipeItem) {
                RecipeDetail recipe = ((MealPlanRecipeItem) item).recipe;
                // The fallback URL is stored back into the shared recipe object, so it persists
                // after sharing. Locale.US keeps the id in ASCII digits, e.g. id 42 ends in
                // "/recipe/42".
                if (TextUtils.isEmpty(recipe.webURL)) {
                    recipe.webURL = String.format(Locale.US, "http://www.cookbook.example/recipe/%1$d",
                            recipe.id);
                }
                message.append(recipe.getTitle()).append(" - ").append(recipe.webURL);
            }
            if (item instanceof MealPlanNoteItem) {
                message.append(((MealPlanNoteItem) item).text);
            }
        }
        // Only builds the intent; the caller decides how to launch it.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.meal_plan_share_subject));
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, message.toString());
        return shareIntent;
    }

    public static void sendFeedback(Activity context) {
        // SENDTO with a bare mailto: URI limits the choice to email apps. startActivity throws if
        // none is installed.
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@cookbook.example"});
        intent.putExtra(Intent.EXTRA_SUBJECT, "Cookbook Android App Feedback");
        intent.putExtra(Intent.EXTRA_TEXT, "Debug Information (Please don't change this! This helps our developers resolve your issue faster.)\n" +
                " App Version: 6.2.31\n" +
                " App Version Code: 376\n" +
                " Build Type: release\n" +
                " OS Version: " + System.getProperty("os.version") + "(" + Build.VERSION.INCREMENTAL + ")\n" +
                " OS API Level: " + Build.VERSION.SDK_INT + "\n" +
                " Device: " + Build.DEVICE + "\n" +
                " Model (and Product): " + Build.MODEL + " (" + Build.PRODUCT + ")");
        context.startActivity(intent);

    }

    public static Intent getProUpsellIntent(Context context, String entryPoint, Intent intent) {
        final Intent returnIntent = new Intent(context, ProUpsellActivity.class);
        // The source intent's extras are copied after this, so a "Referrer" extra in them replaces
        // entryPoint.
        returnIntent.putExtra("Referrer", entryPoint);
        if (intent.getData() != null) returnIntent.setData(intent.getData());
        if (intent.getExtras() != null) returnIntent.putExtras(intent.getExtras());
        return returnIntent;
    }


    /**
     * intent must not be null. Its data and extras are copied, and an "IncludeUpsellKey" extra in
     * it replaces the true set here.
     */
    public static Intent getAccountUpsellIntent(final Context context,
                                                final Intent intent) {
        final Intent returnIntent = new Intent(context, AccountCreationActivity.class);
        returnIntent.putExtra("IncludeUpsellKey", true);
        if (intent.getData() != null) returnIntent.setData(intent.getData());
        if (intent.getExtras() != null) returnIntent.putExtras(intent.getExtras());
        return returnIntent;
    }
}
