package com.mitefen.android.api.models;

import java.util.List;

/**
 * FavoritesResult
 * 
 *   Container for a list of recipes
 */
public class FavoritesResult {
    /**
     * ResultCount is a separate field and is not tied to Results.size().
     */
    public int ResultCount;
    public List<Recipe> Results;
}
