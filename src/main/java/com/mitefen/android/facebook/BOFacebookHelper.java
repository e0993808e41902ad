/*
 * Runs the app's Facebook work through static methods and shared static state: login, sharing
 * recipes and menus, Open Graph recipe actions, friend requests, a page-like check and a
 * demographic lookup. Each public start method saves its inputs (recipe, menu, preferences,
 * listener) in static fields and then calls getReadSession with a request code. getReadSession
 * checks that the Facebook app is installed, reuses or builds the active Session, and opens it for
 * read. The flow goes on only when handleActivityResult receives that request code, either from
 * the login result or directly when the session is already open. handleActivityResult then
 * dispatches to the matching step.
 */
package com.mitefen.android.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Toast;

import com.mitefen.android.MiteFenPreferences;
import com.mitefen.android.MenuDetailActivity;
import com.mitefen.android.PreferencesManager;
import com.mitefen.android.RecipeDetailActivity;
import com.mitefen.android.SearchResults;
import com.mitefen.android.analytics.AnalyticsManager;
import com.mitefen.android.api.API;
import com.mitefen.android.api.models.RecipeExtended;
import com.mitefen.android.api.models.SavedMenu;
import com.mitefen.android.dialogs.BODialogFragment;
import com.mitefen.android.listeners.OnDialogCloseListener;
import com.mitefen.android.utilities.DebugLog;
import com.mitefen.android.utilities.Dialogs;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionDefaultAudience;
import com.facebook.SessionLoginBehavior;
import com.facebook.internal.Utility;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.facebook.model.OpenGraphAction;
import com.facebook.model.OpenGraphObject;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so the recipe, menu, listener and preferences saved by one flow stay in
 * place until the next start call overwrites them.
 */
public class BOFacebookHelper {
	/**
	 * Refreshed from Session.getActiveSession by isFacebookLoggedIn, getReadSession and startAction;
	 * null until one of them runs.
	 */
	static Session mCurrentSession;
	/**
	 * Saved by didLikeFacebookPage and read back in handleActivityResult for
	 * REQUEST_CODE_CHECK_LIKE, because the listener cannot travel through the login activity
	 * result.
	 */
	private static OnFacebookLikeCompleteListener mLikeListener;

	/**
	 * Request codes are passed to session open and permission requests and come back to
	 * handleActivityResult, which dispatches on them, so each value must stay distinct.
	 */
	public static final int REQUEST_CODE_REGISTER = 120;
	public static final int REQUEST_CODE_SHARE_RECIPE = 121;
	public static final int REQUEST_CODE_INVITE_FRIEND = 122;
	public static final int REQUEST_CODE_FRIEND_PICKER = 123;
	public static final int REQUEST_CODE_SHARE_MENU = 124;
	public static final int REQUEST_CODE_SEND_REQUEST = 125;
	public static final int REQUEST_CODE_CHECK_LIKE = 126;
	public static final int REQUEST_DEMOGRAPHICS = 127;
	/**
	 * The four action codes 140 to 143 are routed together to handleAction and are also passed as
	 * actionCode to BOFacebookActionHelper and the confirmation dialog.
	 */
	public static final int REQUEST_CODE_ACTION_WANT = 140;
	public static final int REQUEST_CODE_ACTION_FAVORITE = 141;
	public static final int REQUEST_CODE_ACTION_MAKE = 142;
	public static final int REQUEST_CODE_ACTION_LOVE = 143;
	
	/**
	 * Open Graph action types in namespace:action form; handleAction picks one per action request
	 * code.
	 */
	private static final String OPEN_GRPAH_ACTION_WANT = "mitefen:want";
	private static final String OPEN_GRAPH_ACTION_FAVORITE = "mitefen:favorite";
	private static final String OPEN_GRAPH_ACTION_MAKE = "mitefen:make";
	private static final String OPEN_GRAPH_ACTION_LOVE = "mitefen:love";
	/**
	 * The property name under which the recipe object is attached to the action, followed by the
	 * object type passed to createForPost.
	 */
	private static final String OPEN_GRAPH_PROPERTY_RECIPE = "recipe";
	private static final String OPEN_GRAPH_OBJECT_RECIPE = "mitefen:recipe";
	
	/**
	 * getDemographics writes gender and birthday through this field, so it must be set before
	 * REQUEST_DEMOGRAPHICS is handled; getFacebookDemographics does that.
	 */
	private static SharedPreferences mPreferences;

	/**
	 * The content to share is held here across the login round trip and read later by
	 * handleActivityResult and handleAction.
	 */
	private static RecipeExtended mCurrentRecipe;
	private static SavedMenu mCurrentMenu;
	/**
	 * Set by startFriendInviteFeed just before its login request.
	 */
	private static boolean isMiteFenUser;
	private static String facebookUserID;
	/**
	 * startAction resets this to false. handleAction sets it before asking for publish permission,
	 * so the request is made at most once per action. When the permission result comes back
	 * without publish_actions, handleAction runs again and does nothing instead of asking in a
	 * loop.
	 */
	private static boolean mPublishPermissionRequested;
	/**
	 * This one list is both requested and checked with containsAll in handleAction.
	 */
	private static final List<String> PERMISSIONS = Arrays.asList("publish_actions");
	
	/**
	 * Asks an existing session for PERMISSIONS; the request code sends the result back to
	 * handleActivityResult. A null session leaves nothing to do.
	 */
	public static void requestPublishPermissions(Activity activity, Session session, int actionCallbackCode) {
	    if (session != null) {
	        Session.NewPermissionsRequest newPermissionsRequest = new Session
	                .NewPermissionsRequest(activity, PERMISSIONS)
	                    .setRequestCode(actionCallbackCode);
	        session.requestNewPublishPermissions(newPermissionsRequest);
	    }
	}
	
	/**
	 * Returns false as soon as the Facebook app package is missing, without looking at the
	 * session. Otherwise it refreshes mCurrentSession and returns true only if that session is
	 * opened; the boxed result is never null.
	 */
	public static Boolean isFacebookLoggedIn(FragmentActivity activity) {
		Boolean isLoggedIn = false;
		
		PackageManager pm = activity.getApplicationContext().getPackageManager();
  		try {
  			pm.getPackageInfo("com.facebook.katana", PackageManager.GET_ACTIVITIES);
  		} catch (PackageManager.NameNotFoundException e) {
  			return isLoggedIn;  			
  		}
        
  		mCurrentSession = Session.getActiveSession();
        if (mCurrentSession != null && mCurrentSession.isOpened()) {
        	isLoggedIn = true;
        }
        return isLoggedIn;
	}
	
	/**
	 * Shared entry point for every start method. It either starts a read login tagged with
	 * actionCallbackCode or, if the session is already open, jumps straight to
	 * handleActivityResult with that code.
	 */
	private static void getReadSession(final FragmentActivity activity, int actionCallbackCode) {
        // The application id is read from the app's manifest metadata and used only when a new
        // session has to be built.
        final String app_id = Utility.getMetadataApplicationId(activity);
        mCurrentSession = Session.getActiveSession();

		PackageManager pm = activity.getApplicationContext().getPackageManager();
		// If the app is missing, the code shows a dialog that offers the store page and returns
		// before touching the session, so this request code never reaches handleActivityResult.
		try {
		    pm.getPackageInfo("com.facebook.katana", PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e1) {
			BODialogFragment fbInstallDialog = new BODialogFragment();
			fbInstallDialog.setTitle("Oops!")
				.setMessage("Facebook Application must be installed.")
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					    dialog.dismiss();
					}
				}).setPositiveButton("Download Application", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						final String appPackageName = "com.facebook.katana";
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName));
						activity.startActivity(intent);
					}
				});
			Dialogs.showDialogFragment(activity, fbInstallDialog);
			return;
		}		
       // A missing or closed session is replaced by a new one. The new one is registered as active
       // because handleAction and getFacebookFriends read Session.getActiveSession rather than
       // mCurrentSession.
       if (mCurrentSession == null || mCurrentSession.getState().isClosed()) {
            final Session session = new Session.Builder(activity).setApplicationId(app_id).build();
    		Session.setActiveSession(session);
    		mCurrentSession = session;
        }
        	
       if (!mCurrentSession.isOpened()) {    
    	   // Opens for read with email and user_birthday, a friends audience and SSO with
    	   // fallback. The request code tags the login result so handleActivityResult knows which
    	   // flow to continue. Analytics is recorded when the open starts, not when it succeeds.
    	   Session.OpenRequest request = new Session.OpenRequest(activity);
    	   if (request != null) {
    		   request.setDefaultAudience(SessionDefaultAudience.FRIENDS);
    		   request.setPermissions(Arrays.asList("email", "user_birthday"));
    		   request.setLoginBehavior(SessionLoginBehavior.SSO_WITH_FALLBACK);
    		   request.setRequestCode(actionCallbackCode);
    		   mCurrentSession.openForRead(request);
    		   AnalyticsManager.facebookConnected(activity);
    	   }
       } else {
    	   // Current session is opened, call handleActivityResult to
    	   // continue the logic as normal
    	   handleActivityResult(activity, actionCallbackCode, 0, null);
       }
		
	}
	
	/**
	 * Fetches the current user with mCurrentSession and, when a user comes back, shows the
	 * registration fragment with that session and user. A null user shows nothing, and the close
	 * listener does nothing.
	 */
	private static void executeMeRequest(final FragmentActivity activity) {
        Request request = Request.newMeRequest(mCurrentSession, new Request.GraphUserCallback() {
          @Override
          public void onCompleted(GraphUser user, Response response) {
            if (user != null) {
            	DialogFragment newFragment = FacebookRegistrationFragment.newInstance(mCurrentSession, user, new OnDialogCloseListener() {
					@Override
					public void dialogClosed(Object object) {
					}
            	});
            	Dialogs.showDialogFragment(activity, newFragment);
		    }
          }
	    });
	    request.executeAsync();
	}
	
	/**
	 * Fetches the current user and stores gender and birthday in the app preferences held in
	 * mPreferences. A null user leaves the preferences unchanged.
	 */
	private static void getDemographics(final FragmentActivity activity) {
        Request request = Request.newMeRequest(mCurrentSession, new Request.GraphUserCallback() {
          @Override
          public void onCompleted(GraphUser user, Response response) {
            if (user != null) {
            	Object gender = user.getProperty("gender");
            	DebugLog.LOGI("FBDemographics: " + gender + " " + user.getBirthday());
            	
	              // The preferences are loaded, changed and saved back, so the other stored fields
	              // are kept.
	              PreferencesManager mPreferencesManager = new PreferencesManager();
	              MiteFenPreferences BOprefs = mPreferencesManager.getPreferences(mPreferences);
	              // Gender is read as a generic property; when it is absent, null is stored rather
	              // than the string "null".
	              BOprefs.gender = gender != null ? gender.toString() : null;
	              BOprefs.birthday = user.getBirthday();
	              mPreferencesManager.savePreferences(mPreferences, BOprefs);

		    }
          }
        });
        request.executeAsync();
    }
	
	/**
	 * The result goes to the session first so it can finish opening or apply granted permissions.
	 * The code then dispatches on requestCode whatever resultCode is, and each branch decides for
	 * itself whether an open session is needed.
	 */
	public static void handleActivityResult(FragmentActivity activity, int requestCode, int resultCode, Intent data) {
		// mCurrentSession stays null until a method that refreshes it has run, so the result is
		// only forwarded when a session exists.
		if (mCurrentSession != null) {
			mCurrentSession.onActivityResult(activity, requestCode, resultCode, data);
		}
		
		// Registration continues by loading the user profile and showing the registration
		// fragment.
		if (requestCode == REQUEST_CODE_REGISTER) {
			executeMeRequest(activity);
		} else if (requestCode == REQUEST_CODE_SHARE_RECIPE) {
    		// Builds the share fields from mCurrentRecipe, which startPublishFeed stored. A null
    		// or empty Description, for example "", is replaced by the fixed promotional text.
    		Bundle postParams = new Bundle();
            postParams.putString("name", mCurrentRecipe.Title);
            postParams.putString("caption", "Recipe from MiteFen for Android");
            postParams.putString("message", "Check this out");
            if (mCurrentRecipe.Description != null && !mCurrentRecipe.Description.equals("")) {
                postParams.putString("description", mCurrentRecipe.Description);
            } else {
            	postParams.putString("description", "Take 350,000+ recipes (including your own and your friends') anywhere with MiteFen's free mobile apps.");
            }
            postParams.putString("link", mCurrentRecipe.getShareUrl());
            postParams.putString("picture", mCurrentRecipe.ImageURL);
            publishFacebookStory(postParams, activity);
	    } else if (requestCode == REQUEST_CODE_SHARE_MENU) {
    		// Same as the recipe share, but the fields come from mCurrentMenu, using WebURL as the
    		// link and MenuImageURL as the picture.
    		Bundle postParams = new Bundle();
            postParams.putString("name", mCurrentMenu.Title);
            postParams.putString("caption", "Menu from MiteFen for Android");
            postParams.putString("message", "Check this out");
            if (mCurrentMenu.Description != null && !mCurrentMenu.Description.equals("")) {
                postParams.putString("description", mCurrentMenu.Description);
            } else {
            	postParams.putString("description", "Take 350,000+ recipes (including your own and your friends') anywhere with MiteFen's free mobile apps.");
            }
            postParams.putString("link", mCurrentMenu.WebURL);
            postParams.putString("picture", mCurrentMenu.MenuImageURL);
            publishFacebookStory(postParams, activity);		    
	    } else if (requestCode == REQUEST_CODE_ACTION_WANT || 
	    		   requestCode == REQUEST_CODE_ACTION_MAKE || 
	    		   requestCode == REQUEST_CODE_ACTION_FAVORITE ||
	    		   requestCode == REQUEST_CODE_ACTION_LOVE) {
			// All four action codes go to handleAction. The publish-permission result also comes
			// back here under the same code and re-enters handleAction.
			handleAction(activity, requestCode);
	    } else if (requestCode == REQUEST_CODE_FRIEND_PICKER) {
			// The friend list is shown only when the session is open and the activity is
			// SearchResults.
			if (mCurrentSession != null && mCurrentSession.isOpened()) {
				if (activity instanceof SearchResults) {
					((SearchResults)activity).showFriendsClicked();
				}
			}
		} else if (requestCode == REQUEST_CODE_INVITE_FRIEND) {
			if (mCurrentSession != null && mCurrentSession.isOpened()) {
				// Invite and send-request both open the same requests dialog once the session is
				// open.
				sendRequestDialog(activity);
			}
		} else if (requestCode == REQUEST_CODE_SEND_REQUEST) {
			if (mCurrentSession != null && mCurrentSession.isOpened()) {
				sendRequestDialog(activity);
			}
		} else if (requestCode == REQUEST_CODE_CHECK_LIKE) {
			// Uses the listener saved by didLikeFacebookPage; a null listener here would fail
			// inside the request callback.
			didUserLikePage(activity, mLikeListener);
		} else if (requestCode == REQUEST_DEMOGRAPHICS) {
			getDemographics(activity);
		}
	}

	/**
	 * Receives true when the like lookup returns at least one entry and false when the response
	 * has no graph object.
	 */
	public interface OnFacebookLikeCompleteListener {
		public void onLikeCompleteListener(boolean didLike);
	}
	
	public interface FacebookLoginCallback {
		public void handleFacebookLogin();
	}
	
	/**
	 * Runs a GET on the current user's likes for one fixed page id. A non-empty data array means
	 * the page is liked. A response with no graph object reports false, while a JSON error only
	 * prints its stack trace and never calls the listener.
	 */
	private static void didUserLikePage(FragmentActivity activity, final OnFacebookLikeCompleteListener listener) {
		String graphPath = "/me/likes/57652644105";
		Request request = new Request(mCurrentSession, graphPath, null, HttpMethod.GET, new Request.Callback() {
			@Override
			public void onCompleted(Response response) {
		        GraphObject graphResponseObject = response.getGraphObject();
		        if (graphResponseObject != null) {
		            JSONObject innerJSONObject = graphResponseObject.getInnerJSONObject();
		            try {
		                JSONArray array = innerJSONObject.getJSONArray("data");
		                // For example, "data": [] gives false, and a single entry gives true.
		                boolean didUserLike = (array.length() > 0);
		                listener.onLikeCompleteListener(didUserLike);
		            } catch (JSONException e) {
		                e.printStackTrace();
		            }
		        }
		        else {
		        	listener.onLikeCompleteListener(false);
		        }
		    }
		});
	    request.executeAsync();
	}
	
	/**
	 * The preferences must be stored before login because getDemographics runs later, from
	 * handleActivityResult.
	 */
	public static void getFacebookDemographics(FragmentActivity activity, SharedPreferences preferences) {
		mPreferences = preferences;
		getReadSession(activity, REQUEST_DEMOGRAPHICS);
	}
	
	/**
	 * The listener is saved statically because it is used only after the login result returns.
	 */
	public static void didLikeFacebookPage(FragmentActivity activity, OnFacebookLikeCompleteListener listener) {
		mLikeListener = listener;
		getReadSession(activity, REQUEST_CODE_CHECK_LIKE);
	}
	
	/**
	 * Logging out first closes the active session, so getReadSession sees a closed state and
	 * builds a fresh session. Registration therefore always goes through a new login.
	 */
	public static void startRegistration(FragmentActivity activity) {
		logout(activity);
		getReadSession(activity, REQUEST_CODE_REGISTER);
	}
	
	public static void startFriendPicker(SearchResults activity) {
		getReadSession(activity, REQUEST_CODE_FRIEND_PICKER);
	}	
	
	public static void startSendRequest(SearchResults activity) {
		getReadSession(activity, REQUEST_CODE_SEND_REQUEST);
	}	
	
	/**
	 * The recipe is saved before login because the share itself is built in handleActivityResult.
	 */
	public static void startPublishFeed(FragmentActivity activity, RecipeExtended recipe, SharedPreferences prefs) {
		mPreferences = prefs;
		mCurrentRecipe = recipe;
		getReadSession(activity, REQUEST_CODE_SHARE_RECIPE);
	}

	public static void startPublishMenuFeed(FragmentActivity activity, SavedMenu menu, SharedPreferences prefs) {
		mPreferences = prefs;
		mCurrentMenu = menu;
		getReadSession(activity, REQUEST_CODE_SHARE_MENU);
	}
	
	/**
	 * Saves the invite target details in static fields before starting the login for
	 * REQUEST_CODE_INVITE_FRIEND.
	 */
	public static void startFriendInviteFeed(SearchResults activity, String FacebookUserID, boolean isMiteFenUser) {
		BOFacebookHelper.isMiteFenUser = isMiteFenUser;
		BOFacebookHelper.facebookUserID = FacebookUserID;
		
		getReadSession(activity, REQUEST_CODE_INVITE_FRIEND);
	}
	
	/**
	 * Passing false means the confirmation dialog is shown unless BOFacebookActionHelper reports
	 * always-share for this action.
	 */
	public static void startAction(FragmentActivity activity, RecipeExtended recipe, int actionCode) {
		startAction(activity, recipe, actionCode, false);
	}
	
	/**
	 * After the install check there are three outcomes. If the action was confirmed or is always
	 * shared, it is published now or after login. If it is never shared, nothing happens.
	 * Otherwise a confirmation dialog is shown with the recipe and actionCode.
	 */
	public static void startAction(FragmentActivity activity, RecipeExtended recipe, int actionCode, boolean confirmedByDialog) {
		mCurrentRecipe = recipe;
		mPublishPermissionRequested = false;

		PackageManager pm = activity.getApplicationContext().getPackageManager();
		try {
		    pm.getPackageInfo("com.facebook.katana", PackageManager.GET_ACTIVITIES);
		} catch(PackageManager.NameNotFoundException e) {
			BODialogFragment fbInstallDialog = new BODialogFragment();
			fbInstallDialog.setTitle("Oops!")
				.setMessage("Facebook Application must be installed for sharing.")
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setPositiveButton("Download Application", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						final String appPackageName = "com.facebook.katana";
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName));
						activity.startActivity(intent);
					}
				});
			Dialogs.showDialogFragment(activity, fbInstallDialog);
			return;
		}	
		
		// if the user didn't come here via the confirmation dialog, show the dialog
		if (confirmedByDialog || BOFacebookActionHelper.shouldAlwaysShare(activity, actionCode)) {
			mCurrentSession = Session.getActiveSession();
			// An already open session skips login and goes straight to the permission check and
			// publish in handleAction.
			if (mCurrentSession != null && mCurrentSession.isOpened()) {// Current session is opened, call handleAction to
				// continue the logic as normal
				handleAction(activity, actionCode);
			} else {
				// getReadSession leaves mCurrentSession non-null whenever the app is installed, so
				// handleAction is called at once. handleAction acts only if the active session is
				// already open; otherwise the action continues when the login result reaches
				// handleActivityResult with actionCode.
				getReadSession(activity, actionCode);
				
				if (mCurrentSession != null) {
					handleAction(activity, actionCode);
				}
			}

		} else if (!BOFacebookActionHelper.shouldNeverShare(activity, actionCode)) {
			// Reached only when the action is neither confirmed nor always shared and is not
			// marked never-share.
			FacebookActionConfirmationDialog dialog = new FacebookActionConfirmationDialog();
            dialog.initialize(recipe, actionCode);
			dialog.show(
				activity.getSupportFragmentManager(), "action_confirm");
		}
	}

	// Use this for actions to open nice UX dialog
	private static void publishShareDialogCustomAction(RecipeExtended recipe, FragmentActivity activity, String objectType, String propertyName) {
		// Only share while the session is open
		if (mCurrentSession.isOpened()) {
	
			// Builds a recipe object for posting from the title, the 256 image, the share URL and
			// the description. It is wrapped in an action of type objectType and attached under
			// propertyName by the native dialog builder. The open check above dereferences
			// mCurrentSession, so it must be non-null.
			OpenGraphObject recipeObject = OpenGraphObject.Factory.createForPost(OPEN_GRAPH_OBJECT_RECIPE);
			recipeObject.setProperty("title", recipe.Title);
			recipeObject.setProperty("image", recipe.ImageURL256);
			recipeObject.setProperty("url", recipe.getShareUrl());
			recipeObject.setProperty("description", recipe.Description);
	
			// Create an action
			MiteFenActionObject miteFenAction = GraphObject.Factory.create(MiteFenActionObject.class);
			miteFenAction.setRecipe(recipeObject);
			miteFenAction.setType(objectType);
	
			// Create the content
			FacebookDialog shareDialog = new FacebookDialog.OpenGraphActionDialogBuilder(activity, miteFenAction, propertyName).build();
			// Only RecipeDetailActivity can show the dialog; from any other activity the built
			// dialog is dropped.
			if (activity instanceof RecipeDetailActivity) {
				((RecipeDetailActivity)activity).showFacebookShareDialog(shareDialog);
			}
		}

	}
	
	/**
	 * Copies name, caption, description, link and picture into a native share dialog. The open
	 * check dereferences mCurrentSession, so a session must have been set first. A
	 * FacebookException from build is shown as an alert, which requires activity to be a
	 * FragmentActivity.
	 */
	public static void publishFacebookStory(Bundle postParams, Activity activity) {

	    // Only share while the session is open
	    if (mCurrentSession.isOpened()) {
	    	if (postParams != null ) {
	    		FacebookDialog.ShareDialogBuilder shareDialogBuilder = new FacebookDialog.ShareDialogBuilder(activity);
	    		shareDialogBuilder.setName(postParams.getString("name"));
	    		shareDialogBuilder.setCaption(postParams.getString("caption"));
	    		shareDialogBuilder.setDescription(postParams.getString("description"));
	    		shareDialogBuilder.setLink(postParams.getString("link"));
	    		shareDialogBuilder.setPicture(postParams.getString("picture"));
	    		
	    		try {
					FacebookDialog shareDialog = shareDialogBuilder.build();
		    		// The dialog is shown only by RecipeDetailActivity or MenuDetailActivity;
		    		// other activities show nothing.
		    		if (activity instanceof RecipeDetailActivity) {
		    			((RecipeDetailActivity)activity).showFacebookShareDialog(shareDialog);
		    		} else if (activity instanceof MenuDetailActivity) {
		    			((MenuDetailActivity)activity).showFacebookShareDialog(shareDialog);
	    			}
	    		} catch (FacebookException e) {
	    			Dialogs.showDialog((FragmentActivity)activity, "Oops!", "Facebook App must be installed.");
	    		}
	    	}	    	
	    }
	}
	
	/**
	 * Opens the web requests dialog with mCurrentSession and a fixed invite message, and reports
	 * the result as a toast. A cancel exception, an error with no message, or a success without a
	 * request id all show "Request cancelled". Any other error shows its message.
	 */
	public static void sendRequestDialog(FragmentActivity context) {

	    Bundle params = new Bundle();
	    String message = "View your friends' recipes, add your own recipes, and search 350,000 more recipes - all on MiteFen's free mobile apps! Get a free account at the link above.";
	    params.putString("message", message);

	    final FragmentActivity activity=  context;
	    WebDialog requestsDialog = (
	        new WebDialog.RequestsDialogBuilder(context, mCurrentSession, params))
	            .setOnCompleteListener(new WebDialog.OnCompleteListener() {

	                @Override
	                public void onComplete(Bundle values, FacebookException error) {
	                    if (error != null) {
	                        if (error instanceof FacebookOperationCanceledException) {
	                            Toast.makeText(activity.getApplicationContext(), 
	                                "Request cancelled", 
	                                Toast.LENGTH_SHORT).show();
	                        } else {
	                        	if (error.getMessage() != null) {
		                            Toast.makeText(activity.getApplicationContext(), 
		                                    "Network error: " + error.getMessage(), 
		                                    Toast.LENGTH_SHORT).show();
	                        	} else {
		                            Toast.makeText(activity.getApplicationContext(), 
		                                    "Request cancelled", 
		                                    Toast.LENGTH_SHORT).show();	                        		
	                        	}
	                        }
	                    } else {
	                        // A request id is present only when a request was actually sent.
	                        final String requestId = values.getString("request");
	                        if (requestId != null) {
	                            Toast.makeText(activity.getApplicationContext(), 
	                                "Request sent",  
	                                Toast.LENGTH_SHORT).show();
	                        } else {
	                            Toast.makeText(activity.getApplicationContext(), 
	                                "Request cancelled", 
	                                Toast.LENGTH_SHORT).show();
	                        }
	                    }   
	                }

	            })
	            .build();
	    requestsDialog.show();
	}
	
	/**
	 * Reads the active session rather than mCurrentSession and does nothing unless it is open.
	 * Without publish_actions it asks once, and that result re-enters here through
	 * handleActivityResult. With the permission granted, it maps the request code to its Open
	 * Graph action type and publishes the saved recipe.
	 */
	public static void handleAction(Activity activity, int requestCode) {
	    Session session = Session.getActiveSession();

	    if (session != null && session.isOpened()) {
	        List<String> permissions = session.getPermissions();
	        if (!permissions.containsAll(PERMISSIONS)) {
	            if (!mPublishPermissionRequested) {
	                mPublishPermissionRequested = true;
	                requestPublishPermissions(activity, session, requestCode);
	            }
	        } else {
				if (requestCode == REQUEST_CODE_ACTION_WANT) {
					publishShareDialogCustomAction(mCurrentRecipe, (FragmentActivity)activity, OPEN_GRPAH_ACTION_WANT, OPEN_GRAPH_PROPERTY_RECIPE);
	    		} else if (requestCode == REQUEST_CODE_ACTION_FAVORITE) {
	    			publishShareDialogCustomAction(mCurrentRecipe, (FragmentActivity)activity, OPEN_GRAPH_ACTION_FAVORITE, OPEN_GRAPH_PROPERTY_RECIPE);
	    		} else if (requestCode == REQUEST_CODE_ACTION_MAKE) {
	    			publishShareDialogCustomAction(mCurrentRecipe, (FragmentActivity)activity, OPEN_GRAPH_ACTION_MAKE, OPEN_GRAPH_PROPERTY_RECIPE);	    		
	    		} else if (requestCode == REQUEST_CODE_ACTION_LOVE) {
	    			publishShareDialogCustomAction(mCurrentRecipe, (FragmentActivity)activity, OPEN_GRAPH_ACTION_LOVE, OPEN_GRAPH_PROPERTY_RECIPE);	    		
	    		}
	        }
	    }
	}

	/**
	 * Builds the friends URL from the active session's access token, asking for id, names,
	 * picture, installed and email, and passes the response to handler. The code assumes an active
	 * session exists.
	 */
	public static void getFacebookFriends(AsyncHttpResponseHandler handler) {
		
		String mAccessToken = Session.getActiveSession().getAccessToken();
		API.doHttpGet("https://graph.facebook.com/me/friends?access_token=" + mAccessToken + "&fields=id,first_name,last_name,picture,installed,email", handler);
	}
	
	/**
	 * Adds recipe accessors to the action created by GraphObject.Factory.create in
	 * publishShareDialogCustomAction.
	 */
	public interface MiteFenActionObject extends OpenGraphAction {
	    public OpenGraphObject getRecipe();
	    public void setRecipe(OpenGraphObject recipe);
	}
	
	/**
	 * Closes the active session and clears its stored token. It then removes every WebView cookie
	 * of the app, not only Facebook ones.
	 */
	public static void logout(Context context) {
        Session session = Session.getActiveSession();
        if (session != null) {
            session.closeAndClearTokenInformation();
        }    
        
        // CookieSyncManager is created first because older Android versions require it to exist
        // before CookieManager is used.
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
	}
}
