/*
 * Adds an edit mode to the folder list, driven by a MultiSelector. While the selector is
 * selectable, each row swaps its title for an enabled text field and can show a selection mark,
 * and a tap toggles selection instead of opening the folder. Text typed into a row is copied into
 * its item's editTextData. getCurrentChanges later collects the items whose typed name differs
 * from the title, and clearChanges resets them. Each holder keeps a reference to the item it
 * shows. Binding sets that reference to null while it refills the field, so the refill is not
 * recorded as an edit.
 */
package com.mitefen.android.myrecipes.view;

import android.app.Activity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mitefen.android.R;
import com.mitefen.android.multiselector.MultiSelector;
import com.mitefen.android.multiselector.SelectableHolder;
import com.mitefen.android.myrecipes.model.FolderListItem;
import com.mitefen.android.util.list.OnSelectionChangeListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The folders tab's rows. While the selector is selectable (edit mode) each row shows its name in
 * a field for renaming and a tap selects it; otherwise rows behave as in BrowseFoldersAdapter.
 * Typed names are kept in each item's editTextData until clearChanges; Done on the keyboard
 * reports a rename to the edit listener.
 */
public class EditableBrowseFoldersAdapter extends BrowseFoldersAdapter {

    public interface OnFolderListItemEditedListener {
        void onFolderListItemRenamed(FolderListItem item, String newName);
    }

    /**
     * item is null until the first bind and is reset on every bind, so the text and editor
     * callbacks always act on the row's current item.
     */
    public class EditableViewHolder extends ViewHolder implements SelectableHolder {
        public final EditText nameEditText;
        public final View selectedIndicator;
        public FolderListItem item;

        public EditableViewHolder(View itemView) {
            super(itemView);
            nameEditText = itemView.findViewById(R.id.primary_editable_text);
            selectedIndicator = itemView.findViewById(R.id.selected_indicator);
            nameEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) { }

                @Override
                public void afterTextChanged(Editable s) {
                    // Text is recorded only while the field is enabled, which setSelectable allows
                    // in edit mode only, and never while binding has item set to null.
                    if (item != null && nameEditText.isEnabled()) {
                        item.setEditTextData(s.toString());
                    }
                }
            });
            // Done on the keyboard renames the folder when the name changed.
            nameEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // The name is trimmed before it is checked. For example, with the title
                    // "Soups", typing "Soups " gives no rename, and a name that is blank after
                    // trimming is ignored.
                    String newName = v.getText().toString().trim();
                    if (actionId == EditorInfo.IME_ACTION_DONE && item != null && editListener != null
                            && !newName.isEmpty() && !newName.equals(item.getTitle())) {
                        editListener.onFolderListItemRenamed(item, newName);
                    }
                    // Returning false leaves the action unconsumed, so the field's default
                    // handling of Done still runs.
                    return false;
                }
            });
        }

        @Override
        public void setActivated(boolean isActivated) {
            // INVISIBLE keeps the mark's space in selectable rows, so rows don't shift as they are
            // selected.
            selectedIndicator.setVisibility(isActivated ? View.VISIBLE : View.INVISIBLE);
        }

        @Override
        public void setSelectable(boolean isSelectable) {
            nameEditText.setEnabled(isSelectable);
            nameEditText.setVisibility(isSelectable ? View.VISIBLE : View.GONE);
            title.setVisibility(isSelectable ? View.GONE : View.VISIBLE);
            // Leaving edit mode hides the mark completely, whatever activated state it had.
            if (!isSelectable) selectedIndicator.setVisibility(View.GONE);
        }
    }

    public OnFolderListItemEditedListener editListener;
    public OnSelectionChangeListener<FolderListItem> selectionChangeListener;
    public MultiSelector selector;

    public EditableBrowseFoldersAdapter(Activity activity, ArrayList<FolderListItem> list, OnFolderListItemClickedListener clickListener,
                                        OnFolderListItemEditedListener editListener, OnSelectionChangeListener<FolderListItem> selectionChangeListener) {
        // Recipe counts are always shown in this list.
        super(activity, list, clickListener, true);
        this.editListener = editListener;
        this.selectionChangeListener = selectionChangeListener;
    }

    @Override
    public int getListItemViewType(int position) {
        // Every row uses the editable type, whatever the item's own view type is.
        return R.id.editable_folder_browse_list_item;
    }

    @Override
    public RecyclerView.ViewHolder onCreateListItemViewHolder(ViewGroup parent, int viewType) {
        return new EditableViewHolder(inflater.inflate(R.layout.editable_folder_browse_list_item, parent, false));
    }

    @Override
    public void onBindListItemViewHolder(ViewHolder viewHolder, int position) {
        super.onBindListItemViewHolder(viewHolder, position);
        final EditableViewHolder holder = (EditableViewHolder) viewHolder;
        final FolderListItem item = list.get(position);
        // The item is cleared before setText, so the TextWatcher doesn't copy the refill into the
        // item; it is set again afterwards.
        holder.item = null;
        // Empty editTextData, as after clearChanges, shows the folder's title; otherwise the
        // unsaved typed name comes back when a recycled row is rebound.
        holder.nameEditText.setText(TextUtils.isEmpty(item.getEditTextData()) ? item.getTitle() : item.getEditTextData());
        holder.item = item;
        if (selector != null) {
            // The selector applies its current selectable and activated state to this holder for
            // the row's position.
            selector.bindHolder(holder, holder.getAdapterPosition());
        }
        // This replaces the click listener set by the superclass bind, so in edit mode a tap
        // selects the row instead of opening it.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selector != null && selector.isSelectable()) {
                    selector.tapSelection(holder);
                    if (selectionChangeListener != null) {
                        // The new selected state and the total selected count are read after
                        // tapSelection, so they reflect this tap.
                        selectionChangeListener.onItemSelectionChanged(item, selector.isSelected(holder.getAdapterPosition()),
                                selector.getSelectedPositions().size());
                    }
                } else if (listener != null) {
                    listener.onFolderListItemClicked(item);
                }
            }
        });
    }

    public void setSelector(MultiSelector selector) {
        this.selector = selector;
        // Every row is rebound so that each holder is bound to the new selector.
        notifyDataSetChanged();
    }

    /**
     * The items whose typed name differs from their title.
     */
    public List<FolderListItem> getCurrentChanges() {
        List<FolderListItem> changes = new ArrayList<>();
        if (list == null) return changes;
        for (FolderListItem item : list) {
            // The untrimmed text is compared, so "Soups " counts as a change to "Soups" here, even
            // though Done would not rename it.
            if (!TextUtils.isEmpty(item.getEditTextData()) && !item.getEditTextData().equals(item.getTitle())) {
                changes.add(item);
            }
        }
        return changes;
    }

    public void clearChanges() {
        if (list == null) return;
        for (FolderListItem item : list) {
            // An empty string means "no change" both here and in binding, which then shows the
            // title again.
            item.setEditTextData("");
        }
    }

    public void setOnEditListener(OnFolderListItemEditedListener editListener) {
        this.editListener = editListener;
    }

    public void setOnSelectionChangeListener(OnSelectionChangeListener<FolderListItem> selectionChangeListener) {
        this.selectionChangeListener = selectionChangeListener;
    }
}
