/*
 * Rotates placecard images as the home-screen wallpaper. A fetched list arrives in
 * placecardFetched, is cached as JSON in the preferences, and is shown starting at index 0.
 * showPlacecard loads the image, records the impression and hides the splash elements; when the
 * card has a target URL, it also arms a one-shot timer that later shows the next card. The timer
 * and onConfigurationChanged read the list back from that cache and share placecardIndex. A card
 * with no image or no target URL, or the end of the list, hides the image and restores the splash
 * layout.
 */
package com.mitefen.android.placecard;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.mitefen.android.MiteFenPreferences;
import com.mitefen.android.PreferencesManager;
import com.mitefen.android.R;
import com.mitefen.android.SearchResults;
import com.mitefen.android.analytics.AnalyticsManager;
import com.mitefen.android.api.API;
import com.mitefen.android.api.models.Placecard;
import com.mitefen.android.utilities.DebugLog;
import com.mitefen.android.utilities.Utils;
import com.mitefen.android.widgets.TrimmableNetworkImageView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class WallpaperController implements GetPlacecardTask.OnPlacecardFetchedListener {

    /**
     * Delay in milliseconds before the next card is shown: 15000 ms, so each card stays up for
     * about 15 seconds.
     */
    private static final int WALLPAPER_REFRESH_INTERVAL = 15000;
    private SearchResults searchResults;
    private Timer wallpaperTimer;
    /**
     * Position of the shown card within the cached list; it is reset to 0 on each fetch and
     * advanced only by the rotation timer.
     */
    int placecardIndex;

    public WallpaperController(SearchResults searchResults) {
        this.searchResults = searchResults;
    }

    @Override
    public void placecardFetched(List<Placecard> retrievedCards) {
        // The null check on searchResults makes a fetch that finishes after onStop do nothing; a
        // null or empty list leaves the screen unchanged.
        if ((retrievedCards != null) && (this.searchResults != null) && (retrievedCards.size() != 0)) {
            // The list is cached before it is shown so that the timer and configuration changes
            // can read it back from preferences.
            this.cachePlacecards(retrievedCards);
            this.placecardIndex = 0;
            this.showPlacecard(retrievedCards.get(this.placecardIndex));
        }
    }

    private void showPlacecard(final Placecard placecard) {
        TrimmableNetworkImageView placecardView = (TrimmableNetworkImageView) this.searchResults.findViewById(R.id.placecard_background);
        if (placecard != null && placecard.PrimaryImageURL != null && !placecard.PrimaryImageURL.equals("")) {
            // Clear out any old images before loading the new one
            ImageView background = (ImageView) this.searchResults.findViewById(R.id.home_background_previous);
            background.setImageResource(R.drawable.none);
            background.setBackgroundColor(this.searchResults.getResources().getColor(R.color.white));

            boolean isPortrait = this.searchResults.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
            String imageUrl = placecard.PrimaryImageURL;
            // The landscape image is used only on a tablet that is not in portrait and only when a
            // landscape URL exists; phones always get PrimaryImageURL.
            if (!isPortrait && Utils.isTablet(this.searchResults) && placecard.PrimaryImageURLLandscape != null) {
                //A landscape orientation is being used - show the landscape placecard
                imageUrl = placecard.PrimaryImageURLLandscape;
            }
            placecardView.setImageUrl(imageUrl, this.searchResults.getImageLoader());
            placecardView.setVisibility(View.VISIBLE);

            API.trackURL(placecard.TrackingURL);
            AnalyticsManager.messageImpression(this.searchResults, placecard.getVirtualPage());

            // Stop the warm-up animation if active
            if (this.searchResults != null && this.searchResults.homeAnimator != null) {
                this.searchResults.homeAnimator.stopAnimation();
            }
            this.searchResults.placecardFetched = true;

            // If the recipe backgrounds are still visible based on timing, hide them now
            if (this.searchResults.splashHelper != null) {
                DebugLog.LOGI("Hiding recipe backgrounds in PlacecardFetchedListener");
                this.searchResults.splashHelper.hideRecipeBackgrounds();
            }

            // Only cards with a target URL keep the rotation going; the else branch resets instead
            // of scheduling, so a card without one ends the cycle.
            if (placecard.TargetURL != null && !placecard.TargetURL.equals("")) {
                // Open the placecard's target URL when the image is clicked
                placecardView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        //Only respond when the home screen is active
                        if (WallpaperController.this.searchResults.getCurrentDisplayContent() == SearchResults.CurrentDisplayType.HOME) {
                            Intent showSite = new Intent();
                            showSite.setAction(Intent.ACTION_VIEW);
                            showSite.setData(Uri.parse(placecard.TargetURL));
                            try {
                                // Analytics records the click only after startActivity succeeds;
                                // if no app can open the URL, the exception is swallowed and
                                // nothing is recorded.
                                WallpaperController.this.searchResults.startActivity(showSite);
                                AnalyticsManager.messageClick(WallpaperController.this.searchResults, placecard.getVirtualPage());
                            } catch (ActivityNotFoundException anfe) {
                            }
                        }
                    }
                });

                // Schedule the switch to the next cached placecard
                this.scheduleRotationTimer();

            } else {
                // Without a target URL, cancel any active timers and restore the splash layout
                this.resetSplashLayout();
            }

        } else {
            this.resetSplashLayout();
        }

    }

    private void resetSplashLayout() {
        // Cancelling stops any pending tick, so a card cannot come back after the splash layout is
        // restored.
        if (wallpaperTimer != null) {
            wallpaperTimer.cancel();
        }
        ((TrimmableNetworkImageView) this.searchResults.findViewById(R.id.placecard_background)).setVisibility(View.GONE);
        this.searchResults.setSplashLayout(true);
    }

    /**
     * The timer is cancelled before the reference is cleared so that no pending tick runs against
     * the activity; after that, placecardFetched ignores late results.
     */
    public void onStop() {
        if (wallpaperTimer != null) {
            wallpaperTimer.cancel();
        }
        // Release the activity reference for garbage collection
        this.searchResults = null;
    }

    /**
     * Stores placecards in the preferences, to maintain info across instances
     */
    private void cachePlacecards(List<Placecard> placecards) {
        Gson gson = new Gson();
        String placecardJson = gson.toJson(placecards);
        PreferencesManager pm = new PreferencesManager();
        MiteFenPreferences prefs = pm.getPreferences(searchResults);
        prefs.placecardCache = placecardJson;
        pm.savePreferences(this.searchResults, prefs);
    }

    private List<Placecard> getCachedPlacecards() {
        Gson gson = new Gson();
        PreferencesManager pm = new PreferencesManager();
        MiteFenPreferences prefs = pm.getPreferences(searchResults);
        // The TypeToken keeps the generic element type so Gson can rebuild Placecard objects; when
        // nothing is cached, the stored string is null, Gson returns null, and callers check for
        // that.
        Type listType = new TypeToken<List<Placecard>>() {
        }.getType();
        List<Placecard> cachedPlacecards = gson.fromJson(prefs.placecardCache, listType);
        return cachedPlacecards;
    }

    public void scheduleRotationTimer() {

        if (wallpaperTimer != null) {
            wallpaperTimer.cancel();
        }

        // A cancelled Timer cannot be reused, so a new one is made each time; scheduling with a
        // single delay runs the task once.
        wallpaperTimer = new Timer();

        //After WALLPAPER_REFRESH_INTERVAL milliseconds, show the next cached placecard or restore the splash layout
        //If an error occurs, log it without interrupting any other user actions
        wallpaperTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    // TimerTask runs on the Timer's background thread, so view updates are posted
                    // to the UI thread; exceptions raised while posting are logged instead of
                    // ending the timer thread.
                    WallpaperController.this.searchResults.runOnUiThread(new Runnable() {
                        public void run() {
                            List<Placecard> placecards = WallpaperController.this.getCachedPlacecards();
                            if (placecards != null) {
                                // With three cached cards, index 0 shows first and ticks move to 1
                                // and then 2; at the next tick, 2 equals size minus 1, so the
                                // splash layout comes back.
                                if (placecardIndex < placecards.size() - 1) {
                                    showPlacecard(placecards.get(++placecardIndex)); //Increment first, then get
                                } else {
                                    resetSplashLayout();
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                    DebugLog.LOGE("Error in wallpaper rotation", e);
                }
            }
        }, WALLPAPER_REFRESH_INTERVAL);

    }

    /**
     * Re-showing the current card picks the image for the new orientation and starts a fresh timer
     * if the card has a target URL; while the view is hidden, the rotation stays cancelled.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        if (wallpaperTimer != null) {
            wallpaperTimer.cancel();
        }

        //Update the placecard image, if currently visible
        TrimmableNetworkImageView placecardView = (TrimmableNetworkImageView) this.searchResults.findViewById(R.id.placecard_background);
        List<Placecard> placeCards = this.getCachedPlacecards();
        if (placeCards != null) {
            Placecard currentPlacecard = placeCards.get(this.placecardIndex);
            if (placeCards != null && currentPlacecard != null && placecardView.getVisibility() == View.VISIBLE) {
                this.showPlacecard(currentPlacecard);
            }
        }
    }

}
