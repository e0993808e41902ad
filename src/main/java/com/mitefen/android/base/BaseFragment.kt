/*
 * Saves and restores fragment state through Bridge. State is saved in onSaveInstanceState,
 * restored from the saved bundle in onCreate, and cleared in onDestroy so the stored state for
 * this fragment is dropped.
 */
package com.mitefen.android.base

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.livefront.bridge.Bridge

abstract class BaseFragment : Fragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Bridge.restoreInstanceState(this, savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        Bridge.clear(this)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        Bridge.saveInstanceState(this, outState)
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }
}
