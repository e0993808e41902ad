/*
 * Shows the recipe-scan upload screen and keeps the credit balance and add-photo visibility in
 * fields that are applied when the options menu is rebuilt. When the presenter calls
 * showRecipeScanCreditBalance, showAddPhotoOption or hideAddPhotoOption, the value is stored and
 * the menu invalidated. onPrepareOptionsMenu then redraws the credit badge and toggles the add
 * item. Menu and badge clicks go to the presenter; purchase and upsell open other activities, and
 * dismissal finishes the host.
 */
package com.mitefen.android.recipescan.view

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.widget.ImageView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.mitefen.android.R
import com.mitefen.android.image.BasePhotoUploadFragment
import com.mitefen.android.recipescan.controller.RecipeScanPurchaseActivity
import com.mitefen.android.recipescan.model.RecipeScanContract
import com.mitefen.android.util.intent.IntentUtils
import com.mitefen.android.widgets.CheatSheet
import com.mitefen.android.widgets.TextDrawable

class RecipeScanViewFragment : BasePhotoUploadFragment(), RecipeScanContract.View {

	private var creditBalance = 0
	private var showAddPhotoMenuItem = true
	/**
	 * The presenter sets itself on this view in its init block. The lazy cast throws if that
	 * presenter does not implement RecipeScanContract.Presenter when first used.
	 */
	val recipeScanPresenter: RecipeScanContract.Presenter by lazy {
		presenter as RecipeScanContract.Presenter
	}

	companion object {
		fun newInstance(): RecipeScanViewFragment = RecipeScanViewFragment()
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// Without this, onCreateOptionsMenu and onPrepareOptionsMenu are never called and the
		// badge and add item never appear.
		setHasOptionsMenu(true)
	}

	override fun showRecipeScanCreditBalance(count: Int) {
		creditBalance = count
		// The stored count only reaches the badge when invalidation runs onPrepareOptionsMenu
		// again.
		ActivityCompat.invalidateOptionsMenu(activity)
	}

	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		return when (item.itemId) {
			R.id.recipescan_menu_add_photo -> {
				presenter.onAddImageClicked()
				true
			}
			R.id.menu_buy_credits -> {
				recipeScanPresenter.onPurchaseCreditsClicked()
				true
			}
			else ->
				super.onOptionsItemSelected(item)
		}
	}

	override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
		super.onCreateOptionsMenu(menu, inflater)
		inflater.inflate(R.menu.recipescan, menu)
	}

	override fun onPrepareOptionsMenu(menu: Menu) {
		val purchaseItem = menu.findItem(R.id.menu_buy_credits)
		showCreditBalance(purchaseItem)
		// The item comes from R.menu.recipescan, inflated in onCreateOptionsMenu.
		menu.findItem(R.id.recipescan_menu_add_photo).isVisible = showAddPhotoMenuItem
		super.onPrepareOptionsMenu(menu)
	}

	fun showCreditBalance(item: MenuItem) {
		// The layout is inflated once, and later menu rebuilds reuse the same action view.
		if (item.actionView == null) {
			item.setActionView(R.layout.recipescan_credit_balance_menu_item)
		}
		val view = item.actionView
		// Turning off state saving keeps the view from restoring stale state over the freshly
		// drawn badge.
		view?.isSaveEnabled = false
		CheatSheet.setup(view)

		view?.setOnClickListener {
			recipeScanPresenter.onPurchaseCreditsClicked()
		}

		val imageView = view?.findViewById<ImageView>(R.id.badge)
		var displayText = creditBalance.toString()
		var textSize = R.dimen.recipescan_badge_single_digit_textSize
		// 7 uses the single-digit size and shows "7"; 42 uses the double-digit size; 150 uses the
		// triple-digit size and the over_100_credits text. Negative counts keep the single-digit
		// size.
		when {
			creditBalance >= 100 -> {
				textSize = R.dimen.recipescan_badge_triple_digit_textSize
				displayText = getString(R.string.over_100_credits)
			}
			creditBalance >= 10 -> textSize = R.dimen.recipescan_badge_double_digit_textSize
		}
		imageView?.setImageDrawable(context?.let {
			ContextCompat.getDrawable(it, R.drawable.icon_white)
		})
		// Draws the count as bold text on a credit-blue circle whose width and height both use the
		// badge diameter.
		imageView?.setImageDrawable(
			context?.let { context ->
				TextDrawable.Builder(context)
					.widthRes(R.dimen.recipescan_badge_diameter)
					.heightRes(R.dimen.recipescan_badge_diameter)
					.bold()
					.fontSizeRes(textSize)
					.build(displayText, ContextCompat.getColor(requireContext(), R.color.recipescan_credit_blue))
			})
		// Clearing the icon leaves only the action view visible for this item.
		item.icon = null
	}

	override fun showAddPhotoOption() {
		showAddPhotoMenuItem = true
		ActivityCompat.invalidateOptionsMenu(activity)
	}

	override fun hideAddPhotoOption() {
		showAddPhotoMenuItem = false
		ActivityCompat.invalidateOptionsMenu(activity)
	}

	override fun showPurchaseOptions() {
		val intent = Intent(context, RecipeScanPurchaseActivity::class.java)
		startActivity(intent)
	}

	override fun showProUpsell(requestCode: Int) {
		// Started for a result so the presenter's onResult can match the request code when the
		// upsell closes.
		startActivityForResult(
			IntentUtils.getProUpsellIntent(
				context, "RecipeScan", Intent()), requestCode)
	}

	override fun showAccountUpsell(requestCode: Int) {
		startActivityForResult(
			IntentUtils.getAccountUpsellIntent(
				context, Intent()), requestCode)
	}

	override fun dismissView() {
		// Does nothing when the fragment is not attached to an activity.
		activity?.finish()
	}
}
