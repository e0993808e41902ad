package com.mitefen.android.widgets

import android.app.Activity
import android.widget.ArrayAdapter

/**
 * A spinner adapter whose row 0 is the hint [hintLayout]; the options of [adapter] follow from row 1.
 */
class HintSpinnerAdapter(adapter: ArrayAdapter<*>, hintLayout: Int, activity: Activity) :
    NothingSelectedSpinnerAdapter(adapter, hintLayout, context = activity)
