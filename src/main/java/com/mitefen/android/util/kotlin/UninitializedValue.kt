/*
 * Sentinel object marking an InvalidatableLazyImpl value as not computed.
 */
package com.mitefen.android.util.kotlin

internal object UninitializedValue
