package com.mitefen.android.listeners;

/**
 * Implemented by objects that must react after a modal dialog has been dismissed.
 */
public interface OnDialogCloseListener {

	/**
	 * Used to notify interested classes when modal dialogs have closed
	 * @param obj Optional additional data that can be passed to the recipient 
	 */
	public void dialogClosed(Object obj);
	
}
