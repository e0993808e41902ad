package com.mitefen.android.util.ui

import androidx.annotation.IdRes
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

import com.mitefen.android.R
import com.mitefen.android.application.MiteFenApplication

/**
 * Attempts to find a [Fragment] instance within the [FragmentActivity] using
 * the supplied [tag].
 *
 * @param tag The unique tag given to render a [Fragment] visible to the user.
 *
 * @return A [Fragment] instance if the supplied [tag] could be found in the [FragmentActivity];
 * else null.
 */
@Suppress("UNCHECKED_CAST")
fun <T: Fragment> findFragmentByTag(activity: FragmentActivity, tag: String?): T? =
        activity.supportFragmentManager.findFragmentByTag(tag) as? T

/**
 * Attempts to find a [Fragment] instance within the [FragmentActivity] using
 * the supplied [id].
 *
 * @param id The id identifying the [Fragment] or its container.
 *
 * @return A [Fragment] instance if the supplied [id] could be found in the [FragmentActivity];
 * else null.
 */
@Suppress("UNCHECKED_CAST")
fun <T: Fragment> findFragmentById(activity: FragmentActivity, id: Int?): T? =
    if (id != null) activity.supportFragmentManager.findFragmentById(id) as? T else null

/**
 * Tries to locate a [Fragment], if it doesn't exist - add it to the [FragmentActivity]
 * and commit the transaction.
 *
 * @param tag      The unique tag given to render a [Fragment] visible to the user.
 * @param fragment The [Fragment] to try and find and/or add.
 *
 * @return The located [Fragment], otherwise the supplied [fragment].
 */
fun <T: Fragment> FragmentActivity.findFragmentOrAdd(tag: String, fragment: T): T {
    // Because T is erased, this cast only checks for Fragment, so a tag must always map to one
    // fragment type or callers get a ClassCastException where they use the result.
    var frag = findFragmentByTag<T>(this, tag)
    if(frag == null) {
        frag = fragment
        // commit() is asynchronous, so a second call before the transaction runs still finds
        // nothing under this tag and adds another instance. The add has no container, so the
        // fragment gets no view.
        supportFragmentManager.beginTransaction().add(fragment, tag).commit()
    }
    return frag
}

/**
 * Attempts to locate a [DialogFragment] contained within the [FragmentManager] by the supplied [tag].
 * If the [DialogFragment] can't be located -- on non-tablets it will be added to the supplied [containerViewId]
 * with an optional [backStackTag] to provide the behaviour of being added to the Back Stack; otherwise it is shown
 * as a dialog.
 *
 * @param tag The unique tag to identify the [DialogFragment] within the [FragmentManager].
 * @param fragment The [DialogFragment] - assuming that it doesn't already exist in the [FragmentManager].
 * @param containerViewId The container view in which to add the [DialogFragment] if it doesn't already exist.
 * @param backStackTag The tag to use if adding the [DialogFragment] to the Back Stack.
 *
 * @return The existing or newly added [DialogFragment].
 */
@Suppress("UNCHECKED_CAST")
fun <T: DialogFragment> findDialogFragmentOrAdd(fragmentManager: FragmentManager,
                                                                tag: String,
                                                                fragment: T,
                                                                containerViewId: Int? = null,
                                                                backStackTag: String? = null): T {
    // A fragment under this tag that is not a DialogFragment counts as absent, and a new one is
    // added with the same tag.
    val dialogFragment = fragmentManager.findFragmentByTag(tag) as? DialogFragment
    if(dialogFragment == null) {
        // The fragment is embedded only on non-tablets when a container is given; tablets, or a
        // null container, always show it as a dialog.
        if (!MiteFenApplication.INSTANCE.isTablet() && containerViewId != null) {
            if(backStackTag != null) {
                // With a back stack entry, pressing Back reverses this add and removes the
                // fragment.
                fragmentManager.beginTransaction()
                        .add(containerViewId, fragment, tag)
                        .setCustomAnimations(R.anim.slide_up_from_bottom,
                                R.anim.slide_down_from_top,
                                R.anim.slide_up_from_bottom,
                                R.anim.slide_down_from_top
                        )
                        .addToBackStack(backStackTag)
                    .commit()
            } else {
                fragmentManager.beginTransaction()
                        .add(containerViewId, fragment, tag)
                        .setCustomAnimations(R.anim.slide_up_from_bottom,
                                R.anim.slide_down_from_top,
                                R.anim.slide_up_from_bottom,
                                R.anim.slide_down_from_top
                        )
                        .commit()
            }
        } else {
            // show() commits its own transaction under the tag, so later lookups by tag find the
            // dialog.
            fragment.show(fragmentManager, tag)
        }
        return fragment
    }
    // Unchecked cast: only DialogFragment is verified, not T.
    return dialogFragment as T
}

/**
 * Attempts to locate a [Fragment] contained within the [FragmentManager] by the supplied [tag].
 * If the [Fragment] can't be located -- it will be added to the supplied [containerViewId].
 *
 * @param tag The unique tag to identify the [Fragment] within the [FragmentManager].
 * @param fragment The [Fragment] - assuming that it doesn't already exist in the [FragmentManager].
 * @param containerViewId The container view in which to add the [Fragment] if it doesn't already exist.
 *
 * @return The existing or newly added [Fragment].
 */
@Suppress("UNCHECKED_CAST")
fun <T: Fragment> findFragmentOrAdd(fragmentManager: FragmentManager, tag: String, fragment: T, containerViewId: Int? = null): T {
    (fragmentManager.findFragmentByTag(tag) as? T)?.let {
        return it
    }
    // With no container the fragment is added without a view.
    if(containerViewId == null) {
        fragmentManager.beginTransaction()
                .add(fragment, tag)
        .commit()
    } else {
        fragmentManager.beginTransaction()
                .add(containerViewId, fragment, tag)
        .commit()
    }

    return fragment
}

/**
 * Attempts to locate a [Fragment] contained within the [FragmentManager] by the supplied [tag].
 * If the [Fragment] can't be located -- it will be added to the supplied [containerViewId]
 * and committed immediately, allowing state loss.
 *
 * @param tag The unique tag to identify the [Fragment] within the [FragmentManager].
 * @param fragment The [Fragment] - assuming that it doesn't already exist in the [FragmentManager].
 * @param containerViewId The container view in which to add the [Fragment] if it doesn't already exist.
 *
 * @return The existing or newly added [Fragment].
 */
@Suppress("UNCHECKED_CAST")
fun <T: Fragment> FragmentManager.findFragmentOrAddNowWithStateLoss(tag: String, fragment: T, containerViewId: Int? = null): T {
    (findFragmentByTag(tag) as? T)?.let {
        return it
    }
    // commitNow runs the add before returning, so a lookup right after this call finds the
    // fragment. Allowing state loss avoids the exception after state is saved, but the add may be
    // lost if the activity is recreated.
    if(containerViewId == null) {
        this.beginTransaction()
                .add(fragment, tag)
                .commitNowAllowingStateLoss()
    } else {
        this.beginTransaction()
                .add(containerViewId, fragment, tag)
                .commitNowAllowingStateLoss()
    }

    return fragment
}

/**
 * If a [Fragment] matching the supplied [tag] exists within the [FragmentManager] then it will
 * be removed.
 *
 * @param tag The unique tag to identify the [Fragment] within the [FragmentManager].
 *
 * @return True if the Fragment exists and was removed; else false.
 */
fun removeFragmentIfExists(fragmentManager: FragmentManager, tag: String): Boolean =
    fragmentManager.findFragmentByTag(tag)?.let {
        // Removal runs synchronously, so the tag is free by the time true is returned.
        fragmentManager.beginTransaction()
                .remove(it)
                .commitNowAllowingStateLoss()
        true
    } ?: false

/**
 * If a [DialogFragment] is found it will be dismissed.
 *
 * @param tag The unique tag to identify the [DialogFragment].
 */
fun dismissDialogFragment(activity: FragmentActivity, tag: String) {
    // Does nothing when no fragment has this tag.
    activity.supportFragmentManager.performActionOnFragment<DialogFragment>({ fragment ->
        fragment.dismiss() }, tag)
}

/**
 * Allows the user to perform an action on a [Fragment] if found.
 *
 * @param action The act block to invoke upon the [Fragment].
 * @param tag The unique tag to identify the target [Fragment].
 * @param containerViewId The id to identify the target [Fragment] when no [tag] is supplied.
 */
fun <T: Fragment> FragmentManager?.performActionOnFragment(action: (T) -> Unit, tag: String? = null, @IdRes containerViewId: Int? = null) {
    // A null manager, or no matching fragment, skips the action. Passing neither tag nor id throws
    // from findFragment.
    this?.let { fragmentManager ->
        findFragment<T>(fragmentManager, tag, containerViewId)?.let { fragment ->
            action(fragment)
        }
    }
}

/**
 * Allows the user to perform an action on a [Fragment] if found.
 *
 * @param action The act block to invoke upon the [Fragment].
 * @param tag The unique tag to identify the target [Fragment].
 * @param containerViewId The id to identify the target [Fragment] when no [tag] is supplied.
 */
fun <T: Fragment, R> FragmentActivity?.performActionOnFragment(action: (T) -> R, tag: String? = null, @IdRes containerViewId: Int? = null) {
    (this?.supportFragmentManager).performActionOnFragment<T>({ action(it) }, tag, containerViewId)
}

/**
 * The same as [performActionOnFragment] with the [activity] named as the first argument.
 */
@JvmName("performActionOnFragmentIn")
fun <T: Fragment> performActionOnFragment(activity: FragmentActivity?, action: (T) -> Unit, fragmentTag: String? = null, @IdRes container: Int? = null) {
    activity.performActionOnFragment(action, fragmentTag, container)
}

/**
 * Locates a fragment within the [FragmentManager] supplied.
 *
 * @param id The resource identifier containing the fragment.
 * @param tag The tag to use when attempting to locate the [Fragment]
 *
 * @return An instance of [T] if the [Fragment] identified by the [id] or [tag]
 * supplied can be located; else null.
 */
@Suppress("UNCHECKED_CAST")
fun <T: Fragment> findFragment(fragmentManager: FragmentManager, tag: String?, @IdRes id: Int?): T? {
    // An empty tag is still non-null, so it is looked up by tag and the id is ignored.
    if (tag != null) {
        // A supplied tag takes precedence over the id
        return fragmentManager.findFragmentByTag(tag) as? T
    }
    // One of tag or id is required; there is no fallback lookup.
    if (id == null) {
        throw RuntimeException("Tag and ID cannot both be null for a Fragment to be located.")
    }
    return fragmentManager.findFragmentById(id) as? T
}
