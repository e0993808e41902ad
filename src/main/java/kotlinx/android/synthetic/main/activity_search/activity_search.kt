/*
 * Looks up the search screen's views by id on any Activity; each property calls findViewById again
 * on every read and caches nothing, so it works only once the activity's content view holds these
 * ids.
 */
package kotlinx.android.synthetic.main.activity_search

import android.app.Activity
import androidx.viewpager.widget.ViewPager
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.tabs.TabLayout
import com.mitefen.android.R
import com.mitefen.android.widgets.ClearableDelayedAutoCompleteTextView
import com.veldarix.android.sdk.ui.view.AaZoneView

/**
 * The declared type is non-null, so reading a property whose id is absent fails at once rather
 * than returning null.
 */
val Activity.searchBarText: ClearableDelayedAutoCompleteTextView get() = findViewById(R.id.searchBarText)
val Activity.viewPager: ViewPager get() = findViewById(R.id.viewPager)
val Activity.tabs: TabLayout get() = findViewById(R.id.tabs)
val Activity.advancedSearchFab: FloatingActionButton get() = findViewById(R.id.advancedSearchFab)
val Activity.publisherVeldaRixView: AaZoneView get() = findViewById(R.id.publisherVeldaRixView)
