/*
 * Shows a grid of recipe collections fetched in the background, beneath a banner ad that reloads
 * on a timer. onCreate either restores the list from JSON saved in the instance state or starts
 * GetCollectionsData, whose onPostExecute fills the grid. Both paths install the same click
 * handler, which routes a tap to an upsell screen, a pre-login dialog, a category browser dialog
 * or the search results screen. mList is shared by the fetch, the grid and onSaveInstanceState,
 * and isPro drives collection gating and sponsored tracking. onResume builds a fresh ad view and
 * starts the reload timer, and onPause cancels that timer.
 */
package com.mitefen.android;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.appcompat.app.ActionBar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.mitefen.android.adapters.CollectionsAdapter;
import com.mitefen.android.api.API;
import com.mitefen.android.api.RecipeSearchParameters;
import com.mitefen.android.api.models.RecipeCollection;
import com.mitefen.android.dialogs.CategoryBrowser;
import com.mitefen.android.dialogs.Registration;
import com.mitefen.android.listeners.OnDialogCloseListener;
import com.mitefen.android.utilities.DFPHelper;
import com.mitefen.android.utilities.DebugLog;
import com.mitefen.android.utilities.Dialogs;
import com.mitefen.android.utilities.Utils;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class RecipeCollectionsActivity extends BOActionBarActivity {
    /**
     * Column count chosen by setNumColumns: 1, 2 or 3 depending on screen size and orientation.
     */
    private int mNumColumns;
    private int mOrientation;
    /**
     * Set by setNumColumns and passed to CollectionsAdapter; it is also true for a large (not
     * extra-large) screen in landscape.
     */
    private boolean isXLarge;
    private boolean isTablet;
    private boolean isPro;
    /**
     * Written by onPostExecute or restored in onCreate, then shown by the grid and serialized in
     * onSaveInstanceState.
     */
    private List<RecipeCollection> mList;
    /**
     * Kept so onDestroy can cancel a fetch that is still running.
     */
    private GetCollectionsData mDataTask;
    private LinearLayout DFPAdHolder;
    private PublisherAdView DFPAdView;
    /**
     * Fires reloads of DFPAdView; it is replaced by each scheduleDFPTimer call and cancelled in
     * onPause.
     */
    private Timer DFPAdTimer;
    private SharedPreferences mPreferences;
    /**
     * Read by onActivityResult, which forwards the sign-in result only when this holds a
     * Registration dialog.
     */
    public DialogFragment currentDialogFragment;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result of the social sign-in started by the registration dialog
        if (requestCode == Registration.REQUEST_CODE_RESOLVE_ERR) {
            // The dialog is told to fill its fields and reconnect; any other fragment, or null,
            // leaves the result ignored here.
            if (currentDialogFragment instanceof Registration) {
                ((Registration) currentDialogFragment).populateFields = true;
                ((Registration) currentDialogFragment).connectPlusClient();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_collection_selection);
        findViewById(R.id.list).getRootView().setBackgroundColor(getResources().getColor(R.color.white));
        setupActionBar();

        DFPAdHolder = (LinearLayout) findViewById(R.id.dfp_adholder);
        mPreferences = getApplicationContext().getSharedPreferences(
                "bigovenpreferences", MODE_PRIVATE);

        // Masking keeps only the size bits of screenLayout, so the value can be compared with the
        // SCREENLAYOUT_SIZE constants.
        int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        if (screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE || screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            isTablet = true;
        } else {
            isTablet = false;
        }
        isPro = Utils.isPro(getApplicationContext());


        // On recreation the list comes back from the saved JSON. Gson returns null for a null
        // string, so when no list was saved a fetch is started and this returns early, before the
        // grid is shown.
        if (savedInstanceState != null) {

            Gson gson = new Gson();
            Type collectionType = new TypeToken<List<RecipeCollection>>() {
            }.getType();

            String storedList = savedInstanceState.getString("collection_list");
            // Whatever is restored here is overwritten by setNumColumns below before the adapter
            // reads it.
            isXLarge = savedInstanceState.getBoolean("isXLarge");
            mList = gson.fromJson(storedList, collectionType);

            if (mList == null) {
                // The grid stays hidden and the progress view stays up until onPostExecute runs.
                mDataTask = new GetCollectionsData();
                mDataTask.execute();
                return;
            }

            GridView list = (GridView) findViewById(R.id.list);
            setNumColumns(list);
            findViewById(R.id.progress).setVisibility(View.GONE);

            list.setVisibility(View.VISIBLE);

            // Unlike the fetch path, restored collections are not tracked as sponsored on display;
            // they are tracked only when tapped.
            list.setAdapter(new CollectionsAdapter(this, mList, isPro, isXLarge));
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // Mirrors the handler in onPostExecute, so a change to tap behaviour must be
                    // made in both places.
                    RecipeCollection collection = (RecipeCollection) list.getAdapter().getItem(position);
                    RecipeSearchParameters sp = new RecipeSearchParameters();
                    sp.setType(RecipeSearchParameters.SearchGroup.BY_URL);
                    sp.setSearchURL(collection.URL);
                    sp.setRecipeCollection(collection);
                    // Runs before the pro check, so a sponsored collection is tracked even when
                    // the tap leads to the upsell or login prompt.
                    trackSponsoredCollection(collection);
                    MiteFenPreferences prefs = new PreferencesManager().getPreferences(getApplicationContext());
                    // Pro-only collections are gated for non-pro users: a user with a stored email
                    // is sent to the upsell screen, anyone else gets the pre-login dialog.
                    if (!isPro && collection.PRO) {
                        if (prefs.email != null) {
                            showUpsell();
                        } else {
                            OnDialogCloseListener listener = new OnDialogCloseListener() {
                                // After the login dialog closes, ad visibility and isPro are
                                // refreshed from stored preferences, so a user who became pro can
                                // open the collection on the next tap.
                                public void dialogClosed(Object whatever) {
                                    updateAdVisibility();
                                    PreferencesManager gpm = new PreferencesManager();
                                    MiteFenPreferences prefs = gpm.getPreferences(mPreferences);
                                    isPro = prefs.isPro;
                                }
                            };
                            Dialogs.showPreLogin(RecipeCollectionsActivity.this, listener);
                        }
                    } else {
                        if (collection.IsFiltered) {
                            // Filtered collections open a category browser dialog built from the
                            // same search parameters instead of going straight to results.
                            DialogFragment browser = new CategoryBrowser(sp, true);
                            browser.show(getSupportFragmentManager(), "category_browse");
                        } else {
                            Gson gson = new Gson();
                            // The parameters travel to SearchResults as a JSON string extra, not
                            // as a parcel.
                            String params = gson.toJson(sp, RecipeSearchParameters.class);

                            Intent showResultIntent = new Intent(RecipeCollectionsActivity.this, SearchResults.class);
                            showResultIntent.putExtra("collections_result_params", params);
                            showResultIntent.putExtra("from_collections", true);
                            showResultIntent.setAction("com.mitefen.android.intent.COLLECTION_RECIPCE_SEARCH");
                            startActivity(showResultIntent);
                        }
                    }
                }
            });
        } else {
            mDataTask = new GetCollectionsData();
            mDataTask.execute();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The timer exists only after onResume has run once; cancelling it here stops background
        // reloads while paused, and onResume starts a new one.
        if (DFPAdTimer != null) {
            DFPAdTimer.cancel();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (DFPAdView != null) {
            DFPAdView.destroy();
        }
        if (mDataTask != null) {
            // Cancelling stops onPostExecute from running against a destroyed activity;
            // onCancelled is called instead.
            mDataTask.cancel(true);
        }

    }

    private void updateAdVisibility() {
        // Reads preferences afresh on every call, so a purchase or login made elsewhere is
        // reflected.
        MiteFenPreferences prefs = updatePreferences();
        if (prefs.isPro) {
            DFPAdHolder.setVisibility(View.GONE);
        } else {
            DFPAdHolder.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Also sets isXLarge as a side effect. Example: a large screen in landscape gives isXLarge
     * true and 2 columns, the same portrait gives false and 1, and an extra-large screen gives 3
     * columns in landscape and 2 in portrait.
     */
    private void setNumColumns(GridView list) {
        mOrientation = getResources().getConfiguration().orientation;
        // Check if Xlarge and set columns appropriately
        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            isXLarge = true;
            if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                mNumColumns = 3;
            } else {
                mNumColumns = 2;
            }
        } else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE && mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            isXLarge = true;
            mNumColumns = 2;
        } else {
            isXLarge = false;
            mNumColumns = 1;
        }

        list.setNumColumns(mNumColumns);
    }

    @SuppressLint("NewApi")
    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();

        // Test mode marks the action bar with a solid color instead of the usual header drawable.
        if (Utils.isTestModeEnabled(this)) {
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#0000A0")));
        } else {
            actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.header_bar));
        }
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Icon and title flags are set only on API 11 and higher; older devices keep their
        // defaults.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Assumes the inflated menu contains every item looked up here; findItem returns null for
        // an absent id.
        MenuItem login = menu.findItem(R.id.menu_login);
        MenuItem register = menu.findItem(R.id.menu_register);

        MenuItem search = menu.findItem(R.id.menu_search);
        search.setVisible(false);

        MiteFenPreferences prefs = updatePreferences();
        // A stored username counts as signed in: the login item is relabelled for logging out and
        // registration is hidden.
        if (prefs.username != null) {
            login.setTitle(getString(R.string.logout_confirm_positive));
            register.setVisible(false);
        } else {
            login.setTitle(getString(R.string.login_title));
            register.setVisible(true);
        }

        menu.findItem(R.id.menu_refine_search).setVisible(false);
        // Test links and the device token item appear only in test mode.
        menu.findItem(R.id.menu_test_links).setVisible(Utils.isTestModeEnabled(getApplicationContext()));
        menu.findItem(R.id.menu_test_device_token).setVisible(Utils.isTestModeEnabled(getApplicationContext()));

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            // Up navigation just closes this screen rather than going to a parent activity.
            case android.R.id.home: {
                finish();
                break;
            }
            default: {
                // Every other item, including login and register, is left to the base activity.
                handled = super.onOptionsItemSelected(item);
                break;
            }
        }
        return handled;
    }

    @Override
    @SuppressLint({"NewApi", "SupportAnnotationUsage"})
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @SuppressWarnings("deprecation")
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        // The inflated menu holds items this screen does not use; onPrepareOptionsMenu hides them.
        inflater.inflate(R.menu.menu_menu_list, menu);

        return super.onCreateOptionsMenu(menu);
    }

    public int getNumColumns() {
        return mNumColumns;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setupActionBar();

        // Targeting is built from current preferences on each resume, so the first ad request
        // reflects any change made while paused.
        Bundle androidTargetingParameters = DFPHelper.getTargetingParameters(this, null, null, updatePreferences());

        if (DFPAdView != null) {
            // The previous ad view is detached and destroyed before a new one is made, so the
            // holder ends up with a single ad view.
            DFPAdHolder.removeView(DFPAdView);
            DFPAdView.destroy();
        }
        DFPAdView = new PublisherAdView(this);
        // Tablets request the leaderboard unit and other devices the banner unit; the size itself
        // comes from DFPHelper.
        if (Utils.isTablet(this)) {
            DFPAdView.setAdUnitId(DFPHelper.getAdUnitId(this, this, "/display_leaderboard"));
        } else {
            DFPAdView.setAdUnitId(DFPHelper.getAdUnitId(this, this, "/display_banner"));
        }
        DFPAdView.setAdSizes(DFPHelper.getAdSize(this, this));
        // Adds the view only when the holder is empty, which after the removal above is the normal
        // case.
        if (DFPAdHolder.getChildCount() < 1) {
            DFPAdHolder.addView(DFPAdView);
        }
        DFPAdView.loadAd(new PublisherAdRequest.Builder().addNetworkExtras(new AdMobExtras(androidTargetingParameters)).build());
        // The timer is scheduled after the first load, so the next reload comes 15 seconds later.
        scheduleDFPTimer();
        updateAdVisibility();
    }

    @Override
    public MiteFenPreferences updatePreferences() {
        PreferencesManager gpm = new PreferencesManager();
        // Reads from the activity's own preference file rather than going through the application
        // context.
        return gpm.getPreferences(mPreferences);
    }

    public void trackSponsoredCollections(List<RecipeCollection> list) {
        // Calls trackSponsoredCollection on each entry, so one tracking request fires per
        // sponsored entry; non-pro users only.
        Iterator<RecipeCollection> iter = list.iterator();
        while (iter.hasNext()) {
            RecipeCollection collection = iter.next();
            trackSponsoredCollection(collection);
        }
    }

    public void trackSponsoredCollection(RecipeCollection collection) {
        // IsSponsored is a nullable Boolean; null and false are both skipped, as is every
        // collection when the user is pro.
        if (collection.IsSponsored != null && collection.IsSponsored && !isPro) {
            API.trackURL(collection.TrackingURL);
        }
    }

    private class GetCollectionsData extends AsyncTask<String, String, List<RecipeCollection>> {
        @Override
        protected List<RecipeCollection> doInBackground(String... params) {
            // Runs off the UI thread; a null return is treated as no results in onPostExecute.
            return API.getCollections(getApplicationContext());
        }

        @Override
        protected void onPostExecute(List<RecipeCollection> list) {
            mList = list;
            // The offline check comes first, so with no connection the connection error is shown
            // even if a list came back; both error branches close the screen.
            if (Utils.isOffline(getApplicationContext())) {
                Dialogs.showErrorDialog(RecipeCollectionsActivity.this, getResources().getString(R.string.error_connection_failure), getResources().getString(R.string.error_connection), false);
                finish();
            } else if (list == null) {
                Dialogs.showErrorDialog(RecipeCollectionsActivity.this, getResources().getString(R.string.error_no_results), getResources().getString(R.string.error_no_results_msg), false);
                finish();
            } else {
                // Every sponsored collection in the fetched list is tracked once as soon as it is
                // shown.
                trackSponsoredCollections(list);
                GridView gridView = (GridView) findViewById(R.id.list);
                setNumColumns(gridView);
                findViewById(R.id.progress).setVisibility(View.GONE);

                gridView.setVisibility(View.VISIBLE);


                gridView.setAdapter(new CollectionsAdapter(RecipeCollectionsActivity.this, mList, isPro, isXLarge));
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // Same routing as the restored-list handler in onCreate: pro gating first,
                        // then category browser for filtered collections, otherwise search
                        // results.
                        RecipeCollection collection = (RecipeCollection) gridView.getAdapter().getItem(position);
                        RecipeSearchParameters sp = new RecipeSearchParameters();
                        sp.setType(RecipeSearchParameters.SearchGroup.BY_URL);
                        sp.setSearchURL(collection.URL);
                        sp.setRecipeCollection(collection);
                        trackSponsoredCollection(collection);
                        MiteFenPreferences prefs = new PreferencesManager().getPreferences(getApplicationContext());
                        if (!isPro && collection.PRO) {
                            if (prefs.email != null) {
                                showUpsell();
                            } else {
                                OnDialogCloseListener listener = new OnDialogCloseListener() {
                                    public void dialogClosed(Object whatever) {
                                        updateAdVisibility();
                                        PreferencesManager gpm = new PreferencesManager();
                                        MiteFenPreferences prefs = gpm.getPreferences(mPreferences);
                                        isPro = prefs.isPro;
                                    }
                                };
                                Dialogs.showPreLogin(RecipeCollectionsActivity.this, listener);
                            }
                        } else {
                            if (collection.IsFiltered) {
                                DialogFragment browser = new CategoryBrowser(sp, true);
                                browser.show(getSupportFragmentManager(), "category_browse");
                            } else {
                                Gson gson = new Gson();
                                String params = gson.toJson(sp, RecipeSearchParameters.class);

                                Intent showResultIntent = new Intent(RecipeCollectionsActivity.this, SearchResults.class);
                                showResultIntent.putExtra("collections_result_params", params);
                                showResultIntent.putExtra("from_collections", true);
                                showResultIntent.setAction("com.mitefen.android.intent.COLLECTION_RECIPCE_SEARCH");
                                startActivity(showResultIntent);
                            }
                        }
                    }
                });
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Gson gson = new Gson();
        // A null or empty list is not saved, so a recreated activity finds no list and fetches
        // again.
        if (mList != null && mList.size() > 0) {
            Type collectionType = new TypeToken<List<RecipeCollection>>() {
            }.getType();
            String json = gson.toJson(mList, collectionType);

            outState.putString("collection_list", json);
            // Saved only alongside the list, because onCreate reads it only on the restore path.
            outState.putBoolean("isXLarge", isXLarge);
        }
    }

    @Override
    public void onBackPressed() {
        // Closes the screen directly, without the default back handling.
        finish();
    }

    private void showUpsell() {
        Intent upsell = new Intent(this, Upsell.class);
        // Started for a result with request code 3100; onActivityResult here acts only on the
        // registration code.
        startActivityForResult(upsell, 3100);
    }

    private void scheduleDFPTimer() {
        if (DFPAdTimer != null) {
            DFPAdTimer.cancel();
        }
        DFPAdTimer = new Timer();
        // Reload the ad every 15 seconds
        DFPAdTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            // Checked on each tick because onResume can destroy and replace
                            // DFPAdView between ticks.
                            if (DFPAdView != null) {
                                Bundle androidTargetingParameters = DFPHelper.getTargetingParameters(RecipeCollectionsActivity.this, null, null, updatePreferences());
                                DFPAdView.loadAd(new PublisherAdRequest.Builder().addNetworkExtras(new AdMobExtras(androidTargetingParameters)).build());
                            }
                        }

                    });
                } catch (Exception ex) {
                    DebugLog.LOGE("Error in DFP rotation", ex);
                }
            }
        }, 15000, 15000);
    }
}
