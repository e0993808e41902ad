/*
 * Collects recipe search criteria and builds them into a URL query string. Callers choose a group
 * with setType and add terms through the add methods, which store each list in the parameters map
 * under its request key. toQuery builds the string in one pass from that map and the plain fields.
 * The group chooses the body: BY_URL copies the query part of a stored URL, MENU sends the menu
 * category, COLLECTION_BY_ID formats a collection path, and every other group encodes the map
 * entries. User, paging and group parameters follow.
 */
package com.mitefen.android.api;

import com.mitefen.android.api.models.RecipeCollection;
import com.mitefen.android.utilities.DebugLog;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

public class RecipeSearchParameters implements Serializable {
	private static final long serialVersionUID = 4467154489938634585L;
	//how the search relates to the content
	public static enum SearchGroup {
		TRY_SOON("trysoons"), FAVS("favorites"), POSTED("iveposted"), MADE("ivemade"),
		RECENT_RAVES("raves"), FAST_MEALS("fastmeals"), SEARCH("search"),
		/**
		 * NEAR_ME and LOCAL share the code "local", so toString gives the same text for both,
		 * while name() still tells them apart.
		 */
		LEFTOVER("leftovers"), CATEGORIES("category"), LOCAL("local"), DEFAULT("default"), NO_SEARCH("no_search"), USER("user"), NEAR_ME("local"), BY_URL("url"), MENU("menu"), MY_MENUS("my_menus"), MENUS_BY_USER("menus_by_user"), COLLECTION_BY_ID("collection_by_id");
		
		private String code;

		SearchGroup(String code) {
			this.code = code;
		}

		@Override
		public String toString() {
		  // The group parameter in toQuery uses name(), not this code, so TRY_SOON is sent as
		  // "TRY_SOON", not "trysoons".
		  return code;
		}
	  }
	
	//Search Parameters
	private static final String KEYWORD = "any_kw";
	private static final String TITLE_KEYWORD = "title_kw";
	private static final String CATEGORY = "include_primarycat";
	private static final String INGREDIENT = "include_ing";
	private static final String EXCLUDE_INGREDIENT = "exclude_ing";
	private static final String LOCATION = "location";
	private static final String MENU = "include_tag";
	
	/**
	 * Keys are request parameter names. Each value is the same list object as the matching field,
	 * put again on every add or reset so the entry follows the current list. The location list
	 * lives only here.
	 */
	public HashMap<String,ArrayList<String>> parameters = new HashMap<String,ArrayList<String>>();
	
	public ArrayList<String> keywords = new ArrayList<String>();
	public ArrayList<String> titleKeywords = new ArrayList<String>();
	public ArrayList<String> categories = new ArrayList<String>();
	public ArrayList<String> ingredients = new ArrayList<String>();
	public ArrayList<String> exclude_ingredients = new ArrayList<String>();

	public String userName;
	public int userId;
	public boolean displayPrivate;
	/**
	 * Sent as pg. nextPage and previousPage change it by one with no bounds, and resetPage sets it
	 * back to 1.
	 */
	private int page = 1;
	/**
	 * Sent as rpp on every query.
	 */
	protected int num_results_wanted = 10;
	private SearchGroup searchGroup = SearchGroup.DEFAULT;
	private String searchURL;
	public boolean isGroceryList = false;
	public String menuCategory = null;
	public RecipeCollection collection;
	/**
	 * Read only when the group is COLLECTION_BY_ID.
	 */
	private int collectionId;
	
	public String getCollectionToken() {
		return collection != null ? collection.Token : null;
	}

	public void setType(SearchGroup group) {
		searchGroup = group;
	}

	public void setNumberOfResults(int count) {
		num_results_wanted = count;
	}

	public void setSearchURL(String url) {
		searchURL = url;
	}
	
	public void setRecipeCollection(RecipeCollection c) {
		this.collection = c;
	}
	
	public void setCollectionId(int collectionId) {
		this.collectionId = collectionId;
	}

	public SearchGroup getType() {
		return searchGroup;
	}
	
	/**
	 * @return String representing menu category ("Dinner", "Dessert", etc)
	 */
	public String getMenuCategory() {
		return menuCategory;
	}
	
	public void setMenuCategory(String category) {
		menuCategory = category;
	}

	public void resetPage() {
		page = 1;
	}
	
	public void nextPage() {
	  page++;
	}
	
	public void previousPage() {
		page--;
	}
	
	public void addKeyword(String keyword) {
		keywords.add(keyword);
		parameters.put(KEYWORD, keywords);
	}
	
	public void resetKeywords() {
		// Replaces the list instead of clearing it, then points the map at the new empty list.
		// toQuery skips empty lists, so the keyword parameter drops out.
		keywords = new ArrayList<String>();
		parameters.put(KEYWORD, keywords);
	}
	
	public void addTitleKeyword(String keyword) {
		titleKeywords.add(keyword);
		parameters.put(TITLE_KEYWORD, titleKeywords);
	}
	
	public void resetTitleKeywords() {
		titleKeywords = new ArrayList<String>();
		parameters.put(TITLE_KEYWORD, titleKeywords);
	}
	
	public void addCategory(String category) {
		categories.add(category);
		parameters.put(CATEGORY, categories);
	}
	
	public void addIngredient(String ingredient) {
	  ingredients.add(ingredient);
	  parameters.put(INGREDIENT, ingredients);
	}
	
	public void resetIngredientKeywords() {
	  ingredients = new ArrayList<String>();
	  parameters.put(INGREDIENT, ingredients);
	}
	
   public void addExcludeIngredient(String ingredient) {
      exclude_ingredients.add(ingredient);
      parameters.put(EXCLUDE_INGREDIENT, exclude_ingredients);
    }
   
   public void resetExcludeIngredients() {
     exclude_ingredients = new ArrayList<String>();
     parameters.put(EXCLUDE_INGREDIENT, exclude_ingredients);
   }
   
   /**
    * Each call replaces the earlier location; nothing accumulates.
    */
   public void addLocation(String location) {
     // A location search holds a single value
     ArrayList<String> item = new ArrayList<String>();
     item.add(location);
     parameters.put(LOCATION, item);
   }

	public String toQuery() {
	  return this.toQuery(false);
	}
	
	/**
	 * When firstCall is true the string starts with "?"; otherwise it is meant to follow an
	 * existing query.
	 */
	public String toQuery(boolean firstCall) {
		String query = "";
		ArrayList<String> normal_search = new ArrayList<String>();

		if(firstCall) {
			query += "?";
		}
		
		// Copies everything after the first "?". For "search?cat=5" that is "cat=5"; with no "?",
		// indexOf gives -1, so the whole URL is copied.
		if(searchGroup == SearchGroup.BY_URL) {
			//Search by category from url
			query += searchURL.substring(searchURL.indexOf("?") + 1);
			
			if(null != categories) {
				if(categories.size() > 0) {
					// Only the first category is added, and it is not encoded.
					query += "&" + CATEGORY + "=" + categories.get(0);
				}
			}
      } else if(searchGroup == SearchGroup.MENU) {
        // Search by menu category (Dessert, Dinner, etc)
        if (menuCategory != null) {
          // No leading "&" here, so with firstCall this gives "?include_tag=Dinner".
          query += MENU + "=" + getMenuCategory();
        }
      } else if(searchGroup == SearchGroup.COLLECTION_BY_ID) {
        // Assigns rather than appends, so any "?" added for firstCall is replaced by the formatted
        // collection path.
        query = String.format(APIConstants.API_COLLECTION_BY_ID, collectionId);
			} else {
				// HashMap order decides parameter order. Values are joined with commas before
				// encoding, so ["beef","stew"] becomes "any_kw=beef%2Cstew".
				for (String key : parameters.keySet()) {
          DebugLog.LOGI("Adding key : " + key 
                + " of size: " + parameters.get(key).size());
					String value = join(parameters.get(key), ",");
					// Skips lists emptied by a reset method.
					if(value.length() >= 1) {
						normal_search.add(key + "=" + encode(value));
					}
				}
			}

		if(displayPrivate) {
      // Private display is not sent for menus-by-user searches
      if ( searchGroup != SearchGroup.MENUS_BY_USER ) {
        query += "&dispPriv=true";
      }
		}
		
		// For this group the user name goes out as byusername; every other group uses user.
		if ( searchGroup == SearchGroup.MENUS_BY_USER ) {
		  if ( userName != null && !userName.equals("") ) {
		    // Append the &byusername parameter to the recipe query string
		    try {
          query += "&byusername=" + URLEncoder.encode(userName, "utf-8");
        } catch (UnsupportedEncodingException e) {
          DebugLog.LOGE("Error encoding user name:", e);
        }
		  }
		} else {
      if(userName != null) {
        if(!userName.equals("")) {
          try {
            query += "&user=" + URLEncoder.encode(userName, "utf-8");
          } catch (UnsupportedEncodingException e) {
            DebugLog.LOGE("Error encoding user name:", e);
          }
        }
      }
		}
		// Zero means no poster filter.
		if(userId != 0) {
			query += "&postedby=" + userId;
		}
    // Joins the encoded pairs with "&" and always appends paging: 10 results on page 2 gives
    // "&rpp=10&pg=2".
    query += (normal_search.isEmpty() ? "" : "&" + join(normal_search, "&")) + String.format("&rpp=%d&pg=%d", num_results_wanted, page);
		// When firstCall added "?" and the next piece began with "&", this turns "?&user=bob" into
		// "?user=bob". Anything appended after this line keeps its "&".
		query = query.replace("?&", "?");
		// Raves and favourites send their own flags instead of a group parameter. DEFAULT sends
		// none.
		if(searchGroup == SearchGroup.RECENT_RAVES) {
			query += "&raves=1";
		} else if(searchGroup == SearchGroup.FAVS ) {
			query += "&favoriteofme=True";
		} else if (searchGroup == SearchGroup.COLLECTION_BY_ID) {
		  // Do nothing
    } else if ( searchGroup == SearchGroup.MENUS_BY_USER ) {
      // The menu category is sent as the group
      if (menuCategory != null) {
        query += "&group=" + menuCategory;
      }
		} else if(searchGroup != SearchGroup.DEFAULT) {
			query += "&group=" + searchGroup.name();
		}

		DebugLog.LOGD(query);
		// URLEncoder has already turned spaces in encoded values into "+", so this only reaches
		// unencoded text such as the copied URL, the menu category or the first category.
		return query.replace(" ","%20");
	}

	private static String join(ArrayList<String> values, String separator) {
		StringBuilder result = new StringBuilder();
		for(String value : values) {
			result.append(value);
			result.append(separator);
		}
		// Cuts off the trailing separator: ["a","b"] with "," builds "a,b," and returns "a,b". An
		// empty list returns "".
		return result.length() > 0 ? result.substring(0, result.length() - separator.length()) : "";
	}
	
	private static String encode(String query) {
		
		String result = null;
		try {
			result = URLEncoder.encode(query, "utf-8");
		} catch (UnsupportedEncodingException e) {
			DebugLog.LOGE("Error Encoding String: " + e.getMessage());
		}
		// Null when the encoder throws. The exception is only logged.
		return result;
	}


}
