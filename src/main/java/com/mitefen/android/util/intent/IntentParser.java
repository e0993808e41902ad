package com.mitefen.android.util.intent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Patterns;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mitefen.android.HomescreenActivity;
import com.mitefen.android.R;
import com.mitefen.android.analytics.Analytics;
import com.mitefen.android.application.Preferences;
import com.mitefen.android.authentication.controller.AccountUpsellActivity;
import com.mitefen.android.authentication.controller.ProUpsellActivity;
import com.mitefen.android.base.WebViewActivity;
import com.mitefen.android.editorials.ArticleActivity;
import com.mitefen.android.grocerylist.model.service.GroceryListSyncJobIntentService;
import com.mitefen.android.myrecipes.controller.FolderDetailActivity;
import com.mitefen.android.network.utils.NetworkUtils;
import com.mitefen.android.recipe.controller.RecipeDetailTabsActivity;
import com.mitefen.android.recipeclipper.RecipeClipperActivity;
import com.mitefen.android.recipescan.controller.RecipeScanActivity;
import com.mitefen.android.recipescan.controller.RecipeScanPurchaseActivity;
import com.mitefen.android.search.controller.AdvancedSearchActivity;
import com.mitefen.android.search.controller.RecipeCollectionsActivity;
import com.mitefen.android.search.controller.SearchActivity;
import com.mitefen.android.search.controller.SearchResultsActivity;
import com.mitefen.android.search.controller.UseUpLeftoversActivity;
import com.mitefen.android.search.model.api.RecipeCollection;
import com.mitefen.android.search.model.api.requests.CollectionPagingRequest;
import com.mitefen.android.search.model.api.requests.FilterablePagingRequest;
import com.mitefen.android.search.model.api.requests.PagingRequest;
import com.mitefen.android.social.UserProfileActivity;
import com.google.common.base.Joiner;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class IntentParser {

    /**
     * Gathers up all of the possible scenarios in which an intent could be generated external to MiteFen.
     * @param passedIntent, the received intent
     * @param source, a string describing the source of the intent
     * @return the correct intent for MiteFen to handle
     */
    public static Intent getIntent(@NonNull Activity activity, @Nullable Intent passedIntent, @NonNull String source) {
        if (passedIntent == null) {
            return null;
        }
        Intent miteFenIntent;
        final String action = passedIntent.getAction();
        final String type = passedIntent.getType();

        // handle action from screen sharing
        if (!TextUtils.isEmpty(action)) {
            switch (action) {
                case Intent.ACTION_SEND:
                    if ("text/plain".equals(type)) {
                        String sharedStr = passedIntent.getStringExtra(Intent.EXTRA_TEXT);

                        // Ignore shared grocery lists.
                        if (sharedStr == null || sharedStr.contains("Grocery List:")) {
                            return null;
                        }

                        String clipperUrl = getClippedRecipeUrl(sharedStr);
                        if (!TextUtils.isEmpty(clipperUrl)) { // a web URL, use recipe clipper
                            miteFenIntent = new Intent(activity, RecipeClipperActivity.class);
                            miteFenIntent.putExtra("WEB_URL_EXTRA", clipperUrl);
                            return miteFenIntent;
                        } else { // a MiteFen URL, use deep link
                            Uri miteFenUri = checkForEmbeddedMiteFenUrl(sharedStr);
                            return parseMiteFenUri(activity, miteFenUri, source);
                        }
                    }
                    break;

                case Intent.ACTION_SEARCH:
                    return passedIntent;

                default:
                    // track APNS received if this intent was from APNS
                    boolean intentIsFromApns = passedIntent.getBooleanExtra("APNS", false);
                    if (intentIsFromApns) {
                        Analytics.trackEvent("APNS", "Click", "", Long.valueOf(0L));
                    }
                    break;
            }
        }

        // parse Uri when no action or ACTION_VIEW is defined
        miteFenIntent = parseMiteFenUri(activity, passedIntent.getData(), source);
        if (miteFenIntent != null) {
            return miteFenIntent;
        }
        // generic intents
        if (passedIntent.getData() != null) {
            miteFenIntent = new Intent(activity, RecipeClipperActivity.class);
            miteFenIntent.setData(passedIntent.getData());
            return miteFenIntent;
        }
        // last case, fail
        return null;
    }

    /**
     * Parses Uris that contain mitefen deeplinks, falling back to a web view when no deeplink matches.
     * @param uri - the Uri to parse
     * @param referrer - an arbitrary string describing where the deeplink originated.  Used for analytics.
     * @return - the deeplinked intent for the given Uri receieved.
     */
    @Nullable
    public static Intent parseMiteFenUri(@NonNull Context context, @Nullable Uri uri, @NonNull String referrer) {
       return parseMiteFenUri(context, uri, referrer, true);
    }

    /**
     * Maps the host of a deeplink (or the first path segment of a website link) to the matching screen.
     */
    @Nullable
    public static Intent parseMiteFenUri(@NonNull Context context, @Nullable Uri uri, @NonNull String referrer, boolean isWebFallbackAllowed) {
        if (uri == null) {
            return null;
        }

        String host = uri.getHost();
        String scheme = uri.getScheme();
        if (host == null) {
            host = "";
        }
        if (!host.contains("recipes.example") && !scheme.equalsIgnoreCase("mitefen")) {
            // can't determine host of the received URI, fallback to web view
            return isWebFallbackAllowed ? getWebFallbackIntent(context, uri) : null;
        }
        if (host.contains("recipes.example")) {
            // Try to convert host from a website link into something more generic but still reasonably parseable.
            host = convertMiteFenUrlHostIntoDeeplinkHost(uri);
            if (host == null) {
                // bailed out on trying to coerce this link, fallback to web
                return isWebFallbackAllowed ? getWebFallbackIntent(context, uri) : null;
            }
        }

        Intent startIntent = null;
        switch (host) {
            // RECIPE SCAN PAYWALL
            case "recipescan-purchase":
                return new Intent(context, RecipeScanPurchaseActivity.class);

            // CART
            case "grocery-list":
            case "grocery":
                String changeLogId = uri.getQueryParameter("changeLogId");
                if (!TextUtils.isEmpty(changeLogId)
                        && !changeLogId.equals(Preferences.INSTANCE.getLastParsedChangeLogId())) {
                    // there are unparsed change logs exist, trigger a sync
                    GroceryListSyncJobIntentService.startServiceToSyncWithServer();
                }
                startIntent = new Intent(context, HomescreenActivity.class)
                        .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                        .putExtra("InitTabIndex", 5);
                break;

            // CURATED VIDEOS
            case "videos":
                startIntent = new Intent(context, HomescreenActivity.class)
                        .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                        .putExtra("InitTabIndex", 2);
                break;

            // BROWSE EDITORIALS BY CATEGORY (MOST POPULAR, CUISINES, DIET, HOLIDAYS, SPECIAL EVENTS, APPETIZERS, ETC)
            case "article":
                if (uri.getPathSegments().size() == 1) { // Browse All articles
                    startIntent = new Intent(context, HomescreenActivity.class)
                            .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                            .putExtra("InitTabIndex", 3);
                } else if (uri.getPathSegments().contains("category")) {
                    String categoryKeyWord = findCategoryShortUrl(uri.getPathSegments());
                    if (!TextUtils.isEmpty(categoryKeyWord)) {
                        startIntent = new Intent(context, HomescreenActivity.class)
                                .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                                .putExtra("InitTabIndex", 3)
                                .putExtra("editorialsCategory", categoryKeyWord);
                    }
                    // else, could not parse bailout to webview
                } else {
                    // get query keyword
                    final String keyword = uri.getLastPathSegment();
                    if (!TextUtils.isEmpty(keyword)) {
                        startIntent = new Intent(context, ArticleActivity.class);
                        // point to the keyword string
                        startIntent.putExtra("ArticleKeyword", keyword);
                    }
                }
                break;
            // MY RECIPES
            case "myView-recipes":
            case "myrecipes":
                startIntent = new Intent(context, HomescreenActivity.class)
                        .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                        .putExtra("InitTabIndex", 1);
                break;

            // HOME
            case "home":
            case "recipes":
                startIntent = new Intent(context, HomescreenActivity.class)
                        .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                break;

            // CALENDAR
            case "menu-planner":
            case "plan":
                startIntent = new Intent(context, HomescreenActivity.class)
                        .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                        .putExtra("InitTabIndex", 6);
                break;

            // ACTION (ex: edit profile)
            case "action":
                if (isWebFallbackAllowed) {
                    startIntent = new Intent(context, WebViewActivity.class);
                    String actionPath = host.equals(uri.getHost()) ? "/" + host + uri.getPath() : uri.getPath();
                    startIntent.setData(Uri.parse(NetworkUtils.generateFullUrl("recipes.example/private" + actionPath)));
                }
                break;

            // CLIP A WEB RECIPE
            case "clipper":
            case "recipe-webimport":
                String recipeUrl;
                startIntent = new Intent(context, RecipeClipperActivity.class);
                if (uri.getQueryParameter("url") != null) {
                    recipeUrl = uri.getQueryParameter("url");
                    startIntent.setData(Uri.parse(recipeUrl));
                }
                break;

            // MY FAVORITES
            case "favorites":
                startIntent = new Intent(context, FolderDetailActivity.class);
                startIntent.putExtra(FolderDetailActivity.Companion.getFOLDER_NAME_KEY(), "Favorites");
                break;

            // MY ADDED RECIPES
            case "added":
                startIntent = new Intent(context, FolderDetailActivity.class);
                startIntent.putExtra(FolderDetailActivity.Companion.getFOLDER_NAME_KEY(), "Added");
                break;

            // MY TRY/SOON RECIPES
            case "try-soons":
                startIntent = new Intent(context, FolderDetailActivity.class);
                startIntent.putExtra(FolderDetailActivity.Companion.getFOLDER_NAME_KEY(), "Try");
                break;

            // PEOPLE/USER PROFILE
            case "profile":
            case "user":
                int userId = findMiteFenItemId(uri);
                if (userId >= 0) {
                    startIntent = new Intent(context, UserProfileActivity.class);
                    startIntent.putExtra("UserIdKey", userId);
                } else {
                    String profileUrl = uri.getLastPathSegment();
                    if (!TextUtils.isEmpty(profileUrl)) {
                        startIntent = new Intent(context, UserProfileActivity.class);
                        // point to the username string
                        startIntent.putExtra("UsernameKey", profileUrl);
                    }
                }
                break;

            // INBOX/ACTIVITY
            case "inbox":
            case "activity":
                startIntent = new Intent(context, HomescreenActivity.class)
                        .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                        .putExtra("InitTabIndex", 4);
                break;

            case "collections":
            case "recipe-ideas":
                startIntent = new Intent(context, RecipeCollectionsActivity.class);
                break;

            // SINGLE COLLECTION
            case "collection":
                int collectionId = findMiteFenItemId(uri);
                if (collectionId >= 0) {
                    RecipeCollection collection = new RecipeCollection();
                    collection.id = collectionId;
                    collection.title = context.getString(R.string.search_collection);
                    collection.isPro = false;
                    startIntent = new Intent(context, SearchResultsActivity.class)
                            .putExtra("SearchRequest", new CollectionPagingRequest(collection));
                }
                break;

            // SEARCH
            case "browse-all":
                startIntent = new Intent(context, SearchActivity.class).putExtra(SearchActivity.Companion.getINIT_TAB_INDEX(), 0);
                break;
            case "browse-myrecipes":
                startIntent = new Intent(context, SearchActivity.class).putExtra(SearchActivity.Companion.getINIT_TAB_INDEX(), 1);
                break;
            case "cooks":
                startIntent = new Intent(context, SearchActivity.class).putExtra(SearchActivity.Companion.getINIT_TAB_INDEX(), 2);
                break;
            case "course":
            case "advanced-search":
                startIntent = new Intent(context, AdvancedSearchActivity.class);
                break;
            case "search":
            case "recently-viewed":
            case "raves":
            case "recent-raves":
                startIntent = new Intent(context, SearchResultsActivity.class)
                        .putExtra("SearchRequest", createPagingRequest(context, uri, host));
                break;

            // Single recipe, the id is the last path segment
            case "recipe":
                int recipeId = findMiteFenItemId(uri);
                if (recipeId >= 0) {
                    startIntent = new Intent(context, RecipeDetailTabsActivity.class)
                            .setAction(uri.getQueryParameter("action"))
                            .putExtra("RecipeId", recipeId)
                            .putExtra("ReviewId", uri.getQueryParameter("review"))
                            .putExtra("ReplyId", uri.getQueryParameter("reply"));
                }
                break;

            // OPEN AN ADDED RECIPE BY ITS ID
            case "add-recipe":
                String recipeIdString = uri.getQueryParameter("recipeid");
                if (!TextUtils.isEmpty(recipeIdString)) {
                    try {
                        int recipeIdInt = Integer.parseInt(recipeIdString);
                        if (recipeIdInt > 0) {
                            startIntent = new Intent(context, RecipeDetailTabsActivity.class)
                                    .putExtra("RecipeId", recipeIdInt);
                        }
                    } catch (NumberFormatException e) {
                        // not an Integer, let startIntent null
                    }
                }
                break;

            case "recipe-scan":
                startIntent = new Intent(context, RecipeScanActivity.class);
                break;

            case "account-upsell":
                startIntent = new Intent(context, AccountUpsellActivity.class);
                break;

            case "leftover":
            case "leftovers":
                startIntent = new Intent(context, UseUpLeftoversActivity.class);

                break;
            case "pro-upsell":
                startIntent = new Intent(context, ProUpsellActivity.class)
                        .putExtra("Referrer", referrer);
                break;

            // Always opens the account page in the web view
            case "account-me":
                final Uri fallbackUri = Uri.parse(NetworkUtils.getMiteFenUrlWithParams("account/me", null, 1));
                return getWebFallbackIntent(context, fallbackUri);

            case "app-review":
                // go to google play store to rate the app, or to its web page without the store
                startIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
                if (startIntent.resolveActivity(context.getPackageManager()) == null) {
                    startIntent.setData(Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName()));
                }
                break;
            case "feedback":
                startIntent = new Intent(Intent.ACTION_SENDTO);
                startIntent.setType("text/plain");
                startIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@recipes.example"});
                startIntent.putExtra(Intent.EXTRA_SUBJECT, "Android release Feedback for Version 6.2.31 (376)");
                startIntent.setData(Uri.parse("mailto:")); // only email apps should handle this
                if (startIntent.resolveActivity(context.getPackageManager()) == null) {
                    // no email app can handle this, so treat this host as a web fallback
                    startIntent = null;
                }
                break;
        }

        // If no intent was built above, fall back to showing the Uri in a web view.
        if (startIntent == null && isWebFallbackAllowed) {
            startIntent = getWebFallbackIntent(context, uri);
        }
        return startIntent;
    }

    public static Intent getWebFallbackIntent(@NonNull Context context, @NonNull Uri originalUri) {
        Intent startIntent = new Intent(context, WebViewActivity.class);
        startIntent.setData(originalUri);
        return startIntent;
    }

    @Nullable
    public static String convertMiteFenUrlHostIntoDeeplinkHost(@NonNull Uri webLinkUri) {
        if (webLinkUri.getPathSegments() == null || webLinkUri.getPathSegments().isEmpty()) {
            return null;
        }
        List<String> pathSegmentList = new ArrayList<>(webLinkUri.getPathSegments());
        final String host = pathSegmentList.get(0); // Host is the first segment
        pathSegmentList.remove(0); // remove the host so that subsequent parsing can start from the next segment

        if (pathSegmentList.isEmpty()) {
            return host;
        }

        // For links with further segments, use the following rules and fallback statements
        switch (host) {
            case "account":
                // "account/me/..." links have no deeplink
                if ("me".equalsIgnoreCase(pathSegmentList.get(0))) {
                    return null;
                }
                return host;
            case "myrecipes":
                // "myrecipes/{username}/{folder}"
                if (!pathSegmentList.get(0).equalsIgnoreCase(Preferences.INSTANCE.getUsername())) {
                    // the link belongs to another user or nobody is logged in
                    return null;
                } else if (pathSegmentList.get(0).equalsIgnoreCase(Preferences.INSTANCE.getUsername())) {
                    // if the second path is username, skip that and continue parsing
                    pathSegmentList.remove(0);
                }
                if (pathSegmentList.isEmpty()) {
                    return host;
                }
                // third path can be any of the custom folders
                switch (pathSegmentList.get(0)) {
                    case "favorites":
                        return "favorites";
                    case "added":
                        return "added";
                    case "trysoons":
                        return "try-soons";
                    default:
                        // fall back to deep link of my recipes folder entrance page
                        return host;
                }
            case "recipe":
                if (pathSegmentList.isEmpty()) {
                    return host;
                } else if ("post".equals(pathSegmentList.get(0))) {
                    // type it in recipe
                    Analytics.logAchievement("Added Recipe via Type It In");
                    return "add-recipe";
                } else if ("scan".equals(pathSegmentList.get(0))) {
                    // recipe scan
                    return "recipe-scan";
                } else {
                    return host;
                }
            case "course":
            case "activity":
            case "plan":
            case "grocery":
            case "clipper":
                return null;
            case "recipe-ideas":
                return "collection";
            case "recipes":
                return pathSegmentList.get(0);
            default:
                // we can just continue to use the host as is for the other links.
                break;
        }
        return host;
    }

    /**
     * Uri received
     *
     * @param uri A valid mitefen Uri.
     * @return The MiteFen Id of the last portion of a uri.  e.g. .../user/99 ==> 99
     */
    public static int findMiteFenItemId(Uri uri) {
        try {
            return Integer.parseInt(uri.getLastPathSegment());
        } catch (Exception e) {
            return -1;
        }
    }

    public static String findCategoryShortUrl(List<String> pathSegments) {
        int index = pathSegments.indexOf("category");
        String postCategoryKeyword = "";
        if (index > -1) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    postCategoryKeyword = String.join("/", pathSegments.subList(index + 1, pathSegments.size()));
                } else {
                    postCategoryKeyword = Joiner.on("/").join(pathSegments.subList(index + 1, pathSegments.size()));
                }
            } catch (Exception ignored) {
                // just return the default empty string
            }
        }
        return postCategoryKeyword;
    }

    public static PagingRequest createPagingRequest(Context context, Uri data, String host) {
        if (data == null || TextUtils.isEmpty(host)) {
            return null;
        }
        switch (host) {
            case "collection":
                RecipeCollection collection = new RecipeCollection();
                collection.id = findMiteFenItemId(data);
                collection.title = context.getString(R.string.search_collection);
                collection.isPro = false;
                return new CollectionPagingRequest(collection);
            case "search":
                return new FilterablePagingRequest(data);
            case "recently-viewed":
                return new PagingRequest(context.getString(R.string.search_all_recently_viewed), "recipes/recentviews");
            case "raves":
            case "recent-raves":
                return new PagingRequest(context.getString(R.string.search_all_recent_raves), "recipes/raves");
            default:
                return null;
        }
    }

    @Nullable
    public static String getClippedRecipeUrl(@Nullable String sharedText) {
        if (TextUtils.isEmpty(sharedText)) {
            return null;
        }

        if (Patterns.WEB_URL.matcher(sharedText).matches()) {
            String host = Uri.parse(sharedText).getHost();
            if (host != null && host.contains("recipes.example")) {
                return checkForEmbeddedClipperUrl(sharedText);
            } else {
                return sharedText;
            }
        } else {
            // in case the founded URL is only part of the sharedText
            return checkForEmbeddedClipperUrl(sharedText);
        }
    }

    public static String checkForEmbeddedClipperUrl(final String sharedText) {
        // notice Uri.parse(extraStr).getHost() will return null if it is not valid
        String[] result = extractUrls(sharedText);
        // return first URL NOT on our own site
        if (result.length > 0) {
            for (String urlVal: result) {
                if (!TextUtils.isEmpty(urlVal)
                        && Uri.parse(urlVal).getHost() != null
                        && !Uri.parse(urlVal).getHost().contains("recipes.example")) {
                    return urlVal;
                }
            }
        }
        return null;
    }

    @Nullable
    public static Uri checkForEmbeddedMiteFenUrl(@NonNull String str) {
        // notice Uri.parse(extraStr).getHost() will return null if it is not valid
        String[] result = extractUrls(str);
        if (result.length == 0) {
            return null;
        }
        // return first URL that IS on our own site
        for (String urlVal: result) {
            if (!TextUtils.isEmpty(urlVal)) {
                Uri uriResult = Uri.parse(urlVal);
                if (uriResult.getHost() != null && uriResult.getHost().contains("recipes.example")) {
                    return uriResult;
                }
            }
        }
        return null;
    }

    /**
     * Splits the input on whitespace; entries that are not valid URLs are left null.
     */
    @NonNull
    public static String[] extractUrls(@NonNull String input) {
        String[] items = input.split("\\s+");
        String[] result = new String[items.length];
        for (int i = 0; i < items.length; i++) {
            try {
                String s = items[i];
                new URL(s);
                result[i] = s;
            } catch (MalformedURLException ignored) {
            }
        }
        return result;
    }
}
