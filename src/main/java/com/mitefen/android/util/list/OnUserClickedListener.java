/*
 * Callback receiving the user snapshot behind a clicked element.
 */
package com.mitefen.android.util.list;

import com.mitefen.android.social.UserSnapshot;

public interface OnUserClickedListener {
	 void onUserClicked(UserSnapshot user);
}
