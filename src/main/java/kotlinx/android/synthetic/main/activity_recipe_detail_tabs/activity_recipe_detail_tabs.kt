// The views of R.layout.activity_recipe_detail_tabs that RecipeDetailTabsActivity reads through
// `import kotlinx.android.synthetic.main.activity_recipe_detail_tabs.*`, in the form the Kotlin
// Android Extensions plugin generated (the plugin has no Maven form).
package kotlinx.android.synthetic.main.activity_recipe_detail_tabs

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.tabs.TabLayout
import com.mitefen.android.R
import com.mitefen.android.widgets.CheckableFloatingActionButton
import com.mitefen.android.widgets.ExpandableFloatingActionButtonLayout
import com.mitefen.android.widgets.StarRatingView

/**
 * toolbar and appToolbar are two separate Toolbar ids, so each read returns a different view.
 */
val Activity.toolbar: Toolbar get() = findViewById(R.id.toolbar)
val Activity.appToolbar: Toolbar get() = findViewById(R.id.appToolbar)
/**
 * viewpager and tabs repeat names from the main layout's package, so importing both packages with
 * * makes them ambiguous.
 */
val Activity.viewpager: ViewPager get() = findViewById(R.id.viewpager)
val Activity.tabs: TabLayout get() = findViewById(R.id.tabs)
val Activity.ratingView: StarRatingView get() = findViewById(R.id.ratingView)
/**
 * Only addButton is a CheckableFloatingActionButton. The four add-to buttons below are plain
 * FloatingActionButtons, and the grocery one differs from the Button of the same name in the main
 * layout's package.
 */
val Activity.addButton: CheckableFloatingActionButton get() = findViewById(R.id.addButton)
val Activity.addToGroceryListButton: FloatingActionButton get() = findViewById(R.id.addToGroceryListButton)
val Activity.addToMealPlannerButton: FloatingActionButton get() = findViewById(R.id.addToMealPlannerButton)
val Activity.addToFolderButton: FloatingActionButton get() = findViewById(R.id.addToFolderButton)
val Activity.addNoteButton: FloatingActionButton get() = findViewById(R.id.addNoteButton)
/**
 * The five ImageButtons below share one type, so mixing up two of their ids would still compile
 * and cast without error.
 */
val Activity.favoriteButton: ImageButton get() = findViewById(R.id.favoriteButton)
val Activity.tryButton: ImageButton get() = findViewById(R.id.tryButton)
val Activity.shareButton: ImageButton get() = findViewById(R.id.shareButton)
val Activity.addPhotoButton: ImageButton get() = findViewById(R.id.addPhotoButton)
val Activity.printRecipeButton: ImageButton get() = findViewById(R.id.printRecipeButton)
val Activity.collapsingToolbar: CollapsingToolbarLayout get() = findViewById(R.id.collapsingToolbar)
val Activity.expandableFabLayout: ExpandableFloatingActionButtonLayout get() = findViewById(R.id.expandableFabLayout)
/**
 * loadingView is typed only as View, so only View methods are reachable on it without a cast.
 */
val Activity.loadingView: View get() = findViewById(R.id.loadingView)
/**
 * This name keeps the layout's snake_case id, because each property is named exactly after its
 * R.id.
 */
val Activity.fullscreen_dialog_container: FrameLayout get() = findViewById(R.id.fullscreen_dialog_container)
val Activity.recipePosterName: TextView get() = findViewById(R.id.recipePosterName)
/**
 * avatar is an ImageView here, while both profile header packages declare avatar as a
 * CircleImageView.
 */
val Activity.avatar: ImageView get() = findViewById(R.id.avatar)
val Activity.toolbarTitle: TextView get() = findViewById(R.id.toolbarTitle)
val Activity.reviewCountText: TextView get() = findViewById(R.id.reviewCountText)
