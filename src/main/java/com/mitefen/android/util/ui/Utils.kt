/*
 * Gathers the UI helpers as static methods for Java callers, with no state of their own. Most
 * forward to an extension function on their first argument. Resource lookups, tinting, the status
 * bar height, toasts, zero padding and the character check are done here. getScreenWidthInPixels
 * and getToolbarHeight only return the current values of top-level properties.
 */
package com.mitefen.android.util.ui

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.BoolRes
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.IntegerRes
import androidx.annotation.PluralsRes
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.palette.graphics.Palette
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputLayout

/**
 * The UI helpers in the form Java and Kotlin callers name them: `Utils.x(receiver, …)`.
 * Members whose body lives in ViewExtensions.kt or DeviceUtils.kt pass the call on to the
 * extension form there.
 */
object Utils {

    /**
     * Both overloads exist so a Java caller passing an int or a float dp value picks a matching
     * signature without casting.
     */
    @JvmStatic fun convertDpToPixel(context: Context, dp: Float): Int = context.convertDpToPixel(dp)

    @JvmStatic fun convertDpToPixel(context: Context, dp: Int): Int = context.convertDpToPixel(dp)

    @JvmStatic fun isTablet(context: Context): Boolean = context.isTablet()

    @JvmStatic fun getBoolean(context: Context, @BoolRes id: Int): Boolean = context.getBoolean(id)

    /**
     * Throws Resources.NotFoundException when the id names no integer resource.
     */
    @JvmStatic fun getInteger(context: Context, @IntegerRes id: Int): Int = context.resources.getInteger(id)

    @JvmStatic fun getConfiguration(context: Context): Configuration = context.resources.configuration

    /**
     * The spread operator passes formatArgs as separate arguments; without it the array would
     * arrive as a single format argument.
     */
    @JvmStatic
    fun getQuantityString(context: Context, @PluralsRes id: Int, quantity: Int, vararg formatArgs: Any?): String =
        context.getQuantityString(id, quantity, *formatArgs)

    /**
     * Tints a mutated copy, so other users of the same drawable keep their colour.
     */
    @JvmStatic
    fun getTintedDrawable(drawable: Drawable, @ColorInt color: Int): Drawable =
        DrawableCompat.wrap(drawable.mutate()).also { DrawableCompat.setTint(it, color) }

    /**
     * The !! throws a NullPointerException if ContextCompat.getDrawable returns null for the id.
     * The colour resource is resolved against the context's theme.
     */
    @JvmStatic
    fun getTintedDrawable(context: Context, @DrawableRes drawableResId: Int, @ColorRes colorResId: Int): Drawable =
        getTintedDrawable(ContextCompat.getDrawable(context, drawableResId)!!, ContextCompat.getColor(context, colorResId))

    /**
     * The system status bar height in pixels; 0 when the platform does not name one.
     */
    @JvmStatic
    fun getStatusBarHeight(context: Context): Int {
        // getIdentifier returns 0 when no such resource exists, which is why only a positive id is
        // used.
        val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
    }

    @JvmStatic @JvmOverloads
    fun showToast(context: Context, message: String?, duration: Int = Toast.LENGTH_SHORT) =
        Toast.makeText(context, message, duration).show()

    /**
     * Left-pads [s] with '0' to [length] characters, e.g. ("7", 2) gives "07".
     */
    @JvmStatic fun padWithZeroes(s: String, length: Int): String = s.padStart(length, '0')

    /**
     * True when [text] holds a character a folder name may not have: the '&' and '/' that
     * Folder.validateName rejects.
     */
    @JvmStatic fun hasSpecialCharacters(text: CharSequence?): Boolean = text != null && Regex("[&/]").containsMatchIn(text)

    @JvmStatic fun getScreenWidthInPixels(): Int = screenWidthInPixels

    @JvmStatic fun getToolbarHeight(): Int = toolbarHeight

    /**
     * The generated Java overloads drop trailing arguments from the right, so passing a listener
     * also requires passing actionText and duration.
     */
    @JvmStatic @JvmOverloads
    fun showSnackbar(activity: Activity, message: String?, duration: Int = Snackbar.LENGTH_SHORT, actionText: String? = null,
                     listener: View.OnClickListener? = null,
                     callback: BaseTransientBottomBar.BaseCallback<Snackbar>? = null) =
        activity.showSnackbar(message, duration, actionText, listener, callback)

    /**
     * The default here is the same constant as Snackbar.LENGTH_SHORT, since Snackbar inherits it
     * from BaseTransientBottomBar.
     */
    @JvmStatic @JvmOverloads
    fun showSnackbar(view: View, message: String?, duration: Int = BaseTransientBottomBar.LENGTH_SHORT, actionText: String? = null,
                     listener: View.OnClickListener? = null,
                     callback: BaseTransientBottomBar.BaseCallback<Snackbar>? = null) =
        view.showSnackbar(message, duration, actionText, listener, callback)

    /**
     * imageView may be null, and the call goes to the extension on the nullable receiver as it is.
     */
    @JvmStatic @JvmOverloads
    fun load(imageView: ImageView?, photo: Photo, paletteAsyncListener: Palette.PaletteAsyncListener? = null) =
        imageView.load(photo, paletteAsyncListener)

    /**
     * Java callers that leave out visibility get View.GONE passed on.
     */
    @JvmStatic @JvmOverloads
    fun setTextAndVisibility(textView: TextView?, sequence: CharSequence?, visibility: Int = View.GONE) =
        textView.setTextAndVisibility(sequence, visibility)

    @JvmStatic fun setVisible(view: View) = view.setVisible()

    @JvmStatic fun setGone(view: View) = view.setGone()

    @JvmStatic fun setInvisible(view: View) = view.setInvisible()

    @JvmStatic fun fadeIn(view: View) = view.fadeIn()

    @JvmStatic fun fadeOut(view: View) = view.fadeOut()

    @JvmStatic fun pulse(button: ImageButton) = button.pulse()

    @JvmStatic fun hideKeyboard(view: View) = view.hideKeyboard()

    @JvmStatic fun showKeyboard(view: View) = view.showKeyboard()

    @JvmStatic fun forceKeyboardHidden(context: Context) = context.forceKeyboardHidden()

    @JvmStatic fun forceKeyboardOpen(context: Context) = context.forceKeyboardOpen()

    @JvmStatic fun clearErrorOnTextChange(editText: EditText) = editText.clearErrorOnTextChange()

    @JvmStatic fun disableErrorOnTextChange(layout: TextInputLayout) = layout.disableErrorOnTextChange()

    @JvmStatic fun disableEditing(editText: EditText) = editText.disableEditing()

    @JvmStatic fun hideItemView(holder: RecyclerView.ViewHolder) = holder.hideItemView()

    @JvmStatic fun showItemView(holder: RecyclerView.ViewHolder) = holder.showItemView()

    @JvmStatic fun setColors(button: Button, background: Drawable, textColor: ColorStateList) =
        button.setColors(background, textColor)

    @JvmStatic fun resizeDrawer(view: View) = view.resizeDrawer()

    /**
     * The width is passed through as a Long, unchanged.
     */
    @JvmStatic fun setWidthForBottomSheet(view: View, width: Long) = view.setWidthForBottomSheet(width)
}
