/*
 * Click handler for a dialog button that only dismisses the dialog, whichever button was pressed.
 */
package com.mitefen.android.dialogs;

import android.content.DialogInterface;

public class DefaultDialogButtonListener implements DialogInterface.OnClickListener {
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
