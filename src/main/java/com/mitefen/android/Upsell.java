/*
 * Presents an upgrade screen and runs an in-app purchase of a single SKU through IabHelper, then
 * hands the consumed purchase to ConsumeProPurchaseTask. onCreate builds the layout, creates the
 * helper and starts its setup behind a progress dialog. A successful setup queries the inventory,
 * and an already-owned purchase of that SKU whose payload matches is consumed at once. Tapping
 * upgrade either sends the user to log in first or launches the purchase flow, whose result comes
 * back through onActivityResult to the helper and then to the purchase listener. Both routes meet
 * in the consume listener, which starts the task kept in consumeTask so that onStop can cancel it.
 */
package com.mitefen.android;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mitefen.android.analytics.AnalyticsManager;
import com.mitefen.android.billing.ConsumeProPurchaseTask;
import com.mitefen.android.billing.IabHelper;
import com.mitefen.android.billing.IabResult;
import com.mitefen.android.billing.Inventory;
import com.mitefen.android.billing.Purchase;
import com.mitefen.android.listeners.OnDialogCloseListener;
import com.mitefen.android.utilities.DebugLog;
import com.mitefen.android.utilities.Dialogs;
import com.mitefen.android.utilities.Utils;

public class Upsell extends FragmentActivity {
	/**
	 * Set only by the consume listener, and kept so that onStop can cancel the task if the screen
	 * stops while it is still running.
	 */
	protected AsyncTask<String, String, Boolean> consumeTask;
	/**
	 * Loaded in initUI and reloaded after the login dialog closes. Its email is used both to build
	 * and to check the purchase payload.
	 */
	private MiteFenPreferences prefs;
	private SharedPreferences preferences;
	
	/**
	 * Created in onCreate. Every inventory, purchase and consume call goes through it, and
	 * onActivityResult forwards results to it.
	 */
	private IabHelper mHelper;
	
	/**
	 * Runs after setup succeeds, and a failed query just returns. An owned purchase is consumed
	 * only if its payload was built from the current email, so a purchase whose payload came from
	 * another email is left alone.
	 */
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result,
                                             Inventory inventory) {

        	DebugLog.LOGD("Billing: entering inventory finished listener");

            // Is it a failure?
            if (result.isFailure()) {
                return;
            }
            Purchase proPrch = inventory.getPurchase("13213423421321342132132132132");
            if(proPrch!= null && verifyDeveloperPayload(proPrch)) {
                DebugLog.LOGD("Billing: Found a purchase in inventory! Starting consume");
                mHelper.consumeAsync(inventory.getPurchase("13213423421321342132132132132"), mConsumeFinishedListener);
            } 
        }
    };
    
    /**
     * Called once the purchase flow returns. Failures and payload mismatches are only logged. A
     * matching purchase of the upgrade SKU is consumed through the same consume listener that the
     * inventory path uses.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener
    	= new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, 
                                          Purchase purchase)
        {
            if (result.isFailure()) {
                DebugLog.LOGD("Billing: Purchase failed in purchase finished listener");
                return;
            }      
            else if (!verifyDeveloperPayload(purchase)) {
                DebugLog.LOGD("Billing: consume failed!");
                return;
            }

            DebugLog.LOGD("Billing: purchase finished, purchase info: sku + " + purchase.getSku() + "item type:" + purchase.getItemType());
            if (purchase.getSku().equals("13213423421321342132132132132")) {
                DebugLog.LOGD("Billing: Purchase completed successfully! Starting consume.");
                mHelper.consumeAsync(purchase, mConsumeFinishedListener);
            }
            
        }
    };
	
    /**
     * Starts ConsumeProPurchaseTask only when the item is the upgrade SKU, the consume succeeded
     * and the purchase state is 0. Any other outcome is only logged.
     */
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener =
            new IabHelper.OnConsumeFinishedListener() {
                public void onConsumeFinished(Purchase purchase, IabResult result) {

                    if ((purchase.getSku().equals("13213423421321342132132132132")) && result.isSuccess() 
                    		&& purchase.getPurchaseState() == 0) {
                        consumeTask = new ConsumeProPurchaseTask(purchase, Upsell.this);
                    	consumeTask.execute();
                    	
                    }
                    else {
                        DebugLog.LOGD("Billing: consume failed!");
                    }
                }
            };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	setContentView(R.layout.dialog_upsell);
    	initUI();
    	
        // The verification key is assembled from this literal and a string resource, and it is
        // passed to the IabHelper constructor below.
        String base64EncodedPublicKey = 
                "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDoj27bK/aWLBI4fY1qw/H9F7v0Iwit60kGvjnm3MhhlSLFCszhtNQBYY7xj7mMz143PcPNvEEBcxkPk5M3Zw" 
                + getString(R.string.billing_key_part_2);

        DebugLog.LOGI("IAB helper.");
        mHelper = new IabHelper(Upsell.this, base64EncodedPublicKey);
        // The helper's debug logging follows the app's test-mode setting.
        mHelper.enableDebugLogging(Utils.isTestModeEnabled(getApplicationContext()));
        DebugLog.LOGI("Starting setup.");
        
        // The dialog stays up until the setup callback hides it, whatever the result.
        Dialogs.showProgressDialog(this, "Loading...");
        
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {

            	
                DebugLog.LOGD("Setup finished.");

            	Dialogs.hideProgressDialog(Upsell.this);
            	
                // After a failed setup the user can only dismiss the dialog, which also closes
                // this screen, so no purchase can be tried without billing.
                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                	Dialogs.showDialog(Upsell.this, getString(R.string.upgrade_title), getString(R.string.purchaseFailed),getString(R.string.alert_positive_ok), new DialogInterface.OnClickListener() {
	     	    				public void onClick(DialogInterface dialog, int which) {
	     	    					dialog.dismiss();
	     	    					Upsell.this.finish();
	     	    				}
     	    		});
                   return;
                }

                // Hooray, IAB is fully set up. Now, let's get an inventory of stuff we own.
                DebugLog.LOGD("Setup successful. Querying inventory.");
                mHelper.queryInventoryAsync(mGotInventoryListener);
            }
        });
    	
    }
    
    
	private void initUI() {
		preferences = getSharedPreferences("bigovenpreferences", Context.MODE_PRIVATE);
		
		TextView point1 = (TextView) findViewById(R.id.point1);
		TextView point2 = (TextView) findViewById(R.id.point2);
		TextView point3 = (TextView) findViewById(R.id.point3);
		TextView point4 = (TextView) findViewById(R.id.point4);
		TextView point5 = (TextView) findViewById(R.id.point5);
		TextView point6 = (TextView) findViewById(R.id.point6);
		
		Button cancel = (Button) findViewById(R.id.cancel_button);
		Button upgrade = (Button) findViewById(R.id.upgrade_button);
		
		doFonts(point1);
		doFonts(point2);
		doFonts(point3);
		doFonts(point4);
		doFonts(point5);
		doFonts(point6);
		
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Upsell.this.finish();
			}
		});
		
		// Loaded before the upgrade listener is attached so the click handler can choose between
		// logging in and purchasing.
		prefs = (new PreferencesManager()).getPreferences(this);
		upgrade.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

                // Without an email there is nothing to tie the payload to, so the user goes
                // through the login dialog first. When it closes, the preferences are reloaded and
                // the screen closes if the account is already pro; otherwise the user can tap
                // upgrade again.
                if (prefs.email == null) {
                	OnDialogCloseListener closeListener = new OnDialogCloseListener() {
    					
    					@Override
    					public void dialogClosed(Object data) {
    						prefs = (new PreferencesManager()).getPreferences(Upsell.this);
    						if(prefs.isPro) {
    							Upsell.this.finish();
    						}
    						
    					}
    				};
    				
                	Dialogs.showPreLogin(Upsell.this, closeListener);
                }
                else {
                    
                    DebugLog.LOGD("Billing: Launching pro purchase flow");
                    
                    // Request code 123 comes back through onActivityResult to the helper. The
                    // payload is the SKU followed by the email's hashCode: an email of "a" gives
                    // the SKU plus "97", and a negative hash adds a minus sign.
                    mHelper.launchPurchaseFlow(Upsell.this, "13213423421321342132132132132", 123, mPurchaseFinishedListener, "13213423421321342132132132132" + prefs.email.hashCode());
                }
                
			}
			
		});
	}

	@Override
	public void onStart() {
		super.onStart();
		AnalyticsManager.startActivity(this);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		
		AnalyticsManager.stopActivity(this);
		
		// Stopping the screen cancels any consume task still running, allowing it to be
		// interrupted.
		if(consumeTask != null)
			consumeTask.cancel(true);
	}
	
	public void showError(String title, String msg, boolean close) {
		Dialogs.showDialog(this, title, msg);
	}

	/**
	 * Loads the typeface from assets on every call, so each of the six bullet views gets its own
	 * Typeface instance.
	 */
	public void doFonts(TextView textview){
		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/HelveticaNeue.otf");
		textview.setTypeface(tf);
	}
	
	
	/**
	 * Rebuilds the payload the purchase flow sends (the SKU plus the current email's hashCode) and
	 * compares it with the one stored on the purchase. Any difference in SKU or email fails the
	 * check.
	 */
	private boolean verifyDeveloperPayload(Purchase p) {
        String payload = p.getDeveloperPayload();
      
        return payload.equals(p.getSku() + prefs.email.hashCode());
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The helper completes the purchase flow from this result and only then calls the purchase
        // listener.
        if (mHelper != null) mHelper.handleActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public void onBackPressed() {
    	
    	// Back is recorded as a declined upsell, while the cancel button finishes without this
    	// event.
    	AnalyticsManager.upsellDeclined(this);
    	super.onBackPressed();
    }
}
