/*
 * Routes an Intent delivered to the SearchResults screen to the matching screen or search. It
 * first checks for a push-notification click, then checks the action, then a serialized
 * search-parameters extra, and finally the data URI for deep links. Only the first matching branch
 * runs, so the order of the else-if chain decides which handler wins. Deep-link parsing runs
 * inside a catch-all, so a malformed link is logged instead of crashing. The action-based branches
 * above it have no such guard.
 */
package com.mitefen.android.utilities;

import android.app.SearchManager;
import android.content.Intent;
import android.net.Uri;

import com.mitefen.android.MiteFenPreferences;
import com.mitefen.android.R;
import com.mitefen.android.SearchResults;
import com.mitefen.android.WebViewActivity;
import com.mitefen.android.analytics.AnalyticsManager;
import com.mitefen.android.api.RecipeSearchParameters;
import com.mitefen.android.api.models.RecipeExtended;
import com.mitefen.android.api.models.SavedMenu;
import com.mitefen.android.dialogs.AdvancedSearch;
import com.mitefen.android.facebook.BOFacebookHelper;
import com.mitefen.android.tasks.GetUserProfileTask;
import com.mitefen.android.utilities.Intents.Extras;
import com.google.gson.Gson;

import java.net.URI;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

/**
 * Utility methods for parsing incoming intents
 * 
 */
public class IntentHandler 
{
	// handle search and deep link intents
	public static void handleIntent(final SearchResults searchResults, final Intent intent)
	{
		DebugLog.LOGD("Handling intent in onNewIntent");
		DebugLog.LOGE("Handling intent in onNewIntent");
		
		// The analytics click is recorded independently of the routing below, so a notification
		// intent is both tracked and handled.
		if(intent.getExtras() != null && intent.getExtras().getBoolean(Intents.Extras.APNS, false))
		{
			// Note this click in analytics
			AnalyticsManager.apnsClick(searchResults);
		}	
		
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) 
		{
			final String query = intent.getStringExtra(SearchManager.QUERY);
			searchResults.startKeywordSearch(query, searchResults.findViewById(R.id.grid_list));
		}else if(Intents.GROCERY_LIST.equals(intent.getAction())){
			searchResults.showGroceryList();
		}else if(Intents.MENU_PLANNER_ADD_RECIPE.equals(intent.getAction())){
			final Gson gson = new Gson();
			final String recipeJsonString = intent.getStringExtra(Extras.RECIPE);
			// The recipe arrives as a JSON string in the RECIPE extra and is rebuilt with Gson
			// before the planner opens.
			RecipeExtended recipe = gson.fromJson(recipeJsonString,RecipeExtended.class);
			searchResults.showMenuPlanner(recipe);
		}else if(Intents.RECIPE_SEARCH.equals(intent.getAction())){
			final String query = intent.getStringExtra(Extras.QUERY);
			searchResults.startTitleKeywordSearch(query);
		} else if(intent.getExtras() != null && intent.getSerializableExtra(Extras.SEARCH_PARAMETERS) != null){
			// search with the passed parameters
			RecipeSearchParameters p = (RecipeSearchParameters) intent.getSerializableExtra(Extras.SEARCH_PARAMETERS);
			String categoryName = intent.getStringExtra(Extras.CATEGORY_NAME);
			
			// Searches for menus by user go to the menu search. Every other parameter type goes
			// through startByType, together with the optional category name.
			if(p.getType() == RecipeSearchParameters.SearchGroup.MENUS_BY_USER){
				searchResults.startMenuSearchFromFragment(p, true);
			}else{
				searchResults.startByType(p, categoryName);
			}
		} else if (Intents.MENU_PLANNER_ADD_MENU.equals(intent.getAction())){
			final Gson gson = new Gson();
			// This key is a literal that does not come from Intents.Extras, so the sender must use
			// exactly "menu_plan_add_menu".
			final SavedMenu data = gson.fromJson(intent.getExtras().getString("menu_plan_add_menu"), SavedMenu.class);
			searchResults.showMenuPlanner(data);
		} else if(Intents.COLLECTION_RECIPE_SEARCH.equals(intent.getAction())){
			final Gson gson = new Gson();
			final String data = intent.getExtras().getString("collections_result_params");
			// An empty parameter string starts no search.
			if(data.length() > 0){
				RecipeSearchParameters params = new RecipeSearchParameters();
				params = gson.fromJson(data, RecipeSearchParameters.class);
				searchResults.startSearchFromFragment(params, true);
			}
		}else if(intent.getData() != null){
			
			/* handle deep link urls */
			Uri data = intent.getData();
			String scheme = data.getScheme(); // "mitefen"
			String host = data.getHost(); // "grocery-list"
			// One alternate host token is rewritten to "mitefen", so those links match the same
			// host checks below.
			if(host != null){
				host = host.replace("admarvelsdk", "mitefen");	
			}else{
				// A missing host becomes "" so the equals calls below never run on null.
				host = "";
			}
			String url = data.toString();
			
			List<String> params = data.getPathSegments();
			try{
				String param = "";
				String param2 = "";
				String param3 = "";
				if(params.size() >= 1){
					param = params.get(0);
				}
				if(params.size() >= 2){
					param2 = params.get(1);
				}
				if(params.size() >= 3){
					param3 = params.get(2);
				}
				
				
				// Both host spellings open the grocery list.
				if(scheme.equals("mitefen") && (host.equals("brocery-list") || host.equals("grocery-list"))){
					searchResults.showGroceryList();
				}else if(scheme.equals("mitefen") && host.equals("website")){
					url = url.replace("mitefen://website", "http://www.mitefen.com");
					final Intent intent2 = new Intent(searchResults, WebViewActivity.class);
					intent2.putExtra("extra_webview_url", url);
					searchResults.startActivity(intent2);
				}else if((scheme.equals("mitefen") || scheme.equals("recipe")) && (isInteger(host) || isInteger(param) || (param.equals("recipe") && isInteger(param2))) && !host.equals("menu") && !host.equals("collection") && !host.equals("profile") && !host.equals("action")){
					if(isInteger(host)){
						searchResults.startGetRecipe(Integer.parseInt(host), 0,false,false);
					}else if(isInteger(param)){
						searchResults.startGetRecipe(Integer.parseInt(param), 0,false,false);
					}else if(isInteger(param2)){
						searchResults.startGetRecipe(Integer.parseInt(param2), 0,false,false);
					}else if(isInteger(param3)){
						searchResults.startGetRecipe(Integer.parseInt(param3), 0,false,false);
					}
				}else 	if(scheme.equals("http") && 
						host.equals("www.mitefen.com") && param.equals("post")){
					Utils.openInInternalWebview(searchResults,url);
				}else if((scheme.equals("http") && host.equals("www.mitefen.com") && param.equals("recipe")) || (scheme.equals("mitefen") && host.equals("www.mitefen.com") && param.equals("recipe"))){
					try{
						if(isInteger(param2)){
							searchResults.startGetRecipe(Integer.parseInt(param2), 0, false, true);
						}else{
							searchResults.startGetRecipe(Integer.parseInt(param3), 0, false, true);
						}
					}catch (NumberFormatException e) {
						DebugLog.LOGE("Error parsing recipe id:", e);
					}	
				}else if(scheme.equals("http")){
					final Intent intent2 = new Intent(searchResults, WebViewActivity.class);
					intent2.putExtra("extra_webview_url", url);
					searchResults.startActivity(intent2);
				}else if(scheme.equals("recipe") || scheme.equals("mitefen")){
					// The preferences are refreshed before dispatch. The facebook-friends case
					// below checks the stored email.
					final MiteFenPreferences prefs = searchResults.updatePreferences();
					if(host.equals("recent-raves")){
						searchResults.startByType(RecipeSearchParameters.SearchGroup.RECENT_RAVES, false);
					}else if(host.equals("favorites")){
						searchResults.favesClicked(false);
					}else if(host.equals("try-soons")){
						searchResults.trySoonClicked(false);
					}else if(host.equals("menu-planner")){
						searchResults.menuPlannerClicked();
					}else if(host.equals("grocery-list")){
						searchResults.groceryListClicked();
					}else if(host.equals("random-recipe")){
						searchResults.randomRecipeClicked();
					}else if(host.equals("pro-upsell")){
						searchResults.showUpsell();
					}else if(host.equals("recipe-scan")){
						searchResults.recipescanClicked();
					}else if(host.equals("recipe-webimport")){
						searchResults.importRecipeClicked();
					}else if(host.equals("menu-planner-tour")){
						searchResults.showTour();
					}else if(host.equals("advanced-search")){
						final AdvancedSearch advancedSearch = new AdvancedSearch();
						advancedSearch.show(searchResults.getSupportFragmentManager(), "advanced_search");
					}else if(host.equals("facebook-friends")){
						// The friend picker opens only when an email is stored. Otherwise the link
						// does nothing.
						if(prefs.email != null){
							BOFacebookHelper.startFriendPicker(searchResults);
						}
					}else if(host.equals("profile") && isInteger(param)){
						new GetUserProfileTask(searchResults, Integer.parseInt(param),true).execute();
					}else if (host.equals("menus")) {
					    // The Android Uri is converted to java.net.URI so that URLEncodedUtils can
					    // parse the query. A URISyntaxException falls through to the outer catch.
					    final URI javaURI = new URI(data.toString());
					    final List<NameValuePair> params2 = URLEncodedUtils.parse(javaURI, "UTF-8");
					    if (params2 != null && params2.size() == 1) {
    					    if (params2.get(0).getName().equals("include_tag")) {
    					        RecipeSearchParameters p = new RecipeSearchParameters();
    					        p.setType(RecipeSearchParameters.SearchGroup.MENU);
    					        p.setMenuCategory(params2.get(0).getValue());
    		                    searchResults.startMenuSearchFromFragment(p, true);
    					    } else if (params2.get(0).getName().equals("byusername")) {
    					        RecipeSearchParameters p = new RecipeSearchParameters();
    					        p.setType(RecipeSearchParameters.SearchGroup.MENUS_BY_USER);
    					        p.userName = params2.get(0).getValue();
    		                    searchResults.startMenuSearchFromFragment(p, true);
    					    } else {
                                searchResults.menusClicked();
                            }
					    } else {
                            searchResults.menusClicked();
                        }
					}else if(host.equals("menu")){
						if(isInteger(param)){
							searchResults.startGetMenu(Integer.parseInt(param), 0, false);
						}
					} else if (host.equals("collections")) {
					    searchResults.collectionsClicked();
					} else if (host.equals("collection")) {
                        if (isInteger(param)) {
                            RecipeSearchParameters p = new RecipeSearchParameters();
                            p.setType(RecipeSearchParameters.SearchGroup.COLLECTION_BY_ID);
                            p.setCollectionId(Integer.parseInt(param));
                            searchResults.startSearchFromFragment(p, true);
                        }
                    } else if (host.equals("leftovers")) {
                        searchResults.leftoverSearchClicked();
                    } else if (host.equals("search")) {
                        final URI javaURI = new URI(data.toString());
                        final List<NameValuePair> params2 = URLEncodedUtils.parse(javaURI, "UTF-8");
                        // "k" starts a keyword search and "t" a title search. Any other name or
                        // number of pairs does nothing.
                        if (params2 != null && params2.size() == 1) {
                            if (params2.get(0).getName().equals("k")) {
                                searchResults.startKeywordSearch(params2.get(0).getValue());
                            } else if (params2.get(0).getName().equals("t")) {
                                searchResults.startTitleKeywordSearch(params2.get(0).getValue());
                            }
                        }
					} else if(host.equals("action") && isInteger(param)){
						// if the user isn't logged in, login, otherwise PerformLiveAction
						DebugLog.LOGE("host is action, and first param is an int");
						searchResults.loginOrPerformAction(Integer.parseInt(param));
					} 
				}
			} catch(Exception e){
				// Any failure while handling the link, such as a bad number or URI, is logged and
				// the intent is dropped.
				DebugLog.LOGE("Exception handling intent data", e);
			}
		}
	}
	
	/**
	 * This returns true only when Integer.parseInt succeeds. So "-5" counts, while null, "", "12a"
	 * and "3000000000" (beyond int range) do not.
	 */
	public static boolean isInteger( String input )  
	{  
	   try  
	   {  
	      Integer.parseInt( input );  
	      return true;  
	   }  
	   catch( Exception e)  
	   {  
	      return false;  
	   }  
	}

}
