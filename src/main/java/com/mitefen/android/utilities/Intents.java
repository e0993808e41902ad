/*
 * Holds the string constants shared by code that builds intents and by IntentHandler, which reads
 * them. Action names carry the package prefix so that they cannot collide with other apps'
 * actions. The nested Extras class holds the extra keys. A sender and a receiver match only when
 * they use the identical string, so a changed value breaks routing for every intent built with the
 * old one.
 */
package com.mitefen.android.utilities;

public class Intents {

	private final static String PREFIX  = "com.mitefen.android.intent.";
	
	// search results
	public static final String RECIPE_SCAN       = PREFIX + "RECIPE_SCAN";
	public static final String RECIPE_SEARCH     = PREFIX + "RECIPE_SEARCH";
	public static final String RECIPE_RANDOM     = PREFIX + "RECIPE_RANDOM";
	
	/**
	 * Intents carry and compare the stored value, not the field name, so it must stay as written
	 * for senders and receivers to match. The same holds for COLLECTION_RECIPE_SEARCH.
	 */
	public static final String TRACK_ANALYTICS   = PREFIX + "TRACK_ANAYLTICS";
	
	public static final String GROCERY_LIST      = PREFIX + "GROCERY_LIST";
	
	public static final String MENU_PLANNER_UPDATE = PREFIX + "MENU_PLANNER_UPDATE";
	public static final String MENU_PLANNER_EDIT_ITEM = PREFIX + "MENU_PLANNER_EDIT_ITEM";
	public static final String MENU_PLANNER_ADD_RECIPE = PREFIX + "MENU_PLANNER_ADD_RECIPE";
	public static final String MENU_PLANNER_ADD_MENU = PREFIX + "MENU_PLANNER_ADD_MENU";
	
	public static final String COLLECTION_RECIPE_SEARCH = PREFIX + "COLLECTION_RECIPCE_SEARCH";
	
	/**
	 * Of these keys, only SEARCH_PARAMETERS carries the package prefix. The others are plain
	 * names, so they must not clash with other extras placed on the same intent.
	 */
	public class Extras {
		
	    public static final String QUERY                 = "search_query";
	    /**
	     * IntentHandler reads this extra as a Serializable RecipeSearchParameters.
	     */
	    public static final String SEARCH_PARAMETERS 	 = PREFIX + "SEARCH_PARAMETERS";
	    
	    public static final String FAVORITE             = "isFavorite";
	    public static final String TRY_SOON             = "isTrySoon";
	    /**
	     * The value under this key is a Gson JSON string of a RecipeExtended.
	     */
	    public static final String RECIPE              	= "Recipe";
	    public static final String RECIPE_ID            = "recipeId";
	    public static final String CATEGORY_NAME	    = "CATEGORY_NAME";
	    public static final String GROCERY_LIST			= "isGroceryList";
	    public static final String MENU_GROUP_POSITION  = "group_position";
	    public static final String ANALYTICS_PAGE_NAME  = "analyticsPageName";
	    public static final String MENU_PLANNER_ITEM    = "MenuPlannerItem";
	    public static final String COLLECTION_TOKEN		= "collection_token";
	    /**
	     * A true boolean under this key marks the intent as a push-notification click for
	     * analytics.
	     */
	    public static final String APNS                 = "APNS";
	    public static final String WEBVIEW_LEFTOVER_REDIRECT      = "webview_leftover";
	}
}
