/*
 * Groups a user, a recipe and a location into one entry.
 */
package com.mitefen.android.api.models;

public class Dinner {
  public UserInfo User;
  public Recipe Recipe;
  public Location Location;
}
