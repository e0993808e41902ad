/*
 * Shows one recipe in full. The recipe is rebuilt with Gson from JSON found in saved instance
 * state or the launching intent, and then drives the ingredient, preparation and review cards, the
 * share buttons and the ad targeting. onCreate has to finish setting mRecipe before any of that
 * setup runs, because each setup step reads its fields directly. Login, registration, upsell,
 * photo upload, review and grocery flows start from the options menu or from the public methods,
 * and most return through dialog close listeners or onActivityResult to refresh ad visibility, the
 * menu and the cards. An ad banner is rebuilt on every resume and reloaded every 15 seconds until
 * pause. Preparation mode hides the other cards and, ten seconds later, runs a runnable that
 * records the recipe as made and may share it on Facebook; pausing cancels both that runnable and
 * the ad timer.
 */
package com.mitefen.android;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.core.view.MenuItemCompat;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.mitefen.android.analytics.AnalyticsManager;
import com.mitefen.android.api.API;
import com.mitefen.android.api.APIConstants;
import com.mitefen.android.api.APIResponseListener;
import com.mitefen.android.api.RecipeSearchParameters;
import com.mitefen.android.api.models.Ingredient;
import com.mitefen.android.api.models.RecipeExtended;
import com.mitefen.android.api.models.SearchResult;
import com.mitefen.android.api.models.grocery.GroceryList;
import com.mitefen.android.dialogs.AddPrivateNote;
import com.mitefen.android.dialogs.AddReview;
import com.mitefen.android.dialogs.BODialogFragment;
import com.mitefen.android.dialogs.GroceryListAddRecipeIngredients;
import com.mitefen.android.dialogs.RecipeReviewDialogFragment;
import com.mitefen.android.dialogs.Registration;
import com.mitefen.android.dialogs.ShowFoldersDialogFragment;
import com.mitefen.android.facebook.BOFacebookHelper;
import com.mitefen.android.fragments.ActionBarFragment;
import com.mitefen.android.fragments.NutritionFragment;
import com.mitefen.android.fragments.PrivateNotesFragment;
import com.mitefen.android.fragments.RecipeDetailsFragment;
import com.mitefen.android.listeners.OnDialogCloseListener;
import com.mitefen.android.settings.EditPreferences;
import com.mitefen.android.settings.EditPreferencesHC;
import com.mitefen.android.tasks.AdjustServingsTask;
import com.mitefen.android.tasks.GetFavoritesTask;
import com.mitefen.android.tasks.GetRecipe;
import com.mitefen.android.tasks.GetTrySoonsTask;
import com.mitefen.android.tasks.GetUserProfileTask;
import com.mitefen.android.tasks.UploadFilesTask;
import com.mitefen.android.utilities.ActivityResultCodes;
import com.mitefen.android.utilities.Consts;
import com.mitefen.android.utilities.DFPHelper;
import com.mitefen.android.utilities.DebugLog;
import com.mitefen.android.utilities.Dialogs;
import com.mitefen.android.utilities.SocialMediaManager;
import com.mitefen.android.utilities.Utils;
import com.mitefen.android.widgets.StarRatingView;
import com.facebook.Session;
import com.facebook.Settings;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;
import com.google.gson.Gson;
import com.pinterest.pinit.PinIt;
import com.pinterest.pinit.PinItButton;
import com.quantcast.measurement.service.QuantcastClient;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * mRecipe is the shared state almost every card, listener and task here reads, so most methods
 * expect it to be non-null once onCreate has run.
 */
public class RecipeDetailActivity extends AppCompatActivity {
	
	/**
	 * Intent extra key; when true, Back and Up open SearchResults instead of the previous screen,
	 * and share analytics report the recipe id as "0".
	 */
	public static final String EXTRA_IS_RANDOM_RECIPE = "is_random_recipe";
	/**
	 * Key for the Gson-serialized RecipeExtended, used both as an intent extra and as a saved
	 * instance state entry.
	 */
	public static final String EXTRA_RECIPE_JSON = "recipe_json";
	/**
	 * Key for the search keyword list, restored into mSearchParameters and later passed to ad
	 * targeting.
	 */
	public static final String SEARCH_KEYWORDS = "search_keywords";

	/**
	 * Built only when a keyword list arrives; otherwise it stays null and onSaveInstanceState
	 * stores no keywords.
	 */
	public RecipeSearchParameters mSearchParameters;
	public RecipeExtended mRecipe;
	public FrameLayout mParentLayout;
	public NetworkImageView mFullScreenImage;
	/**
	 * Milliseconds (10 seconds) between entering preparation mode and running
	 * FacebookShareRecipeRunnable.
	 */
	private static final long FACEBOOK_SHARE_INTERVAL = 10000;
	private ActionBarFragment mActionBarFrag;
	private FrameLayout mDetailsCard;
	private LinearLayout mDescriptionCard;
	private FrameLayout mNutritionCard;
	private RelativeLayout mPrivateNotesCard;
	private View mReviewsCard;
	private LinearLayout mSocialCard;
	private TextView mViewOriginal;

	private UiLifecycleHelper mFacebookHelper;

	/**
	 * Menu captured in onCreateOptionsMenu so refreshMenu can re-run onPrepareOptionsMenu; null
	 * until the menu has been created.
	 */
	private Menu menuHandler;
	/**
	 * Set in onCreate from the camera feature check, and false if that check throws.
	 */
	private boolean hasCamera;
	/**
	 * Repeating ad reload timer; scheduleDFPTimer replaces it on every resume and onPause cancels
	 * it.
	 */
	private Timer DFPAdTimer;
	private boolean isFromRandom;
	/**
	 * Read from the "collection_token" intent extra, both on a fresh start and on a restore, and
	 * passed to ad targeting.
	 */
	private String collectionToken; // Only used when recipe is from a collection
	/**
	 * onActivityResult checks whether this is a Registration before telling it to resume its
	 * sign-in.
	 */
	public DialogFragment currentDialogFragment;
	/**
	 * Handler and runnable are created each time preparation mode opens; onPause and leaving
	 * preparation mode use them to cancel the pending share.
	 */
	private Handler mFacebookShareHandler;
	private FacebookShareRecipeRunnable mShareRecipeFacebookRunnable;
	/**
	 * Directory for upload pictures, chosen by setCacheDir during onCreate.
	 */
	private File cacheDir;

	/**
	 * Builds a new PreferencesManager on each call and loads from mPreferences, so callers get the
	 * stored login and pro state as of that moment, for example right after a dialog closes.
	 */
	public MiteFenPreferences updatePreferences() {
	 	PreferencesManager prefManager = new PreferencesManager();
    	return prefManager.getPreferences(mPreferences);
	 }

	/**
	 * Returns to the search results when the recipe came from "browse random".
	 */
	@Override
	public void onBackPressed() {
		// Re-reads the flag from the intent instead of relying on the field.
		isFromRandom = getIntent().getBooleanExtra(EXTRA_IS_RANDOM_RECIPE, false);

		if (isFromRandom) {

			// A new SearchResults screen is started and this one finished, so Back does not land
			// on an older screen that sits under this one.
			Intent homeIntent = new Intent(this, SearchResults.class);
			// Not forwarding the scope for "browse random"
			startActivity(homeIntent);
			finish();

		} else {
			super.onBackPressed();
		}

	}

	// When set, onResume reopens the poster's user profile
	private boolean mDialogShowing = false;

	/**
	 * Flags that the next onResume should open the poster's profile; onResume clears the flag
	 * again, so it happens once.
	 */
	public void setDialogShowing() {
		mDialogShowing = true;
	}

	/**
	 * Preferences file opened in onCreate; passed to PreferencesManager, the share helpers and
	 * clearUserData.
	 */
	public SharedPreferences mPreferences;
	/**
	 * Holder for the banner; onResume adds the ad view only when the holder has no child.
	 */
	private LinearLayout DFPAdHolder;
	/**
	 * Recreated on every resume; the previous instance is first removed from the holder and
	 * destroyed.
	 */
	private PublisherAdView DFPAdView;
	public boolean mIsTablet;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The Facebook lifecycle helper is created before anything else, since resume, pause,
		// save, activity result and destroy all forward to it.
		mFacebookHelper = new UiLifecycleHelper(this, null);		
		mFacebookHelper.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_recipe_detail);
		// Opened before the recipe is parsed, because the share listeners and updatePreferences
		// read it.
		mPreferences = getApplicationContext().getSharedPreferences("bigovenpreferences", MODE_PRIVATE);
		// Any exception from the feature check is treated as no camera.
		try {
			hasCamera = getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
		} catch (Exception e) {
			hasCamera = false;
		}
		
		setCacheDir();
		
		PreferencesManager pm = new PreferencesManager();
		MiteFenPreferences prefs = pm.getPreferences(this);
		// When this preference flag is set, the screen is locked to landscape.
		if(prefs.isAcerPreload){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		mIsTablet = Utils.isTablet(this);
		isFromRandom = getIntent().getBooleanExtra(EXTRA_IS_RANDOM_RECIPE, false);
		
		Gson gson = new Gson();
		String json = null;
		ArrayList<String> searchKeywords = null;

		// Saved state takes priority over the intent, because mRecipe may have been replaced
		// during the previous instance (see updateReceivedRecipe), and the saved copy holds that
		// newer recipe.
		if (savedInstanceState != null && savedInstanceState.getString(EXTRA_RECIPE_JSON) != null) {
			json = savedInstanceState.getString(EXTRA_RECIPE_JSON);
			searchKeywords = savedInstanceState.getStringArrayList(SEARCH_KEYWORDS);
			// The collection token is not written to the bundle, so even on restore it comes from
			// the intent.
			collectionToken = getIntent().getStringExtra("collection_token");
		} else {
			final Intent myIntent = getIntent();

			if (myIntent != null) {
				json = myIntent.getStringExtra(EXTRA_RECIPE_JSON);
				collectionToken = myIntent.getStringExtra("collection_token");
				searchKeywords = myIntent.getStringArrayListExtra(SEARCH_KEYWORDS);
			}
		}

		// Only keywords are carried into this screen; a new RecipeSearchParameters is built and
		// filled with them one by one.
		if (searchKeywords != null) {
			mSearchParameters = new RecipeSearchParameters();
			for (String s : searchKeywords) {
				mSearchParameters.addKeyword(s);
			}

		}

		// The recipe JSON is required in practice: if none is found mRecipe stays null, yet the
		// share, preparation and review setup below read its fields directly.
		if (json != null)
		{

			mRecipe = gson.fromJson(json, RecipeExtended.class);
		
		}

		// Runs after parsing because setupShareButtons loads the recipe's title, image and web URL
		// into the Pin It button.
		setupActionBar();
		setupShareButtons();
		mParentLayout = (FrameLayout) findViewById(R.id.container);
		mFullScreenImage = (NetworkImageView) findViewById(R.id.expanded_image);
		mDetailsCard = (FrameLayout) findViewById(R.id.layout_details);
		mDescriptionCard = (LinearLayout) findViewById(R.id.layout_description);
		mSocialCard = (LinearLayout) findViewById(R.id.layout_social);
		mNutritionCard = (FrameLayout) findViewById(R.id.layout_nutrition);
		mPrivateNotesCard = (RelativeLayout) findViewById(R.id.layout_private_notes);
		mReviewsCard = findViewById(R.id.layout_reviews);
		// The action bar fragment is declared in the layout, so it exists once setContentView has
		// run and can be filled with the recipe right away.
		mActionBarFrag = (ActionBarFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_recipe_actionbar);
		mActionBarFrag.updateActionBar(mRecipe);
		mViewOriginal = (TextView) findViewById(R.id.text_view_original_recipe);
		DFPAdHolder = (LinearLayout) findViewById(R.id.dfp_adholder);
		LinearLayout mainView = (LinearLayout) findViewById(R.id.recipeDetail_container);
		
		// Any touch on the main content closes the action bar fragment's folder options; returning
		// false lets the touch continue to the child views.
		mainView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				closeSaveFragment();
				return false;
			}
		});
		

		// Fills the three recipe cards from mRecipe, then hides the ad holder for pro users or
		// shows it on non-pro tablets.
		updateIngredients();
		updatePreparation();
		updateReviews();
		
		updateAdVisibility();	
		
	}
	
	/**
	 * Closes the folder chooser that the action bar fragment may have open.
	 */
	private void closeSaveFragment(){
		
		mActionBarFrag.closeFolderOptions();
		
	}

	/**
	 * The banner is rebuilt on every resume so its targeting reflects the current recipe, keywords
	 * and login state, and the rotation timer starts again after a pause.
	 */
	@Override
	public void onResume() {
		super.onResume();

		mFacebookHelper.onResume();
		setupActionBar();
		// Opens the poster's profile once if setDialogShowing was called, then clears the flag.
		if (mDialogShowing) {
			showUserProfile(null);
			mDialogShowing = false;
		}
		// Facebook publish install
		Settings.publishInstallAsync(getApplicationContext(), getString(R.string.app_id));
		// Targeting combines the recipe, search keywords, fresh preferences and collection token
		// into a Bundle passed as AdMob network extras.
		Bundle DFPParameters = DFPHelper.getTargetingParameters(this, mRecipe, mSearchParameters, updatePreferences(), collectionToken); 
		// Drops the previous banner before building a new one, so the holder never keeps a stale
		// ad view.
		if (DFPAdView != null) {
			DFPAdHolder.removeView(DFPAdView);
			DFPAdView.destroy();
		}
		DFPAdView = new PublisherAdView(this);
	
		if (mIsTablet) {
			DFPAdView.setAdUnitId(DFPHelper.getAdUnitId(this, this, "/recipe_banner"));
		} else {
			DFPAdView.setAdUnitId(DFPHelper.getAdUnitId(this, this, "/recipe_banner"));
		}

		// A white background goes behind the banner only on 7-inch tablets in portrait.
		if(Utils.is7inchTablet(getApplicationContext(), this) && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
			DFPAdHolder.setBackgroundColor(Color.WHITE);
			
		}
		DFPAdView.setAdSizes(DFPHelper.getAdSize(this, this));
		// Adds the new ad view only when the holder is empty, which it normally is after the
		// removal above.
		if(DFPAdHolder.getChildCount() < 1){
			DFPAdHolder.addView(DFPAdView);			
		}
		DFPAdView.loadAd(new PublisherAdRequest.Builder().addNetworkExtras(new AdMobExtras(DFPParameters)).build());

		// Starts the 15-second reload cycle; onPause cancels it.
		scheduleDFPTimer();
	}

	/**
	 * The recipe is stored as JSON so onCreate can rebuild it without another request; the
	 * collection token is not saved and comes back from the intent.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		mFacebookHelper.onSaveInstanceState(savedInstanceState);

		Gson gson = new Gson();

		if (mRecipe != null) {
			final String recipeJSON = gson.toJson(mRecipe);
			savedInstanceState.putString(EXTRA_RECIPE_JSON, recipeJSON);

		}
		
		if (mSearchParameters != null) {
			// Only the keyword list of the search parameters is saved, matching what onCreate
			// rebuilds.
			savedInstanceState.putStringArrayList(SEARCH_KEYWORDS, mSearchParameters.keywords);
		}

	}

	/**
	 * Results are handled by one if-else chain keyed on request and result codes, and the Facebook
	 * helpers then receive every result regardless of which branch matched.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The active Facebook session, when there is one, sees each result first so a login
		// started from here can finish.
		if ((Session.getActiveSession() != null)) {	
			Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
		}

		if (requestCode == ActivityResultCodes.DISPLAY_WEBVIEW && resultCode == RESULT_OK) {
			if (data != null) {
				data.getBooleanExtra("webview_leftover", false);
			}
		} else if (resultCode == 3100) {		
			updateAdVisibility();			
			refreshMenu();		
		} else if (requestCode == ActivityResultCodes.DISPLAY_WEBVIEW_EDIT_RECIPE) {		
			// After the web edit screen closes, whatever its result, the recipe is fetched again
			// by id so the edits can be shown.
			new GetRecipe(this).execute(mRecipe.RecipeID);			
		} else if (requestCode == Registration.REQUEST_CODE_RESOLVE_ERR) {
			// Only a Registration dialog is told to populate its fields and reconnect.
			if(currentDialogFragment instanceof Registration) {
				((Registration) currentDialogFragment).populateFields = true;
				((Registration) currentDialogFragment).connectPlusClient();
			}
		} else if (requestCode == ActivityResultCodes.CAMERA_PIC_REQUEST && resultCode == RESULT_OK) {
			// Camera and gallery both return a local file path in the "image_path" extra, which is
			// uploaded to the photo endpoint formatted with this recipe's id.
			String path = data.getExtras().getString("image_path");
			String uploadPath = String.format(APIConstants.API_RECIPE_PHOTO_FULL, mRecipe.RecipeID);
			UploadFilesTask uploadTask = new UploadFilesTask(this.getApplicationContext(), this);
			uploadTask.execute(path, uploadPath);
		} else if (requestCode == ActivityResultCodes.SELECT_PICTURE && resultCode == RESULT_OK) {
			String path = data.getExtras().getString("image_path");
			String uploadPath = String.format(APIConstants.API_RECIPE_PHOTO_FULL, mRecipe.RecipeID);
			UploadFilesTask uploadTask = new UploadFilesTask(this.getApplicationContext(), this);
			uploadTask.execute(path, uploadPath);
		}
		
		// Both Facebook helpers run after the chain above for every result, so share dialogs and
		// logins get their callbacks whatever the request code was.
		BOFacebookHelper.handleActivityResult(this, requestCode, resultCode, data);
		
		mFacebookHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialog.Callback() {
	        @Override
	        public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
	        	DebugLog.LOGE("There was an error with Facebook sharing: " + error.toString());
	        }

	        @Override
	        public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
	        	
	    		// The completion gesture is "cancel" or "post"; any other or missing value shows
	    		// no toast.
	    		final String completed = data.getString("com.facebook.platform.extra.COMPLETION_GESTURE");

	    		if (completed != null) {
	    			if (completed.equalsIgnoreCase("cancel")) {
	    				Toast.makeText(getApplicationContext(), "Sharing cancelled", Toast.LENGTH_SHORT).show();
	    			} else if (completed.equalsIgnoreCase("post")) {
	    				Toast.makeText(getApplicationContext(), "Successfully posted to Facebook!", Toast.LENGTH_SHORT).show();
	    			}
	    		}
	        }
	    });
	}
	 	
	/*
	 * AnalyticsManager (non-Javadoc)
	 * 
	 * @see androidx.appcompat.app.AppCompatActivity#onStart()
	 */
	@Override
	protected void onStart() {
		super.onStart();
		
		AnalyticsManager.startActivity(this);	
	}

	/*
	 * AnalyticsManager (non-Javadoc)
	 * 
	 * @see androidx.appcompat.app.AppCompatActivity#onStop()
	 */
	@Override
	protected void onStop() {
		super.onStop();
		
		AnalyticsManager.stopActivity(this);
	}

	/**
	 * Pausing cancels the pending preparation-mode share in two ways: killRunnable makes run() a
	 * no-op even if it is about to execute, and removeCallbacks takes it off the handler queue.
	 * The ad timer is cancelled too, and onResume schedules a new one.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mFacebookHelper.onPause();
		
		if(mShareRecipeFacebookRunnable != null && mFacebookShareHandler != null) {
			mShareRecipeFacebookRunnable.killRunnable();
			mFacebookShareHandler.removeCallbacks(mShareRecipeFacebookRunnable);
		}
		if (DFPAdTimer != null) {
			DFPAdTimer.cancel();
		}
	}
	
	/**
	 * The ad view is destroyed here because onPause only stops the timer, not the view.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mFacebookHelper.onDestroy();
		if (DFPAdView != null) {
			DFPAdView.destroy();
		}
		//Cancel Favorites & Try Soons tasks if they haven't completed already; at destroy, since
		//nothing would start them again after a pause
		if(favoritesTask != null) {
			favoritesTask.cancel(true);
		}
		if(trySoonsTask != null) {
			trySoonsTask.cancel(true);
		}
	}

	/**
	 * The SearchView in the action bar starts a fresh title search instead of searching inside
	 * this recipe.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_recipe, menu);
		// Keeping the menu lets refreshMenu update the login and register items after dialogs
		// close.
		menuHandler = menu;

		// A submitted query becomes a RecipeSearchParameters with one title keyword, serialized to
		// JSON and handed to ResultListActivity.
		final SearchView actionBarSearchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.menu_search));  
		actionBarSearchView.setFocusable(false);
		actionBarSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
	        @Override
	        public boolean onQueryTextSubmit(String query) {
	        	actionBarSearchView.clearFocus();
	        	RecipeSearchParameters params = new RecipeSearchParameters();
		    	params.addTitleKeyword(query);
		    	Gson gson = new Gson();
				String json = gson.toJson(params, RecipeSearchParameters.class);
	        	final Intent intent = new Intent(RecipeDetailActivity.this, ResultListActivity.class);
	        	intent.putExtra("parameters_json", json);
	        	startActivity(intent);
	    		// Returning true tells SearchView the submit has been handled.
	    		return true;
	        }

	        @Override
	        public boolean onQueryTextChange(String newText) {
	        	// Don't care about this.
	        	return false;
	        }
	    });
		actionBarSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
			
			@Override
			public boolean onClose() {
				// Returning false keeps SearchView's default close behaviour.
				return false;
			}
		});
		
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * The login item doubles as logout: with a stored username it shows the logout label and
	 * Register is hidden; without one it shows the login label and Register.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
    	MenuItem logInOutItem = menu.findItem(R.id.menu_login);
    	MenuItem registerItem = menu.findItem(R.id.menu_register);
    	
    	MiteFenPreferences prefs = updatePreferences();
    	
    	if (prefs.username !=null) {
    		logInOutItem.setTitle(getString(R.string.logout_confirm_positive));
    		registerItem.setVisible(false);
    	} else {
    		logInOutItem.setTitle(getString(R.string.login_title));
    		registerItem.setVisible(true);
    	}
    	
    	// Print is hidden in every case, and the two test items appear only in test mode.
    	menu.findItem(R.id.menu_print_recipe).setVisible(false);
		menu.findItem(R.id.menu_test_links).setVisible(Utils.isTestModeEnabled(getApplicationContext()));
		menu.findItem(R.id.menu_test_device_token).setVisible(Utils.isTestModeEnabled(getApplicationContext()));
		
		return true;
	}

	/**
	 * Each branch sets returnValue to true; unknown items fall through to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnValue = false;
    	final MiteFenPreferences prefs = updatePreferences();
		getSupportFragmentManager();

    	if (item.getItemId() == R.id.menu_login) {
			// With an email stored, the item asks for confirmation and confirming runs
			// clearUserData; without one it opens the login flow.
			if(prefs.email!=null){
				DialogInterface.OnClickListener posListener = new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int id) {       
						clearUserData();
			        	dialog.cancel();
			        }
			    };
			    DialogInterface.OnClickListener negListener = new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int id) {
			        	dialog.cancel();
			        }
			    };
				Dialogs.showDialog(this, getString(R.string.alert_title_confirm), getString(R.string.logout_confirm_dialog),
		    			getString(R.string.logout_confirm_positive), posListener, getString(R.string.alert_negative_cancel), negListener);
			}else {
				showLogin();
			}

	    	returnValue = true;
    	}  else if (item.getItemId() == R.id.menu_register) {
			showRegisterOptions();
			returnValue = true;
    	} else if (item.getItemId() == R.id.menu_upload_photo) {
			// Signed-in users go straight to the upload disclaimer; others see the pre-login
			// dialog, and the disclaimer opens only if a non-empty email is stored when that
			// dialog closes.
			if(prefs.email!=null){
				showPhotoUploadDialog();
			} else {
				OnDialogCloseListener closeListener = new OnDialogCloseListener() {
					@Override
					public void dialogClosed(Object returnObject) {
						MiteFenPreferences preferences = updatePreferences();
						if (preferences.email != null && preferences.email.length() > 0) {
							showPhotoUploadDialog();
						}
					}
				};
				Dialogs.showPreLogin(this, closeListener);
			}
			returnValue = true;
		} else if (item.getItemId() == R.id.menu_settings) {
			// Settings screens differ by platform level: below Honeycomb EditPreferences,
			// otherwise EditPreferencesHC.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				startActivity(new Intent(this, EditPreferences.class));
			} else {
				startActivity(new Intent(this, EditPreferencesHC.class));
			}
			returnValue = true;
		}  else if (item.getItemId() == R.id.menu_print_recipe) {
			// Users who are neither pro nor have power features get the upsell when signed in and
			// the login flow otherwise; the rest open the printable page in a browser.
			if (!prefs.isPro && !prefs.powerFeaturesEnabled) {
				if(prefs.email!=null) {
					showUpsell();
				}
				else {
					showLogin();
				}
			} else {
				String url = "http://www.cookbook.example/recipe/" + mRecipe.RecipeID + "/" + mRecipe.Title + "/printmobile?resizeTo=12";
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
			}
			returnValue = true;
		} else if (item.getItemId() == R.id.menu_edit_recipe) {
			
			// Started for a result so onActivityResult can refetch the recipe once editing ends.
			Intent showSite = new Intent(this, WebViewActivity.class);
			final String url = String.format(getString(R.string.url_edit_recipe), mRecipe.RecipeID);
			showSite.putExtra("extra_webview_url", url);
			startActivityForResult(showSite, ActivityResultCodes.DISPLAY_WEBVIEW_EDIT_RECIPE);
			
			returnValue = true;
		} else if (item.getItemId() == R.id.menu_add_recipe_folder) {
			
			// Folders are a pro feature; everyone else is sent to the upsell.
			if (prefs.isPro) {
				Dialogs.showDialogFragment(this, new ShowFoldersDialogFragment(mRecipe.RecipeID));
			} else {
				showUpsell();
			}
			
			returnValue = true;
		} else if (item.getItemId() == android.R.id.home) {

			// If they got here by selecting "Browse Random", go back to the search results
			if (getIntent().getBooleanExtra(EXTRA_IS_RANDOM_RECIPE, false)) {

				Intent homeIntent = new Intent(this, SearchResults.class);
				// Not forwarding the scope for "browse random"
				startActivity(homeIntent);
				finish();

			} else
				finish();

			returnValue = true;
		} else if (item.getItemId() == R.id.menu_test_links) {
			// Test-mode only: opens a bundled link test page in the in-app web view.
			Intent showSite = new Intent(this, WebViewActivity.class);
			showSite.putExtra("extra_webview_url", "file:///android_asset/linkTesting.html");
			startActivity(showSite);
			returnValue = true;
		} else if (item.getItemId() == R.id.menu_test_device_token) {
			// Test-mode only: shares the stored GCM registration id as plain text through a
			// chooser.
			Intent sharingIntent = new Intent(Intent.ACTION_SEND);
			sharingIntent.setType("text/plain");
			sharingIntent.putExtra(Intent.EXTRA_TEXT, prefs.gcmRegistrationId);
			startActivity(Intent.createChooser
		    (sharingIntent, "Send DeviceId"));
			returnValue = true;
		} else {
        	returnValue = super.onOptionsItemSelected(item);
    	}

		return returnValue;
	}

	/**
	 * Called from onCreate and every onResume, so the action bar colour follows the current
	 * test-mode setting.
	 */
	private void setupActionBar() {
 		ActionBar bar = getSupportActionBar();
 		
		if (Utils.isTestModeEnabled(this)) {
			// A solid blue bar marks test mode; otherwise the normal header drawable is used.
			bar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#0000A0")));
		} else {
			bar.setBackgroundDrawable(getResources().getDrawable(R.drawable.header_bar));
		}
		
 		bar.setDisplayHomeAsUpEnabled(false);
 		bar.setDisplayHomeAsUpEnabled(true);
 		// From Honeycomb on, the home icon is shown and the title hidden.
 		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
 			bar.setDisplayShowHomeEnabled(true);
 			bar.setDisplayShowTitleEnabled(false);
 		}
	}

	/**
	 * Each share button logs an analytics event before sharing, with "0" in place of the id for
	 * random recipes; the event is skipped when mRecipe is null, but the share call still runs.
	 */
	private void setupShareButtons() {
		findViewById(R.id.btn_share_facebook).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mRecipe != null) {
					if (isFromRandom) {
						AnalyticsManager.recipeFacebook(RecipeDetailActivity.this, "0");
					} else {
						AnalyticsManager.recipeFacebook(RecipeDetailActivity.this, Integer.toString(mRecipe.RecipeID));
					}
				}
				
				SocialMediaManager.facebookShare(RecipeDetailActivity.this, mRecipe, mPreferences);
			}
		});

		findViewById(R.id.btn_share_twitter).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mRecipe != null) {
					if (isFromRandom) {
						AnalyticsManager.recipeTwitter(RecipeDetailActivity.this, "0");
					} else {
						AnalyticsManager.recipeTwitter(RecipeDetailActivity.this, Integer.toString(mRecipe.RecipeID));
					}
				}

				SocialMediaManager.twitterShare(RecipeDetailActivity.this, mRecipe, mPreferences);
			}
		});

		findViewById(R.id.btn_share_email).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mRecipe != null) {
					if (isFromRandom) {
						AnalyticsManager.recipeEmail(RecipeDetailActivity.this, "0");
					} else {
						AnalyticsManager.recipeEmail(RecipeDetailActivity.this, Integer.toString(mRecipe.RecipeID));
					}
				}

				SocialMediaManager.emailShare(RecipeDetailActivity.this, mRecipe);
			}
		});

		PinItButton.setPartnerId("YOUR_PINTEREST_PARTNER_ID");
		// The Pin It button is loaded with the recipe's title, image and web URL, and the visible
		// Pinterest button just performs a click on it after logging.
		final PinItButton pinIt = (PinItButton) findViewById(R.id.btn_pin_it);
		pinIt.setDescription(mRecipe.Title);
		pinIt.setImageUrl(mRecipe.ImageURL);
		pinIt.setUrl(mRecipe.WebURL);
		View sharePinterestButton = findViewById(R.id.btn_share_pinterest);
		sharePinterestButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mRecipe != null) {
					if (isFromRandom) {
						AnalyticsManager.recipePinterest(RecipeDetailActivity.this, "0");
					} else {
						AnalyticsManager.recipePinterest(RecipeDetailActivity.this, Integer.toString(mRecipe.RecipeID));
					}
				}

				pinIt.performClick();
			}
		});

		// The Pinterest button is removed when the Pin It library reports its requirements are not
		// met.
		if (!PinIt.meetsRequirements()) {
			sharePinterestButton.setVisibility(View.GONE);
		}

		findViewById(R.id.btn_share_google_plus).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mRecipe != null) {
					if (isFromRandom) {
						AnalyticsManager.recipeGooglePlus(RecipeDetailActivity.this, "0");
					} else {
						AnalyticsManager.recipeGooglePlus(RecipeDetailActivity.this, Integer.toString(mRecipe.RecipeID));
					}
				}

				SocialMediaManager.googlePlusShare(RecipeDetailActivity.this, mRecipe);
			}
		});
	}

	 /**
	  * Rebuilds the ingredient card from scratch each call, so updateReceivedRecipe can run it
	  * again after the recipe changes; with no recipe nothing is touched.
	  */
	 private void updateIngredients() {
	 	if (mRecipe != null) {
	 		LayoutInflater inflater = getLayoutInflater();

	 		LinearLayout parentLayout = (LinearLayout) findViewById(R.id.layout_ingredients);

	 		//Remove any pre-existing view data
	 		parentLayout.removeAllViews();

	    	TextView servingsText = (TextView)findViewById(R.id.txt_change_servings);
	    	
	    	// The plural form and the count both use the yield truncated to int, e.g. a yield of
	    	// 4.5 shows the text for 4 servings.
	    	String servings = getResources().getQuantityString(R.plurals.serving, (int)mRecipe.YieldNumber, (int)mRecipe.YieldNumber);
	    	servingsText.setText(servings);
		    servingsText.setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showChangeServingsDialog();
				}
			});

	    	// Removes all but the "Ingredients" title header
	        for (int i = 1; i < parentLayout.getChildCount(); i++) {
	        	parentLayout.removeViewAt(i);
	        }
	        
        	// The metric preference is read once for the whole list.
        	MiteFenPreferences prefs = new PreferencesManager().getPreferences(this);
	    	boolean isMetric = prefs.isMetric;
	        
	 		for (Ingredient ingredient : mRecipe.Ingredients) {
	 			// Each ingredient gets its own inflated row appended in recipe order.
	 			View row = inflater.inflate(R.layout.layout_ingredient_row, null);
	 			TextView ingredientView = (TextView) row.findViewById(R.id.text_ingredient_quantity_name);

	 			// Non-empty preparation notes follow the ingredient text after one space, e.g. "2
	 			// cups flour" plus "sifted" gives "2 cups flour sifted".
	 			if (ingredient.PreparationNotes != null && !ingredient.PreparationNotes.equals("")) {
	 				ingredientView.setText(String.format("%s %s", getIngredientString(ingredient, isMetric), ingredient.PreparationNotes));
	 			} else {
	 				ingredientView.setText(String.format("%s", getIngredientString(ingredient, isMetric)));
	 			}

	 			parentLayout.addView(row);
	 		}
	 	}
	 }
	 
	 /**
	  * Joins quantity, unit and name, each part followed by a space only when present, e.g.
	  * DisplayQuantity "2", Unit "cups", Name " flour " gives "2 cups flour"; with no unit it
	  * gives "2 flour", and with nothing set it returns an empty string.
	  */
	 private String getIngredientString(Ingredient ingredient, boolean isMetric) {
	 	String quantity = "";
	 	String metric = "";
	 	String ingredients = "";
	 	
	 	// Metric mode uses the metric quantity and unit fields; the name is shared by both modes.
	 	if (isMetric) {
	 		if (ingredient.MetricDisplayQuantity != null && ingredient.MetricDisplayQuantity.trim().length() >0) {
	 			quantity = ingredient.MetricDisplayQuantity + " ";
	 		}
	 		if (ingredient.MetricUnit != null && ingredient.MetricUnit.trim().length() >0) {
	 			metric = ingredient.MetricUnit + " ";
	 		}
	 	} else {
	 		if (ingredient.DisplayQuantity != null && ingredient.DisplayQuantity.trim().length() >0) {
	 			quantity = ingredient.DisplayQuantity.trim() + " ";
	 		}
	 		if (ingredient.Unit != null && ingredient.Unit.trim().length() >0) {
	 			metric = ingredient.Unit.trim() + " ";
	 		}
	 	}
	 	
	 	if (ingredient.Name != null && ingredient.Name.trim().length() > 0) {
	 		ingredients = ingredient.Name.trim();
	 	}

	 	return quantity + metric + ingredients;
	 }

	private void updatePreparation() {

		// Bookmarks that are neither private nor sponsored show the alternate text in place of
		// instructions; everything else shows the instructions.
		if (mRecipe.IsBookmark && !mRecipe.IsPrivate && !mRecipe.IsSponsored) {
			setPreparationVisibility(mRecipe, false);
			
		} else {
			setPreparationVisibility(mRecipe, true);
		}

		TextView prepareMode = (TextView) findViewById(R.id.text_prepare_mode);
		prepareMode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showHidePrepareMode();
			}
		});

		TextView showOriginalRecipe = (TextView) findViewById(R.id.text_view_original_recipe);
		// The view-original link appears for a variant, which opens the parent recipe through the
		// app's recipe URI, or for any bookmark URL; when both are present the variant wins.
		if (mRecipe.VariantOfRecipeID != 0 || mRecipe.BookmarkURL != null) {
			showOriginalRecipe.setVisibility(View.VISIBLE);
			showOriginalRecipe.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mRecipe.VariantOfRecipeID != 0) {
						Utils.startActivityForIntentUri(RecipeDetailActivity.this, "mitefen://recipe/" + mRecipe.VariantOfRecipeID);
					} else {
						Utils.startActivityForIntentUri(RecipeDetailActivity.this, mRecipe.BookmarkURL);
					}
				}
			});
		}
	}

	/**
	 * Runs again after a review is added, so it re-reads the rating and count each time; the
	 * view-reviews click is attached only when at least one review exists.
	 */
	private void updateReviews() {

		StarRatingView starView = (StarRatingView) findViewById(R.id.reviews_star_rating);
		starView.setRating(mRecipe.StarRating);

		TextView viewReviewsText = (TextView) findViewById(R.id.txt_view_reviews);
		// The review count is formatted into the card subtitle string.
		String viewText = String.format(getString(R.string.card_subtitle_view_reviews), mRecipe.ReviewCount);
		viewReviewsText.setText(viewText);

		findViewById(R.id.text_add_review).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					addReviewClicked();
				}
			});

		if (mRecipe.ReviewCount > 0) {
			findViewById(R.id.txt_view_reviews).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// The dialog gets a tag from its hash code, so repeated opens do not share a
					// tag.
					RecipeReviewDialogFragment dialogFragment = new RecipeReviewDialogFragment();
					dialogFragment.setRecipe(mRecipe);
					// Begin dialog show
					dialogFragment.show(getSupportFragmentManager(), "dialog" + dialogFragment.hashCode());

				}
			});
		}
	}

	/**
	 * visible=true shows the instructions and hides the alternate text; visible=false does the
	 * reverse and may add the view-original link.
	 */
	private void setPreparationVisibility(final RecipeExtended recipe, boolean visible) {
		
		TextView instructions = (TextView) findViewById(R.id.text_instructions);
		instructions.setText(mRecipe.Instructions);
		instructions.setVisibility(visible ? View.VISIBLE : View.GONE);

		TextView alternatePreparationText = (TextView) findViewById(R.id.instructions_alternate);
		alternatePreparationText.setVisibility(visible ? View.GONE : View.VISIBLE);

		if (!visible) {
			
			// A variant links back to its parent recipe; otherwise only a private bookmark links
			// to its URL.
			if (mRecipe.VariantOfRecipeID != 0) {
				final String recipeUrl = "mitefen://recipe/" + mRecipe.VariantOfRecipeID;
				
				mViewOriginal.setVisibility(View.VISIBLE);
				mViewOriginal.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Utils.startActivityForIntentUri(RecipeDetailActivity.this, recipeUrl);
					}
				});
				
			} else if (mRecipe.IsBookmark && mRecipe.IsPrivate) { // Only show "view original" for bookmarked content if it's private
				
				mViewOriginal.setVisibility(View.VISIBLE);
				mViewOriginal.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Utils.startActivityForIntentUri(RecipeDetailActivity.this, mRecipe.BookmarkURL);						
					}
				});
			}
			
			// Linkify turns that phrase in the alternate text into a link; the transform filter
			// ignores the matched text and returns the recipe's BookmarkURL, and the empty scheme
			// adds no prefix.
			Pattern linkTextPattern = Pattern.compile("original recipe here.");
			Linkify.TransformFilter mentionFilter = new Linkify.TransformFilter() {
			    public final String transformUrl(final Matcher match, String url) {
			        return recipe.BookmarkURL;
			    }
			};
	
			Linkify.addLinks(alternatePreparationText, linkTextPattern, "", null, mentionFilter);
		}
	}

	/**
	 * Pending favorites and try-soon tasks are cancelled first, since their listeners save lists
	 * into the very preferences this method is about to clear.
	 */
	public void clearUserData() {
		
		if(favoritesTask != null) {
			favoritesTask.cancel(true);
		}
		if(trySoonsTask != null) {
			trySoonsTask.cancel(true);
		}
		
		// Then stored preferences, the Facebook session, the Quantcast user identifier, the app
		// database and its data manager are reset.
		PreferencesManager.clearPreferences(mPreferences);
		
		BOFacebookHelper.logout(this);
		QuantcastClient.recordUserIdentifier(null);
		
		((MiteFenApplication) getApplication()).getDatabase().clear();
		((MiteFenApplication) getApplication()).dataManager = null;
		// Pops to and including the first back stack entry, leaving the fragment back stack empty.
		FragmentManager fm = getSupportFragmentManager();
		try {
	        int rootFragment = fm.getBackStackEntryAt(0).getId(); 
	        fm.popBackStack(rootFragment, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		} catch(Exception ex) {
			//Do nothing, this throws when there is no back stack entry
		}
		
		// The action bar fragment is reset, the banner reloads without targeting, and ad
		// visibility is re-checked now that the user is no longer pro.
		mActionBarFrag.resetActionBar();
		
		//Clear ads and request updated ad (if needed)
		DFPAdView.loadAd(new PublisherAdRequest.Builder().build());
		// The nutrition fragment is told about the logout after the shared state above has been
		// cleared.
		updateAdVisibility();
		
		((NutritionFragment) fm.findFragmentById(R.id.nutrition_fragment)).updateAfterLogout();
	}

	/**
	 * The adjust dialog gets mRecipe, so the new count is applied to the recipe currently shown.
	 */
	private void showChangeServingsDialog() {
		Dialogs.createAdjustServingsDialog(this, mRecipe);
	}

	/**
	 * Runs AdjustServingsTask on mRecipe with the new serving count, e.g. 6.0 servings.
	 */
	public void adjustServings(double servings) {
		new AdjustServingsTask(this, mRecipe).execute(servings);
	}

	/**
	 * The View parameter lets a layout bind this as an onClick handler, and onResume passes null;
	 * nothing happens without a recipe or poster.
	 */
	public void showUserProfile(View v) {
		if (mRecipe != null && mRecipe.Poster != null) {
			new GetUserProfileTask(this, mRecipe.Poster.UserID).execute();
		}
	}

	/**
	 * Adding a review requires a stored email; without one the login flow opens instead.
	 */
	public void addReviewClicked() {
		MiteFenPreferences prefs = updatePreferences();
    	
    	if (prefs.email !=null) {
			showAddReview(mRecipe);
		} else {
			showLogin();
		}
	}

	//Recipe Review Dialog Fragment needs to call this method
	public void showDialogFragment(DialogFragment newFragment) {
		// The tag includes the transaction's hash code, so several dialogs can be shown without
		// their tags clashing.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		newFragment.show(ft, "dialog" + ft.hashCode());
	}

	/**
	 * Toggles on the label's text: if it reads the preparation label, the six other cards are
	 * hidden, the label switches to overview and the share runnable is scheduled 10 seconds out;
	 * otherwise the runnable is cancelled and the cards come back. The else branch needs the
	 * handler and runnable created by an earlier entry into preparation mode.
	 */
	public void showHidePrepareMode() {
		TextView prepareMode = (TextView) findViewById(R.id.text_prepare_mode);
		if (prepareMode.getText().equals(getString(R.string.card_subtitle_preparation) ) ) {

			prepareMode.setText(getString(R.string.card_subtitle_overview));
			mDetailsCard.setVisibility(View.GONE);
			mNutritionCard.setVisibility(View.GONE);
			mDescriptionCard.setVisibility(View.GONE);
			mSocialCard.setVisibility(View.GONE);
			mPrivateNotesCard.setVisibility(View.GONE);
			mReviewsCard.setVisibility(View.GONE);

			mFacebookShareHandler = new Handler();
			mShareRecipeFacebookRunnable = new FacebookShareRecipeRunnable();
			mFacebookShareHandler.postDelayed(mShareRecipeFacebookRunnable, FACEBOOK_SHARE_INTERVAL);
		} else {
			mShareRecipeFacebookRunnable.killRunnable();
			mFacebookShareHandler.removeCallbacks(mShareRecipeFacebookRunnable);
			prepareMode.setText(getString(R.string.card_subtitle_preparation));
			mDetailsCard.setVisibility(View.VISIBLE);
			mNutritionCard.setVisibility(View.VISIBLE);
			mDescriptionCard.setVisibility(View.VISIBLE);
			mSocialCard.setVisibility(View.VISIBLE);
			mPrivateNotesCard.setVisibility(View.VISIBLE);
			mReviewsCard.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Kept as fields so clearUserData and onDestroy can cancel them.
	 */
	private AsyncTask<Void, Void, Boolean> favoritesTask;
	private AsyncTask<Void, Void, Boolean> trySoonsTask;

	/**
	 * When the pre-login dialog closes, this re-checks ads, refetches favorites and try-soon lists
	 * into preferences, stores the current grocery list, refreshes the private notes and nutrition
	 * fragments for signed-in pro users, and refreshes the menu.
	 */
	public void showLogin() {
		OnDialogCloseListener closeListener = new OnDialogCloseListener() {

			@Override
			public void dialogClosed(Object returnObject) {
				updateAdVisibility();	
				
				  favoritesTask = new GetFavoritesTask(RecipeDetailActivity.this, new APIResponseListener() {
	                    @Override
	                    public void onCallComplete(SearchResult searchResults) {
	                        // A null result leaves the stored list as it was.
	                        if(searchResults != null) {
	                            Gson gson = new Gson();
	                            PreferencesManager preferencesManager = new PreferencesManager();
	                            // Preferences are reloaded inside each callback rather than
	                            // captured earlier, so whichever task finishes later saves its
	                            // field on top of what the other one stored.
	                            MiteFenPreferences prefs = updatePreferences();
	                            prefs.favRecipes = gson.toJson(searchResults);
	                            preferencesManager.savePreferences(mPreferences, prefs);
	                        }
	                    }
	                });
	                favoritesTask.execute();
	                
	                trySoonsTask = new GetTrySoonsTask(RecipeDetailActivity.this, new APIResponseListener() {
	                    @Override
	                    public void onCallComplete(SearchResult searchResults) {
	                        if(searchResults != null) {
	                            Gson gson = new Gson();
	                            PreferencesManager preferencesManager = new PreferencesManager();
	                            MiteFenPreferences prefs = updatePreferences();
	                            prefs.trySoonRecipes = gson.toJson(searchResults);
	                            preferencesManager.savePreferences(mPreferences, prefs);
	                        }
	                    }
	                });
	                trySoonsTask.execute();
	                
	                //Store grocery list to persistent settings
	                Gson gson = new Gson();
		        	// The grocery list is taken from the application object and stored as JSON in
		        	// the preferences.
		        	PreferencesManager preferencesManager = new PreferencesManager();
		        	MiteFenPreferences prefs = updatePreferences();
		        	GroceryList groceryList = ((MiteFenApplication) RecipeDetailActivity.this.getApplication()).getGroceryList();
		        	prefs.groceryListRecipes = gson.toJson(groceryList);
		        	preferencesManager.savePreferences(mPreferences, prefs);
				
				// Uses the preferences loaded just above, so the check reflects the state after
				// the dialog closed.
				if(prefs.email!=null && prefs.isPro) {
					
					FragmentManager fm = getSupportFragmentManager();
					((PrivateNotesFragment) fm.findFragmentById(R.id.private_notes_fragment)).updateRecipe(mRecipe);
					((NutritionFragment) fm.findFragmentById(R.id.nutrition_fragment)).updateRecipe(mRecipe);
				}
				refreshMenu();
			}
		};
		Dialogs.showPreLogin(this, closeListener);
	}

	/**
	 * After registration closes, only ads and the menu are refreshed.
	 */
	public void showRegisterOptions() {
		OnDialogCloseListener closeListener = new OnDialogCloseListener() {
			@Override
			public void dialogClosed(Object returnObject) {
				updateAdVisibility();
				refreshMenu();				
			}
		};
		Dialogs.showRegister(this, closeListener);
	}

	/**
	 * The close listener expects an Integer count of added ingredients, updates the action bar,
	 * then offers sync or the grocery list.
	 */
	public void showAddToGroceryList() {
		DialogFragment newFragment = GroceryListAddRecipeIngredients.newInstance(mRecipe, new OnDialogCloseListener() {
			@Override
			public void dialogClosed(Object returnObject) {
				// The return object is unboxed directly, so it must be a non-null Integer.
				int numAdded = (Integer) returnObject;
				mActionBarFrag.addToGroceryList();
	    		showAddedToGroceryListDialog(numAdded, getString(R.string.alert_msg_added_to_grocery_list), getString(R.string.alert_go_to_recipe));
			}
		});
		showDialogFragment(newFragment);
	}

	/**
	 * Hands the recipe as JSON to SearchResults with the menu-planner action and scheme, then
	 * finishes this screen.
	 */
	public void showMenuPlanner() {
		Gson gson = new Gson();
		Uri data = new Uri.Builder().scheme("menu-planner").build();
		Intent menuPlannerIntent = new Intent(this, SearchResults.class);
		menuPlannerIntent.setAction("com.mitefen.android.intent.MENU_PLANNER_ADD_RECIPE");
		menuPlannerIntent.setData(data);
		menuPlannerIntent.putExtra("Recipe", gson.toJson(mRecipe));
		startActivity(menuPlannerIntent);
		finish();
	}

	public void showAddedToGroceryListDialog(int numAdded, String message, String positiveButtonText) {
        // The title uses the plural form for numAdded, e.g. 1 gives the singular text and 3 the
        // plural.
        String title = this.getResources().getQuantityString(
        		R.plurals.grocery_list_added_ingredients,
				numAdded, numAdded);
        // The positive button starts a sync through the application; the negative button opens the
        // grocery list in SearchResults.
        DialogInterface.OnClickListener posListener = new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int id) {      
				((MiteFenApplication) getApplication()).startSync(RecipeDetailActivity.this);
	        	dialog.dismiss();
	        }
	    };
	    DialogInterface.OnClickListener negListener = new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int id) {
	        	dialog.dismiss();
	        	Uri data = new Uri.Builder().scheme("grocery-list").build();
				Intent groceryListIntent = new Intent(RecipeDetailActivity.this, SearchResults.class);
				groceryListIntent.setAction("com.mitefen.android.intent.GROCERY_LIST");
				groceryListIntent.setData(data);
				startActivity(groceryListIntent);
	        }
	    };

		Dialogs.showDialog(this, title, message, positiveButtonText, posListener, getString(R.string.alert_go_to_grocery_list), negListener);
	}
    
    /********************************************
     *          PHOTO UPLOAD STUFF
     ********************************************/
	
	private void showWarningDialog() {
		// Pressing OK goes on to the photo upload disclaimer.
		Dialogs.showDialog(this, getString(R.string.recipe_scan_title), getString(R.string.warning_dialog_text), "OK",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					showPhotoUploadDialog();
					}
				});
	}
	
	/**
	 * Uses a folder on external storage when it is mounted, otherwise the app's internal cache,
	 * and creates the directory if it does not exist yet.
	 */
	private void setCacheDir() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			cacheDir = new File(Environment.getExternalStorageDirectory(), "/Android/data/com.mitefen.android/MiteFenUploadPics");
		} else{
			cacheDir = getApplication().getCacheDir();
		}
		if (!cacheDir.exists()) cacheDir.mkdirs();
	}
	
	/**
	 * The disclaimer comes first; only its OK button leads to the camera-or-gallery choice.
	 */
	public void showPhotoUploadDialog() {
		BODialogFragment disclaimer = new BODialogFragment()
				.setTitle(getString(R.string.menu_add_recipe_photo))
				.setMessage(getString(R.string.photo_upload_disclaimer))
				.setPositiveButton(getString(R.string.alert_negative_ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {						
						showPhotoOptionsDialog();
					}
				});
		
		// Allowing state loss lets the dialog be shown even after the activity's state has been
		// saved, as can happen from a dialog close callback.
		Dialogs.showDialogFragmentAllowingStateLoss(this, disclaimer);
	}
	
	public void showPhotoOptionsDialog() {
		BODialogFragment df = new BODialogFragment()
				.setTitle(getString(R.string.menu_add_recipe_photo))
				.setMessage("Please choose a method.")
				.setPositiveButton("Take picture",
			        	new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The static flag stops a second tap from launching another camera
								// screen while one is already starting.
								if(!Consts.cameraIntentStarted){
									Consts.cameraIntentStarted = true;
									Intent intent = new Intent(RecipeDetailActivity.this, TakePicture.class);
									startActivityForResult(intent, ActivityResultCodes.CAMERA_PIC_REQUEST);
								}
							}
		        })
		        .setNegativeButton("Use existing picture",
		        		new DialogInterface.OnClickListener() {
			            	@Override
			            	public void onClick(DialogInterface dialog, int which) {
			            		// The same guard applies to the picture browser.
			            		if(!Consts.browsePictureStarted){
			            			Consts.browsePictureStarted = true;			            			
			            			Intent intent = new Intent(RecipeDetailActivity.this, BrowsePicture.class);
			            			startActivityForResult(intent, ActivityResultCodes.SELECT_PICTURE);
			            		}
			            	}
			        });
		Dialogs.showDialogFragmentAllowingStateLoss(this, df);
	}	
	
	/************************************************************* 
	 * END PHOTO UPLOAD 
	 **************************************************************/
	
	public void showAddPrivateNote(int recipeId) {
		// The close listener does nothing, so the screen is not refreshed after a note is added.
		DialogFragment newFragment = AddPrivateNote.newInstance(this, recipeId, new OnDialogCloseListener() {

			@Override
			public void dialogClosed(Object returnObject) {
			}
		});
		showDialogFragment(newFragment);
	}

	public void showAddReview(final RecipeExtended recipe) {

        // On close the local review count goes up by one, e.g. 3 to 4, and the reviews card is
        // redrawn without refetching the recipe.
        DialogFragment newFragment = AddReview.newInstance(recipe, new OnDialogCloseListener() {
			@Override
			public void dialogClosed(Object returnObject) {

				mRecipe.ReviewCount++;
				updateReviews();
				
			}
        });
        showDialogFragment(newFragment);
	}
	
	/**
	 * Tracking the presented dialog lets mFacebookHelper match the result that onActivityResult
	 * forwards to it.
	 */
	public void showFacebookShareDialog(FacebookDialog dialog) {
	    mFacebookHelper.trackPendingDialogCall(dialog.present());	
	}	
	
	public void showUpsell() {
		// Started with request code 3100; onActivityResult refreshes on result code 3100.
		Intent upsellIntent = new Intent(this, Upsell.class);
		startActivityForResult(upsellIntent, 3100);
	}
	
	/**
	 * Offers three choices, with the first preselected: share this recipe once, always share, or
	 * never share.
	 */
	public void showFacebookShareRecipesMadeDialog() {
		
		/*
		 * Set up the facebook recipes I've made stuff
		 */
		CharSequence[] items = new CharSequence[]{
				String.format(getString(R.string.facebook_share_option_share_once), mRecipe.Title),
				getText(R.string.facebook_share_option_always_share),
				getText(R.string.facebook_share_option_never_share)
		};
		
		
		// Each tap on a choice is appended to this list; the OK handler reads the list view's
		// checked position instead.
		final ArrayList<Integer> mSelectedItems = new ArrayList<Integer>();

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		// Add the buttons
		builder.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
					mSelectedItems.add(which);
				}
		});
		
		builder.setPositiveButton(R.string.alert_positive_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				PreferencesManager pm = new PreferencesManager();
				MiteFenPreferences prefs = pm.getPreferences(RecipeDetailActivity.this);

				// The choice is read from the list view at OK time, e.g. 0 shares once without
				// saving anything.
				final int selectedPosition = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
				
				if(selectedPosition == 0){ //Share just this one 
					
					BOFacebookHelper.startPublishFeed(
							RecipeDetailActivity.this, mRecipe, mPreferences);
					
				} else if (selectedPosition == 1){ //Always share this
					
					// Always and never are saved as a pair, so at most one of them is true after
					// either choice.
					prefs.alwaysShareRecipesIveMade = true;
					prefs.neverShareRecipesIveMade = false; //Just in case
					pm.savePreferences(RecipeDetailActivity.this, prefs);
					
				} else if (selectedPosition == 2){ //Never Share This
					
					prefs.alwaysShareRecipesIveMade = false;  //Just in case
					prefs.neverShareRecipesIveMade = true;
					pm.savePreferences(RecipeDetailActivity.this, prefs);
				}
				
			}
		});
		// Nothing is saved on "not now", so the question comes back on the next share.
		builder.setNegativeButton(R.string.facebook_share_not_now_thanks, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// User cancelled the dialog
				dialog.dismiss();
			}
		});

		// Create the AlertDialog
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
 }
	
	/**
	 * The Volley image loader is owned by the application object, not by this screen.
	 */
	public ImageLoader getImageLoader() {
		MiteFenApplication application = (MiteFenApplication) getApplication();
		return application.getImageLoader();
	}
	
	/**
	 * Pro users never see the ad holder, non-pro tablets have it shown, and non-pro phones keep
	 * whatever visibility the layout gave it.
	 */
	private void updateAdVisibility() {
		MiteFenPreferences prefs = updatePreferences();
		if(prefs.isPro){
			DFPAdHolder.setVisibility(View.GONE);
		} else if (Utils.isTablet(this)) {
			DFPAdHolder.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Re-runs onPrepareOptionsMenu on the stored menu; does nothing before the menu exists.
	 */
	public void refreshMenu() {
		if (menuHandler != null ) {
			onPrepareOptionsMenu(menuHandler);
		}
	}
	
	/**
	 * Shows a plain dialog with the given title and message.
	 */
	public void showError(String title, String msg, boolean close) {
		Dialogs.showDialog(this, title, msg);
	}
	
	/**
	 * On success, mRecipe is replaced and the details fragment, ingredients and preparation are
	 * redrawn; reviews and the action bar keep their old content, and a failure leaves the screen
	 * unchanged.
	 */
	public void updateReceivedRecipe(boolean resultSuccessful, RecipeExtended receivedRecipe, boolean isRandom) {
		if (resultSuccessful) {
			mRecipe = receivedRecipe;
			//Update recipe fragments
			RecipeDetailsFragment recipeFrag = (RecipeDetailsFragment)getSupportFragmentManager().findFragmentById(R.id.fragment_recipe_details);
			recipeFrag.updateRecipe(mRecipe);
			updateIngredients();
			updatePreparation();
		}
	}
	
	/*
	 * This timer controls the DFP ad rotation
	 */
	private void scheduleDFPTimer() {
		// Any earlier timer is cancelled first, so only one rotation runs at a time.
		if (DFPAdTimer != null)
			DFPAdTimer.cancel();
		DFPAdTimer = new Timer();
		// The first reload comes 15 seconds after scheduling, then every 15 seconds.
		DFPAdTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				try {
					// Timer tasks run on a background thread, so the reload is posted to the UI
					// thread, where the ad view is built and used.
					runOnUiThread(new Runnable() {
						public void run() {
							// Targeting is rebuilt on each reload from the current recipe and
							// fresh preferences.
							if (DFPAdView != null) {
								Bundle DFPParameters = DFPHelper.getTargetingParameters(RecipeDetailActivity.this, mRecipe, mSearchParameters, updatePreferences(), collectionToken); 
								DFPAdView.loadAd(new PublisherAdRequest.Builder().addNetworkExtras(new AdMobExtras(DFPParameters)).build());
							}
						}
					});
				} catch (Exception e) { // the next rotation will try again
					DebugLog.LOGE("Error in DFP rotation", e);
				}
			}
		}, 15000L, 15000L);

	}
	
	/***************************************************************
	 * TASKS
	 *************************************************************/
	
	public class FacebookShareRecipeRunnable implements Runnable {
		
		/**
		 * Volatile so a kill written by killRunnable on the UI thread is seen when run() checks
		 * it.
		 */
		private volatile boolean killMe = false;

	    public void run() {	
	        // Always records the recipe as made, then shares automatically if always-share is set,
	        // asks with the dialog if neither flag is set, and stays silent if never-share is set.
	        if (!killMe) {
	        	
	        	(new SetRecipesIveMadeTask()).execute();
	        	
	        	PreferencesManager pm = new PreferencesManager();
				MiteFenPreferences prefs = pm.getPreferences(RecipeDetailActivity.this);
	        	
	        	if(prefs.alwaysShareRecipesIveMade) {
	        		
	    			BOFacebookHelper.startPublishFeed(RecipeDetailActivity.this, mRecipe, mPreferences);
	        		
	        	} else if (!prefs.neverShareRecipesIveMade) {
	        		
	        		showFacebookShareRecipesMadeDialog();	        		
	        	}	 	  
	        }
	    }
	    
	    /**
	     * Only sets the flag; removing the runnable from the handler queue is left to the caller.
	     */
	    private void killRunnable() { 
	        killMe = true; 
	     } 
	}
	
	/************************************
	 * PUBLIC CLASS
	 ***********************************/
	
	public class SetRecipesIveMadeTask extends AsyncTask<String, Void, Boolean> {

		/**
		 * Posts the recipe id to the recipes-I've-made endpoint in the background.
		 */
		String response;
		
        /**
         * Returns true only when a non-null response arrives; any exception is logged and counted
         * as failure.
         */
        @Override
        protected Boolean doInBackground(String... params)  {
        	try {
            	response = API.PostToRecipesIveMade(mRecipe.RecipeID, RecipeDetailActivity.this);
        	} catch (Exception e) {
        		DebugLog.LOGE("Error in trying to add to recipes i've made: ", e);
        		return false;
        	}
			if (response == null) {
				return false;
			} else {
				return true;
			}
        } 

        @Override 
        protected void onPostExecute(Boolean result) {
            // A toast appears on success only.
            if (result) {
            	Toast.makeText(RecipeDetailActivity.this, R.string.successful_adding_recipes_ive_made, Toast.LENGTH_SHORT).show();
            } else {
            	//Don't show an error message, we should be cool with this.
            }
            super.onPostExecute(result);
        }
	}

}
