/*
 * Lets activities track page or category events and show errors, with an optional retry.
 */
package com.mitefen.android;

public interface BOTrackableActivity {
	public void trackAnalytics(String pageId);
	public void trackAnalytics(String event, String category);
	public void showError(String errTitle, String errText, boolean retryButton);
}
