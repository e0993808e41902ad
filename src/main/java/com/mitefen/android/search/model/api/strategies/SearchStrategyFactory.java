/*
 * Picks a recipe search strategy by endpoint: two fixed endpoints get dedicated strategies, and
 * any other gets a basic strategy for that endpoint.
 */
package com.mitefen.android.search.model.api.strategies;

public class SearchStrategyFactory {

  public static RecipeSearchStrategy createRecipeSearchStrategy(String endpoint) {
    switch (endpoint) {
      case "recipes/raves":
        return new RecentRavesRecipeSearchStrategy();
      case "recipes/recentviews":
        return new RecentlyViewedRecipeSearchStrategy();
      default:
        return new BasicRecipeSearchStrategy(endpoint);
    }
  }

}
