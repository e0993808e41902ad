/*
 * Displays folders as editable rows in a RecyclerView and handles rename and delete requests for
 * each row. The adapter inflates one holder per row and gives each holder its FolderListItem and
 * the shared EditFoldersListener. The holder sends both the edit button and the keyboard's done or
 * Enter action through the same validation. A rename reaches the listener only after it passes the
 * empty and special-character check and a database lookup for another folder with the same name.
 */
package com.mitefen.android.myrecipes.editfoders.view.view

import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.mitefen.android.R
import com.mitefen.android.application.AppDatabase
import com.mitefen.android.application.MiteFenApplication
import com.mitefen.android.myrecipes.editfoders.view.EditFoldersListener
import com.mitefen.android.myrecipes.model.FolderListItem
import com.mitefen.android.util.ui.Utils

class EditFoldersAdapter(var list: List<FolderListItem>?, val listener: EditFoldersListener): RecyclerView.Adapter<EditFoldersAdapter.EditFolderItemViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EditFolderItemViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.edit_folder_list_item, parent, false)
        return EditFolderItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: EditFolderItemViewHolder, position: Int) {
        // With a null list, getItemCount reports 0, so no row is bound; the Boolean returned by
        // bindViews is discarded.
        holder.bindViews(list?.get(position), listener)
    }

    override fun getItemCount(): Int {
        return list?.size ?: 0
    }

    /**
     * Replaces the list and redraws every row, since no per-item change is worked out; passing
     * null empties the list.
     */
    fun updateData(list: List<FolderListItem>?) {
        this.list = list
        notifyDataSetChanged()
    }

    class EditFolderItemViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        var title        : EditText?   = itemView.findViewById(R.id.title)
        var subtitle     : TextView?   = itemView.findViewById(R.id.subtitle)
        var icon         : ImageView?  = itemView.findViewById(R.id.icon)
        var btnEdit      : ImageButton? = itemView.findViewById(R.id.btnEdit)
        var btnDelete    : ImageButton? = itemView.findViewById(R.id.btnDelete)

        /**
         * Set to title when this row enters edit mode, so the next edit click can clear that focus
         * first.
         */
        var focusedEditText: EditText? = null

        /**
         * Each row switches between two states. In the read-only state the title is disabled, the
         * edit and delete icons show, and delete is enabled. In the edit state the title is
         * enabled, the done icon shows, and delete is disabled with a light icon. The edit button
         * switches between the states, but the editor action can only finish editing. Always
         * returns true.
         */
        fun bindViews(item: FolderListItem?, listener: EditFoldersListener) : Boolean {
            title?.setText(item?.title)
            subtitle?.text  = item?.subtitle
            item?.let { icon?.let { imageView -> it.setImageView(imageView)  } }

            if (btnEdit != null) {
                btnEdit?.setOnClickListener {

                    // Clear the focus of the previously focused edit text first.
                    focusedEditText?.let {
                        it.clearFocus()
                    }

                    // An enabled title means the row is already in edit mode, so this click is the
                    // done action and must validate the name before leaving edit mode.
                    if (title != null && title!!.isEnabled) {
                        if (!hasProperText(title?.text.toString())){
                            title?.requestFocus()
                            // The flag tells the listener whether the name was empty rather than
                            // containing special characters; focus stays on the field so the user
                            // can correct it.
                            listener.onFolderNameRestrictions(title?.text.toString().isEmpty())
                        }else{

                            // Passing the row's own folder id lets an unchanged name through:
                            // folder id "7" named "Soups" finds itself and does not count as a
                            // duplicate.
                            if (hasDuplicateFolderName(title?.text.toString(), item?.folder?.id)){
                                title?.requestFocus()
                                listener.onSameFolderName()
                            }else{
                                title?.isEnabled = false
                                btnEdit?.setImageResource(R.drawable.ic_edit_gray_24dp)

                                btnDelete?.setImageResource(R.drawable.ic_delete_gray_24dp)
                                btnDelete?.isEnabled = true

                                title?.clearFocus()
                                title?.let { Utils.hideKeyboard(it) }

                                // The listener hears about the rename only when the text differs
                                // from the stored editTextData, so confirming an unchanged name
                                // sends no update.
                                if (!item?.editTextData.equals(title?.text.toString())) {
                                    item?.editTextData = title?.text.toString()
                                    listener.onEditDoneClicked(item)
                                }
                            }
                        }
                    } else {
                        title?.isEnabled = true
                        focusedEditText = title
                        btnEdit?.setImageResource(R.drawable.ic_done_gray_24dp)

                        //Disable the delete button and set a light icon if we are on editing
                        btnDelete?.setImageResource(R.drawable.ic_delete_light_gray_24dp)
                        btnDelete?.isEnabled = false

                        title?.requestFocus()
                        // Puts the cursor after the last character, so a 5-letter name gets
                        // selection index 5.
                        title?.text?.length?.let { title?.setSelection(it) }
                        title?.let { Utils.showKeyboard(it) }
                    }
                }
            }
            // Repeats the done branch of the edit button for the IME done action or an Enter
            // key-down, without checking whether the title is enabled.
            title?.setOnEditorActionListener { _, actionId, event ->
                if ((actionId == EditorInfo.IME_ACTION_DONE)
                    || (event?.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN)
                ) {
                    if (!hasProperText(title?.text.toString()) ){
                        title?.requestFocus()
                        listener.onFolderNameRestrictions(title?.text.toString().isEmpty())
                    }else{
                        if (hasDuplicateFolderName(title?.text.toString(), item?.folder?.id)){
                            title?.requestFocus()
                            listener.onSameFolderName()
                        }else{
                            title?.isEnabled = false
                            btnEdit?.setImageResource(R.drawable.ic_edit_gray_24dp)

                            btnDelete?.setImageResource(R.drawable.ic_delete_gray_24dp)
                            btnDelete?.isEnabled = true

                            title?.clearFocus()
                            title?.let { Utils.hideKeyboard(it) }

                            if (!item?.editTextData.equals(title?.text.toString())) {
                                item?.editTextData = title?.text.toString()
                                listener.onEditDoneClicked(item)
                            }

                        }

                    }

                    // Consuming the event stops the default editor handling from also acting on
                    // it; other actions return false and pass through.
                    return@setOnEditorActionListener true
                }
                false
            }

            btnDelete?.setOnClickListener{
                // The button is disabled while editing, so taps reach this only in the read-only
                // state.
                listener.onDeleteClicked(item)
            }
            return true
        }

        /**
         * Returns false for null or empty text and for any text Utils.hasSpecialCharacters flags;
         * otherwise true.
         */
        fun hasProperText(text: String?): Boolean{
            //Text shouldn't be empty
            if (text == null || text.isEmpty()) {
                return false
            }

            //Text shouldn't have special character
            if (Utils.hasSpecialCharacters(text)) {
                return false
            }
            return true
        }

        /**
         * A duplicate is a stored folder that getFolderByName matches for this text and whose id
         * differs from currentFolderId. With no match it returns false, so a new unique name
         * passes.
         */
        fun hasDuplicateFolderName(textFromEt: String, currentFolderId: String?): Boolean {
            val appDatabase: AppDatabase? = MiteFenApplication.INSTANCE.appDatabase
            val foder = appDatabase!!.folderDao()?.getFolderByName(textFromEt)

            return !(foder == null || foder.id == currentFolderId)
        }
    }
}
