/*
 * Sells recipe-scan credits through in-app billing and, when the user has credits, lets them take
 * or pick a recipe photo whose file path goes back to the calling activity as the "image_path"
 * extra. onCreate builds the billing helper and keeps a progress dialog up until setup ends. A
 * successful setup queries inventory, and each owned scan SKU whose payload matches is consumed.
 * Fresh purchases take the same path: purchase listener, then consumeAsync, then the consume
 * listener, which starts ConsumeRecipeScanPurchaseTask. The credit balance is fetched on every
 * resume into currentCredits, which decides what the import button shows.
 */
package com.mitefen.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import androidx.fragment.app.FragmentActivity;
import android.text.util.Linkify;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.mitefen.android.analytics.AnalyticsManager;
import com.mitefen.android.api.API;
import com.mitefen.android.api.models.User;
import com.mitefen.android.billing.ConsumeRecipeScanPurchaseTask;
import com.mitefen.android.billing.IabHelper;
import com.mitefen.android.billing.IabResult;
import com.mitefen.android.billing.Inventory;
import com.mitefen.android.billing.Purchase;
import com.mitefen.android.dialogs.BODialogFragment;
import com.mitefen.android.utilities.Consts;
import com.mitefen.android.utilities.DebugLog;
import com.mitefen.android.utilities.Dialogs;
import com.mitefen.android.utilities.INetworkUploadComplete;
import com.mitefen.android.utilities.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RecipeScan extends FragmentActivity implements INetworkUploadComplete {
	/**
	 * Written only by UpdateCreditsTask.onPostExecute. It starts at 0, so the import button shows
	 * the no-credits dialog until the first successful fetch.
	 */
	private int currentCredits;
	/**
	 * Supplies the email used in purchase payloads and the isPro flag. It is reloaded on every
	 * resume.
	 */
	private MiteFenPreferences prefs;
	/**
	 * Raw preferences file that UpdateCreditsTask reads the login credentials from.
	 */
	private SharedPreferences my_preferences;
	private Button smallCreditsButton;
	private Button mediumCreditsButton;
	private Button largeCreditsButton;
	private Button importButton; 
	private TextView creditText;

	/**
	 * onActivityResult uses this code and the literal 101 (BrowsePicture) to tell the two photo
	 * sources apart.
	 */
	private static final int CAMERA_PIC_REQUEST = 100;
	/**
	 * Set in onCreate before any button can start the camera. Both scan image files live here.
	 */
	private File cacheDir;

	private IabHelper mHelper;
	/**
	 * Whitelist for the inventory loop and isRecipeScanSku. It must match the SKUs passed by the
	 * three purchase buttons.
	 */
	String[] recipeScanSkus = { "com.mitefen.12recipescancredits",
			"com.mitefen.40recipescancredits",
			"com.mitefen.100recipescancredits" };

	private AlertDialog progressDialog;

	protected AsyncTask<String, String, Boolean> consumeTask;

	/**
	 * Holds only the most recent consume follow-up task. onStop cancels that one.
	 */
	private ConsumeRecipeScanPurchaseTask purchaseTask;

	// Listener that's called when we finish querying the items and
	// subscriptions we
	// own
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		// A failed query consumes nothing. Otherwise each listed SKU is checked on its own, so
		// several owned packs each get a separate consumeAsync that reports to
		// mConsumeFinishedListener. Purchases whose payload does not match stay owned and
		// unconsumed.
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {
			DebugLog.LOGD("Billing: entering inventory finished listener");

			if (result.isFailure()) {
				return;
			}

			for (String sku : recipeScanSkus) {
				Purchase purchase = inventory.getPurchase(sku);

				if (purchase != null) {
					if (verifyDeveloperPayload(purchase)) {
						DebugLog.LOGD("Billing: Found a recipe scan sku in inventory; starting consume");
						mHelper.consumeAsync(purchase,
								mConsumeFinishedListener);
					}
				}
			}
		}
	};

	// Called when consumption is complete
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		// Runs for both inventory leftovers and new purchases. Every success creates a new task
		// and overwrites purchaseTask, so only the last one can be cancelled in onStop.
		public void onConsumeFinished(Purchase purchase, IabResult result) {

			boolean isRecipeScanSku = isRecipeScanSku(purchase.getSku());

			if (isRecipeScanSku && result.isSuccess()
					&& purchase.getPurchaseState() == 0) {
				DebugLog.LOGD("Billing: consume successful! Starting product consumed task");
				purchaseTask = new ConsumeRecipeScanPurchaseTask(purchase,
						RecipeScan.this);
				purchaseTask.execute();
			} else {
				DebugLog.LOGD("Billing: consume failed!");
			}
		}
	};

	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		// A failed purchase or a payload mismatch is only logged. A valid scan purchase is not
		// redeemed here but handed to consumeAsync, so the server follow-up happens in the consume
		// listener for every source.
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

			if (result.isFailure()) {
				DebugLog.LOGD("Billing: Purchase failed in purchase finished listener");
				return;
			}

			if (!verifyDeveloperPayload(purchase)) {
				DebugLog.LOGD("Billing: Purchase failed!");
			} else {
				DebugLog.LOGD("Billing: purchase finished, purchase info: sku + "
						+ purchase.getSku() + "item type:" + purchase.getItemType());

				if (isRecipeScanSku(purchase.getSku())) {
					DebugLog.LOGD("Billing: Purchase completed successfully! Starting consume.");
					mHelper.consumeAsync(purchase, mConsumeFinishedListener);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.recipe_scan);

		TextView title = (TextView) findViewById(R.id.textTitle);
		title.setText(getString(R.string.recipe_scan_title));

		setCacheDir();

		// Prefs access for the stored credentials and the pro status
		String fileName = "bigovenpreferences";
		// UpdateCreditsTask reads the keys user_email and user_secure_pass from this file.
		my_preferences = this.getSharedPreferences(fileName, MODE_PRIVATE);

		PreferencesManager preferencesManager = new PreferencesManager();
		prefs = preferencesManager.getPreferences(this);

		creditText = (TextView) findViewById(R.id.recipe_credit_text);

		String publicKeyPartOne = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDoj27bK/aWLBI4fY1qw/H9F7v0Iwit60kGvjnm3MhhlSLFCszhtNQBYY7xj7mMz143PcPNvEEBcxkPk5M3Zw";
		String publicKeyPartTwo = getString(R.string.billing_key_part_2);
		// The billing verification key is a literal half joined to a string resource half.
		// IabHelper gets the whole string and uses it to check purchase signatures.
		String base64EncodedPublicKey = publicKeyPartOne + publicKeyPartTwo;
		// Create the helper, passing it our context and the public key to
		// verify signatures with
		DebugLog.LOGI("IAB helper.");
		mHelper = new IabHelper(this, base64EncodedPublicKey);
		// Verbose helper logging only when test mode is on.
		mHelper.enableDebugLogging(Utils.isTestModeEnabled(getApplicationContext()));

		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
		DebugLog.LOGI("Starting setup.");

		// Hidden in the setup callback on both success and failure.
		Dialogs.showProgressDialog(this, "Loading...");

		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				DebugLog.LOGD( "Setup finished.");

				Dialogs.hideProgressDialog(RecipeScan.this);

				// On failure the user sees the purchase-failed dialog, OK closes this screen, and
				// inventory is never queried.
				if (!result.isSuccess()) {
					// Oh noes, there was a problem.
					Dialogs.showDialog(RecipeScan.this,
							getString(R.string.upgrade_title),
							getString(R.string.purchaseFailed),
							getString(R.string.alert_positive_ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									finish();
								}
							});

					return;
				}

				// IAB is fully set up. Now, let's get an inventory of
				// stuff we own.
				DebugLog.LOGD( "Setup successful. Querying inventory.");
				// Queried only after setup succeeds. It picks up purchases left unconsumed by
				// earlier sessions.
				mHelper.queryInventoryAsync(mGotInventoryListener);
			}
		});

		importButton = (Button) findViewById(R.id.importButton);
		importButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AnalyticsManager.recipeScanPhoto(RecipeScan.this);
				// The count may be stale or 0 until the credit fetch returns. With credits, the
				// chain is warning, then disclaimer, then scan-method dialog.
				if (currentCredits > 0) {
					showWarningDialog();
				}
				else {
				    showNoCreditsDialog();
				}
			}
		});

		smallCreditsButton = (Button) findViewById(R.id.small_credit_button);
		// Each button passes its SKU, request code 123, and a payload of SKU plus the email's
		// hashCode, which verifyDeveloperPayload rebuilds. prefs.email must be non-null here.
		smallCreditsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Launch purchase flow
				mHelper.launchPurchaseFlow(RecipeScan.this,
						"com.mitefen.12recipescancredits", 123,
						mPurchaseFinishedListener, "com.mitefen.12recipescancredits"
								+ prefs.email.hashCode());
			}
		});

		mediumCreditsButton = (Button) findViewById(R.id.medium_credit_button);
		mediumCreditsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Launch purchase flow
				mHelper.launchPurchaseFlow(RecipeScan.this,
						"com.mitefen.40recipescancredits", 123,
						mPurchaseFinishedListener, "com.mitefen.40recipescancredits"
								+ prefs.email.hashCode());
			}
		});

		largeCreditsButton = (Button) findViewById(R.id.large_credit_button);
		largeCreditsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Launch purchase flow
				mHelper.launchPurchaseFlow(RecipeScan.this,
						"com.mitefen.100recipescancredits", 123,
						mPurchaseFinishedListener, "com.mitefen.100recipescancredits"
								+ prefs.email.hashCode());
			}
		});

		// Create link to learn more
		TextView linkText = (TextView)findViewById(R.id.recipe_scan_link_text);
		// The regex is built from the URL text itself, so it links only occurrences of that URL in
		// linkText. The empty scheme and the transform filter both make the link target the same
		// URL string.
		Pattern miteFenPattern = Pattern.compile(getString(R.string.url_recipe_scan));
		Linkify.TransformFilter mentionFilter = new Linkify.TransformFilter() {
		    public final String transformUrl(final Matcher match, String url) {
		        return new String(getString(R.string.url_recipe_scan));
		    }
		};
		Linkify.addLinks(linkText, miteFenPattern, "", null, mentionFilter);

	}

	/**
	 * Pro users see the credit purchase bar. Other users see the upgrade layout, whose button
	 * opens Upsell. It runs on every resume after prefs is reloaded.
	 */
	private void configureBottomOptions() {
		View upgradeLayout = findViewById(R.id.upgradeLayout);
		View scanPurchaseBar = findViewById(R.id.scan_purchase_bar);

		// now configure the bar at the bottom of the screen 
		if (prefs.isPro) {
			scanPurchaseBar.setVisibility(View.VISIBLE);
			upgradeLayout.setVisibility(View.GONE);
		} 

		else if (!prefs.isPro) {
			scanPurchaseBar.setVisibility(View.GONE);
			upgradeLayout.setVisibility(View.VISIBLE);

			findViewById(R.id.upgradeButton).setOnClickListener(
					new View.OnClickListener() {
						public void onClick(View v) {
							showUpsell();
						}
					});
		} 
		else {
			scanPurchaseBar.setVisibility(View.GONE);
			upgradeLayout.setVisibility(View.GONE);
		}
	}

	// Verifies that the developer payload of a purchase is correct. In our
	// case the developer payload is made up of the sku of the purchase and
	// the hash code of the user's email address.
	private boolean verifyDeveloperPayload(Purchase p) {
		String payload = p.getDeveloperPayload();

		// Boxed to Integer only to get the decimal string form of the hash.
		String userEmailHashString = ((Integer) prefs.email.hashCode()).toString();
		// Payload must equal the SKU followed by the decimal hash of the stored email, the same
		// string the three purchase buttons pass. For example, SKU
		// "com.mitefen.40recipescancredits" with hash -512 gives
		// "com.mitefen.40recipescancredits-512"; the hash may be negative.
		return (payload.equals(p.getSku() + userEmailHashString));
	}

	/**
	 * Plain linear search over the three SKUs. A null argument returns false because equals(null)
	 * is false.
	 */
	private boolean isRecipeScanSku(String newSku) {

		boolean isRecipeScanSku = false;

		for (String sku : recipeScanSkus) {
			if (sku.equals(newSku)) {
				isRecipeScanSku = true;
				break;
			}
		}

		return isRecipeScanSku;
	}

	@Override
	protected void onStart() {
		super.onStart();
		AnalyticsManager.startActivity(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		AnalyticsManager.stopActivity(this);

		// dispose of billing task
		if (purchaseTask != null) {
			// true allows interrupting the task's background work if it is already running.
			purchaseTask.cancel(true);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The credit fetch reads my_preferences, not prefs, so reloading prefs afterwards does not
		// affect it.
		updateCredits();
		// Re-read: a sign-in or upgrade on the Upsell screen may have changed the Pro status.
		prefs = new PreferencesManager().getPreferences(this);
		configureBottomOptions();

	}

	private void showScanDialog() {
		// The positive button uses the camera and the negative button opens BrowsePicture. Both
		// paths end in onActivityResult.
		BODialogFragment df = new BODialogFragment().setTitle(getString(R.string.title_recipe_scan_short)).setMessage("Please choose a method.")
				.setPositiveButton("Take picture", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						startCameraPictureIntent();
					}
				}).setNegativeButton("Use existing picture", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// This class only sets the static flag. While it stays true, further taps
						// on this button start nothing.
						if (!Consts.browsePictureStarted) {
							Consts.browsePictureStarted = true;
							// Open new activity to browse pictures; it will send us back the path to the file
							Intent intent = new Intent(RecipeScan.this, BrowsePicture.class);
							// 101 must match the browse branch in onActivityResult.
							startActivityForResult(intent, 101);
						}
					}
				});

		Dialogs.showDialogFragmentAllowingStateLoss(this, df);    
	}

	private void showUpsell() {
		Intent upsellIntent = new Intent(this, Upsell.class);
		startActivity(upsellIntent);
		
	}
	
	
	/**
	 * OK leads to the disclaimer dialog. Credits are not touched anywhere in this chain.
	 */
	private void showWarningDialog() {
		Dialogs.showDialog(this,
						getString(R.string.title_recipe_scan_short),
	                  	getString(R.string.warning_dialog_text),
	                  	"OK",
        	            new DialogInterface.OnClickListener() {
        	                public void onClick(DialogInterface dialog, int which) {
        	                	showReviewDialog();
        	                }
        	            });
	}
	
	private void showReviewDialog() {
	    BODialogFragment disclaimer = new BODialogFragment().setTitle(getString(R.string.menu_add_recipe_photo)).setMessage(getString(R.string.photo_upload_disclaimer))
	        .setPositiveButton(getString(R.string.alert_negative_ok), new DialogInterface.OnClickListener() {
	          public void onClick(DialogInterface dialog, int which) {
	            showScanDialog();
	          }
	        });

	    Dialogs.showDialogFragmentAllowingStateLoss(this, disclaimer);    
	}

	

	private void showNoCreditsDialog() {
		// if there are no credits, just show that there are no credits
		Dialogs.showDialog(this,
				getString(R.string.title_recipe_scan_short),
				getString(R.string.recipe_scan_insufficient_credits));
	}

	/**
	 * Each call starts an independent task, so overlapping calls update currentCredits in the
	 * order they finish.
	 */
	public void updateCredits() {
		UpdateCreditsTask creditsTask = new UpdateCreditsTask();
		creditsTask.execute();
	}

	private void startCameraPictureIntent() {
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera app is asked to write the full image to scanned_recipe_high.png.
		// onActivityResult falls back to this file when no thumbnail comes back.
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(new File(cacheDir, "scanned_recipe_high.png")));
		this.startActivityForResult(cameraIntent, CAMERA_PIC_REQUEST);
	}

	private void setCacheDir() {
		// Uses the external storage directory when mounted, otherwise the app's internal cache.
		// The mkdirs result is ignored, so a failure only shows up when a file is written.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED))
			cacheDir = new File(Environment.getExternalStorageDirectory(),
					"/Android/data/com.mitefen.android/MiteFenUploadPics");
		else
			cacheDir = getApplication().getCacheDir();
		if (!cacheDir.exists()) {
			@SuppressWarnings("unused")
			boolean mkdirs = cacheDir.mkdirs();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Pass on the activity result to the helper for handling
		if (mHelper != null) {
			// The helper sees every result first, including camera and browse results.
			mHelper.handleActivityResult(requestCode, resultCode, data);
		}

		if (requestCode == CAMERA_PIC_REQUEST
				&& resultCode == Activity.RESULT_OK) {
			String filepath = "";
			boolean highres = true;
			// If the camera returns a thumbnail Bitmap under "data", it is written to
			// scanned_recipe_low.png. A null intent, extras or bitmap raises NullPointerException
			// and leaves highres true. PNG ignores the quality value 90.
			try {
				Bitmap bmp = (Bitmap) data.getExtras().get("data");
				FileOutputStream out = new FileOutputStream(new File(cacheDir,
						"scanned_recipe_low.png"));
				try {
					bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
				} finally {
					out.close();
				}
				// Reached only after compress and close both succeed, so any I/O error keeps the
				// high-resolution path.
				highres = false;
			} catch (NullPointerException e) {
			} catch (FileNotFoundException e) {
				DebugLog.LOGE("Error saving RecipeScan image to disk.");
			} catch (IOException e) {
				DebugLog.LOGE("Error saving RecipeScan image to disk.");
			}

			// Example: the camera honoured EXTRA_OUTPUT and returned no data, so highres stays
			// true and the high file's absolute path is returned.
			if (highres)
				filepath = new File(cacheDir, "scanned_recipe_high.png")
						.getAbsolutePath();
			else
				filepath = new File(cacheDir, "scanned_recipe_low.png")
						.getAbsolutePath();

			Intent returnData = new Intent();
			returnData.putExtra("image_path", filepath);
			this.setResult(Activity.RESULT_OK, returnData);
			finish();
		} 
		
		// Send this path up to the last activity to be sent to the server
		else if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
			// The path chosen in BrowsePicture is forwarded unchanged under the same key.
			String filepath = data.getExtras().getString("image_path");
			Intent returnData = new Intent();
			// Repackage this to send up the next level
			returnData.putExtra("image_path", filepath);
			this.setResult(Activity.RESULT_OK, returnData);
			finish();
		}
		
		else {
			// Also reached for a cancelled capture or browse and for billing request code 123
			// after the helper has handled it.
			DebugLog.LOGE("Camera capture intent did not succeed.");
		}
	}

	private class UpdateCreditsTask extends AsyncTask<Void, Void, User> {

		@Override
		protected User doInBackground(Void... params) {

			// API call to get credit balance
			String userName = my_preferences.getString("user_email", null);
			String password = my_preferences.getString(
					"user_secure_pass", "");
			User currentUser = API.GetProfile(getApplicationContext(), userName,
					password);

			return currentUser;
		}

		@Override
		protected void onPostExecute(User currentUser) {
			// A null user shows the error dialog and leaves currentCredits at its previous value.
			if (currentUser != null) {				
				// Get credits
				currentCredits = currentUser.CreditBalance;
				if (creditText != null) {
					creditText.setText("You have " + currentCredits + " credits");
				}

			} else { // Display error message if credits can not be retrieved 
				showUpdateCreditsErrorMsg();
			}
		}
	}

	/**
	 * Posts one purchase to the API and shows the outcome. Any result containing "200" counts as
	 * success and "400" as failure; any other non-null text shows no dialog. Credits are refreshed
	 * in every case.
	 */
	public class PurchaseCompleted extends
	AsyncTask<com.mitefen.android.api.models.Purchase, Void, String> {

		com.mitefen.android.api.models.Purchase purchase;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(com.mitefen.android.api.models.Purchase... params) {

			// Kept in a field so onPostExecute can put its requestId in the success message.
			purchase = params[0];
			return API.PostRecipeScanPurchase(getApplicationContext(), params[0]);
		}

		@Override
		protected void onPostExecute(String result) {

			if (result != null) {

				if (result.contains("200")) {
					Dialogs.showDialog(
							RecipeScan.this,
							getString(R.string.transaction_successful),
							getString(R.string.recipescan_purchase_successful,
									purchase.requestId,
									getString(R.string.close_title)));
				} else if (result.contains("400")) {
					displayUpdateErrorMsg();
				}
			} else {
				displayUpdateErrorMsg();
			}

			// update credits
			updateCredits();

			stopProgress();
		}
	}

	private void displayUpdateErrorMsg() {
		Dialogs.showDialog(
				RecipeScan.this,
				getString(R.string.purchase_transaction),
				getString(R.string.recipescan_purchase_unsuccessful),
				getString(R.string.close_title));
	}

	private void showUpdateCreditsErrorMsg() {
		Dialogs.showDialog(
				RecipeScan.this,
				getString(R.string.title_recipe_scan_short),
				getString(R.string.error_api_call_failed),
				getString(R.string.close_title));
	}

	/**
	 * Does nothing when progressDialog is null, because the NullPointerException is caught.
	 */
	private void stopProgress() {
		try {
			if (progressDialog.isShowing())
				progressDialog.dismiss();
		} catch (NullPointerException e) {
		}
	}

	@Override
	public void networkUploadComplete() {
		updateCredits();
		stopProgress();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		// The decor view's hit rect is compared with the touch point. A touch outside it closes
		// the screen, like tapping outside a dialog, and the event is still dispatched afterwards.
		Rect r = new Rect();
		getWindow().getDecorView().getHitRect(r);
		if (!(r.contains((int)ev.getX(), (int)ev.getY())))
			this.finish();

		return super.dispatchTouchEvent(ev);
	}

}
