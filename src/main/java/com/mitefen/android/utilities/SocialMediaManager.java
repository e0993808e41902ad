/*
 * Static helpers that share a recipe or saved menu. Facebook sharing is handed to
 * BOFacebookHelper. Twitter sharing opens a tweet-intent URL in the in-app WebViewActivity.
 * Google+ sharing uses a PlusShare intent. Email sharing goes through the system share chooser.
 * Recipe messages for Twitter and email are built from the sharing_message_text resource filled
 * with title and share URL. Menu email text is assembled line by line.
 */
package com.mitefen.android.utilities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import androidx.fragment.app.FragmentActivity;

import com.mitefen.android.R;
import com.mitefen.android.RecipeDetailActivity;
import com.mitefen.android.WebViewActivity;
import com.mitefen.android.api.models.Recipe;
import com.mitefen.android.api.models.RecipeExtended;
import com.mitefen.android.api.models.SavedMenu;
import com.mitefen.android.facebook.BOFacebookHelper;
import com.google.android.gms.plus.PlusShare;

import java.util.ArrayList;

public class SocialMediaManager {
	private static final String twitterBaseUrl = "http://twitter.com/intent/tweet?source=webclient&text=";
	public static final String PINTEREST_PARTNER_ID = "YOUR_PINTEREST_PARTNER_ID";

	public static final int REQUEST_FACEBOOK_SHARE = 500;
	public static final int REQUEST_TWITTER_SHARE = 510;
	public static final int REQUEST_GOOGLE_PLUS_SHARE = 520;

	public static void facebookShare(FragmentActivity activity,
			RecipeExtended recipeToShare, SharedPreferences preferences) {
		BOFacebookHelper.startPublishFeed(activity, recipeToShare, preferences);
	}

	public static void twitterShare(Activity activity,
			RecipeExtended recipeToShare, SharedPreferences preferences) {
		String message = activity.getString(R.string.sharing_message_text);
		String url = recipeToShare.getShareUrl();
		String title = recipeToShare.Title;

		// The recipe title and share URL fill the string resource inside performTwitterShare.
		performTwitterShare(activity, message, url, title);
	}

	private static void performTwitterShare(Activity activity, String message,
			String url, String title) {
		// The resource must take title first and URL second. For example, a pattern "Try %s at %s"
		// with title "Soup" and URL u gives "Try Soup at u".
		message = String.format(message, title, url);

		// Uri.encode percent-escapes spaces, colons and slashes, so the whole message fits into
		// the single text query parameter.
		String twitterUrl = twitterBaseUrl + Uri.encode(message);

		Intent showSite = new Intent(activity, WebViewActivity.class);
		// Uses the same extra key as Utils.openInInternalWebview, which WebViewActivity reads for
		// the page to load.
		showSite.putExtra("extra_webview_url", twitterUrl);
		activity.startActivity(showSite);
	}

	public static void emailShare(Activity activity, RecipeExtended recipeToShare) {
		String m = activity.getString(R.string.sharing_message_text);
		m = String.format(m, recipeToShare.Title,
				(recipeToShare).getShareUrl());
		startShareTextActivity(activity, m);
	}

	public static void googlePlusShare(Activity activity,
			RecipeExtended recipeToShare) {
		String url = recipeToShare.getShareUrl();
		startGooglePlusActivity(activity, url);

	}

	private static void startGooglePlusActivity(Activity activity, String url) {
		Intent shareIntent = new PlusShare.Builder(activity)
				.setType("text/plain").setContentUrl(Uri.parse(url))
				.getIntent();
		// The intent is started only from a RecipeDetailActivity, with request code 0; from any
		// other activity the call does nothing.
		if (activity instanceof RecipeDetailActivity) {
			((RecipeDetailActivity) activity).startActivityForResult(
					shareIntent, 0);
		}
	}

	private static void startShareTextActivity(Activity activity, String message) {
		// email share
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(android.content.Intent.EXTRA_TEXT, message);
		// The chooser lets the user pick any app that accepts text/plain.
		activity.startActivity(Intent.createChooser(intent, "Share"));
	}

	public static void twitterShare(Activity activity, SavedMenu menuToShare,
			SharedPreferences preferences) {
		String message = activity.getString(R.string.sharing_message_menu_text);
		String url = menuToShare.WebURL;
		String title = menuToShare.Title;

		performTwitterShare(activity, message, url, title);

	}

	public static void emailShare(Activity activity, SavedMenu menuToShare,
			ArrayList<Recipe> recipes) {
		String emailText = "";
		emailText += "Menu: " + menuToShare.Title + "\n";
		// Plural words are trimmed afterwards. For example, Days 1, Meals 3 and one recipe gives
		// "1 days, 3 meals, 1 recipes", which becomes "1 day, 3 meals, 1 recipe".
		String counts = String.format("%d days, %d meals, %d recipes",
				menuToShare.Days, menuToShare.Meals, recipes.size());
		if (menuToShare.Days == 1) {
			counts = counts.replace("days", "day");
		}
		if (menuToShare.Meals == 1) {
			counts = counts.replace("meals", "meal");
		}
		if (recipes.size() == 1) {
			counts = counts.replace("recipes", "recipe");
		}
		emailText += counts + "\n";

		// Adds an app deep link built from the menu ID so the menu can open directly in the app.
		emailText += "Or view in app: mitefen://menu/" + menuToShare.ID + "\n";

		emailText += "\n";
		emailText += menuToShare.Description + "\n\n";

		// Each recipe contributes its title and web URL on separate lines, in list order.
		for (Recipe r : recipes) {
			emailText += r.Title + "\n";
			emailText += r.WebURL + "\n";
		}

		emailText += "\n"
				+ "Take your recipes anywhere with MiteFen's free 350,000+ Recipes mobile apps for iPhone, iPad, Android, Kindle Fire and Windows Phone! http://www.mitefen.com";

		startShareTextActivity(activity, emailText);

	}

}
