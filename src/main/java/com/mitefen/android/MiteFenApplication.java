package com.mitefen.android;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.mitefen.android.adapters.GroceryListDBAdapter;
import com.mitefen.android.analytics.ComScoreManager;
import com.mitefen.android.api.API;
import com.mitefen.android.api.models.Ingredient;
import com.mitefen.android.api.models.MenuPlannerItem;
import com.mitefen.android.api.models.MenuPlannerNote;
import com.mitefen.android.api.models.MenuPlannerRecipe;
import com.mitefen.android.api.models.MenuPlannerResult;
import com.mitefen.android.api.models.Recipe;
import com.mitefen.android.api.models.RecipeExtended;
import com.mitefen.android.api.models.grocery.GroceryList;
import com.mitefen.android.api.models.grocery.Item;
import com.mitefen.android.api.models.grocery.MyGroceryListItem;
import com.mitefen.android.utilities.BitmapLruCache;
import com.mitefen.android.utilities.DebugLog;
import com.mitefen.android.utilities.Http;
import com.mitefen.android.utilities.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Parent class of the application. Used for variable that need to be persisted
 * across activities
 * 
 */
public class MiteFenApplication extends Application {

    public DefaultHttpClient httpClient;

    public RequestQueue requestQueue;

    /**
     * The folder name for the image cache
     */
    public static final String IMAGE_CACHE_FOLDER = "/Android/data/com.mitefen.android/MiteFenSearchListPics";

    /**
     * The folder name for the image upload
     */
    public static final String IMAGE_UPLOAD_FOLDER = "/Android/data/com.mitefen.android/MiteFenUploadPics";

    public static String adLocation = "";

    /**
     * The Helvetica font path.
     */
    public static final String HELVETICA_FONT_PATH = "fonts/HelveticaNeue.otf";

    /**
     * Stays -1 until setInAppRequestId is called.
     */
    private long responseId = -1;

    private GroceryList groceryList;

    private List<Ingredient> instructions;

    private RecipeExtended recipe;

    private GetRecipe getRecipe;

    private boolean gotRecipe;

    public MenuPlannerResult menuPlan;

    /**
     * Keyed by RecipeID; adding a recipe with an id already present replaces the earlier one.
     */
    HashMap<Integer, Recipe> recipesInfo = new HashMap<Integer, Recipe>();

    /**
     * Creates an empty plan on first use, so this never returns null.
     */
    public MenuPlannerResult getMenuPlan() {
	if (menuPlan == null)
	    menuPlan = new MenuPlannerResult();
	return menuPlan;
    }

    public Recipe getRecipeInfo(int recipeId) {
	return recipesInfo.get(recipeId);
    }

    public void addRecipeInfo(List<? extends Recipe> recipes) {
	for (Recipe recipe : recipes) {
	    addRecipeInfo(recipe);
	}
    }

    public void addRecipeInfo(Recipe recipe) {
	recipesInfo.put(recipe.RecipeID, recipe);
    }

    public void clearRecipes() {
	recipesInfo.clear();
    }

    @Override
    public void onCreate() {
	super.onCreate();
	// When the preload file is found, isAcerPreload is set and saved on every process start.
	if (Utils.checkForACERPreloadFile()) {
	    final PreferencesManager pm = new PreferencesManager();
	    final MiteFenPreferences prefs = pm.getPreferences(this);
	    prefs.isAcerPreload = true;
	    pm.savePreferences(this, prefs);
	}

	// Create the request queue
	requestQueue = Volley.newRequestQueue(getApplicationContext());

	imageLoader = getImageLoader();

	// used to send stats periodically to comScore
	ComScoreManager.getComScoreManager(getApplicationContext());
    }

    /*
     * Instantiate a BitmapLruCache for Volley to use to retrieve pictures and
     * pass it on to Volley's ImageLoader
     */
    private ImageLoader imageLoader;

    public ImageLoader getImageLoader() {
	if (imageLoader == null) {

	    // Covers a call made before onCreate has built the queue, so the loader and the app share
	    // one queue.
	    if (requestQueue == null) {
		requestQueue = Volley.newRequestQueue(getApplicationContext());
	    }

	    imageLoader = new ImageLoader(requestQueue, BitmapLruCache.getBitmapLruCache(getApplicationContext()));
	}
	return imageLoader;
    }

    /**
     * The file-caching loader the older menu lists show their pictures with (set up by
     * setImageLoader, once for the process).
     */
    private static com.mitefen.android.utilities.ImageLoader fileImageLoader;

    public static synchronized void setImageLoader(Context context) {
	if (fileImageLoader == null) {
	    fileImageLoader = new com.mitefen.android.utilities.ImageLoader(context.getApplicationContext());
	}
    }

    public void displayImage(String url, ImageView imageView, boolean searchOrReview) {
	setImageLoader(this);
	fileImageLoader.DisplayImage(url, imageView, searchOrReview);
    }

    public void createHTTPClient() {
	httpClient = Http.getHttpClient();
    }

    public DefaultHttpClient getHttpClient() {
	if (httpClient == null) {
	    createHTTPClient();
	}

	return httpClient;
    }

    public GroceryList getGroceryList() {
	return groceryList;
    }

    public long getInAppRequestId() {
	return responseId;
    }

    /**
     * Returns null until a GetRecipe run succeeds. startGettingRecipe resets the flag, which hides
     * the previous recipe while the next loads.
     */
    public List<Ingredient> getRecipeGroups() {
	if (gotRecipe)
	    return instructions;
	else
	    return null;
    }

    public RecipeExtended getRecipeList() {
	if (gotRecipe)
	    return recipe;
	else
	    return null;
    }

    public void setInAppRequestId(long mResponseId) {
	responseId = mResponseId;
    }

    private Sync sync;

    public void startSync(Context context) {
	DebugLog.LOGI("Starting grocery list sync...");

	// Cancels any running sync before starting a new one; only the newest task is kept.
	if (sync != null) {
	    sync.cancel(true);
	    sync = null;
	}

	sync = (Sync) new Sync().execute();
    }

    private Refresh refresh;

    public void startRefresh(Context context) {
	if (refresh != null) {
	    refresh.cancel(true);
	    refresh = null;
	}

	refresh = (Refresh) new Refresh().execute();
    }

    public void startGettingRecipe(Context context, int recipeID) {

	gotRecipe = false;
	getRecipe = (GetRecipe) new GetRecipe().execute(recipeID);
    }

    public GroceryListDBAdapter dataManager;

    /**
     * Built on first use. Logout sets dataManager to null, so the next call opens a new adapter.
     */
    public GroceryListDBAdapter getDatabase() {
	if (dataManager == null) {
	    dataManager = new GroceryListDBAdapter(getBaseContext());
	}
	return dataManager;
    }

    /*
     * this is async because the database utilizes a write-lock and it's best to
     * let the main ui thread take care of its business and let the db insertion
     * run asyncly
     */

    private GroceryListIntoDb download_sync;

    public class GroceryListIntoDb extends AsyncTask<GroceryList, Void, Boolean> {

	@Override
	protected Boolean doInBackground(GroceryList... list) {
	    boolean result = false;

	    // Reads the groceryList field, not the task argument. If the last server call gave no list
	    // or no items, nothing changes and false is returned.
	    if (groceryList != null && groceryList.Items != null) {
		try {
		    // this is the current list of items on this device
		    GroceryListDBAdapter db_adapter = getDatabase();

		    // this loop will go ahead and mark items that are no longer
		    // in the list from the server for deletion

		    Item currentItem;

		    // Pass one: a local item whose GUID is missing from the server list is marked, then
		    // all marked rows are removed. This compares every local item with every server item.
		    for (Iterator<Item> it = db_adapter.getGroceryListItems().iterator(); it.hasNext();) {
			currentItem = it.next();

			boolean isItemInSync = false;

			for (Iterator<Item> it2 = groceryList.Items.iterator(); it2.hasNext();) {
			    Item syncedItem = it2.next();

			    if (currentItem.GUID.equals(syncedItem.GUID)) {
				isItemInSync = true;
				break;
			    }
			}

			if (!isItemInSync) {
			    db_adapter.updateMarkedItem(currentItem.GUID, 1);
			    it.remove();
			}
		    }

		    // remove all that were marked
		    db_adapter.removeAllMarked();

		    // Pass two: an existing local row is replaced when it is UNMODIFIED or its department
		    // improved from "Other". Any other local edit is kept, and the server copy is skipped.
		    for (int i = 0; i < groceryList.Items.size(); i++) {

			Item currentItemFromServer = groceryList.Items.get(i);
			MyGroceryListItem currentItemInDB = db_adapter.getItemByGUID(currentItemFromServer.GUID);

			// if current item in DB was modified locally
			if (currentItemInDB != null) {
			    if (currentItemInDB.localStatus.equals("UNMODIFIED")
				    || isDepartmentUpdated(currentItemFromServer, currentItemInDB)) {
				db_adapter.clearItem(currentItemFromServer.GUID);
			    } else {
				// leave the locally modified item in
				// database
				continue; // get the next item
			    }
			}

			// else replace
			String temp_department;
			// A missing or blank department becomes the department_other string. In both cases the
			// first letter is then uppercased, e.g. "dairy" becomes "Dairy".
			if (groceryList.Items.get(i).Department == null
				|| groceryList.Items.get(i).Department.trim().length() < 1) {
			    temp_department = getString(R.string.department_other);
			} else {
			    temp_department = groceryList.Items.get(i).Department;
			}

			// first character uppercased
			temp_department = temp_department.substring(0, 1).toUpperCase() + temp_department.substring(1, temp_department.length());

			// A missing server date falls back to the current time in epoch milliseconds.
			long LastModified = currentItemFromServer.LastModified == null ? new Date().getTime()
				: currentItemFromServer.LastModified.getTime();

			long CreationDate = currentItemFromServer.CreationDate == null ? new Date().getTime()
				: currentItemFromServer.CreationDate.getTime();

			db_adapter.insertGroceryListEntry(groceryList.Items.get(i).ItemID,
				groceryList.Items.get(i).GUID,
				groceryList.Items.get(i).RecipeID,
				groceryList.Items.get(i).Name,
				groceryList.Items.get(i).Notes,
				groceryList.Items.get(i).DisplayQuantity,
				temp_department,
				groceryList.Items.get(i).LocalStatus,
				CreationDate,
				LastModified,
				groceryList.Items.get(i).IsChecked);
		    }
		} catch (Exception e) {
		    // Any failure returns false, so onPostExecute skips commitUpdate.
		    DebugLog.LOGE("Exception during database add", e);
		    return false;
		}

		result = true;
	    }

	    return result;
	}

	/**
	 * If the item exists in the database with department "Other" but now
	 * it comes back from the server with a department other than "Other,"
	 * replace the item. (Only valid if name, quantity, and notes are unchanged)
	 */
	private boolean isDepartmentUpdated(Item currentItemFromServer, MyGroceryListItem currentItemInDB) {
	    // Compares with the literal "Other", case-sensitively. It calls equals on the server
	    // Name and DisplayQuantity, so each must be non-null.
	    return "Other".equals(currentItemInDB.Department)
		    && currentItemFromServer.Department != null
		    && !currentItemFromServer.Department.equals("Other")
		    && currentItemFromServer.Name.equals(currentItemInDB.Name)
		    && currentItemFromServer.DisplayQuantity.equals(currentItemInDB.DisplayQuantity)
		    && TextUtils.equals(currentItemFromServer.Notes, currentItemInDB.notes);
	}

	@Override
	protected void onPostExecute(Boolean result) {
	    // Commits only after a successful pass.
	    if (result)
		getDatabase().commitUpdate();
	    super.onPostExecute(result);
	}
    }

    public class Refresh extends AsyncTask<String, Void, Void> {

	/**
	 * Posts no local list and keeps whatever the server returns as groceryList.
	 */
	@Override
	protected Void doInBackground(String... list) {
	    // send the info up to the server
	    groceryList = API.PostSyncGroceryList(null, getApplicationContext());
	    return null;
	}

	/**
	 * Runs after doInBackground, so the database write starts only once groceryList holds the
	 * reply.
	 */
	@Override
	protected void onPostExecute(Void result) {
	    // stick sync'd items into db
	    new GroceryListIntoDb().execute();

	    super.onPostExecute(result);
	}
    }

    public class Sync extends AsyncTask<String, Void, Void> {

	GroceryListDBAdapter db_adapter;

	@Override
	protected void onPreExecute() {
	    // The adapter is fetched on the UI thread before the background work starts.
	    db_adapter = getDatabase();
	    super.onPreExecute();
	}

	@Override
	protected Void doInBackground(String... list) {

	    GroceryList grocery_list = new GroceryList();
	    // The LastModified sent is always epoch 0.
	    long tempLastModified = 0L;

	    Cursor c = db_adapter.getEntireList();
	    boolean hasRows = c.getCount() > 0;
	    c.close();

	    // With local rows, they are posted together with the recipes of the last loaded list, or
	    // an empty list if none. With an empty database, this posts null just as Refresh does.
	    if (hasRows) {
		grocery_list.Items = db_adapter.getGroceryListItems();
		grocery_list.LastModified = new Date(tempLastModified);

		// if we have a loaded grocery list currently let's get the
		// recipes
		if (groceryList != null && groceryList.Recipes != null) {
		    // O, best keep hold of them
		    grocery_list.Recipes = groceryList.Recipes;
		} else {
		    // create new blank list
		    grocery_list.Recipes = new ArrayList<>();
		}
		// send to server
		groceryList = API.PostSyncGroceryList(grocery_list, getApplicationContext());
	    } else {
		// send the info up to the server
		groceryList = API.PostSyncGroceryList(null, getApplicationContext());
	    }
	    return null;
	}

	@Override
	protected void onPostExecute(Void result) {
	    // stick sync'd items into db
	    new GroceryListIntoDb().execute();

	    super.onPostExecute(result);
	}

    }

    public class GetRecipe extends AsyncTask<Integer, Void, Boolean> {

	@Override
	protected void onPreExecute() {
	    // A new empty list is set before the background fill, so getRecipeGroups never returns the
	    // old steps.
	    instructions = new ArrayList<Ingredient>();
	    super.onPreExecute();
	}

	@Override
	protected Boolean doInBackground(Integer... params) {
	    try {
		recipe = com.mitefen.android.api.API.GetRecipeByID(httpClient, params[0], getApplicationContext());

		if (recipe != null) {
		    // Splits on LF or CRLF and drops blank lines, e.g. "Mix\r\n\r\nBake" gives two
		    // entries.
		    String[] recipeInstructions = recipe.Instructions.split("\\r?\\n");

		    for (int i = 0; i < recipeInstructions.length; i++) {
			if (recipeInstructions[i].trim().length() > 0) {
			    Ingredient newIngredient = new Ingredient();
			    newIngredient.Name = recipeInstructions[i];
			    instructions.add(newIngredient);
			}
		    }

		    return true;
		} else
		    return false;

	    } catch (Exception e) {
		e.printStackTrace();
		return false;
	    }
	}

	@Override
	protected void onPostExecute(Boolean result) {
	    if (result) {
		// The flag is set only on success, and only on the UI thread.
		MiteFenApplication.this.gotRecipe = true;
	    }
	    super.onPostExecute(result);
	}
    }

    /**
     * Matches by GUID. A found note or recipe is removed and updatedItem appended, which moves
     * it to the end; otherwise it is appended. Nothing happens when the matching list is null.
     */
    public void menuPlanAddOrUpdateItem(MenuPlannerItem updatedItem) {
	MenuPlannerItem foundItem = null;

	if (menuPlan == null)
	    menuPlan = new MenuPlannerResult();

	if (updatedItem instanceof MenuPlannerNote) {
	    if (menuPlan.Notes != null) {
		for (MenuPlannerNote note : menuPlan.Notes) {
		    if (note.GUID.equals(updatedItem.GUID)) {
			foundItem = note;
			break;
		    }
		}

		if (foundItem != null)
		    menuPlan.Notes.removeIf(note -> note.GUID.equals(updatedItem.GUID));
		menuPlan.Notes.add((MenuPlannerNote) updatedItem);
	    }
	}

	if (updatedItem instanceof MenuPlannerRecipe) {
	    if (menuPlan.Recipes != null) {
		for (MenuPlannerItem menuItem : menuPlan.Recipes) {
		    if (menuItem.equals(updatedItem)) {
			foundItem = menuItem;
			break;
		    }
		}

		if (foundItem != null) {
		    menuPlan.Recipes.remove(foundItem);
		    menuPlan.Recipes.add((MenuPlannerRecipe) updatedItem);
		} else
		    menuPlan.Recipes.add((MenuPlannerRecipe) updatedItem);
	    }
	}
    }

    /**
     * Nothing is removed: only the first item with its GUID is marked DELETED.
     */
    public void menuPlanRemoveItem(MenuPlannerItem removeItem) {
	if (menuPlan == null)
	    menuPlan = new MenuPlannerResult();

	if (removeItem instanceof MenuPlannerNote) {
	    if (menuPlan.Notes != null) {

		for (int i = 0; i < menuPlan.Notes.size(); i++) {
		    if (menuPlan.Notes.get(i).GUID.equals(removeItem.GUID)) {
			menuPlan.Notes.get(i).LocalStatus = MenuPlannerItem.LocalStatusTypes.DELETED;
			break;
		    }
		}
	    }
	}

	if (removeItem instanceof MenuPlannerRecipe) {
	    if (menuPlan.Recipes != null) {

		for (int i = 0; i < menuPlan.Recipes.size(); i++) {
		    if (menuPlan.Recipes.get(i).equals(removeItem)) {
			menuPlan.Recipes.get(i).LocalStatus = MenuPlannerItem.LocalStatusTypes.DELETED;
			break;
		    }
		}
	    }
	}
    }

    /**
     * Appends recipes with no duplicate check; notes are ignored.
     */
    public void menuPlanAddItem(MenuPlannerItem updatedItem) {
	if (menuPlan == null)
	    menuPlan = new MenuPlannerResult();

	if (updatedItem instanceof MenuPlannerRecipe) {
	    if (menuPlan.Recipes != null) {
		menuPlan.Recipes.add((MenuPlannerRecipe) updatedItem);
	    }
	}

    }

}
