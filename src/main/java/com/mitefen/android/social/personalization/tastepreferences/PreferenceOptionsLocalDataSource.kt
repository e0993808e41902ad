package com.mitefen.android.social.personalization.tastepreferences

import com.mitefen.android.DataSourceCallback

object PreferenceOptionsLocalDataSource {
    fun getPreferenceOptions(callback: DataSourceCallback<in PreferenceOptions>) {
        // Always answers with onDataUnavailable, before returning.
        callback.onDataUnavailable() // nothing is stored locally
    }

    fun saveLocally(preferenceOptions: PreferenceOptions) {
        // nothing is stored locally
    }
}
