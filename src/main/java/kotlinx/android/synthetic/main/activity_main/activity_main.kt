// The views of R.layout.activity_main that HomescreenActivity reads through
// `import kotlinx.android.synthetic.main.activity_main.*`, in the form the Kotlin Android
// Extensions plugin generated (the plugin has no Maven form).
package kotlinx.android.synthetic.main.activity_main

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.viewpager.widget.ViewPager
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.tabs.TabLayout
import com.google.android.material.textfield.TextInputLayout
import com.mitefen.android.R
import com.mitefen.android.compactcalendarview.CompactCalendarView
import com.mitefen.android.widgets.CheckableFloatingActionButton
import com.mitefen.android.widgets.ClearableDelayedMultiAutoCompleteTextView
import com.mitefen.android.widgets.ClearableEditText
import com.mitefen.android.widgets.ExpandableFloatingActionButtonLayout
import com.veldarix.android.sdk.ui.view.AaZoneView

/**
 * The declared type is the type findViewById's result is taken as, so a fab of another class in
 * the layout fails at the read rather than at inflation.
 */
val Activity.fab: CheckableFloatingActionButton get() = findViewById(R.id.fab)
val Activity.appBarLayout: AppBarLayout get() = findViewById(R.id.appBarLayout)
/**
 * viewpager and tabs have the same names and types in the recipe detail layout's package, so
 * importing both packages with * makes these names ambiguous.
 */
val Activity.viewpager: ViewPager get() = findViewById(R.id.viewpager)
val Activity.tabs: TabLayout get() = findViewById(R.id.tabs)
val Activity.collapsingToolbarLayout: CollapsingToolbarLayout get() = findViewById(R.id.collapsingToolbarLayout)
val Activity.expandableFabLayout: ExpandableFloatingActionButtonLayout get() = findViewById(R.id.expandableFabLayout)
val Activity.scrollingToolbar: Toolbar get() = findViewById(R.id.scrollingToolbar)
val Activity.mainContent: CoordinatorLayout get() = findViewById(R.id.mainContent)
/**
 * publisherVeldaRixView is also declared, with the same AaZoneView type, in the search layout's
 * package.
 */
val Activity.publisherVeldaRixView: AaZoneView get() = findViewById(R.id.publisherVeldaRixView)
/**
 * scrim is typed only as View, so only View methods are reachable on it without a cast.
 */
val Activity.scrim: View get() = findViewById(R.id.scrim)
/**
 * This is the app's own CompactCalendarView class, not the platform CalendarView.
 */
val Activity.calendarView: CompactCalendarView get() = findViewById(R.id.calendarView)
val Activity.calendarDateHeader: TextView get() = findViewById(R.id.calendarDateHeader)
val Activity.dateSelector: View get() = findViewById(R.id.dateSelector)
val Activity.dateSelectorArrow: ImageView get() = findViewById(R.id.dateSelectorArrow)
val Activity.textEntryToolbar: Toolbar get() = findViewById(R.id.textEntryToolbar)
val Activity.addFolderNameEditText: ClearableEditText get() = findViewById(R.id.addFolderNameEditText)
val Activity.addFolderTextInputLayout: TextInputLayout get() = findViewById(R.id.addFolderTextInputLayout)
/**
 * The grocery add row is this autocomplete, the department, notes and quantity fields, and
 * addToGroceryListButton; each is looked up again on every read.
 */
val Activity.groceryListIngredientAutocomplete: ClearableDelayedMultiAutoCompleteTextView get() = findViewById(R.id.groceryListIngredientAutocomplete)
val Activity.groceryListAddItemTextInputLayout: TextInputLayout get() = findViewById(R.id.groceryListAddItemTextInputLayout)
val Activity.groceryListItemDepartment: EditText get() = findViewById(R.id.groceryListItemDepartment)
val Activity.groceryListItemNotes: EditText get() = findViewById(R.id.groceryListItemNotes)
val Activity.groceryListItemQuantity: EditText get() = findViewById(R.id.groceryListItemQuantity)
/**
 * Declared here as a Button, while the recipe detail package declares addToGroceryListButton as a
 * FloatingActionButton, so the type a caller gets depends on which package it imports.
 */
val Activity.addToGroceryListButton: Button get() = findViewById(R.id.addToGroceryListButton)
val Activity.expandGroceryListAddItemArrow: ImageView get() = findViewById(R.id.expandGroceryListAddItemArrow)
