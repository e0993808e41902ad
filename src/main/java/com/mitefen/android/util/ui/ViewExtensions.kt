package com.mitefen.android.util.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.util.TypedValue
import android.view.View
import android.view.ViewAnimationUtils
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.BoolRes
import androidx.annotation.PluralsRes
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.palette.graphics.Palette
import androidx.recyclerview.widget.RecyclerView

import com.mitefen.android.R
import com.mitefen.android.application.MiteFenApplication
import com.bumptech.glide.BitmapRequestBuilder
import com.bumptech.glide.GenericRequestBuilder
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.BitmapImageViewTarget
import com.facebook.network.connectionclass.DeviceBandwidthSampler
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputLayout

import de.hdodenhof.circleimageview.CircleImageView

import timber.log.Timber

import kotlin.math.pow

/**
 * Get a view's root view (without requiring a View reference)
 * @return the view's root view (may return null)
 */
fun Activity.getRootView(): View? = getWindow()?.decorView

/**
 * Get the Activity's content view (without requiring a View reference)
 * @return the view's content view (may return null)
 */
fun Activity.getContentView(): View? {
    return getRootView()?.let {
        // Only a ViewGroup decor view with at least one child yields a content view; its first
        // child is returned.
        when (it) {
            is ViewGroup -> if (it.childCount > 0) it.getChildAt(0) else null
            else -> null
        }
    }
}

/**
 * Displays a SnackBar
 * @receiver Activity to get the content view or root activity view from
 * @param message SnackBar message
 * @param duration SnackBar's length
 * @param actionText Snackbar's action message
 * @param listener listens for clicks on Snackbar's action
 */
fun Activity.showSnackbar(
    message: String?,
    duration: Int = Snackbar.LENGTH_SHORT,
    actionText: String? = null,
    listener: View.OnClickListener? = null,
    callback: BaseTransientBottomBar.BaseCallback<Snackbar>? = null
) {
    // Falls back to the decor view when it has no child; if both are null no snackbar is shown.
    val anchor = getContentView() ?: getRootView()
    anchor?.showSnackbar(message, duration, actionText, listener, callback)
}

/**
 * Remove's an EditText's error reference when the input text changes
 * To be called while initializing EditText
 */
fun EditText.clearErrorOnTextChange() =
    addTextChangedListener(object : TextWatcher {
        override fun afterTextChanged(editable: Editable) {
            // Runs after every change, including programmatic setText, and every call adds another
            // watcher.
            error = null
        }

        override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}

        override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
    })

/**
 * Remove's a TextInputLayout's error state when the EditText's input text changes
 * To be called while initialization TextInputLayout
 */
fun TextInputLayout.disableErrorOnTextChange() {
    // Nothing happens when no EditText is attached yet.
    editText?.addTextChangedListener(object : TextWatcher {
        override fun afterTextChanged(editable: Editable) {
            // Disabling error display removes the error and the space reserved for it.
            isErrorEnabled = false
        }

        override fun beforeTextChanged(
            charSequence: CharSequence,
            i: Int,
            i1: Int,
            i2: Int
        ) {
        }

        override fun onTextChanged(
            charSequence: CharSequence,
            i: Int,
            i1: Int,
            i2: Int
        ) {
        }
    })
}

/**
 * Animate a view's visibility
 * @param view the view itself
 * @param isReveal if true, animate reveal, if false, animate conceal
 * @return an animator
 */
fun revealAnimator(view: View?, isReveal: Boolean): Animator? =
    view?.let {

        // createCircularReveal throws on a detached view, so null is returned and callers skip the
        // animation without touching visibility.
        if (!it.isAttachedToWindow) return null
        val cx = it.width / 2
        val cy = it.height / 2
        // Concealing shrinks from the view's width to 0; revealing grows from 0 to the larger
        // side.
        val start = if (isReveal) 0f else it.width.toFloat()
        val end = if (isReveal) Math.max(it.width, it.height).toFloat() else 0f
        ViewAnimationUtils.createCircularReveal(it, cx, cy, start, end)
    }

/**
 * Call to decrease the visibility of a view
 */
fun View.conceal() {
    if (visibility == View.GONE) return
    val animator =
        revealAnimator(this, false) ?: return
    animator.addListener(
        object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                // The view stays visible while the circle shrinks and only becomes GONE once it
                // ends.
                visibility = View.GONE
            }
        }
    )
    animator.start()
}

/**
 * Call to set a view's visibility to visible
 */
fun View.fadeIn() {
    if (visibility == View.VISIBLE) return
    val mLoadAnimation =
        AnimationUtils.loadAnimation(context, R.anim.fade_in_medium).apply {
            setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationEnd(animation: Animation) {
                    // Visibility is set before the fade starts and again when it finishes.
                    visibility = View.VISIBLE
                }
                override fun onAnimationRepeat(animation: Animation) {}
                override fun onAnimationStart(animation: Animation) {}
            })
        }
    visibility = View.VISIBLE
    startAnimation(mLoadAnimation)
}

/**
 * Call to set a view's visibility to gone
 */
fun View.fadeOut() {
    if (visibility == View.GONE) return
    val animator =
        AnimationUtils.loadAnimation(context, R.anim.fade_out_fast).apply {
            setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationEnd(animation: Animation) {
                    visibility = View.GONE
                }
                override fun onAnimationRepeat(animation: Animation) {}
                override fun onAnimationStart(animation: Animation) {}
            })
        }
    startAnimation(animator)
}

/**
 * Call to increase the visibilty of a view
 */
fun View.reveal() {
    if (visibility == View.VISIBLE) return
    val animator =
        revealAnimator(this, true) ?: return
    // Made visible before starting, otherwise the growing circle would not be drawn.
    visibility = View.VISIBLE
    animator.start()
}

/**
 * Call to hide a keyboard
 */
fun View.hideKeyboard() {
    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.hideSoftInputFromWindow(windowToken, 0)
}

/**
 * Call to force a keyboard to hide
 */
fun Context.forceKeyboardHidden() {
    (this as? Activity)?.window?.decorView?.hideKeyboard()
}

/**
 * Call to force a keyboard to open
 */
fun Context.forceKeyboardOpen() {
    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
}

/**
 * Call to show a keyboard
 */
fun View.showKeyboard() {
    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.showSoftInput(this, 0)
}

/**
 * Load [photo] into [this] while generating a palette from the image and updating using [paletteAsyncListener]
 */
fun ImageView?.load(photo: Photo, paletteAsyncListener: Palette.PaletteAsyncListener? = null) {
    // A null view or an empty URL returns before visibility or the request is touched.
    if (this == null) return
    val url = photo.photoUrl
    if (url.isNullOrEmpty()) return
    if (visibility != View.VISIBLE) {
        visibility = View.VISIBLE
    }

    val request = Glide.with(context).load(photo.photoUrl)

    Timber.i("Loading image with URL: %s", photo.photoUrl)

    if (paletteAsyncListener != null) {
        // Palette needs a Bitmap, so this branch decodes as a bitmap; the palette is generated
        // after the image is set on the view.
        val pinnedBuilder: BitmapRequestBuilder<*, Bitmap> = request.asBitmap().apply {
            diskCacheStrategy(photo.strategy)
            priority(Priority.HIGH)
            placeholder(R.color.loading_gray_placeholder)

            addDefaultParameters(this, photo, this@load is CircleImageView)
            // Bandwidth sampling runs from the into() call until the load finishes or fails.
            DeviceBandwidthSampler.getInstance().startSampling()
            centerCrop()
            into(object : BitmapImageViewTarget(this@load) {
                override fun onResourceReady(
                    resource: Bitmap,
                    animation: GlideAnimation<in Bitmap>?
                ) {
                    DeviceBandwidthSampler.getInstance().stopSampling()
                    super.onResourceReady(resource, animation)
                    Palette.Builder(resource).generate(paletteAsyncListener)
                }

                override fun onLoadFailed(e: Exception?, errorDrawable: Drawable?) {
                    DeviceBandwidthSampler.getInstance().stopSampling()
                    super.onLoadFailed(e, errorDrawable)
                }
            })
        }
    } else {
        val pinnedBuilder = request.apply {
            diskCacheStrategy(photo.strategy)
            placeholder(R.color.loading_gray_placeholder)
            priority(Priority.HIGH)

            addDefaultParameters(this, photo, this@load is CircleImageView)
        }
        pinnedBuilder.into(this)
    }
}

/**
 * Adds [photo]'s default [GenericRequestBuilder] parameters; animations are disabled when [isCircle]
 */
private fun addDefaultParameters(
    builder: GenericRequestBuilder<*, *, *, *>,
    photo: Photo,
    isCircle: Boolean
) {
    // Animations are skipped when the target is a CircleImageView.
    if (isCircle) builder.dontAnimate()
    // A resource id of 0 or less means no fallback drawable.
    if (photo.fallbackDrawableResId > 0) builder.fallback(photo.fallbackDrawableResId)
    if (photo.overrideSize()) builder.override(photo.photoWidth, photo.photoHeight)
}

/**
 * Makes [this] view have dimensions 0 x 0
 */
fun RecyclerView.ViewHolder.hideItemView() {
    itemView.layoutParams.also {
        it.height = 0
        it.width = 0
        itemView.layoutParams = it
    }
}

/**
 * Makes [this] view have dimensions [ViewGroup.LayoutParams.WRAP_CONTENT] x [ViewGroup.LayoutParams.MATCH_PARENT]
 */
fun RecyclerView.ViewHolder.showItemView() {
    itemView.layoutParams.also {
        it.height = ViewGroup.LayoutParams.WRAP_CONTENT
        it.width = ViewGroup.LayoutParams.MATCH_PARENT
        // Reassigning the params requests a new layout with the restored size.
        itemView.layoutParams = it
    }
}

/**
 * Call to start [R.anim.pulse]
 */
fun ImageButton.pulse() {
    startAnimation(
        AnimationUtils.loadAnimation(context, R.anim.pulse)
    )
}

/**
 * Sets the background and text color
 */
fun Button.setColors(background: Drawable, textColor: ColorStateList) {
    this.background = background
    setTextColor(textColor)
}

/**
 * Ensure [this] maintains the correct width of a drawer
 */
fun View.resizeDrawer() {
    with(layoutParams) {
        // Returns early when the width already matches, so layout is requested only on a change.
        if (getDrawerWidthPixels() == width) return
        width = getDrawerWidthPixels()
        // Reassigning the layout params makes the view lay out again with the new width.
        layoutParams = this
    }
}

/**
 * Get drawer width, taking into account margins based on device width and form factor
 * @return int value for the width of the drawer view in pixels
 */
private fun getDrawerWidthPixels(): Int {
    // 400dp on tablets, 320dp otherwise, capped at the screen width less the toolbar height
    return minOf(
        MiteFenApplication.INSTANCE.convertDpToPixel(
            if (MiteFenApplication.INSTANCE.isTablet()) 400 else 320
        ),
        screenWidthInPixels - toolbarHeight
    )
}

/**
 * Measure Height of AppBar in pixels
 * @return an Integer for the apps actual height of the display's toolbar
 */
val toolbarHeight: Int
    get() {
        val typedValue = TypedValue()
        if (MiteFenApplication.INSTANCE.theme.resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
            return TypedValue.complexToDimensionPixelSize(
                typedValue.data,
                MiteFenApplication.INSTANCE.resources.displayMetrics
            )
        }
        // Falls back to 56dp when the theme does not resolve actionBarSize.
        return MiteFenApplication.INSTANCE.convertDpToPixel(56f)
    }

/**
 * @return [dp] density-independent pixels in whole pixels on this context's display
 */
fun Context.convertDpToPixel(dp: Float): Int = Math.round(dp * resources.displayMetrics.density)

fun Context.convertDpToPixel(dp: Int): Int = convertDpToPixel(dp.toFloat())

fun Context.getBoolean(@BoolRes id: Int): Boolean = resources.getBoolean(id)

/**
 * Tablets are the configurations whose resources set [R.bool.isTablet].
 */
fun Context.isTablet(): Boolean = getBoolean(R.bool.isTablet)

fun Context.getQuantityString(@PluralsRes id: Int, quantity: Int, vararg formatArgs: Any?): String =
    resources.getQuantityString(id, quantity, *formatArgs)

/**
 * Displays a SnackBar
 * @receiver View the SnackBar is shown from
 * @param message SnackBar message
 * @param duration SnackBar's length
 * @param actionText Snackbar's action message
 * @param listener listens for clicks on Snackbar's action
 * @return the SnackBar, or null when there is no message
 */
fun View.showSnackbar(
    message: String?,
    duration: Int = BaseTransientBottomBar.LENGTH_SHORT,
    actionText: String? = null,
    listener: View.OnClickListener? = null,
    callback: BaseTransientBottomBar.BaseCallback<Snackbar>? = null
): Snackbar? {
    // A null message shows nothing.
    return message?.let {
        val snackbar = Snackbar.make(this, it, duration)
        val view = snackbar.view as ViewGroup
        // The message TextView sits inside a nested content layout and is found by its id. If
        // none is found, maxLines is left as is.
        val textView: TextView? = view.findViewById(com.google.android.material.R.id.snackbar_text)

        textView?.maxLines = 3
        // The action is added only with a label; the listener may still be null.
        actionText?.let { action ->
            snackbar.setAction(action, listener)
        }
        callback?.let { snackbar.addCallback(it) }
        snackbar.show()
        snackbar
    }
}

/**
 * Disables all input editing
 */
fun EditText.disableEditing() {
    isEnabled = false
    isFocusable = false
    isCursorVisible = false
    // Only the multi-line flags are kept, so the existing text can still wrap over several lines.
    inputType = InputType.TYPE_TEXT_FLAG_MULTI_LINE or InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE
    // Clearing the background removes the field's default drawn background.
    background = null
}

/**
 * Alter [this]'s width based specified width [width]
 * @param width 0:min, 1:max, 2:Avg
 */
@SuppressLint("SwitchIntDef")
fun View.setWidthForBottomSheet(width: Long) {
    val screenWidth = screenWidthInPixels
    // Screens narrower than 960dp keep their current width, since nothing below runs.
    if (screenWidth < context.convertDpToPixel(960f)) {
        Timber.i("Screen width was less than the minimum allowed to adjust the bottom sheet width.")
        return
    }

    val columnCount =
        screenWidthInPixels / context.convertDpToPixel(160f)
    // columnCount * 11 / 6 is integer division before the double math. Example: 1280px wide at
    // density 1 gives 8 columns, so 64.0/6 - 14 + 6 ≈ 2.67; with a 56px toolbar the max is 1280 -
    // 149 = 1131, the min 448 and the average 789.
    val layoutRatio = columnCount.toDouble().pow(2.0) / 6 - columnCount * 11 / 6 + 6
    val maxBottomSheetWidth = screenWidthInPixels - (layoutRatio * toolbarHeight).toInt()
    val minBottomSheetWidth = columnCount * toolbarHeight
    layoutParams.also {
        // Values other than 0, 1 or 2 leave the width unchanged, though the params are still
        // reassigned.
        when (width) {
            0L -> {
                Timber.i("Setting bottom sheet width to the minimum bottom sheet width.")
                it.width = minBottomSheetWidth
            }
            1L -> {
                Timber.i("Setting bottom sheet width to the maximum bottom sheet width.")
                it.width = maxBottomSheetWidth
            }
            2L -> {
                Timber.i("Setting bottom sheet width to halfway between the max and minimum bottom sheet width.")
                it.width = (maxBottomSheetWidth + minBottomSheetWidth) / 2
            }
        }
        layoutParams = it
    }
}

/**
 * Sets text and visibility for a TextView
 */
fun TextView?.setTextAndVisibility(sequence: CharSequence?, visibility: Int = View.GONE) {
    // A null receiver does nothing.
    this.let {
        it?.text = sequence
        it?.setEmptyVisibility(visibility)
    }
}

/**
 * @param hideVisibility visibility applied when the text is empty
 * Sets a visibility of TextView based on whether it is empty or not
 */
private fun TextView.setEmptyVisibility(hideVisibility: Int) {
    // Null or empty text uses the given hide visibility, GONE by default; any other text makes the
    // view VISIBLE.
    if (TextUtils.isEmpty(text)) {
        visibility = hideVisibility
    } else {
        visibility = View.VISIBLE
    }
}

/**
 * Call to show a [View]
 */
fun View.setVisible(){
    visibility = View.VISIBLE
}

/**
 * Call to hide a [View]
 */
fun View.setGone(){
    visibility = View.GONE
}

/**
 * Call to make a [View] invisible
 */
fun View.setInvisible(){
    visibility = View.INVISIBLE
}

/**
 * Sets [behavior] for [this] [View]
 */
fun View.setBehavior(behavior: CoordinatorLayout.Behavior<*>?) {
    (layoutParams as? CoordinatorLayout.LayoutParams)?.setBehavior(behavior)
    layoutParams = this.layoutParams
}
