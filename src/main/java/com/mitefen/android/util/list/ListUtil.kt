/*
 * Provides null-tolerant extensions for lists and iterables: position checks and lookups return
 * false, 0 or null instead of throwing. Also moves elements between lists and removes a first
 * match.
 */
package com.mitefen.android.util.list

import kotlin.contracts.ExperimentalContracts
import kotlin.contracts.contract

fun <E> MutableList<E>.move(from: MutableList<E>, elements: () -> Collection<E>){
    val fromElements = elements()
    addAll(fromElements)
    // Removes every equal occurrence from the source, not just as many as were added.
    from.removeAll(fromElements)
}

fun stringifyList(list: Iterable<*>, delimiter: CharSequence): String = list.joinToString(delimiter)

/**
 * count() walks the whole iterable unless it is a collection. Example: position 2 on [a, b, c]
 * gives 3 > 2, so true.
 */
fun <E> Iterable<E>?.containsPosition(position: Int): Boolean = when {
    this == null -> false
    position < 0 -> false
    else -> this.count() > position
}

fun <E> Iterable<E>?.safeSize(): Int = this?.count() ?: 0

fun <E> Iterable<E>?.safeGet(position: Int): E? = if(this.containsPosition(position)) this?.elementAt(position) else null

fun IntArray?.safeGet(position: Int): Int? = if(this != null && this.asIterable().containsPosition(position)) this[position] else null

fun <T> MutableList<T>.removeFirst(predicate: (T) -> Boolean): Boolean {
    val index = indexOfFirst(predicate)
    if(index == -1) return false

    removeAt(index)
    return true
}

/** Returns `true` if this collection is null or empty. */
@OptIn(ExperimentalContracts::class)
inline fun <T> List<T>?.isNullOrEmpty(): Boolean {
    contract {
        returns(false) implies (this@isNullOrEmpty != null)
    }
    return this == null || this.isEmpty()
}
