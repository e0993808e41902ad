package com.mitefen.android.notes.view;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.mitefen.android.R;
import com.mitefen.android.recipe.model.api.PrivateNote;
import com.mitefen.android.util.list.BaseRecyclerViewAdapter;
import com.mitefen.android.util.list.viewholder.TwoColumnViewHolder;
import com.mitefen.android.util.ui.Utils;

import java.text.DateFormat;
import java.util.ArrayList;

import org.joda.time.DateTime;

/**
 * Shows each private note as a two-column row: the creation time in the details view and the note
 * text in the summary view.
 */
public class PrivateNoteAdapter extends BaseRecyclerViewAdapter
{

    /**
     * The current list of notes being displayed.
     */
    public ArrayList<PrivateNote> notes;

    /**
     * Constructs a new {@code PrivateNoteAdapter} instance.
     *
     * @param context
     *         The parent context.
     * @param notes
     *         The list of all notes.
     */
    public PrivateNoteAdapter(Context context, ArrayList<PrivateNote> notes)
    {
        super(context, R.id.private_notes_header_list_item, R.id.private_notes_footer_list_item);

        // The list is stored by reference, so changes to the caller's list appear here on the next
        // bind.
        this.notes = notes;
    }

    /**
     * Creates a new {@code TwoColumnViewHolder} to represent an item in the list of notes.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateListItemViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.two_column_list_item, parent, false);
        return new TwoColumnViewHolder(view);
    }

    /**
     * Initializes the list item represented by the {@code ViewHolder} at the given {@code position}.
     */
    @SuppressWarnings("rawtypes")
    @Override
    public void onBindListItemViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
    {
        // Ignore positions beyond the current list of notes.
        if (this.notes != null && position < this.notes.size())
        {
            // Makes each note span every column when the list uses a staggered grid; other layout
            // managers are left alone.
            if (holder.itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams)
            {
                ((StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams()).setFullSpan(true);
            }

            TwoColumnViewHolder twoColumnViewHolder = (TwoColumnViewHolder) holder;
            PrivateNote note = this.notes.get(position);

            // formatSameDayTime shows only the time for a note created today and only the date
            // otherwise, both in the short style. A note with no creation date gives null.
            CharSequence createdDate = note.creationDate != null ? DateUtils.formatSameDayTime(note.creationDate.getMillis(), DateTime.now().getMillis(), DateFormat.SHORT, DateFormat.SHORT) : null;
            // View.INVISIBLE is the visibility used when there is no date; unlike GONE, it keeps
            // the view's space in the row.
            Utils.setTextAndVisibility(twoColumnViewHolder.detailsTextView, createdDate, View.INVISIBLE);
            twoColumnViewHolder.summaryTextView.setText(note.notes);
        }
    }

    /**
     * Returns the number of items currently displayed in the adapter.
     */
    @Override
    public int getListItemCount()
    {
        // A null list counts as empty, so the adapter can exist before any notes are loaded.
        return this.notes != null ? this.notes.size() : 0;
    }


    /**
     * Returns the id of the note at the given {@code position} in the list.
     */
    @Override
    public long getListItemId(int position)
    {
        // Returns 0 only when there is no list; otherwise the position must be within the list.
        return this.notes != null ? this.notes.get(position).id : 0L;

    }

    /**
     * Sets the current list of notes.
     */
    public void setNotes(ArrayList<PrivateNote> notes)
    {
        // Only stores the list; no change is signalled here, so callers must refresh the adapter
        // themselves.
        this.notes = notes;
    }

    /**
     * Returns an integer representing the type of view that should be used for the list item at the
     * given {@code position}.
     */
    @Override
    public int getListItemViewType(int position)
    {
        // Every note row reports the same view type.
        return R.id.private_notes_list_item;
    }

}
