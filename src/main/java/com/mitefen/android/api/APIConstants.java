package com.mitefen.android.api;

/**
 * Paths of the older API. Relative paths are resolved by API.url against the host of the API
 * environment preference, as the current requests are (NetworkUtils); the older calls whose
 * answers have the older models' shape live under OLDER.
 */
public final class APIConstants {

	private APIConstants() {
	}

	/** Prefix of the endpoints answering in the older models' shape. */
	public static final String OLDER = "legacy/";

	/** The web sign-in page (WebViewActivity puts its web host in front). */
	public static final String API_LOGIN = "/account/mobilelogin";

	/** Links a MiteFen account to a Facebook id (form or JSON body, Basic credentials). */
	public static final String API_FACEBOOK_CONNECT = OLDER + "facebook/connect";

	/** The recipes of one collection; RecipeSearchParameters.toQuery adds the paging. */
	public static final String API_COLLECTION_BY_ID = OLDER + "collection/%d?";

	/** Multipart photo upload for a recipe id (the current endpoint). */
	public static final String API_RECIPE_PHOTO_FULL = "recipe/%d/image";

	/** Image URL for a recipe without a photo: none, so the image view shows its default. */
	public static final String API_RECIPE_NO_IMAGE = "";

	/** Web links that need the user signed in on the web site before they open. */
	public static final String PERFORM_ACTION_URL = "mitefen://performaction";
}
