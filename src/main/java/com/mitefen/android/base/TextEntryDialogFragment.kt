package com.mitefen.android.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.annotation.StringRes
import com.mitefen.android.R

/**
 * Simple [BaseDialogFragment] that handles text entry.
 */
class TextEntryDialogFragment : BaseDialogFragment() {
    /**
     * Resolved on first access and then cached. It must not be touched before contentView exists.
     */
    val textEntry: EditText by lazy {
        contentView.findViewById<EditText>(R.id.textEntry)
    }
    val enteredText: String
        get() = textEntry.text.toString()

    /**
     * Arguments are applied here, as the content view is made (a dialog built by onCreateDialog gets
     * no onViewCreated). View state restored afterwards keeps the user's edits across recreation.
     */
    override fun getContentView(inflater: LayoutInflater, container: ViewGroup?): View {
        val view = inflater.inflate(R.layout.dialog_text_entry, container, false)
        arguments?.let { arguments ->
            view.findViewById<EditText>(R.id.textEntry).setHint(arguments.getInt(HINT_TEXT_RES_ID_KEY))
            // The overload without initialText stores no INIT_TEXT_KEY. getString then returns
            // null, and the field starts empty.
            view.findViewById<EditText>(R.id.textEntry).setText(arguments.getString(INIT_TEXT_KEY))
        }
        return view
    }

    fun setError(errorText: String) {
        textEntry.error = errorText
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        const val HINT_TEXT_RES_ID_KEY = "HintTextResIdKey"
        const val INIT_TEXT_KEY = "InitTextKey"
        /**
         * Creates a new instance of [TextEntryDialogFragment].
         *
         * @param titleResId                  the resource ID for the title text
         * @param positiveButtonTextResId     the resource ID for the positive button
         * @param negativeButtonTextResId     the resource ID for the negative button
         * @param hintTextResId               the resource ID for the hint text of the edit text.
         * @param initialText                 the text already in the entry text object, if desired.
         * @return a [TextEntryDialogFragment]
         */
        fun newInstance(@StringRes titleResId: Int,
                        @StringRes positiveButtonTextResId: Int,
                        @StringRes negativeButtonTextResId: Int,
                        @StringRes hintTextResId: Int,
                        initialText: String?): TextEntryDialogFragment {
            val fragment = TextEntryDialogFragment()

            val args = Bundle()
            // Title and button keys are literals, unlike the hint and initial-text keys. Any
            // reader must use the same strings.
            args.putInt("titleResId", titleResId)
            args.putInt("positiveButtonTextResId", positiveButtonTextResId)
            args.putInt("negativeButtonTextResId", negativeButtonTextResId)
            args.putInt(HINT_TEXT_RES_ID_KEY, hintTextResId)
            args.putString(INIT_TEXT_KEY, initialText)
            fragment.arguments = args
            return fragment
        }

        /**
         * Creates a new instance of [TextEntryDialogFragment].
         *
         * @param titleResId                  the resource ID for the title text
         * @param positiveButtonTextResId     the resource ID for the positive button
         * @param negativeButtonTextResId     the resource ID for the negative button
         * @param hintTextResId               the resource ID for the hint text of the edit text.
         * @return a [TextEntryDialogFragment]
         */
        fun newInstance(@StringRes titleResId: Int,
                        @StringRes positiveButtonTextResId: Int,
                        @StringRes negativeButtonTextResId: Int,
                        @StringRes hintTextResId: Int): TextEntryDialogFragment {
            // Same as the other overload but leaves INIT_TEXT_KEY out, so the entry starts blank.
            val fragment = TextEntryDialogFragment()

            val args = Bundle()
            args.putInt("titleResId", titleResId)
            args.putInt("positiveButtonTextResId", positiveButtonTextResId)
            args.putInt("negativeButtonTextResId", negativeButtonTextResId)
            args.putInt(HINT_TEXT_RES_ID_KEY, hintTextResId)
            fragment.arguments = args
            return fragment
        }
    }
}
