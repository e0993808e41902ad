/*
 * Shows a mutable list of private notes in editable two-column rows and reports edits and swipe
 * deletions to a listener. A tap on the date, the note text, the edit button or the row itself
 * raises the same edit callback. onItemDismiss is driven by an item touch helper: it reports the
 * delete, then removes the note and notifies the RecyclerView. notes and listener are public vars,
 * so the owning fragment can swap the data and clear the listener later. A null list shows as zero
 * rows.
 */
package com.mitefen.android.notes.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.mitefen.android.R
import com.mitefen.android.recipe.model.api.PrivateNote
import com.mitefen.android.util.list.viewholder.EditableTwoColumnViewHolder
import com.mitefen.android.util.list.safeGet
import com.mitefen.android.util.list.safeSize
import com.mitefen.android.util.ui.Utils
import com.mitefen.android.widgets.ItemTouchHelperAdapter
import org.joda.time.DateTime
import java.text.DateFormat

class EditablePrivateNoteAdapter(context: Context, notes: ArrayList<PrivateNote>?, listener: OnPrivateNoteEditedListener?) : RecyclerView.Adapter<EditableTwoColumnViewHolder>(), ItemTouchHelperAdapter {
    interface OnPrivateNoteEditedListener {
        fun onDeletePrivateNoteClicked(note: PrivateNote)
        fun onEditPrivateNoteClicked(note: PrivateNote)
    }

    private val editDrawable: Drawable
    /**
     * Public and nullable so the fragment can swap in new data; the adapter edits this same list
     * on swipe.
     */
    var notes: ArrayList<PrivateNote>?
    var listener: OnPrivateNoteEditedListener?
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EditableTwoColumnViewHolder {
        return EditableTwoColumnViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.two_column_editable_list_item, parent, false))
    }

    override fun onBindViewHolder(viewHolder: EditableTwoColumnViewHolder, position: Int) {
        // If safeGet gives null for this position, the holder is left as it was.
        val note = notes.safeGet(position) ?: return
        // formatSameDayTime shows just the time for a note created today and just the date
        // otherwise, both in SHORT style. A missing creation date gives null text.
        val creationDate =
            note.creationDate?.let { DateUtils.formatSameDayTime(it.millis, DateTime.now().millis, DateFormat.SHORT, DateFormat.SHORT) }
        // Uses INVISIBLE rather than GONE, so the details column can keep its space when there is
        // no date.
        Utils.setTextAndVisibility(viewHolder.detailsTextView, creationDate, View.INVISIBLE)
        viewHolder.detailsTextView.setOnClickListener { view ->
            listener?.onEditPrivateNoteClicked(note)
        }
        viewHolder.summaryTextView.text = note.notes
        viewHolder.summaryTextView.setOnClickListener { view ->
            listener?.onEditPrivateNoteClicked(note)
        }
        viewHolder.itemView.setOnClickListener { view ->
            listener?.onEditPrivateNoteClicked(note)
        }
        viewHolder.editButton.setImageDrawable(editDrawable)
        viewHolder.editButton.setOnClickListener { view ->
            listener?.onEditPrivateNoteClicked(note)
        }
    }

    override fun getItemCount(): Int {
        return notes.safeSize()
    }

    override fun getItemId(position: Int): Long {
        // Falls back to 0 when there is no note at the position.
        val note: PrivateNote = notes.safeGet(position) ?: return 0
        return note.id.toLong()
    }

    override fun getItemViewType(position: Int): Int {
        // All rows share one view type; the id resource is used only as a constant.
        return R.id.itemNotesPrivateRecipe
    }

    override fun onItemDismiss(position: Int) {
        // A local copy lets the smart cast to non-null hold for the mutable property.
        val notes = notes
        if (notes != null) {
            // The listener receives the note before it is removed, so it still sees the note's
            // data.
            listener?.onDeletePrivateNoteClicked(notes[position])
            notes.removeAt(position)
            notifyItemRemoved(position)
        }
    }

    init {
        this.notes = notes
        this.listener = listener
        // The edit icon is tinted once here and shared by every row.
        editDrawable = Utils.getTintedDrawable(context, R.drawable.ic_mode_edit_white_24dp, R.color.big_oven_red)
    }
}
