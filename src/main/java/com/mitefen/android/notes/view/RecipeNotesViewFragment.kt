/*
 * Shows a recipe's private notes in a dialog fragment list, with swipe-to-delete, a toolbar close
 * button and an add-note menu action, and forwards each of these to the host. onAttach must run
 * before onViewCreated: it casts the host context to Listener and builds the
 * EditablePrivateNoteAdapter that onViewCreated then wraps in a swipe callback. The base class's
 * list reaches the adapter through updateAdapterData. onRecyclerViewStateChanged shows or hides
 * the empty-state view from that list's size. onDetach clears both listener references so
 * callbacks stop reaching the old host.
 */
package com.mitefen.android.notes.view

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mitefen.android.R
import com.mitefen.android.base.RecyclerViewDialogFragment
import com.mitefen.android.recipe.model.api.PrivateNote
import com.mitefen.android.util.list.EmptyState
import com.mitefen.android.util.ui.Utils
import com.mitefen.android.widgets.ItemTouchHelperAdapter
import com.mitefen.android.widgets.SwipeToDismissItemTouchHelperCallback

class RecipeNotesViewFragment : RecyclerViewDialogFragment<PrivateNote>() {

    /**
     * The host must implement this. Through it, the host also receives the adapter's edit and
     * delete callbacks.
     */
    interface Listener : EditablePrivateNoteAdapter.OnPrivateNoteEditedListener {
        fun onAddNoteClicked()
        fun onCloseClicked()
    }

    /**
     * Backs the base class's adapter property. It is set only in onAttach, so reading adapter
     * before attach throws UninitializedPropertyAccessException.
     */
    private lateinit var notesAdapter: RecyclerView.Adapter<*>

    override val adapter: RecyclerView.Adapter<*>
        get() = notesAdapter

    override fun setAdapter(adapter: RecyclerView.Adapter<*>) {
        notesAdapter = adapter
    }

    private var listener: RecipeNotesViewFragment.Listener? = null

    companion object {
        fun newInstance(): RecipeNotesViewFragment {
            return RecipeNotesViewFragment()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // If the host is not a Listener, the cast fails and the exception is rethrown with a
            // message naming the context.
            listener = context as RecipeNotesViewFragment.Listener
            listener?.let {
                // list comes from the base class and may still be null here; the adapter then
                // shows zero rows until updateAdapterData supplies one.
                setAdapter(EditablePrivateNoteAdapter(context, list, listener))
                (adapter as EditablePrivateNoteAdapter).listener = it
            }
        } catch (e: ClassCastException) {
            throw ClassCastException("$context must implement OnPrivateNoteEditedListener")
        }
    }

    /**
     * Built on first use, in setEmptyStateViews from onViewCreated, so getString and the context
     * are read while the fragment is attached.
     */
    val emptyState: EmptyState by lazy {
        EmptyState.Builder(
            getString(R.string.notes_empty_text),
            context?.let { context ->
                ContextCompat.getDrawable(context, R.drawable.ic_note_add_white_48dp)
            }).build()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setEmptyStateViews()

        // Use the Touch-Helper adapter once the adapter exists
        val callback = SwipeToDismissItemTouchHelperCallback(adapter as ItemTouchHelperAdapter)
        val mItemTouchHelper = ItemTouchHelper(callback)
        // Attaching to this layout's recyclerview makes a swipe call onItemDismiss on the notes
        // adapter.
        val mRecyclerView = view.findViewById<RecyclerView>(R.id.recyclerview)
        mItemTouchHelper.attachToRecyclerView(mRecyclerView)


        val toolbar = view.findViewById<Toolbar>(R.id.appToolbar)
        // True when the window flags include FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS, whatever other
        // flags are set as well.
        val transluscent =
            activity != null && activity?.window != null && activity?.window?.attributes != null && ((activity?.window?.attributes?.flags ?: 0) and WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS) != 0
        if (transluscent) {
            // The window draws behind the status bar, so pad the top of the toolbar
            toolbar.setPadding(toolbar.paddingLeft,
                toolbar.paddingTop + Utils.getStatusBarHeight(toolbar.context),
                toolbar.paddingRight,
                toolbar.paddingBottom)
        }
        // The navigation icon closes the notes view by way of the host.
        toolbar.setNavigationOnClickListener {
            listener?.onCloseClicked()
        }
        toolbar.inflateMenu(R.menu.recipe_notes)
        // The item is not checked, so any item in the recipe_notes menu counts as add note.
        toolbar.setOnMenuItemClickListener {
            listener?.onAddNoteClicked()
            true
        }
    }

    /**
     * Calls requireView, so it must run after the view exists. The action button is hidden when
     * there is no action text, and otherwise gets the text and click listener.
     */
    fun setEmptyStateViews() {
        requireView().findViewById<TextView>(R.id.emptyText).text = emptyState.message
        requireView().findViewById<ImageView>(R.id.emptyIcon).setImageDrawable(emptyState.icon)
        if (TextUtils.isEmpty(emptyState.actionText)) {
            Utils.setGone(requireView().findViewById<Button>(R.id.emptyAction))
        } else {
            Utils.setVisible(requireView().findViewById<Button>(R.id.emptyAction))
            requireView().findViewById<Button>(R.id.emptyAction).text = emptyState.actionText
            requireView().findViewById<Button>(R.id.emptyAction).setOnClickListener(emptyState.actionOnClickListener)
        }
    }

    override fun onRecyclerViewStateChanged() {
        super.onRecyclerViewStateChanged()
        // A null list compares unequal to 0, so the empty view stays gone until a list is set.
        requireView().findViewById<LinearLayout>(R.id.emptyView).visibility =
            if (list?.size == 0) View.VISIBLE else View.GONE
    }

    override val layoutResId: Int = R.layout.fragment_recipe_notes

    override val layoutManager: RecyclerView.LayoutManager
        get() = LinearLayoutManager(activity)

    /**
     * Hands the base-class list to the adapter by reference. It does not notify the adapter of the
     * change.
     */
    override fun updateAdapterData() {
        (adapter as EditablePrivateNoteAdapter).notes = list
    }

    override fun onDetach() {
        super.onDetach()
        (adapter as EditablePrivateNoteAdapter).listener = null
        // With both listeners cleared, a swipe or tap after detach no longer calls into the old
        // host.
        listener = null
    }

}
