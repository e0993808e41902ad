/*
 * Declares two argument-free callbacks, onNull and onError, for implementers to supply.
 */
package com.android.volley;

public interface VolleyErrorCallback {
	public void onNull();
	public void onError();
}
