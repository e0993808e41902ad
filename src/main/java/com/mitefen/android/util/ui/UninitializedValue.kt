package com.mitefen.android.util.ui

/**
 * Represents a sentinel value marking storage as _uninitialized_.
 */
internal object UninitializedValue
