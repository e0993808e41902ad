package com.mitefen.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.mitefen.android.MiteFenApplication;
import com.mitefen.android.api.models.FavoritesResult;
import com.mitefen.android.api.models.FolderProperty;
import com.mitefen.android.api.models.Image;
import com.mitefen.android.api.models.MenuPlannerDate;
import com.mitefen.android.api.models.MenuPlannerItem;
import com.mitefen.android.api.models.MenuPlannerNote;
import com.mitefen.android.api.models.MenuPlannerRecipe;
import com.mitefen.android.api.models.MenuPlannerResult;
import com.mitefen.android.api.models.MenusResult;
import com.mitefen.android.api.models.Placecard;
import com.mitefen.android.api.models.PrivateNote;
import com.mitefen.android.api.models.PrivateNoteResults;
import com.mitefen.android.api.models.Profile;
import com.mitefen.android.api.models.Purchase;
import com.mitefen.android.api.models.RecipeCollection;
import com.mitefen.android.api.models.RecipeExtended;
import com.mitefen.android.api.models.RecipeSearchResult;
import com.mitefen.android.api.models.Result;
import com.mitefen.android.api.models.Review;
import com.mitefen.android.api.models.SavedMenu;
import com.mitefen.android.api.models.TrySoonResult;
import com.mitefen.android.api.models.User;
import com.mitefen.android.api.models.grocery.GroceryList;
import com.mitefen.android.network.utils.NetworkUtils;
import com.mitefen.android.network.utils.VolleyUtils;
import com.mitefen.android.utilities.DebugLog;
import com.mitefen.android.utilities.Http;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * The older generation's calls to the API server. Each call makes one request (two for the
 * grocery sync) with the older HTTP helpers: the Application's DefaultHttpClient and
 * utilities.Http's debug headers, plus the user's credentials. The host is the API environment
 * preference, through NetworkUtils as for the current requests. Answers are read with Gson into
 * api.models; a call that gets no answer (no network, no host) returns null.
 */
public final class API {

	private API() {
	}

	private static final Charset UTF8 = Charset.forName("UTF-8");

	/** The older credentials file and keys (PreferencesManager). */
	private static final String PREFS = "bigovenpreferences";
	private static final String PREF_EMAIL = "user_email";
	private static final String PREF_PASSWORD = "user_secure_pass";

	/** Dates as the server writes them (ISO-8601, UTC); read leniently. */
	private static final TypeAdapter<Date> DATES = new TypeAdapter<Date>() {
		private final String[] patterns = { "yyyy-MM-dd'T'HH:mm:ss.SSSX", "yyyy-MM-dd'T'HH:mm:ssX",
				"yyyy-MM-dd'T'HH:mm:ss.SSS", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd" };

		@Override
		public void write(JsonWriter out, Date value) throws IOException {
			if (value == null) {
				out.nullValue();
				return;
			}
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
			f.setTimeZone(TimeZone.getTimeZone("UTC"));
			out.value(f.format(value));
		}

		@Override
		public Date read(JsonReader in) throws IOException {
			if (in.peek() == JsonToken.NULL) {
				in.nextNull();
				return null;
			}
			String text = in.nextString();
			for (String p : patterns) {
				SimpleDateFormat f = new SimpleDateFormat(p, Locale.US);
				f.setTimeZone(TimeZone.getTimeZone("UTC"));
				try {
					return f.parse(text);
				} catch (ParseException ignored) {
					// try the next form
				}
			}
			return null;
		}
	};

	static final Gson GSON = new GsonBuilder()
			.registerTypeAdapter(Date.class, DATES)
			.registerTypeAdapter(MenuPlannerDate.class, new MenuPlannerDateDeserializer())
			.create();

	/** One answer: the HTTP status and the body text. */
	static final class Answer {
		final int status;
		final String body;

		Answer(int status, String body) {
			this.status = status;
			this.body = body;
		}

		boolean ok() {
			return status >= 200 && status < 300;
		}

		/** The "Message" of a JSON object body, else the body itself. */
		String message() {
			try {
				JsonElement e = JsonParser.parseString(body);
				if (e.isJsonObject() && e.getAsJsonObject().has("Message")) {
					return e.getAsJsonObject().get("Message").getAsString();
				}
			} catch (RuntimeException ignored) {
				// not JSON
			}
			return body;
		}
	}

	/** A DELETE that carries a body (the folder calls); an HttpPost so the debug headers apply. */
	private static final class HttpDeleteWithBody extends HttpPost {
		HttpDeleteWithBody(String url) {
			super(url);
		}

		@Override
		public String getMethod() {
			return "DELETE";
		}
	}

	// ---- plumbing ----

	/**
	 * The full URL of a path of the API: "https://" + the API environment preference + "/" + path
	 * (with its query as given). A full http(s) URL is left as it is.
	 */
	public static String url(String path) {
		if (path.startsWith("http://") || path.startsWith("https://")) {
			return path;
		}
		String query = null;
		int q = path.indexOf('?');
		if (q >= 0) {
			query = path.substring(q + 1);
			path = path.substring(0, q);
		}
		String base = NetworkUtils.getMiteFenApiUrlWithParams(path.startsWith("/") ? path : "/" + path, null);
		return query == null || query.isEmpty() ? base : base + "?" + query;
	}

	/** One path segment or query value, encoded (spaces as %20). */
	static String enc(String value) {
		try {
			return URLEncoder.encode(value == null ? "" : value, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static DefaultHttpClient sharedClient;

	/** The Application's DefaultHttpClient, or one shared client when the Application has none. */
	static synchronized DefaultHttpClient client(Context context) {
		Context app = context == null ? null : context.getApplicationContext();
		if (app instanceof MiteFenApplication && ((MiteFenApplication) app).getHttpClient() != null) {
			return ((MiteFenApplication) app).getHttpClient();
		}
		if (sharedClient == null) {
			sharedClient = Http.getHttpClient();
		}
		return sharedClient;
	}

	/**
	 * The user's Authorization header: Basic with the e-mail and password the older sign-in stored,
	 * else the current app's (its token, or its Basic credentials).
	 */
	static String authorization(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String email = prefs.getString(PREF_EMAIL, null);
		String password = prefs.getString(PREF_PASSWORD, null);
		if (email != null && email.length() > 0 && password != null && password.length() > 0) {
			return basic(email, password);
		}
		try {
			Map<String, String> current = VolleyUtils.getAuthenticationHeader();
			return current.get("Authorization");
		} catch (RuntimeException e) {
			return null;
		}
	}

	static String basic(String login, String password) {
		String pair = (login == null ? "" : login) + ":" + (password == null ? "" : password);
		return "Basic " + Base64.encodeToString(pair.getBytes(UTF8), Base64.NO_WRAP);
	}

	/**
	 * Sends the request with the debug headers and the given Authorization ("" for none, null for
	 * the user's).
	 */
	static Answer execute(Context context, HttpRequestBase request, String authorization) {
		return execute(context, client(context), request, authorization);
	}

	static Answer execute(Context context, DefaultHttpClient client, HttpRequestBase request, String authorization) {
		if (request instanceof HttpPost) {
			Http.addDebugHeaders((HttpPost) request, context);
		} else if (request instanceof HttpPut) {
			Http.addDebugHeaders((HttpPut) request, context);
		} else if (request instanceof HttpDelete) {
			Http.addDebugHeaders((HttpDelete) request, context);
		} else if (request instanceof HttpGet) {
			Http.addDebugHeaders((HttpGet) request, context);
		}
		String auth = authorization != null ? authorization : authorization(context);
		if (auth != null && auth.length() > 0) {
			request.setHeader("Authorization", auth);
		}
		request.setHeader("Accept", "application/json");
		try {
			HttpResponse response = (client != null ? client : client(context)).execute(request);
			String body = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), "UTF-8");
			return new Answer(response.getStatusLine().getStatusCode(), body);
		} catch (IOException | RuntimeException e) {
			DebugLog.LOGE("API " + request.getMethod() + " " + request.getURI() + " failed: " + e);
			request.abort();
			return null;
		}
	}

	static Answer get(Context context, String path) {
		return execute(context, new HttpGet(url(path)), null);
	}

	static Answer delete(Context context, String path) {
		return execute(context, new HttpDelete(url(path)), null);
	}

	/** POST (or PUT, or a DELETE with a body) of a JSON body; a null body sends none. */
	static Answer send(Context context, HttpRequestBase request, Object body, String authorization) {
		if (body != null) {
			String json = body instanceof JsonElement ? body.toString() : GSON.toJson(body);
			StringEntity entity = new StringEntity(json, "UTF-8");
			entity.setContentType("application/json; charset=utf-8");
			((org.apache.http.client.methods.HttpEntityEnclosingRequestBase) request).setEntity(entity);
		}
		return execute(context, request, authorization);
	}

	static Answer post(Context context, String path, Object body) {
		return send(context, new HttpPost(url(path)), body, null);
	}

	static Answer put(Context context, String path, Object body) {
		return send(context, new HttpPut(url(path)), body, null);
	}

	/** The answer read as T when it succeeded, else null. */
	static <T> T read(Answer a, Type type) {
		if (a == null || !a.ok()) {
			return null;
		}
		try {
			return GSON.fromJson(a.body, type);
		} catch (RuntimeException e) {
			DebugLog.LOGE("API answer not understood: " + e);
			return null;
		}
	}

	/** The body of any answer, null when there was none. */
	static String text(Answer a) {
		return a == null ? null : a.body;
	}

	/** {"StatusCode": status, "Message": message} of an answer whose body is {"Message"}. */
	static String status(Answer a) {
		if (a == null) {
			return null;
		}
		JsonObject o = new JsonObject();
		o.addProperty("StatusCode", a.status);
		o.addProperty("Message", a.message());
		return o.toString();
	}

	private static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) {
			Object v = kv[i + 1];
			if (v instanceof JsonElement) {
				o.add((String) kv[i], (JsonElement) v);
			} else if (v instanceof Number) {
				o.addProperty((String) kv[i], (Number) v);
			} else if (v instanceof Boolean) {
				o.addProperty((String) kv[i], (Boolean) v);
			} else if (v != null) {
				o.addProperty((String) kv[i], v.toString());
			}
		}
		return o;
	}

	private static String deviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "unknown-device" : id;
	}

	// ---- recipes ----

	public static RecipeExtended GetRecipeByID(DefaultHttpClient httpClient, int recipeId, Context context) {
		return read(execute(context, httpClient, new HttpGet(url(APIConstants.OLDER + "recipe/" + recipeId)), null),
				RecipeExtended.class);
	}

	public static RecipeExtended getRandomRecipe(Context context) {
		return read(get(context, APIConstants.OLDER + "recipe/random"), RecipeExtended.class);
	}

	/** The search URL of the parameters: a collection's own path, else the recipe search. */
	static String searchPath(RecipeSearchParameters params) {
		if (params.getType() == RecipeSearchParameters.SearchGroup.COLLECTION_BY_ID) {
			return params.toQuery(true);
		}
		return APIConstants.OLDER + "recipes" + params.toQuery(true);
	}

	public static RecipeSearchResult GetRecipeSearch(Context context, RecipeSearchParameters params) {
		return read(get(context, searchPath(params)), RecipeSearchResult.class);
	}

	public static FavoritesResult GetFavorites(Context context, RecipeSearchParameters params) {
		return read(get(context, searchPath(params)), FavoritesResult.class);
	}

	public static TrySoonResult GetTrySoon(Context context, RecipeSearchParameters params) {
		return read(get(context, searchPath(params)), TrySoonResult.class);
	}

	public static List<Review> GetReviewsByRecipeID(Context context, int recipeId, String page, String pageSize) {
		return read(get(context, APIConstants.OLDER + "recipe/" + recipeId + "/reviews?pg=" + enc(page) + "&rpp=" + enc(pageSize)),
				new TypeToken<List<Review>>() { }.getType());
	}

	public static List<Image> GetImagesByRecipeID(Context context, int recipeId, String page, String pageSize) {
		return read(get(context, APIConstants.OLDER + "recipe/" + recipeId + "/images?pg=" + enc(page) + "&rpp=" + enc(pageSize)),
				new TypeToken<List<Image>>() { }.getType());
	}

	/** The answer's body (a RecipeReview, with its CreationDate) or the refusal; null without an answer. */
	public static String PostAddReviewToRecipe(int recipeId, float stars, String makeAgain, String comment, Context context) {
		JsonObject body = obj("StarRating", stars, "Comment", comment, "MakeAgain", makeAgain,
				"GUID", java.util.UUID.randomUUID().toString());
		return text(post(context, "recipe/" + recipeId + "/review", body));
	}

	public static String PostToRecipesIveMade(int recipeId, Context context) {
		Answer a = post(context, APIConstants.OLDER + "ivemade/" + recipeId, null);
		return a != null && a.ok() ? a.body : null;
	}

	// ---- private notes (the current endpoints: their PrivateNote has the older fields) ----

	public static PrivateNoteResults GetPrivateNotesByRecipeID(Context context, int recipeId, String page, String pageSize) {
		return read(get(context, "recipe/" + recipeId + "/notes?pg=" + enc(page) + "&rpp=" + enc(pageSize)), PrivateNoteResults.class);
	}

	/** The stored note; a refused one comes back with its Message (and StatusCode) set. */
	public static PrivateNote PostPrivateNoteToRecipe(PrivateNote note, Context context) {
		Answer a = post(context, "recipe/" + note.RecipeID + "/note", note);
		if (a == null) {
			return null;
		}
		if (!a.ok()) {
			PrivateNote refused = new PrivateNote();
			refused.StatusCode = a.status;
			refused.Message = a.message();
			return refused;
		}
		return read(a, PrivateNote.class);
	}

	public static PrivateNote updatePrivateNote(int noteId, PrivateNote note, Context context) {
		return read(put(context, "recipe/" + note.RecipeID + "/note/" + noteId, note), PrivateNote.class);
	}

	/** "OK" (as the JSON text "\"OK\"") when deleted, else null. */
	public static String deletePrivateNote(int noteId, PrivateNote note, Context context) {
		Answer a = delete(context, "recipe/" + note.RecipeID + "/note/" + noteId);
		return a != null && a.ok() ? a.body : null;
	}

	// ---- favourites and try soon: the reserved folders the current app shows ----

	/** The answer's body: with "Date" when added, with "400" when already there. */
	public static String PostAddFavoritesRecipe(int recipeId, Context context) {
		return text(post(context, APIConstants.OLDER + "favorites/" + recipeId, null));
	}

	/** "OK" when removed. */
	public static String deleteFavoritesRecipe(int recipeId, Context context) {
		return text(delete(context, APIConstants.OLDER + "favorites/" + recipeId));
	}

	public static String PostAddTrySoonRecipe(int recipeId, Context context) {
		return text(post(context, APIConstants.OLDER + "trysoon/" + recipeId, null));
	}

	public static String deleteTrySoonRecipe(int recipeId, Context context) {
		return text(delete(context, APIConstants.OLDER + "trysoon/" + recipeId));
	}

	// ---- folders (the current endpoints) ----

	/** The caller's folders with their recipe counts. */
	public static List<FolderProperty> getFolderCountList(Context context) {
		JsonArray folders = read(get(context, "folders"), JsonArray.class);
		if (folders == null) {
			return null;
		}
		List<FolderProperty> out = new ArrayList<FolderProperty>();
		for (JsonElement e : folders) {
			JsonObject o = e.getAsJsonObject();
			FolderProperty f = new FolderProperty();
			f.Name = o.has("Name") ? o.get("Name").getAsString() : null;
			f.FolderId = o.has("FolderID") ? o.get("FolderID").getAsString() : null;
			f.Count = o.has("Count") ? o.get("Count").getAsString() : "0";
			out.add(f);
		}
		return out;
	}

	/** A Result with success, or the refusal's HTTP status and message (no answer: 1). */
	private static Result result(Answer a, int success) {
		if (a == null) {
			return new Result(1, null);
		}
		return new Result(a.ok() ? success : a.status, a.message());
	}

	/** StatusCode 0 when created. */
	public static Result createFolder(Context context, String folderName) {
		return result(post(context, "folder", obj("folderName", folderName)), 0);
	}

	/** StatusCode 0 when renamed. */
	public static Result renameFolder(Context context, String newName, String oldName, String folderId) {
		return result(put(context, "folder/" + enc(oldName), obj("newFolderName", newName, "oldFolderId", folderId)), 0);
	}

	/** StatusCode 200 when deleted. */
	public static Result deleteFolder(Context context, String folderName) {
		return result(delete(context, "folder/" + enc(folderName)), 200);
	}

	/** StatusCode 200 when added. */
	public static Result addToFolder(Context context, int recipeId, String folderName) {
		JsonArray ids = new JsonArray();
		ids.add(recipeId);
		return result(post(context, "folder/" + enc(folderName) + "/recipes", obj("recipeIds", ids)), 200);
	}

	/** StatusCode 200 when removed. */
	public static Result removeFromFolder(Context context, int recipeId, String folderName) {
		JsonArray ids = new JsonArray();
		ids.add(recipeId);
		return result(send(context, new HttpDeleteWithBody(url("folder/" + enc(folderName) + "/recipes")),
				obj("recipeIds", ids), null), 200);
	}

	public static RecipeSearchResult getRecipesFromFolder(Context context, String folderName, int userId, int page, int pageSize) {
		return read(get(context, APIConstants.OLDER + "recipes?folder=" + enc(folderName) + "&postedby=" + userId
				+ "&pg=" + page + "&rpp=" + pageSize), RecipeSearchResult.class);
	}

	// ---- collections and placecards ----

	public static List<RecipeCollection> getCollections(Context context) {
		return read(get(context, APIConstants.OLDER + "collections"), new TypeToken<List<RecipeCollection>>() { }.getType());
	}

	public static List<Placecard> getPlacecards(Context context) {
		return getPlacecards(context, null);
	}

	public static List<Placecard> getPlacecards(Context context, String adLocation) {
		String path = APIConstants.OLDER + "placecards" + (adLocation == null ? "" : "?location=" + enc(adLocation));
		return read(get(context, path), new TypeToken<List<Placecard>>() { }.getType());
	}

	/** Calls a tracking URL (an impression), off the calling thread; the answer is not used. */
	public static void trackURL(final String trackingUrl) {
		if (trackingUrl == null || trackingUrl.length() == 0) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpGet request = new HttpGet(trackingUrl);
					HttpResponse response = client(null).execute(request);
					if (response.getEntity() != null) {
						EntityUtils.consume(response.getEntity());
					}
				} catch (IOException | RuntimeException e) {
					DebugLog.LOGE("Tracking " + trackingUrl + " failed: " + e);
				}
			}
		}, "api-track").start();
	}

	// ---- menus ----

	public static MenusResult GetMenus(Context context, RecipeSearchParameters params) {
		return read(get(context, APIConstants.OLDER + "menus" + params.toQuery(true)), MenusResult.class);
	}

	public static MenusResult GetMyMenus(Context context, RecipeSearchParameters params) {
		return read(get(context, APIConstants.OLDER + "menus/mine" + params.toQuery(true)), MenusResult.class);
	}

	public static MenusResult GetMenusBySubmitter(Context context, RecipeSearchParameters params) {
		return read(get(context, APIConstants.OLDER + "menus" + params.toQuery(true)), MenusResult.class);
	}

	public static SavedMenu GetMenuByID(DefaultHttpClient httpClient, int menuId, Context context) {
		return read(execute(context, httpClient, new HttpGet(url(APIConstants.OLDER + "menu/" + menuId)), null),
				SavedMenu.class);
	}

	/** The categories as JSON text: {"LineOrder": [group...], group: [category...]}. */
	public static String GetMenuCategories(Context context) {
		Answer a = get(context, APIConstants.OLDER + "menus/categories");
		return a != null && a.ok() ? a.body : null;
	}

	/** Contains "Successfully added." when added. */
	public static String addToMyMenus(Context context, int menuId) {
		Answer a = post(context, APIConstants.OLDER + "mymenus/" + menuId, null);
		return a == null ? "" : a.message();
	}

	/** Contains "Successfully deleted" when removed. */
	public static String removeFromMyMenus(Context context, int menuId) {
		Answer a = delete(context, APIConstants.OLDER + "mymenus/" + menuId);
		return a == null ? "" : a.message();
	}

	/** Contains "Menu Saved" when saved. */
	public static String saveMenu(Context context, SavedMenu menu) {
		return text(post(context, APIConstants.OLDER + "menu", menu));
	}

	// ---- meal plan (the current endpoints) ----

	/**
	 * The plan from start to end (yyyy-MM-dd). With a local plan, its added, changed and deleted
	 * items are sent first (planner/sync) and the answer is the plan after them.
	 */
	public static MenuPlannerResult getMenuPlan(Context context, MenuPlannerResult localPlan, String startDate, String endDate) {
		Answer a;
		if (localPlan == null) {
			a = get(context, "planner?startDate=" + enc(startDate) + "&endDate=" + enc(endDate));
		} else {
			JsonObject plan = new JsonObject();
			plan.add("Recipes", changed(localPlan.Recipes));
			plan.add("Notes", changed(localPlan.Notes));
			a = post(context, "planner/sync", obj("plan", plan, "startDate", startDate, "endDate", endDate));
		}
		MenuPlannerResult result = read(a, MenuPlannerResult.class);
		if (result != null) {
			for (MenuPlannerRecipe r : result.Recipes) {
				r.LocalStatus = MenuPlannerItem.LocalStatusTypes.UNMODIFIED;
			}
			for (MenuPlannerNote n : result.Notes) {
				n.LocalStatus = MenuPlannerItem.LocalStatusTypes.UNMODIFIED;
			}
		}
		return result;
	}

	/** The items of a local plan that have a change to send. */
	private static JsonArray changed(List<? extends MenuPlannerItem> items) {
		JsonArray out = new JsonArray();
		if (items != null) {
			for (MenuPlannerItem item : items) {
				if (item.LocalStatus != null && item.LocalStatus != MenuPlannerItem.LocalStatusTypes.UNMODIFIED) {
					out.add(GSON.toJsonTree(item));
				}
			}
		}
		return out;
	}

	// ---- grocery list (the current endpoints) ----

	/** Sends the list's items (when given) to the sync, then answers the stored list. */
	public static GroceryList PostSyncGroceryList(GroceryList list, Context context) {
		if (list != null && list.Items != null) {
			Answer a = post(context, "grocerylist/sync", obj("list", GSON.toJsonTree(list)));
			if (a == null || !a.ok()) {
				return null;
			}
		}
		return read(get(context, "grocerylist"), GroceryList.class);
	}

	// ---- accounts ----

	/**
	 * The account of these credentials. A refused sign-in answers a User without UserName, its
	 * StatusCode and Message set; no answer gives null.
	 */
	public static User GetProfile(Context context, String login, String password) {
		Answer a = execute(context, new HttpGet(url(APIConstants.OLDER + "me")), basic(login, password));
		return user(a);
	}

	private static User user(Answer a) {
		if (a == null) {
			return null;
		}
		if (!a.ok()) {
			User refused = new User();
			refused.StatusCode = a.status;
			refused.Message = a.message();
			return refused;
		}
		return read(a, User.class);
	}

	public static User getUserProfileById(Context context, int userId) {
		return read(get(context, APIConstants.OLDER + "user/" + userId), User.class);
	}

	/** The new account; a refused one comes back with its Message set. */
	public static User registerProfile(Context context, Profile profile) {
		Answer a = execute(context, jsonPost("user", profile), "");
		return user(a);
	}

	private static HttpPost jsonPost(String path, Object body) {
		HttpPost request = new HttpPost(url(path));
		StringEntity entity = new StringEntity(GSON.toJson(body), "UTF-8");
		entity.setContentType("application/json; charset=utf-8");
		request.setEntity(entity);
		return request;
	}

	/** JSON text {"StatusCode", "Message"}: 200 when the mail went out. */
	public static String resendPassword(Context context, String email) throws UnsupportedEncodingException {
		return status(execute(context, jsonPost("user/forgot", obj("email", email)), ""));
	}

	/** Registers an account for a Facebook user; a refused one comes back with its Message set. */
	public static User registerFacebookProfile(Context context, Profile profile) {
		return user(execute(context, jsonPost(APIConstants.OLDER + "user/facebook", profile), ""));
	}

	/** The MiteFen user of a Facebook id (or e-mail), null when there is none. */
	public static User facebookLookup(Context context, String facebookId, String email) {
		return read(get(context, APIConstants.OLDER + "user/facebook?facebookID=" + enc(facebookId) + "&email=" + enc(email)),
				User.class);
	}

	/** Links the profile's account (its e-mail and password) to its Facebook id; the answer's text. */
	public static String mitefenFacebookConnect(Context context, Profile profile) {
		Answer a = execute(context, jsonPost(APIConstants.API_FACEBOOK_CONNECT, profile), basic(profile.email, profile.password));
		return a != null && a.ok() ? a.body : null;
	}

	/** JSON text {"StatusCode": 200, "Message": "Device registered."} when registered. */
	public static String registerForPushNotifications(Context context, String registrationId) {
		Answer a = post(context, APIConstants.OLDER + "device", obj("uniqueIdentifier", deviceId(context),
				"token", registrationId, "appName", context.getPackageName(), "timeZone", TimeZone.getDefault().getID()));
		return text(a);
	}

	public static String unregisterForPushNotifications(Context context) {
		return text(delete(context, "private/notify/device/" + enc(deviceId(context))));
	}

	// ---- purchases ----

	/** JSON text {"StatusCode", "Message"}; 200 with StatusCodes.PURCHASE_PRO_MESSAGE_OK when granted. */
	public static String PostUpgradeToPro(Context context, Purchase purchase) {
		return text(post(context, APIConstants.OLDER + "purchase/pro", purchase));
	}

	/** JSON text {"StatusCode", "Message"}; 200 when the RecipeScan credits were added. */
	public static String PostRecipeScanPurchase(Context context, Purchase purchase) {
		return text(post(context, APIConstants.OLDER + "purchase/credits", purchase));
	}

	// ---- plain GETs (Facebook's Graph pages) ----

	public static void doHttpGet(String url, AsyncHttpResponseHandler handler) {
		new AsyncHttpClient().get(url, handler);
	}

	/** The body of a GET of a full URL, null when it failed. */
	public static String doHttpGetSynchronous(Context context, String url) {
		Answer a = execute(context, new HttpGet(url), "");
		return a != null && a.ok() ? a.body : null;
	}
}
