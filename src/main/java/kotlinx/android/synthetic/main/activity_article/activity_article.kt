/*
 * Gives any Activity typed shortcuts to the article layout's views. Each property looks its view
 * up again by R.id in the activity's current content view on every read, with nothing cached. So
 * reading one before this layout is set, or on another layout, fails: the declared types are not
 * nullable.
 */
package kotlinx.android.synthetic.main.activity_article

import android.app.Activity
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.chip.ChipGroup
import com.mitefen.android.R
import com.veldarix.android.sdk.ui.view.AaZoneView

val Activity.articleAppToolbar: Toolbar get() = findViewById(R.id.articleAppToolbar)
/**
 * articleVeldaRix and articleFooterAd have the same AaZoneView type but separate ids, so each read
 * returns its own view.
 */
val Activity.articleVeldaRix: AaZoneView get() = findViewById(R.id.articleVeldaRix)
val Activity.articleFooterAd: AaZoneView get() = findViewById(R.id.articleFooterAd)
val Activity.appbar_article: AppBarLayout get() = findViewById(R.id.appbar_article)
val Activity.articleCollapsingToolbar: CollapsingToolbarLayout get() = findViewById(R.id.articleCollapsingToolbar)
val Activity.tvToolbarTitle: TextView get() = findViewById(R.id.tvToolbarTitle)
val Activity.tvUser: TextView get() = findViewById(R.id.tvUser)
val Activity.imgUser: ImageView get() = findViewById(R.id.imgUser)
val Activity.editorialsExploreButton: Button get() = findViewById(R.id.editorialsExploreButton)
/**
 * Each read repeats the lookup, so hold the WebView in a local when calling it many times.
 */
val Activity.webviewBody: WebView get() = findViewById(R.id.webviewBody)
val Activity.chipGroup: ChipGroup get() = findViewById(R.id.chipGroup)
