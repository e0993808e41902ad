package com.mitefen.android.search.model.api

import com.mitefen.android.spotlight.model.api.Tile

/**
 * The list is mutable and the tag is a var because RecipeSearchLoader clears and appends to
 * results and resets the tag in place.
 */
data class TaggedSearchResult(val results: ArrayList<Tile>, var tag: String)
