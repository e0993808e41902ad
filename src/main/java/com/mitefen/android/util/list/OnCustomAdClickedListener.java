/*
 * Callback that receives the native advertisement a user clicked.
 */
package com.mitefen.android.util.list;

import com.mitefen.android.advertising.NativeAdvertisement;

/**
 *
 * OnCustomAdClickedListener
 * 
 */
public interface OnCustomAdClickedListener {
	void onCustomAdClicked(NativeAdvertisement ad);
}
