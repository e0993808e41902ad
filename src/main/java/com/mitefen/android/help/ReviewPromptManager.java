package com.mitefen.android.help;

import com.mitefen.android.application.Preferences;
import com.mitefen.android.network.utils.NetworkUtils;
import com.mitefen.android.util.version.BuildUtils;

import org.joda.time.DateTime;
import org.joda.time.Days;

/**
 * A singleton class managing application review prompting.
 */
public class ReviewPromptManager {

    public static final ReviewPromptManager INSTANCE = new ReviewPromptManager();

    /**
     * Held in memory only, so it starts false on every process start.
     */
    public boolean hasHadPositiveExperience = false;

    public static ReviewPromptManager getInstance() {
        return INSTANCE;
    }

    public void userHadPositiveExperience() {
        hasHadPositiveExperience = true;
    }

    public boolean shouldPromptUserToReview() {
        if (!hasHadPositiveExperience) return false; // Only prompt after a positive experience
        if (NetworkUtils.isOffline()) return false;
        if (Preferences.INSTANCE.isReviewReminderDisabled()) return false; // User disabled review prompts
        // Bypasses the version and timing checks, but not the positive-experience, offline or
        // disabled checks above.
        if (Preferences.INSTANCE.getShouldSkipReviewPromptDelay()) return true;
        if (currentAppVersionHasBeenReviewed()) return false;        // User already reviewed this version

        // 376 is the same code stored by onUserPrompted. This check writes preferences: a prompt
        // recorded at an older version, e.g. 375, resets the prompt time to 0.
        if (Preferences.INSTANCE.getLastAppVersionCodePromptedForReview() < 376) { // case: a release happened since last prompt
            Preferences.INSTANCE.setLastReviewPromptTime(0); // reset prompt time so the time since the app update is checked instead
        }

        // With a time of 0 (never prompted, or reset), prompt once the update is at least 14 days
        // old. Otherwise wait 21 days since the last prompt. A negative stored time passes both
        // clauses.
        return (Preferences.INSTANCE.getLastReviewPromptTime() != 0 || enoughTimeHasPassedSinceLastUpdate()) // User has or hasn't been prompted since a release (reset) happened
                && (Preferences.INSTANCE.getLastReviewPromptTime() <= 0 || enoughTimeHasPassedSinceLastPrompt()); // Time has passed or this is their first review prompt ever
    }

    public final boolean currentAppVersionHasBeenReviewed() {
        return Preferences.INSTANCE.getLastAppVersionReviewed() == 376;
    }

    public final boolean enoughTimeHasPassedSinceLastPrompt() {
        DateTime lastPromptDate = new DateTime(Preferences.INSTANCE.getLastReviewPromptTime());
        return Days.daysBetween(lastPromptDate, DateTime.now()).getDays() >= 21;
    }


    public final boolean enoughTimeHasPassedSinceLastUpdate() {

        long daysSinceLastUpdate = BuildUtils.getDaysSinceLastUpdate();
        return daysSinceLastUpdate >= 14L;
    }

    public void onUserPrompted() {
        Preferences.INSTANCE.setReviewPromptPreferences(DateTime.now().getMillis(), 376);
    }

    public void onUserCompletedReview() {
        Preferences.INSTANCE.setLastAppVersionReviewed(376);
        hasHadPositiveExperience = false; // No more reviews for user
    }

    public void disablePrompting() {
        Preferences.INSTANCE.setReviewReminderDisabled(true);
        hasHadPositiveExperience = false; // No more nags
    }
}
