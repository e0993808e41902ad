/*
 * Shows editorial tiles in a swipe-to-refresh list or staggered grid. A chip names the selected
 * category, and a floating button opens an explore dialog. The category comes from the fragment
 * arguments on first creation and from saved state after that; assigning it redraws the chip and
 * resizes the refresh layout. A pull-to-refresh is forwarded to the host context, and
 * updateAdapterData pushes new tiles into the inner adapter. Tapping a tile opens ArticleActivity
 * for that tile.
 */
package com.mitefen.android.editorials.view

import android.animation.LayoutTransition
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import butterknife.BindView

import com.mitefen.android.HomescreenActivity
import com.mitefen.android.R
import com.mitefen.android.application.MiteFenApplication
import com.mitefen.android.base.BaseActivity
import com.mitefen.android.base.EmptyStateRecyclerViewFragment
import com.mitefen.android.editorials.ArticleActivity
import com.mitefen.android.editorials.model.api.responses.EditorialCategory
import com.mitefen.android.editorials.view.dialog.ExploreEditorialsDialogFragment
import com.mitefen.android.spotlight.model.api.EditorialTile
import com.mitefen.android.util.list.EmptyState
import com.mitefen.android.util.list.NoPredictiveAnimationsLinearLayoutManager
import com.mitefen.android.util.list.NoPredictiveAnimationsStaggeredGridLayoutManager
import com.mitefen.android.util.list.OnRefreshListener
import com.mitefen.android.util.ui.Photo
import com.mitefen.android.util.ui.Utils
import com.google.android.material.floatingactionbutton.FloatingActionButton

class EditorialsViewFragment : EmptyStateRecyclerViewFragment<EditorialTile>(),
	SwipeRefreshLayout.OnRefreshListener, OnEditorialListItemClickListener {

	/* *********************************************
   *  Member Variables
   * **********************************************
   */
	@BindView(R.id.swipe_container)
	lateinit var swipeRefreshLayout: SwipeRefreshLayout

	@BindView(R.id.editorials_explore_chip_container)
	lateinit var editorialsExploreChipContainer: RelativeLayout

	@BindView(R.id.editorials_explore_chip)
	lateinit var editorialsExploreChip: TextView

	@BindView(R.id.editorials_explore_button)
	lateinit var editorialsExploreButton: FloatingActionButton

	var onRefreshListener: OnRefreshListener? = null

	/**
	 * The setter calls setChip, which reads lateinit views, so assign this only after the views
	 * are bound.
	 */
	var category: EditorialCategory? = null
		set(category) {
			field = category
			setChip(category)
		}

	/**
	 * The property is built once, on first access; the JvmName keeps its generated getter from
	 * clashing with the getEmptyState override.
	 */
	@get:JvmName("lazyEmptyState")
	private val emptyState: EmptyState by lazy {
		EmptyState.Builder(
			getString(R.string.editorials_no_results),
				context?.let {
					ContextCompat.getDrawable(it,
						R.drawable.ic_library_books_white_24dp)
				})
				.build()
	}
	override fun getEmptyState(): EmptyState {
		return emptyState
	}

	fun setEditorialsCategory(category: EditorialCategory?) {
		this.category = category
	}

	/**
	 * A category of type "all" titled "News" shows "News (All)", any other category shows its
	 * title, and a null or empty title hides the chip. With the chip, the refresh layout sits
	 * below the chip container and above the button container; without it, only the ABOVE rule is
	 * kept so the list takes the chip's space.
	 */
	fun setChip(category: EditorialCategory?) {
		var title: CharSequence? = null
		if (category?.categoryType == "all") {
			title = category.title + " (All)"
		} else if (category != null) {
			title = category.title
		}
		if (title != null && title.isNotEmpty()) {
			editorialsExploreChip.text = title
			editorialsExploreChip.visibility = View.VISIBLE
			swipeRefreshLayout.layoutTransition
				.enableTransitionType(LayoutTransition.CHANGING)
			// New params replace the old ones, so a BELOW rule from an earlier chip cannot linger.
			val layoutParams = RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT)
			layoutParams.addRule(RelativeLayout.BELOW, R.id.editorials_explore_chip_container)
			layoutParams.addRule(RelativeLayout.ABOVE, R.id.editorials_explore_fab_container)
			swipeRefreshLayout.layoutParams = layoutParams
		} else {
			editorialsExploreChip.visibility = View.GONE
			swipeRefreshLayout.layoutTransition
				.enableTransitionType(LayoutTransition.CHANGING)
			val layoutParams = RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT)
			layoutParams.addRule(RelativeLayout.ABOVE, R.id.editorials_explore_fab_container)
			swipeRefreshLayout.layoutParams = layoutParams
		}
	}

	/**
	 * The column count comes from resources: 2 gives a vertical two-span staggered grid, and 1
	 * gives a plain linear list. Returns null while detached.
	 */
	override fun getLayoutManager(): RecyclerView.LayoutManager? {
		val activity = activity ?: return null
		var layoutManager: RecyclerView.LayoutManager
		val columnCount = Utils.getInteger(activity, R.integer.spotlight_column_count)
		if (columnCount > 1) {
			val staggeredLayoutManager =
				NoPredictiveAnimationsStaggeredGridLayoutManager(columnCount,
					StaggeredGridLayoutManager.VERTICAL)
			// Lets items move between spans to close gaps left by tiles of unequal height.
			staggeredLayoutManager.gapStrategy = StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS
			layoutManager = staggeredLayoutManager
		} else {
			layoutManager = NoPredictiveAnimationsLinearLayoutManager(activity)
		}
		return layoutManager
	}

	override fun onAttach(context: Context) {
		super.onAttach(context)
		// A context that does not implement OnRefreshListener fails the cast, and the error is
		// rethrown with a message naming the context.
		onRefreshListener = try {
			context as OnRefreshListener?
		} catch (e: ClassCastException) {
			throw ClassCastException("$context must implement OnRefreshListener")
		}
	}

	/* *********************************************
	 *  OnCreate Methods
	 * **********************************************
	 */
	override fun onCreateView(
		inflater: LayoutInflater, container: ViewGroup?,
		savedInstanceState: Bundle?): View? {
		// The bound views below are used only after super.onCreateView returns.
		val view = super.onCreateView(inflater, container, savedInstanceState)
		swipeRefreshLayout.setOnRefreshListener(this)
		// Turns change animations on so an updated tile animates in place.
		val itemAnimator = recyclerView.itemAnimator as DefaultItemAnimator?
		itemAnimator?.supportsChangeAnimations = true

		editorialsExploreButton.setOnClickListener { view -> showExploreEditorialsDialogFragment() }
		// The chip clears the category through the host, so it has an effect only when the host is
		// HomescreenActivity.
		editorialsExploreChip.setOnClickListener { view ->
			(activity as? HomescreenActivity)?.setEditorialsCategory(null)
		}
		// Saved state takes priority over arguments, so a category picked after creation survives
		// recreation. requireArguments throws if the fragment was not made by newInstance.
		category = if (savedInstanceState != null) {
			savedInstanceState.getParcelable("category")
		} else {
			requireArguments().getParcelable("category")
		}
		setChip(category)
		return view
	}

	/**
	 * Every list change scrolls back to the first tile.
	 */
	override fun onListChanged(list: ArrayList<EditorialTile>?) {
		super.onListChanged(list)
		if (recyclerView != null) {
			recyclerView.smoothScrollToPosition(0)
		}
	}

	fun showExploreEditorialsDialogFragment() {
		val editorialsDialogFragment: DialogFragment =
			ExploreEditorialsDialogFragment.newInstance()
		// With no fragment manager (detached), the dialog is silently not shown.
		fragmentManager?.let {
			editorialsDialogFragment.show(it, "ExploreEditorialsDialogFragment")
		}
	}

	override fun bindViewsIfButterKnifeFailed(v: View) {
		super.bindViewsIfButterKnifeFailed(v)
		swipeRefreshLayout = v.findViewById<View>(R.id.swipe_container) as SwipeRefreshLayout
		editorialsExploreChipContainer =
			v.findViewById<View>(R.id.editorials_explore_chip_container) as RelativeLayout
		editorialsExploreChip = v.findViewById<View>(R.id.editorials_explore_chip) as TextView
		editorialsExploreButton =
			v.findViewById<View>(R.id.editorials_explore_button) as FloatingActionButton
	}

	override fun onRecyclerViewStateChanged() {
		super.onRecyclerViewStateChanged()
		// The empty view appears only for a loaded, empty list; a null list keeps it hidden.
		emptyView.visibility = if (list != null && list.size == 0) View.VISIBLE else View.GONE
	}

	/**
	 * Stops the spinner, restarts endless-scroll paging, and swaps the list into the existing
	 * adapter. It also clears the recycled pool so holders from the old data are not reused.
	 */
	override fun updateAdapterData() {
		if (swipeRefreshLayout.isRefreshing) {
			swipeRefreshLayout.isRefreshing = false
		}
		endlessScrollListener.reset()
		val adapter = adapter as? EditorialsAdapter
		adapter?.setList(list)
		recyclerView.recycledViewPool.clear()
	}

	/**
	 * Wraps the current list; later lists arrive through setList.
	 */
	override fun getAdapter(): RecyclerView.Adapter<*> {
		return EditorialsAdapter(list)
	}

	override fun onRefresh() {
		// Passes this fragment's tag so the host can tell which fragment asked to refresh.
		onRefreshListener?.onRefresh(tag)
	}

	override fun onEditorialClicked(tile: EditorialTile?) {
		activity?.let {
			val intent = Intent(it, ArticleActivity::class.java)
			// A null tile still starts the activity, with null extras.
			intent.putExtra("ArticleId", tile?.id)
			intent.putExtra("ArticleTitle", tile?.title)
			intent.putExtra("ArticleCategory", tile?.categoryID)
			intent.putExtra(BaseActivity.PARENT_ACTIVITY_CLASS_KEY,
				it.javaClass)
			it.startActivity(intent)
		}
	}

	override fun getLayoutResId(): Int {
		return R.layout.fragment_recyclerview_swipe_to_refresh_editorials
	}

	override fun onSaveInstanceState(outState: Bundle) {
		super.onSaveInstanceState(outState)
		// Stored under the same key that onCreateView reads back.
		outState.putParcelable("category", category)
	}

	override fun onDestroyView() {
		super.onDestroyView()
	}

	/* *********************************************
	 *  Inner Classes
	 * **********************************************
	 */
	inner class EditorialsAdapter(
		private var list: List<EditorialTile>?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

		/**
		 * Only swaps the reference; updateAdapterData is the caller here.
		 */
		fun setList(list: List<EditorialTile>?) {
			this.list = list
		}

		/* *********************************************
		 * Required Adapter Overrides
		 * **********************************************
		 */
		override fun onCreateViewHolder(parent: ViewGroup, i: Int): RecyclerView.ViewHolder {

			return EditorialItemViewHolder(LayoutInflater.from(parent.context).inflate(
				R.layout.editorials_list_item, parent, false))
		}

		override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
			// Null list or out-of-range position: the holder is left as it was.
			if (list == null || list!!.size <= i) return
			val editorialTile = list!![i]
			// The item view is shown first and hidden again only when no holder type binds it.
			Utils.showItemView(holder)
			when (holder) {
				is EditorialItemViewHolder -> {
					if (holder.bindViews(editorialTile, i, this@EditorialsViewFragment)) return
				}
			}
			Utils.hideItemView(holder)
		}

		override fun getItemCount(): Int {
			return list?.size ?: 0
		}

		/**
		 * Out-of-range positions report type 0; onCreateViewHolder builds the same holder for
		 * every type.
		 */
		override fun getItemViewType(i: Int): Int {
			val list = list ?: listOf()
			return if (i < 0 || i >= list.size) 0 else list[i].viewType
		}
	}

	inner class EditorialItemViewHolder(itemView: View) :
		RecyclerView.ViewHolder(itemView) {
		var editorialImageView: ImageView? = itemView.findViewById(R.id.editorials_item_image)
		var titleTextView: TextView? = itemView.findViewById(R.id.editorials_item_title)
		var descriptionTextView: TextView? = itemView.findViewById(R.id.editorials_item_description)
		var container: LinearLayout? = itemView.findViewById(R.id.editorials_item_text_container)

		fun bindViews(editorial: EditorialTile?, i: Int,
			listener: OnEditorialListItemClickListener?): Boolean {
			// On tablets, the text is larger and the text container gets 170-pixel side margins.
			if (Utils.isTablet(MiteFenApplication.INSTANCE)) {
				descriptionTextView?.textSize = 14f
				titleTextView?.textSize = 20f
				val layoutParams = container?.layoutParams as ViewGroup.MarginLayoutParams
				layoutParams.leftMargin = 170
				layoutParams.rightMargin = 170
				container?.layoutParams = layoutParams
			}
			// Loading is posted to run after the view is laid out, and skipped if the fragment has
			// lost its context by then.
			editorialImageView?.post {
				if (context != null && editorialImageView != null) {
					// A null or empty image URL starts no load.
					if (editorial?.primaryImage != null && !editorial.primaryImage.isNullOrEmpty()) {
						Utils.load(editorialImageView,
							Photo(editorial?.primaryImage, 0, 0, false), null)
					}
				}
			}
			titleTextView?.text = editorial?.title
			descriptionTextView?.text = editorial?.summary
			// Both the text block and the image forward clicks to the same listener.
			container?.setOnClickListener { listener?.onEditorialClicked(editorial) }
			editorialImageView?.setOnClickListener { listener?.onEditorialClicked(editorial) }
			// Always true, so onBindViewHolder never hides an editorial item.
			return true
		}

	}

	companion object {
		/**
		 * A null category is allowed and yields a chipless list.
		 */
		fun newInstance(category: EditorialCategory?): EditorialsViewFragment {
			val args = Bundle()
			args.putParcelable("category", category)
			val fragment = EditorialsViewFragment()
			fragment.arguments = args
			return fragment
		}
	}
}
