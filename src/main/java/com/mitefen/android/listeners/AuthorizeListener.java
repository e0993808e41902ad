/*
 * Facebook dialog listener. Once authorization completes, it opens a stream.publish dialog that
 * shares the stored recipe link, and a FacebookPostListener handles that second dialog. Errors and
 * cancellation are logged.
 */
package com.mitefen.android.listeners;

import android.app.Activity;
import android.os.Bundle;

import com.mitefen.android.utilities.DebugLog;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

public class AuthorizeListener implements Facebook.DialogListener {
	String recipeShareUrl ;
	Activity parent ;
	Facebook facebook;
	
	public AuthorizeListener(String url, Activity view, Facebook face) {
		super() ;
		recipeShareUrl = url ;
		parent = view ;
		facebook = face ;		
	}
	
	@Override
    public void onComplete(Bundle values) {			
	       	// The bundle returned by authorization is ignored; the only field sent is the link,
	       	// and the parent activity hosts the new dialog.
	       	Bundle parameters = new Bundle();
			parameters.putString("link", recipeShareUrl);
			facebook.dialog(parent, "stream.publish", parameters, new FacebookPostListener(parent));
		
	}

	@Override
	public void onFacebookError(FacebookError error) {
		DebugLog.LOGE("Facebook error", error);									
	}

	@Override
	public void onError(DialogError e) {
		DebugLog.LOGE("Facebook error", e);		
	}

	@Override
	public void onCancel() {		
		DebugLog.LOGE("Facebook login cancelled");		
	}
}
