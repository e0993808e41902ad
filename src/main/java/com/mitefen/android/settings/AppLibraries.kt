/*
 * Shows a screen built from the libraries layout, hands the base activity its toolbar by view id
 * and titles that toolbar from a string resource once the layout is set.
 */
package com.mitefen.android.settings

import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import com.mitefen.android.R
import com.mitefen.android.base.BaseActivity

class AppLibraries : BaseActivity() {

    override fun getToolbar(): Toolbar? = findViewById(R.id.appToolbar)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_app_libraries)
        getToolbar()?.title = getString(R.string.prefs_libraries_title)
    }
}
