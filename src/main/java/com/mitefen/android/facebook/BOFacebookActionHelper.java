/*
 * Publishes recipe actions to Facebook's Open Graph and reads the user's per-action sharing
 * preferences. A caller runs FacebookActionTask with an activity, a request code and a recipe. In
 * the background it picks the graph path, wraps the recipe's share URL in an action object and
 * posts it with the active session. Back on the UI thread, a toast confirms the post when the
 * response carries an id. The preference checks map the favorite, love and want codes to their
 * always-share and never-share flags, and an error helper turns a request error into dialog text
 * by category.
 */
package com.mitefen.android.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.mitefen.android.MiteFenPreferences;
import com.mitefen.android.PreferencesManager;
import com.mitefen.android.R;
import com.mitefen.android.SearchResults;
import com.mitefen.android.api.models.RecipeExtended;
import com.mitefen.android.utilities.Dialogs;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphObject;
import com.facebook.model.OpenGraphAction;

/**
 * A set of functions that assist in integration
 * with the MiteFen graph on Facebook.
 * 
 */
public class BOFacebookActionHelper {
	
	/**
	 * Mobile Facebook site, the target of a view intent in the login-recoverable error branch.
	 */
	private static final Uri M_FACEBOOK_URL = Uri.parse("http://m.facebook.com");
	
	// Graph paths for MiteFen recipe actions on FB		
	private static final String POST_ACTION_MAKE = "me/mitefen:make";
	private static final String POST_ACTION_WANT = "me/mitefen:want";
	private static final String POST_ACTION_FAVORITE = "me/mitefen:favorite";
	private static final String POST_ACTION_LOVE = "me/mitefen:love";
	private static boolean pendingAnnounce;
	
	/**
	 * The SDK's GraphObject factory backs these interfaces with JSON, so each getter and setter
	 * reads or writes a property such as the recipe's url.
	 */
	private interface RecipeGraphObject extends GraphObject {
		public String getId();		
		public String getUrl();
		public void setUrl(String url);		
		public void setId(String id);		
	}
	
	public interface MiteFenAction extends OpenGraphAction {		
		public RecipeGraphObject getRecipe();
		public void setRecipe(RecipeGraphObject recipe);
	}
	
	public static class FacebookActionTask extends AsyncTask<RecipeExtended, Void, Response> {
		
		/**
		 * Activity that receives the confirmation toast; when it is null no toast is shown.
		 */
		private Activity mActivity;
		private int mRequestCode;
		
		public FacebookActionTask(Activity activity, int requestCode) {
			mActivity = activity;
			mRequestCode = requestCode;
		}
		
		
		@Override
	    protected Response doInBackground(RecipeExtended... params) {
			
			MiteFenAction miteFenAction = GraphObject.Factory.create(MiteFenAction.class);
			RecipeGraphObject recipe = GraphObject.Factory.create(RecipeGraphObject.class);
			// Only the first recipe passed to execute is used, and only its share URL goes into
			// the post.
			recipe.setUrl(params[0].getShareUrl());
			miteFenAction.setRecipe(recipe);

			String action = null; 	// Graph path for the requested action
			// Each of the four action request codes selects its matching graph path under me/.
			if (mRequestCode == BOFacebookHelper.REQUEST_CODE_ACTION_WANT) { 
				action = POST_ACTION_WANT;
			} else if (mRequestCode == BOFacebookHelper.REQUEST_CODE_ACTION_FAVORITE){ 
				action = POST_ACTION_FAVORITE;
			} else if (mRequestCode == BOFacebookHelper.REQUEST_CODE_ACTION_MAKE){ 
				action = POST_ACTION_MAKE;
			} else if (mRequestCode == BOFacebookHelper.REQUEST_CODE_ACTION_LOVE) { 
				action = POST_ACTION_LOVE;
			}
			
			Request request = new Request(Session.getActiveSession(), action, null, HttpMethod.POST);
			request.setGraphObject(miteFenAction);

			// executeAndWait blocks until the server answers, which is why this runs in
			// doInBackground rather than on the UI thread.
			return request.executeAndWait();
	    }
		
		@Override
		protected void onPostExecute(Response response) {
			// Runs on the UI thread, so the toast can be shown directly.
			onPostActionResponse(mActivity, response);
		}
	}
	
	private interface PostResponse extends GraphObject {
		public String getId();
	}
	
	private static void onPostActionResponse(Activity activity, Response response) {
		if (activity != null) {
			PostResponse postResponse = response.getGraphObjectAs(PostResponse.class);
			// A response with no graph object or no id shows nothing, so the toast appears only
			// when the post returned the new action's id.
			if (postResponse != null && postResponse.getId() != null) {
				Toast.makeText(activity, "Posted on Facebook!", Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * Chooses the dialog text by error category (the SDK's three: login recoverable, transient,
	 * other); a null error gets the generic default text.
	 */
	private static void handleError(final SearchResults activity, FacebookRequestError error) {
		String dialogBody = null;
		Resources res = activity.getResources();

		// No error, generic unknown error
		if (error == null) {
			dialogBody = res.getString(R.string.error_dialog_default_text);
		} else {
			switch (error.getCategory()) {
			case LOGIN_RECOVERABLE:
				// A null recovery message is replaced by an empty string so the formatted text
				// does not contain the word null.
				dialogBody = res.getString(R.string.error_authentication_retry,
						(error.getErrorRecoveryMessage() == null) ? "" :
						error.getErrorRecoveryMessage());
				
				new OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int i) {					    	
						Intent intent = new Intent(Intent.ACTION_VIEW, M_FACEBOOK_URL);
						activity.startActivity(intent);
					}
				};
				break;
			case TRANSIENT:
				dialogBody = res.getString(R.string.error_server);
				break;
			default:
				// Any other category puts the SDK's own error message into the unknown-error text.
				dialogBody = res.getString(R.string.error_unknown, error.getErrorMessage());
			}
		}

		Dialogs.showDialog(activity, 
				activity.getString(R.string.error_dialog_title), 
				dialogBody, 
				activity.getString(R.string.error_dialog_button_text));
	}

	/**
	 * Reads the preferences anew on each call; only favorite, love and want have a flag, so any
	 * other code, the make action included, returns false.
	 */
	public static boolean shouldAlwaysShare(Context context, int actionCode) {
		PreferencesManager pm = new PreferencesManager();
		MiteFenPreferences prefs = pm.getPreferences(context);
		
		if (actionCode == BOFacebookHelper.REQUEST_CODE_ACTION_FAVORITE)
			return prefs.alwaysShareFavorite;
		if (actionCode == BOFacebookHelper.REQUEST_CODE_ACTION_LOVE)
			return prefs.alwaysShareLove;
		if (actionCode == BOFacebookHelper.REQUEST_CODE_ACTION_WANT)
			return prefs.alwaysShareWant;
		
		return false;
	
	}
	
	/**
	 * Mirrors shouldAlwaysShare with the never-share flags, again returning false for any code
	 * other than favorite, love or want.
	 */
	public static boolean shouldNeverShare(Context context, int actionCode) {
		PreferencesManager pm = new PreferencesManager();
		MiteFenPreferences prefs = pm.getPreferences(context);
		
		if (actionCode == BOFacebookHelper.REQUEST_CODE_ACTION_FAVORITE)
			return prefs.neverShareFavorite;
		if (actionCode == BOFacebookHelper.REQUEST_CODE_ACTION_LOVE)
			return prefs.neverShareLove;
		if (actionCode == BOFacebookHelper.REQUEST_CODE_ACTION_WANT)
			return prefs.neverShareWant;
		
		return false;
	
	}

}
