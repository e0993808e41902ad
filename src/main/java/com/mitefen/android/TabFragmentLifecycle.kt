package com.mitefen.android

/**
 * Interface to hook into tab lifecycle for fragment
 */
interface TabFragmentLifecycle {
    /**
     * Tab-level hooks, kept separate from the fragment's own onResume and onPause.
     */
    fun onResumeTabFragment()
    fun onPauseTabFragment()
}
