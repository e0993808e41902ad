/*
 * Subclasses SpotlightCustomAdCardViewHolder without adding behaviour, giving a distinct holder
 * type.
 */
package com.mitefen.android.util.list.viewholder

import android.view.View

class SpotlightAddToGroceryListCustomAdCardViewHolder(itemView: View) : SpotlightCustomAdCardViewHolder(itemView)
