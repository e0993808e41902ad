package com.mitefen.android.listeners;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.mitefen.android.utilities.DebugLog;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

/**
 * Hears the outcome of the "stream.publish" dialog that AuthorizeListener opens: a post id in the
 * answer means the story was posted, which the activity shows; errors and cancellation are only
 * logged.
 */
public class FacebookPostListener implements Facebook.DialogListener {
	private final Activity parent;

	public FacebookPostListener(Activity parent) {
		this.parent = parent;
	}

	@Override
	public void onComplete(Bundle values) {
		if (values != null && values.getString("post_id") != null) {
			Toast.makeText(parent, "Posted on Facebook!", Toast.LENGTH_SHORT).show();
		} else {
			DebugLog.LOGI("Facebook post not published");
		}
	}

	@Override
	public void onFacebookError(FacebookError error) {
		DebugLog.LOGE("Facebook post error", error);
	}

	@Override
	public void onError(DialogError e) {
		DebugLog.LOGE("Facebook post error", e);
	}

	@Override
	public void onCancel() {
		DebugLog.LOGI("Facebook post cancelled");
	}
}
