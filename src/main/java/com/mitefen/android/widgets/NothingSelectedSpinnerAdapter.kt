/*
 * Fronts a SpinnerAdapter with a placeholder row by shifting every position by one. Views, items
 * and ids for positions from 1 come from the wrapped adapter at position - 1. Observers are
 * registered on the wrapped adapter, so its data changes reach the spinner directly.
 */
package com.mitefen.android.widgets

import android.content.Context
import android.database.DataSetObserver
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListAdapter
import android.widget.SpinnerAdapter

/**
 * Wraps [adapter] with a first row, [nothingSelectedLayout], shown while nothing is chosen. Row 0
 * is that placeholder (its item is null); row n is the wrapped adapter's item n - 1. The
 * placeholder is not offered in the drop-down unless [nothingSelectedDropdownLayout] is given.
 */
open class NothingSelectedSpinnerAdapter @JvmOverloads constructor(
    val adapter: SpinnerAdapter,
    private val nothingSelectedLayout: Int,
    private val nothingSelectedDropdownLayout: Int = -1,
    context: Context
) : SpinnerAdapter, ListAdapter {

    private val layoutInflater = LayoutInflater.from(context)

    /**
     * convertView is not passed on and null goes down instead, since with a single view type a
     * recycled view could be the placeholder row rather than one of the wrapped adapter's views.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View =
        if (position == 0) layoutInflater.inflate(nothingSelectedLayout, parent, false)
        else adapter.getView(position - 1, null, parent)

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View =
        if (position == 0) {
            // -1 means no drop-down layout was given, so an empty View fills row 0 and the
            // placeholder is not offered as a choice.
            if (nothingSelectedDropdownLayout == -1) View(layoutInflater.context)
            else layoutInflater.inflate(nothingSelectedDropdownLayout, parent, false)
        } else adapter.getDropDownView(position - 1, null, parent)

    /**
     * An empty wrapped adapter gives 0 rather than 1, so the placeholder never shows alone. Three
     * options give a count of 4.
     */
    override fun getCount(): Int = adapter.count.let { if (it == 0) 0 else it + 1 }

    override fun getItem(position: Int): Any? = if (position == 0) null else adapter.getItem(position - 1)

    override fun getItemViewType(position: Int): Int = 0

    override fun getViewTypeCount(): Int = 1

    /**
     * The placeholder at position 0 has id -1.
     */
    override fun getItemId(position: Int): Long = if (position >= 1) adapter.getItemId(position - 1) else -1

    override fun hasStableIds(): Boolean = adapter.hasStableIds()

    override fun isEmpty(): Boolean = adapter.isEmpty

    override fun registerDataSetObserver(observer: DataSetObserver) = adapter.registerDataSetObserver(observer)

    override fun unregisterDataSetObserver(observer: DataSetObserver) = adapter.unregisterDataSetObserver(observer)

    override fun areAllItemsEnabled(): Boolean = false

    /**
     * The placeholder row cannot be chosen, which is why areAllItemsEnabled returns false.
     */
    override fun isEnabled(position: Int): Boolean = position != 0
}
