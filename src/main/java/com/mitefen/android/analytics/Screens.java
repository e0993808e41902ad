/*
 * Holds screen-name strings as private constants, grouped by area of the app. Nested views use
 * slash-separated paths that start with their parent's name, so "Recipe/Import/Failed" sits under
 * "Recipe/Import", which sits under "Recipe".
 */
package com.mitefen.android.analytics;

public class Screens {
	
	// Home Level
	private static final String HOME_VIEW = "Home";
	/**
	 * Top-level views are single words, except the random-recipe view, which is placed under the
	 * "Recipe" path.
	 */
	private static final String LINK_VIEW = "Link";
	private static final String MASTER_VIEW = "Master";
	private static final String MORE_VIEW = "More";
	private static final String PROFILE_VIEW = "Profile";
	private static final String RANDOM_RECIPE_VIEW = "Recipe/Random";

	// Menu Level
	private static final String MENU_VIEW = "Menu";
	/**
	 * Menu views are flat names, with no slash path below "Menu".
	 */
	private static final String MENU_LIST_VIEW = "MenuList";
	private static final String MENU_SAVE_VIEW = "MenuSave";
	private static final String MENUS_VIEW = "Menus";

	// Recipe Level
	private static final String RECIPE_LIST_VIEW = "RecipeList";
	private static final String RECIPE_VIEW = "Recipe";
	/**
	 * Recipe sub-views extend the "Recipe" screen name with one more segment.
	 */
	private static final String RECIPE_EDIT_VIEW = "Recipe/Edit";
	private static final String RECIPE_NOTES_VIEW = "Recipe/Notes";
	private static final String RECIPE_NUTRITION_VIEW = "Recipe/Nutrition";
	private static final String RECIPE_REVIEWS_VIEW = "Recipe/Reviews";

	// Import Level
	private static final String RECIPE_IMPORT_VIEW = "Recipe/Import";
	/**
	 * Import outcomes add a third segment below "Recipe/Import".
	 */
	private static final String RECIPE_IMPORT_FAILED_VIEW = "Recipe/Import/Failed";
	private static final String RECIPE_IMPORT_LIMIT_VIEW = "Recipe/Import/Limit";
	private static final String RECIPE_IMPORT_WARNING_VIEW = "Recipe/Import/Warning";

	// Post Level
	private static final String RECIPE_POST_VIEW = "Recipe/Post";

	// Search Level
	private static final String RECIPE_SEARCH_VIEW = "Search";
	/**
	 * Search sub-view names have no "Search/" prefix. "Recent-Raves" is hyphenated here, while the
	 * recent-raves view below is "RecentRaves".
	 */
	private static final String RECIPE_SEARCHING_VIEW = "Searching";
	private static final String RECIPE_SEARCH_ADVANCED_SUB_VIEW = "AdvancedSearch";
	private static final String RECIPE_SEARCH_CHEF_SUB_VIEW = "ChefSearch";
	private static final String RECIPE_SEARCH_COLLECTION_SUB_VIEW = "CollectionSearch";
	private static final String RECIPE_SEARCH_IDEAS_SUB_VIEW = "IdeasSearch";
	private static final String RECIPE_SEARCH_KEYWORD_SUB_VIEW = "KeywordSearch";
	private static final String RECIPE_SEARCH_LEFTOVERS_SUB_VIEW = "LeftoversSearch";
	private static final String RECIPE_SEARCH_NEARBY_SUB_VIEW = "Nearby";
	private static final String RECIPE_SEARCH_RECENT_RAVES_SUB_VIEW = "Recent-Raves";
	private static final String RECIPE_SEARCH_SUB_VIEW = "GenericSearch";
	private static final String RECIPE_SEARCH_TITLE_SUB_VIEW = "TitleSearch";

	// Menu Planner
	private static final String MENU_PLANNER_VIEW = "MenuPlanner";
	/**
	 * The tour and upsell views are paths below "MenuPlanner".
	 */
	private static final String MENU_PLAN_TOUR_VIEW = "MenuPlanner/Tour";
	private static final String MENU_PLAN_UPSELL_VIEW = "MenuPlanner/MenuPlannerUpsell";
	
	// Grocery List
	private static final String GROCERY_LIST_VIEW = "GroceryList";

	// Recipe Scan
	private static final String RECIPE_SCAN_VIEW = "RecipeScan";
	
	// Recent Raves
	private static final String RECENT_RAVES_VIEW = "RecentRaves";
	
	// Account
	private static final String ACCOUNT_VIEW = "Account";
	
	// Interstitial Ads
	private static final String ADVERTISING_VIEW = "Advertising";

	// Interstitial Ads (second level)
	private static final String ADVERTISING_COUNT_VIEW = "AdCount";
	/**
	 * These are second-level names with no "Advertising/" prefix.
	 */
	private static final String ADVERTISING_ERROR_COUNT_VIEW = "AdErrorCount";
	private static final String ADVERTISING_RATE_VIEW = "AdRate";

	// Login
	private static final String LOGIN_PITCH_VIEW = "Login/Pitch";
	/**
	 * Login outcomes form a three-level path: "Login", then the flow ("Login" or "Signup"), then
	 * the result ("Failed", "Declined" or "Success").
	 */
	private static final String LOGIN_LOGIN_VIEW = "Login/Login";
	private static final String LOGIN_SIGNUP_VIEW = "Login/Signup";
	private static final String LOGIN_SIGNUP_FAILED_VIEW = "Login/Signup/Failed";
	private static final String LOGIN_FAILED_VIEW = "Login/Login/Failed";
	private static final String LOGIN_SIGNUP_DECLINED_VIEW = "Login/Signup/Declined";
	private static final String LOGIN_DECLINED_VIEW = "Login/Login/Declined";
	private static final String LOGIN_SIGNUP_SUCCESS_VIEW = "Login/Signup/Success";
	private static final String LOGIN_SUCCESS_VIEW = "Login/Login/Success";
	private static final String LOGIN_UPSELL_VIEW = "Login/Upsell";
	private static final String RESEND_PASSWORD_VIEW = "ResendPassword";
	
	// Facebook
	private static final String FACEBOOK_ACTION_ALWAYS_VIEW = "FacebookActionAlways";
	/**
	 * Facebook views are flat names, and each action prompt choice is encoded in the name itself.
	 */
	private static final String FACEBOOK_ACTION_NEVER_VIEW = "FacebookActionNever";
	private static final String FACEBOOK_ACTION_NOT_NOW_VIEW = "FacebookActionNotNow";
	private static final String FACEBOOK_ACTION_OK_VIEW = "FacebookActionOkay";
	private static final String FACEBOOK_FRIENDS_VIEW = "FacebookFriends";
	private static final String FACEBOOK_INVITE_VIEW = "FacebookInvite";
	private static final String FACEBOOK_LOOKUP_VIEW = "FacebookLookup";
	private static final String FACEBOOK_PROFILE_VIEW = "FacebookProfile";

	// Collections
	private static final String COLLECTIONS_VIEW = "Collections";
	
	// Session End
	private static final String END_OF_SESSION_VIEW = "SessionEnd";
	/**
	 * The end-of-session view and the end-of-active view have unrelated names and no shared path.
	 */
	private static final String END_OF_ACTIVE_VIEW = "Closedown";
	
	// Upsell
	private static final String UPSELL_VIEW = "Upsell";

}
