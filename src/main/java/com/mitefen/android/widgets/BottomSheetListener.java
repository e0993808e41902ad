/*
 * Supplies a bottom-sheet callback set up from a header text and a button-label fill mode.
 */
package com.mitefen.android.widgets;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public interface BottomSheetListener
{
	public BottomSheetBehavior.BottomSheetCallback getBottomSheetCallback(String header, int btnLabelsFillMode);
}
