/*
 * Shows the signed-in user's profile summary above a paged list of inbox notifications that a
 * loader supplies. The host activity must implement both listener interfaces, which onAttach
 * checks and onDetach clears. The presenter is assigned from outside, started on every resume, and
 * calls back into the view methods to show the profile, loading state, errors and upsell screens.
 * Reaching the end of the list asks the loader for the next page if it is Pageable. On pause, once
 * the fragment has been visible, the unseen notifications at the top are marked seen and the host
 * gets the first notification's id.
 */
package com.mitefen.android.social.inbox

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.loader.content.Loader
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.mitefen.android.R

import com.mitefen.android.base.LoaderEmptyStateRecyclerViewFragment
import com.mitefen.android.social.Me
import com.mitefen.android.social.personalization.profile.ProfileContract.SummaryPresenter
import com.mitefen.android.social.personalization.profile.ProfileContract.SummaryView
import com.mitefen.android.util.intent.IntentUtils
import com.mitefen.android.util.list.DividerItemDecoration
import com.mitefen.android.util.list.EmptyState
import com.mitefen.android.util.list.EndlessScrollListener
import com.mitefen.android.util.loader.ChangeableCatchable
import com.mitefen.android.util.loader.LoaderError
import com.mitefen.android.util.loader.Pageable
import com.mitefen.android.util.ui.Utils
import com.bumptech.glide.Glide
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar

import de.hdodenhof.circleimageview.CircleImageView

import java.util.ArrayList

class InboxViewFragment : LoaderEmptyStateRecyclerViewFragment<InboxNotification>(), SummaryView {

    /**
     * Taken from the host context in onAttach, passed to each adapter built in getAdapter, and set
     * back to null in onDetach.
     */
    var onNotificationClickedListener: InboxNotificationsAdapter.OnNotificationClickedListener? = null
    var listener: InboxViewListener? = null
    /**
     * Must be assigned before onResume and before any click, since both call it; reading it
     * earlier throws UninitializedPropertyAccessException.
     */
    override lateinit var presenter: SummaryPresenter
    /**
     * Becomes true the first time the fragment is reported visible and is never reset, so onPause
     * marks notifications only after the user could have seen them.
     */
    var seen: Boolean = false

    /**
     * Callbacks the host activity must provide; onAttach throws ClassCastException if the context
     * does not implement them.
     */
    interface InboxViewListener {
        fun onShowProfileDetail()
        fun onShowCamera()
        fun onSearchCooksClicked()
        fun onNotificationsViewed(notificationId: String)
    }

    override fun getLayoutResId(): Int = R.layout.fragment_inbox

    override fun getLoaderId(): Int = SUMMARY_LOADER_ID

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            onNotificationClickedListener = context as InboxNotificationsAdapter.OnNotificationClickedListener?
        } catch (e: ClassCastException) {
            throw ClassCastException("$context must implement OnSocialTileClickListener")
        }

        try {
            listener = context as InboxViewListener
        } catch (e: ClassCastException) {
            throw ClassCastException("$context must implement InboxViewFragmentListener")
        }
        (adapter as InboxNotificationsAdapter?)?.setOnClickListener(onNotificationClickedListener)
    }

    override fun onCreateLoader(
        id: Int,
        args: Bundle?
    ): Loader<ChangeableCatchable<ArrayList<InboxNotification>, LoaderError>> {
        // The loader id passed with this request comes from getLoaderId, so it is always
        // SUMMARY_LOADER_ID.
        return InboxLoader(context)
    }

    /**
     * Called by the EndlessScrollListener added in onCreateView. If the loader cannot be cast to
     * Pageable, the exception is swallowed and no further page is requested.
     */
    override fun onEndReached(tag: String) {
        try {
            val pageableLoader = loaderManager.getLoader<ArrayList<InboxNotification>>(SUMMARY_LOADER_ID) as Pageable
            pageableLoader.loadMore()
        } catch (ignored: ClassCastException) {
            // no-op
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this, onCreateOptionsMenu below is never called and the search item does not
        // appear.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedState)
        // These run on every view creation, which attaches a new divider and scroll listener to
        // the new RecyclerView.
        recyclerView.addItemDecoration(DividerItemDecoration(context, null))
        recyclerView.addOnScrollListener(EndlessScrollListener(this, null, tag, this))
        // Only the top padding changes: it becomes the toolbar height so the empty message sits
        // below the toolbar.
        emptyView.setPadding(
            emptyView.paddingLeft,
            Utils.getToolbarHeight(), emptyView.paddingRight,
            emptyView.paddingBottom
        )
        return view
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the presenter gets a chance to reload the profile each time the
        // fragment returns.
        presenter.start()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Button and avatar clicks only notify the presenter, which then calls back, for example,
        // showPhotoSelectionUi or an upsell method.
        requireView().findViewById<FloatingActionButton>(R.id.editProfileFab).setOnClickListener { presenter.onEditClicked() }
        setClickListeners()
    }

    @SuppressLint("ClickableViewAccessibility")
    fun setClickListeners() {
        requireView().findViewById<ImageView>(R.id.uploadAvatarIcon).setOnClickListener { presenter.onAvatarPhotoClicked() }
        requireView().findViewById<CircleImageView>(R.id.avatar).setOnClickListener { presenter.onAvatarPhotoClicked() }
    }

    override fun setLoadingIndicator(active: Boolean) {
        // The safe calls turn this into a no-op when the presenter reports after the view is gone.
        view?.findViewById<ProgressBar?>(R.id.profileLoadingView)?.visibility = if (active) View.VISIBLE else View.GONE
    }

    override fun showPhotoSelectionUi() {
        listener?.onShowCamera()
    }

    override fun showProfileError(error: String) {
        view?.let { Utils.showSnackbar(it, error, Snackbar.LENGTH_SHORT) }
    }

    /**
     * Each stat widget holds two text views: the number goes in title and the word in subtitle.
     */
    fun setStatView(view: View, value: String?, label: String?) {
        view.findViewById<TextView>(R.id.title).text = value
        view.findViewById<TextView>(R.id.subtitle).text = label
    }

    override fun showProfile(user: Me) {
        // Guards the requireView calls below, which would throw once the view is destroyed.
        if (view == null) {
            return
        }
        context?.let {
            // The count picks the plural form and also fills the format argument. If no string
            // comes back, that stat keeps its old text.
            Utils.getQuantityString(it, R.plurals.recipe, user.totalRecipeCount, user.totalRecipeCount)?.let {
                setStatView(requireView().findViewById(R.id.recipesStatistic), user.totalRecipeCount.toString(), it)
            }
        }

        context?.let {
            Utils.getQuantityString(it, R.plurals.followers, user.followersCount, user.followersCount)?.let {
                setStatView(requireView().findViewById(R.id.followersStatistic), user.followersCount.toString(), it)
            }
        }

        // Unlike the other two stats, this label is one fixed string that does not depend on the
        // count.
        context?.getString(R.string.following)?.let {
            setStatView(requireView().findViewById(R.id.followingStatistic), user.followingCount.toString(), it)
        }

        // With no profile the avatar is not reloaded and keeps its current image.
        user.profile?.let { profile ->
            Utils.load(requireView().findViewById<CircleImageView?>(R.id.avatar), profile.photo)
        }

        requireView().findViewById<TextView>(R.id.usernameText).text = user.getDisplayName(requireView().findViewById<TextView>(R.id.usernameText).context)
        // The pro icon and label are always shown or hidden together.
        requireView().findViewById<ImageView>(R.id.proIcon).visibility = if (user.isPro) View.VISIBLE else View.GONE
        requireView().findViewById<TextView>(R.id.proLabel).visibility = if (user.isPro) View.VISIBLE else View.GONE
    }

    override fun showDetailView(user: Me) {
        listener?.onShowProfileDetail()
    }

    override fun showProUpsell(requestCode: Int) {
        val intent = IntentUtils.getProUpsellIntent(context, "EditProfile", Intent())
        // The result comes back through onActivityResult with this requestCode.
        startActivityForResult(intent, requestCode)
    }

    override fun showAccountUpsell(requestCode: Int) {
        val intent = IntentUtils.getAccountUpsellIntent(context, Intent())
        startActivityForResult(intent, requestCode)
    }

    override fun showUnauthorized() {
        // no op
    }

    /**
     * The action button leads to the same cook search as the search menu item.
     */
    override fun getEmptyState(): EmptyState {
        return EmptyState.Builder(
                getString(R.string.empty_inbox),
                context?.let { ContextCompat.getDrawable(it, R.drawable.ic_notifications_none_white_48dp) })
                .withAction(
                        getString(R.string.empty_inbox_action_text),
                        View.OnClickListener {
                            listener?.onSearchCooksClicked()}
                ).build()
    }

    override fun getAdapter(): RecyclerView.Adapter<*> {
        // Built over the fragment's current list with whatever click listener is set at that
        // moment.
        return InboxNotificationsAdapter(context, list, onNotificationClickedListener)
    }

    /**
     * Assumes the adapter is an InboxNotificationsAdapter; any other type throws
     * ClassCastException.
     */
    override fun updateAdapterData() {
        (adapter as InboxNotificationsAdapter).setList(list)
    }

    override fun getLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(context)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result is forwarded, so the presenter must tell upsell results apart by
        // requestCode.
        presenter.onUpsellResult(requestCode, resultCode)
    }

    override fun onDetach() {
        super.onDetach()
        (adapter as InboxNotificationsAdapter?)?.setOnClickListener(null)
        // Dropping these references keeps the fragment from holding the detached activity.
        onNotificationClickedListener = null
        listener = null
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Latches: a later false hint cannot clear seen once it is true.
        if (!seen) {
            seen = isVisibleToUser
        }
    }

    override fun onPause() {
        // Runs only if a host is attached, the fragment has been visible and the first
        // notification is still unseen. Items are then marked from the top down until the first
        // one already seen.
        if (listener != null && seen) {
            list?.let { list ->
                if (list.isNotEmpty() && !list[0].seen) {
                    val size = list.size
                    var i = 0
                    var changeIndex = size
                    // Example: seen flags [false, false, true, false] mark items 0 and 1, stop
                    // with changeIndex = 2, and refresh rows 0 to 2. If every item was unseen,
                    // changeIndex stays at size and every row is refreshed.
                    while (i < size) {
                        val notification = list[i]
                        if (notification.seen) {
                            changeIndex = i
                            break
                        }
                        notification.seen = true
                        i++
                    }
                    if (changeIndex > 0 && adapter != null) {
                        onListItemsChanged(list, 0, changeIndex)
                    }
                    // Sent after the flags are set, with the id of the first notification in the
                    // list.
                    listener?.onNotificationsViewed(list[0].id)
                }
            }
        }
        super.onPause()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun showLoadingNewAvatar() {

        // Cancels any pending Glide request on the avatar first, so a late image load cannot
        // replace the upload icon.
        Glide.clear(requireView().findViewById<CircleImageView>(R.id.avatar))
        requireView().findViewById<CircleImageView>(R.id.avatar)
                .setImageDrawable(ContextCompat.getDrawable(requireView().findViewById<CircleImageView>(R.id.avatar).context, R.drawable.ic_file_upload_white_36px))
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.activity, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Search is the only item handled here; any other item goes to the superclass.
        if (item.itemId == R.id.search) {
            listener?.onSearchCooksClicked()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    companion object {

        /**
         * The same id both creates the loader and looks it up again in onEndReached.
         */
        private const val SUMMARY_LOADER_ID = 444

        /**
         * Takes no arguments: the presenter and listeners are supplied later, by assignment and in
         * onAttach.
         */
        fun newInstance(): InboxViewFragment {
            return InboxViewFragment()
        }
    }
}
