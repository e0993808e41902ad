/*
 * Feeds a RecyclerView with grocery list items in one of two row styles chosen by mode. Mode 1
 * gives editable rows with delete and info buttons, where taps request editing. Any other mode
 * gives read-only rows, where a tap toggles the item's checked state in place and strikes its name
 * through. Every user action goes to one OnGroceryListItemClickedListener, which is null-checked
 * at each call, and a long press on any row requests editing. list is the caller's own list, read
 * directly when binding, so callers must notify the adapter after changing the list or the mode.
 */
package com.mitefen.android.grocerylist.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mitefen.android.R;
import com.mitefen.android.grocerylist.model.api.GroceryListItem;
import com.mitefen.android.util.ui.Utils;

import java.util.List;

import timber.log.Timber;

public class GroceryListItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    // View types for rows with and without edit buttons
    private static final int EDITABLE_VIEW_TYPE = R.id.grocery_list_editable_item;
    /**
     * View type values are resource ids, so the two types are distinct numbers.
     */
    private static final int READ_ONLY_VIEW_TYPE = R.id.grocery_list_item;

    /**
     * A value of 1 selects editable rows; any other value selects read-only rows.
     */
    public int mode;
    public OnGroceryListItemClickedListener listener;
    public List<GroceryListItem> list;
    public final Context context;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View view) {
            super(view);
            // Binds the name and notes fields. EditableViewHolder binds again with its own
            // binding, which also fills these fields.
            ButterKnife.bind(this, view);
        }

        @BindView(R.id.nameText) public TextView nameTextView;
        @BindView(R.id.notesText) public TextView notesTextView;
    }

    public static class EditableViewHolder extends ViewHolder {
        public EditableViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        @BindView(R.id.icon) public ImageView deleteButton;
        @BindView(R.id.infoButton) public ImageView infoButton;
    }

    public GroceryListItemAdapter(Context context, List<GroceryListItem> list, OnGroceryListItemClickedListener listener,
                                  int mode) {
        this.context = context;
        this.list = list;
        this.listener = listener;
        this.mode = mode;
    }

    public interface OnGroceryListItemClickedListener {
        void onItemCheckedStateChanged(GroceryListItem item);

        void onItemRemoved(GroceryListItem item);

        void onItemEditRequested(GroceryListItem item);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case READ_ONLY_VIEW_TYPE:
                return new ViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.condensed_list_item_two_line_text, parent, false));
            case EDITABLE_VIEW_TYPE:
                return new EditableViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.condensed_list_item_two_line_text_icon_button, parent, false));
            default:
                // Only the two types returned by getItemViewType are expected; any other type
                // throws.
                throw new RuntimeException("Could not inflate layout");
        }
    }

    @SuppressLint("ResourceType")
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // A missing list or an out-of-range position is logged, and the holder is left showing
        // whatever it last held.
        if ((list == null) || (position >= list.size())) {
            Timber.e("Trying to bind a view holder for a position not found in grocery list adapter. Position is %1$d",
                    position);
            return;
        }

        final GroceryListItem item = list.get(position);
        Timber.d("onBindViewHolder for position %1$d has item %2$s; adapter position is %3$d",
                position, item.name, holder.getAdapterPosition());
        ViewHolder actualHolder = (ViewHolder)holder;

        // Joins quantity and notes with a comma only when both are present: "2 lbs" and "ripe"
        // give "2 lbs, ripe", notes alone give "ripe", and neither gives an empty string.
        String subText = "";
        if (!TextUtils.isEmpty(item.displayQuantity)) {
            subText = item.displayQuantity;
        }

        if (!TextUtils.isEmpty(subText) && !TextUtils.isEmpty(item.notes)) {
            subText = subText + ", ";
        }

        if (!TextUtils.isEmpty(item.notes)) {
            subText = subText + item.notes;
        }

        Utils.setTextAndVisibility(actualHolder.notesTextView, subText, View.GONE);

        final TextView itemTextView = actualHolder.nameTextView;
        itemTextView.setText(item.name);

        // The strike flag is set or cleared explicitly because holders are recycled and could
        // carry it over from a checked item.
        int flags = itemTextView.getPaintFlags();
        if (item.isChecked) flags |= Paint.STRIKE_THRU_TEXT_FLAG;
        else flags &= ~Paint.STRIKE_THRU_TEXT_FLAG;
        itemTextView.setPaintFlags(flags);
        if (item.isChecked) {
            itemTextView.setTextAppearance(itemTextView.getContext(), R.style.GroceryListCheckedItemText);
        } else {
            itemTextView.setTextAppearance(itemTextView.getContext(), R.style.GroceryListUncheckedItemText);
        }

        View.OnClickListener itemClickListener;

        if (holder instanceof EditableViewHolder) {
            EditableViewHolder editableHolder = (EditableViewHolder) holder;
            editableHolder.deleteButton.setImageDrawable(Utils.getTintedDrawable(context, R.drawable.ic_delete_white_24dp,
                    R.color.big_oven_red_dark));
            // Listeners are set again on every bind so that each one captures the current item
            // rather than the item of a recycled row.
            editableHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) listener.onItemRemoved(item);
                }
            });
            // This row listener is replaced below by itemClickListener, which makes the same edit
            // request.
            editableHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) listener.onItemEditRequested(item);
                }
            });
            editableHolder.infoButton.setImageDrawable(Utils.getTintedDrawable(context, R.drawable.ic_info_white_24dp,
                    R.color.grocery_list_header_background_gray));
            // The info button also requests editing, just like tapping the row.
            editableHolder.infoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onItemEditRequested(item);
                    }
                }
            });
            itemClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) listener.onItemEditRequested(item);
                }
            };


        } else {
            itemClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Flips the flag on the shared item object itself and then restyles only this
                    // row's text instead of rebinding the row.
                    item.isChecked = !item.isChecked;
                    Timber.d("Grocery list item %1$s clicked in adapter; holder adapter position is %2$d. Item checked = %3$s",
                            item.name, holder.getAdapterPosition(), item.isChecked);
                    int flags = itemTextView.getPaintFlags();
                    if (item.isChecked) flags |= Paint.STRIKE_THRU_TEXT_FLAG;
                    else flags &= ~Paint.STRIKE_THRU_TEXT_FLAG;
                    itemTextView.setPaintFlags(flags);
                    itemTextView.setTextAppearance(itemTextView.getContext(),
                            item.isChecked ? R.style.GroceryListCheckedItemText : R.style.GroceryListUncheckedItemText);
                    // Post this runnable to give the caller time to draw the strikethrough
                    itemTextView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) listener.onItemCheckedStateChanged(item);
                        }
                    });
                }
            };
        }

        View.OnLongClickListener itemLongClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) listener.onItemEditRequested(item);
                return true;  // Consume this event so the normal onClickListener isn't triggered
            }
        };

        // The same listeners are set on both text views as well as on the row, so taps and long
        // presses on the text behave like those on the row.
        actualHolder.itemView.setOnClickListener(itemClickListener);
        actualHolder.nameTextView.setOnClickListener(itemClickListener);
        actualHolder.notesTextView.setOnClickListener(itemClickListener);
        actualHolder.itemView.setOnLongClickListener(itemLongClickListener);
        actualHolder.nameTextView.setOnLongClickListener(itemLongClickListener);
        actualHolder.notesTextView.setOnLongClickListener(itemLongClickListener);
    }

    @Override
    public int getItemViewType(int position) {
        // Mode 1 shows rows with edit buttons
        switch (mode) {
            case 1:
                return EDITABLE_VIEW_TYPE;
            default:
                return READ_ONLY_VIEW_TYPE;
        }
    }

    @Override
    public int getItemCount() {
        return list != null ? list.size() : 0;
    }

    /**
     * Replaces the listener. Rows bound earlier use the new one too, because their callbacks read
     * this field at click time.
     */
    public void setOnClickListener(OnGroceryListItemClickedListener listener) {
        this.listener = listener;
    }

    @Override
    public long getItemId(int position) {
        // A missing list or an out-of-range position gives -1 rather than throwing.
        if ((list == null) || (position < 0) || (position >= list.size())) return -1;
        return list.get(position).id;
    }

    public void changeMode(int mode) {
        // Only stores the mode; existing rows keep their type until the adapter is notified and
        // rebinds them.
        this.mode = mode;
    }
}
