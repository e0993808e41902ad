/*
 * A base dialog fragment that shows a Parcelable list in a RecyclerView, with a loading spinner
 * until the list arrives and end-of-list events forwarded to the host. The host context must
 * implement RecyclerViewFragmentListener. Once the view exists, the fragment asks the host for
 * data through onListRequested. The host pushes data back through onListChanged, onListItemAdded
 * or onListItemChanged, each of which stores the list and ends in updateAdapter. updateAdapter
 * attaches or refreshes the adapter, toggles the spinner and recycler, and calls
 * onRecyclerViewStateChanged for subclasses. The list survives recreation through Icepick's
 * @State, saved and restored by Bridge.
 */
package com.mitefen.android.base

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.mitefen.android.R
import com.mitefen.android.util.list.EndlessScrollListener
import com.mitefen.android.util.ui.Utils
import com.livefront.bridge.Bridge
import icepick.State
import java.util.ArrayList

abstract class RecyclerViewDialogFragment<T : Parcelable> : AppCompatDialogFragment(),
        EndlessScrollListener.OnEndReachedListener,
        EndlessScrollListener.CanScrollListener {

    /**
     * Null means no data has arrived yet, and this drives the spinner in updateAdapter. The
     * private setter limits writes to this class.
     */
    @State
    var list: ArrayList<T>? = null
        get() = field
        private set

    private var listener: RecyclerViewFragmentListener? = null
    private var onEndReachedListener: EndlessScrollListener.OnEndReachedListener? = null

    // Created lazily so that the fragment tag is already known
    val endlessScrollListener by lazy { EndlessScrollListener(this, null, tag, this) }
    /**
     * Any replacement layout must contain a RecyclerView with id recyclerview, because every
     * lookup casts it without a null check. A view with id loading is optional.
     */
    open val layoutResId = R.layout.fragment_recyclerview

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The safe cast leaves this null when the host does not implement the interface, and
        // onEndReached then does nothing.
        onEndReachedListener = context as? EndlessScrollListener.OnEndReachedListener

        try {
            // This interface is mandatory: attaching to any other context fails with the rethrown
            // ClassCastException.
            listener = context as RecyclerViewFragmentListener
        } catch (e: ClassCastException) {
            throw ClassCastException("$context must implement RecyclerViewFragmentListener.")
        }

    }

    override fun onDetach() {
        super.onDetach()

        // Both references are cleared so the fragment holds nothing from the detached context.
        onEndReachedListener = null
        listener = null
    }

    override fun onEndReached(bypassId: String) {
        onEndReachedListener?.onEndReached(bypassId)
    }

    override fun canScrollVertically(direction: Int): Boolean {
        // An empty adapter reports true. Otherwise the answer comes straight from the RecyclerView
        // for the given direction.
        return if (adapter.itemCount == 0) true else (requireView().findViewById<View>(R.id.recyclerview) as RecyclerView).canScrollVertically(direction)

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(layoutResId, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Replaces list with the bundle's "List" entry only when one exists. On first creation the
        // bundle is null, so list stays null and the loading view shows.
        savedInstanceState?.getParcelableArrayList<T>("List")?.let { list = it }
        (requireView().findViewById<View>(R.id.recyclerview) as RecyclerView).addOnScrollListener(endlessScrollListener)
        (requireView().findViewById<View>(R.id.recyclerview) as RecyclerView).layoutManager = layoutManager
        // updateAdapter runs before the host is asked for data. A fresh dialog therefore shows the
        // spinner, and a restored list appears at once. The host is asked even when a list was
        // restored.
        updateAdapter()
        listener?.onListRequested(tag, id)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This restore happens in onCreate, before onViewCreated reads list.
        Bridge.restoreInstanceState(this, savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        Bridge.saveInstanceState(this, outState)
    }

    override fun onDestroy() {
        super.onDestroy()
        // This discards whatever Bridge kept for this instance once the fragment is finally
        // destroyed.
        Bridge.clear(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    abstract val adapter: RecyclerView.Adapter<*>

    abstract val layoutManager: RecyclerView.LayoutManager

    abstract fun setAdapter(adapter: RecyclerView.Adapter<*>)

    abstract fun updateAdapterData()

    /**
     * The default notifier reloads the subclass data and signals a full data-set change.
     */
    fun updateAdapter(notifier: AdapterNotifier = AdapterNotifier {
            updateAdapterData()
            adapter.notifyDataSetChanged()
        }) {
        // Without a view or activity nothing is drawn. A list stored by the caller is shown on the
        // next call, for example from onViewCreated.
        if (view == null || activity == null) {
            return
        }

        // On the first call the subclass adapter is attached and the notifier is skipped, so
        // updateAdapterData is not run then. On later calls the attached adapter is handed back
        // through setAdapter before the notifier runs.
        if ((requireView().findViewById<View>(R.id.recyclerview) as RecyclerView).adapter == null) {
            (requireView().findViewById<View>(R.id.recyclerview) as RecyclerView).adapter = adapter
        } else {
            setAdapter((requireView().findViewById<View>(R.id.recyclerview) as RecyclerView).adapter!!)
            notifier.notifyAdapterOfChange()
        }

        // When a loading view exists, the spinner shows only while list is null. An empty list
        // still shows the recycler.
        if (requireView().findViewById<ProgressBar>(R.id.loading) != null) {
            if (list == null) {
                Utils.setVisible(requireView().findViewById<ProgressBar>(R.id.loading))
                Utils.setGone((requireView().findViewById<View>(R.id.recyclerview) as RecyclerView))
            } else {
                Utils.setGone((requireView().findViewById<ProgressBar>(R.id.loading)))
                Utils.setVisible((requireView().findViewById<View>(R.id.recyclerview) as RecyclerView))
            }
        }

        onRecyclerViewStateChanged()
    }

    open fun onRecyclerViewStateChanged() {
        // No Op
    }

    fun onListChanged(newList: ArrayList<T>) {
        list = newList
        updateAdapter()
    }

    fun onListItemAdded(newList: ArrayList<T>, insert: Int) {
        // For example, an insert at 3 runs updateAdapterData and then notifyItemInserted(3).
        onListChanged(newList) { updateAdapterDataAfterInsertion(insert) }
    }

    fun onListItemChanged(newList: ArrayList<T>, itemPosition: Int) {
        onListChanged(newList) { updateAdapterDataAfterChange(itemPosition) }
    }

    fun onListChanged(newList: ArrayList<T>, notifier: AdapterNotifier) {
        var updater = notifier
        // The check runs before list is replaced. If no list was held yet, the item-level notifier
        // is swapped for a full refresh.
        if (list == null) {
            updater = AdapterNotifier {
                updateAdapterData()
                adapter.notifyDataSetChanged()
            }
        }
        list = newList
        updateAdapter(updater)
    }

    /**
     * listPosition is passed unchanged to the adapter, so it must already be an adapter position.
     */
    fun updateAdapterDataAfterInsertion(listPosition: Int) {
        updateAdapterData()
        adapter.notifyItemInserted(listPosition)
    }

    fun updateAdapterDataAfterChange(listPosition: Int) {
        updateAdapterData()
        adapter.notifyItemChanged(listPosition)
    }

    companion object {

    }
}
