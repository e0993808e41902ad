/*
 * Shows a single editorial article and lets the reader move to its author, its categories or a
 * share sheet. onCreate reads the article id, keyword and category from the launch intent or from
 * saved state, then requestArticle queues an authenticated Gson request with this activity as both
 * listener and error listener. When the Article arrives, onResponse fills in the collapsing
 * header, the photo fragment, the author row, the HTML body in a WebView, the ad views and the
 * category chips. Picking a category broadcasts the choice and closes the screen.
 */
package com.mitefen.android.editorials

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.Toast

import androidx.appcompat.widget.Toolbar

import com.veldarix.android.sdk.core.atl.AddToListContent
import com.veldarix.android.sdk.core.atl.AddToListItem
import com.veldarix.android.sdk.ui.messaging.AdContentListener
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.mitefen.android.HomescreenActivity
import com.mitefen.android.R
import com.mitefen.android.application.MiteFenApplication
import com.mitefen.android.base.BaseAdsActivity
import com.mitefen.android.editorials.model.api.responses.Article
import com.mitefen.android.editorials.model.api.responses.EditorialCategory
import com.mitefen.android.editorials.view.dialog.ExploreEditorialsDialogFragment
import com.mitefen.android.grocerylist.model.service.GroceryListSyncJobIntentService
import com.mitefen.android.network.request.CachingPolicy
import com.mitefen.android.network.request.GsonRequest
import com.mitefen.android.network.request.RequestParameters
import com.mitefen.android.recipe.view.RecipePhotoViewFragment
import com.mitefen.android.social.UserProfileActivity
import com.mitefen.android.util.MiteFenAccountUtils
import com.mitefen.android.util.intent.IntentUtils
import com.mitefen.android.util.list.EndlessViewPagingListener
import com.mitefen.android.util.ui.Utils
import com.mitefen.android.util.ui.performActionOnFragment
import com.bumptech.glide.Glide
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.chip.Chip
import com.google.gson.reflect.TypeToken

import kotlinx.android.synthetic.main.activity_article.*

import java.lang.reflect.Type
import java.util.concurrent.TimeUnit

/**
 * Serves as its own Volley response and error listener, and as the photo fragment's listener, so
 * network results and photo requests come back here.
 */
class ArticleActivity : BaseAdsActivity(),
        Response.Listener<Article>,
        Response.ErrorListener,
        RecipePhotoViewFragment.RecipePhotoViewListener,
        EndlessViewPagingListener.OnPagingEndReachedListener {

    /**
     * Set by onResponse; until the first response arrives it stays null, and the click and share
     * handlers read it at the moment they run.
     */
    var article: Article? = null
    var articleKeyword: String? = null
    companion object {}
    /**
     * Holds 15 minutes and 1 day as milliseconds (900000 and 86400000), given to every article
     * request this activity builds.
     */
    private val cachingPolicy = CachingPolicy(TimeUnit.MINUTES.toMillis(15), TimeUnit.DAYS.toMillis(1))
    /**
     * TypeToken keeps the generic type, so Gson can turn the response into an Article.
     */
    private val articleResponseType: Type = object : TypeToken<Article>() {}.type
    override val adUnitSuffixResId = R.string.recipe_display_ad_unit_id
    /**
     * Picks the tablet or phone banner zone from a resource flag; onCreate uses it to set up both
     * ad views before any article-specific zone is known.
     */
    override val adZoneResId: Int = if (Utils.getBoolean(MiteFenApplication.INSTANCE, R.bool.isTablet))
        R.string.veldarix_bannerad_tablet_zoneid
    else R.string.veldarix_bannerad_zoneid

    override fun getToolbar(): Toolbar {
        return articleAppToolbar
    }

    /**
     * Forwards start and stop to both ad views so they follow the activity's visible lifecycle.
     */
    override fun onStart() {
        super.onStart()
        articleVeldaRix.onStart()
        articleFooterAd.onStart()
    }

    override fun onStop() {
        super.onStop()
        articleVeldaRix.onStop()
        articleFooterAd.onStop()
    }

    var articleId: String = ""
    var articleTitle: String = ""
    var articleCategory: String = ""

    @SuppressLint("SourceLockedOrientationActivity")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_article)

        // Keeps the screen awake while the article is open.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        getToolbar().setNavigationOnClickListener { IntentUtils.navigateUp(this) }

        // Starts with an empty toolbar title; the offset listener below uses the empty title to
        // tell that the bar is in its expanded state.
        getToolbar().title = ""

        // A fresh launch takes its values from intent extras, and a recreated activity takes them
        // from the bundle written by onSaveInstanceState.
        if (savedInstanceState == null) {
            articleId = "${intent.getStringExtra("ArticleId")}"
            articleTitle = "${intent.getStringExtra("ArticleTitle")}"
            articleKeyword = intent.getStringExtra("ArticleKeyword")
            // A missing category becomes the empty string, which presentChips reads as "no
            // category to preselect".
            articleCategory = if (intent.getStringExtra("ArticleCategory") != null) "${intent.getStringExtra("ArticleCategory")}" else ""

            // An id of "-1" closes the screen at once; the early return stops the request and
            // listeners below from being set up.
            if(articleId == "-1") {
                finish()
                return
            }
        } else {
            articleId = savedInstanceState.getString("ArticleId", "")
            // Defaults apply when a key is absent: "Article" for the title and the empty string
            // for the others.
            articleTitle = savedInstanceState.getString("ArticleTitle", "Article")
            articleKeyword = savedInstanceState.getString("ArticleKeyword", "")
            articleCategory = savedInstanceState.getString("ArticleCategory", "")
            article = savedInstanceState.getParcelable<Article>("ArticleObj")
        }

        // Runs on both paths, so the article is fetched again after recreation as well.
        requestArticle(articleId, articleKeyword)

        appbar_article.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->

            val tv = TypedValue()
            theme.resolveAttribute(R.attr.colorPrimary, tv, true)
            val color = tv.data

            //  Collapsed
            if (Math.abs(verticalOffset) >= articleCollapsingToolbar.height - getToolbar().height && getToolbar().title == "") {
                getToolbar().setBackgroundColor(color)
                getToolbar().title = article?.title
                tvToolbarTitle.text = ""
            }

            //  Expanded
            if (verticalOffset == 0 && getToolbar().title == article?.title) {
                getToolbar().setBackgroundColor(Color.TRANSPARENT)
                getToolbar().title = ""
                tvToolbarTitle.text = article?.title ?: null
            }

        })

        articleVeldaRix.init(getString(adZoneResId))
        articleFooterAd.init(getString(adZoneResId))
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("ArticleId", articleId)
        outState.putString("ArticleTitle", articleTitle)
        outState.putString("ArticleKeyword", articleKeyword)
        outState.putString("ArticleCategory", articleCategory)
    }

    /**
     * Runs on each successful fetch. The cover placeholder is hidden and the photo fragment is
     * shown in its place, under the tag that onPhotosRequested looks up later.
     */
    override fun onResponse(response: Article?) {
        article = response

        findViewById<FrameLayout>(R.id.cover_photo).visibility = View.GONE
        articleCollapsingToolbar?.title = article?.title
        tvToolbarTitle.text = article?.title

        supportFragmentManager
                .beginTransaction()
                .replace(R.id.article_photos,
                        RecipePhotoViewFragment.newInstance(
                                article?.imagePrimary,
                                article?.allImages,
                                false, null, article?.id),
                        "ArticlePhotosFragment")
                .commit()
        findViewById<FrameLayout>(R.id.article_photos).visibility = View.VISIBLE

        tvUser.text = article?.author?.userName

        if (article?.body != null) {
            // The null check comes first, so the !! cannot throw here.
            setupWebView(article?.body!!)
        }

        // Ads show only when the application reports ads to serve and the user is not a pro user;
        // otherwise both ad views are hidden.
        if (MiteFenApplication.INSTANCE.hasVeldaRixAdsToServe && !MiteFenAccountUtils.isProUser()) {
            articleVeldaRix.visibility = View.VISIBLE
            // A zone id sent with the article sets up the view again, replacing the default zone
            // from onCreate.
            article?.mainAdZoneId?.let {
                articleVeldaRix.init(it)
            }
            // Reads the flag once, before either branch sets it. Both ad views therefore get the
            // content listener in the same response, and later responses in the process skip
            // attaching it because the flag stays true.
            val adListenerIsSet = MiteFenApplication.INSTANCE.aaArticleListenerIsSet
            if (!adListenerIsSet) {
                getAdContentListener()?.let {
                    articleVeldaRix.onStart(it)
                }
                MiteFenApplication.INSTANCE.aaArticleListenerIsSet = true
            }

            articleFooterAd.visibility = View.VISIBLE
            article?.footerAdZoneId?.let {
                articleFooterAd.init(it)
            }
            if (!adListenerIsSet) {
                getAdContentListener()?.let {
                    articleFooterAd.onStart(it)
                }
                MiteFenApplication.INSTANCE.aaArticleListenerIsSet = true
            }
        } else {
            articleVeldaRix.visibility = View.GONE
            articleFooterAd.visibility = View.GONE
        }

        Glide.with(this)
                .load(article?.author?.imageUrl)
                .into(imgUser)

        // The same listener serves the avatar and the name, and both open the author's profile.
        imgUser.setOnClickListener(goToUserOnClickListener)
        tvUser.setOnClickListener(goToUserOnClickListener)

        editorialsExploreButton.setOnClickListener {
            showExploreEditorialsDialogFragment()
        }

        presentChips(article)
    }

    /**
     * A non-empty keyword takes precedence over the id. Keyword "abc" gives
     * /articles/keyword/abc?includeBodyImages=true; with no keyword and id "42" the path is
     * /articles/42?includeBodyImages=true.
     */
    fun requestArticle(articleId: String?, keywordUnique: String?) {
        val urlPath = if (keywordUnique.isNullOrEmpty())
            String.format("/articles/%s?includeBodyImages=true", articleId)
        else
            String.format("/articles/keyword/%s?includeBodyImages=true", keywordUnique)

        val requestBuilder = RequestParameters.Builder<Article>(
                Request.Method.GET, urlPath, articleResponseType, this, this)
                .setCachingPolicy(cachingPolicy)

        // If the authenticated request cannot be built, nothing is queued and the error is passed
        // to onErrorResponse.
        val gsonRequest = try {
            GsonRequest<Article>(requestBuilder.buildMiteFenAuthenticated())
        } catch (ex: Exception) {
            onErrorResponse(VolleyError(ex))
            return
        }
        // IMMEDIATE priority lets this request go ahead of other queued requests of lower
        // priority.
        gsonRequest.priority = Request.Priority.IMMEDIATE

        MiteFenApplication.addToRequestQueue(gsonRequest, "GetArticleRequest")
    }

    fun showExploreEditorialsDialogFragment() {
        val dialogFragment = ExploreEditorialsDialogFragment.newInstance()
        if (fragmentManager != null) {
            dialogFragment.show(supportFragmentManager, "ExploreEditorialsDialogFragment")
        }
    }

    /**
     * Sends the same broadcast action as the chip listener, with the category type added, then
     * closes the article.
     */
    fun setEditorialsCategoryAndFinish(category: EditorialCategory?) {
        val categorySelectionIntent = Intent("article-category-selection")
        categorySelectionIntent.putExtra("categoryId", category?.id)
        categorySelectionIntent.putExtra("categoryName", category?.title)
        categorySelectionIntent.putExtra("categoryType", category?.categoryType)
        MiteFenApplication.INSTANCE.sendBroadcast(categorySelectionIntent)
        finish()
    }

    @SuppressLint("SetJavaScriptEnabled")
    fun setupWebView(body: String) {

        // The explore button appears only after the body has finished loading.
        webviewBody.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)

                val displayMetrics = DisplayMetrics()
                this@ArticleActivity.windowManager.defaultDisplay.getMetrics(displayMetrics)

                val density = displayMetrics.density
                // Turns the width from pixels into density-independent units. A 1080 px screen at
                // density 3.0 gives 360, so a body that is 720 wide gets a zoom of 0.5 and fits
                // the screen.
                displayMetrics.widthPixels = (displayMetrics.widthPixels / density).toInt()

                webviewBody.loadUrl("javascript:var scale = " + displayMetrics.widthPixels + " / document.body.scrollWidth; document.body.style.zoom = scale;")
                editorialsExploreButton.visibility = View.VISIBLE
            }

            // Any navigation with a URL goes to an external ACTION_VIEW intent, and returning true
            // keeps the WebView itself from loading it; a null request or URL returns false.
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                var returnBool = false
                request?.url?.let { returnBool = true; this@ArticleActivity.startActivity(Intent(Intent.ACTION_VIEW, it)) }
                return returnBool
            }
        }

        webviewBody.webChromeClient = WebChromeClient()
        // JavaScript must be on for the zoom script injected in onPageFinished to run.
        webviewBody.settings.javaScriptEnabled = true
        webviewBody.settings.javaScriptCanOpenWindowsAutomatically = true
        webviewBody.settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING

        val descriptionTemplate = "<div style=\"display: block;\">$body</div>"
        // A null base URL and history URL load the wrapped body straight from the string.
        webviewBody.loadDataWithBaseURL(null, getHtmlData(descriptionTemplate), "text/html", "UTF-8", null)
    }

    fun getHtmlData(bodyHTML: String): String {
        // The style block keeps body images within the page width and lets long link text in
        // paragraphs wrap.
        val head = "<head><style>img{max-width: 100%; display: block; height: auto !important; object-fit: cover !important; object-position: center !important;} p a{word-wrap: break-word;}</style></head>"
        return "<html>$head<body>$bodyHTML</body></html>"
    }

    /**
     * Does nothing when the article has no categories, which leaves the existing chips in place.
     */
    fun presentChips(article: Article?) {
        if (article?.categories != null) {
            // Removes the listener before rebuilding, so clearing the views and pre-checking a
            // chip do not send a selection broadcast.
            chipGroup.setOnCheckedChangeListener(null)

            chipGroup.removeAllViews()

            article.categories!!.forEach { category ->
                val chip = layoutInflater.inflate(R.layout.chip, chipGroup, false) as Chip
                chip.isClickable = true
                chip.isCheckable = true
                // The chip that matches the category the screen was opened with starts checked and
                // stops taking clicks.
                if (articleCategory.isNotEmpty()) {
                    if (category.id == articleCategory) {
                        chip.isChecked = true
                        chip.isClickable = false
                    }
                }
                chip.text = category.title
                // The tag carries the category id, and the checked-change listener reads it back.
                chip.tag = category.id
                chipGroup.addView(chip)
            }

            // Any newly checked chip broadcasts its id and title as the chosen category and then
            // closes the activity.
            chipGroup.setOnCheckedChangeListener { _, checkedId ->
                val chip = findViewById<Chip>(checkedId)
                if (chip != null && chip.text != null) {
                    val categorySelectionIntent = Intent("article-category-selection")
                    categorySelectionIntent.putExtra("categoryId", chip.tag as String)
                    categorySelectionIntent.putExtra("categoryName", chip.text as String)
                    MiteFenApplication.INSTANCE.sendBroadcast(categorySelectionIntent)
                    finish()
                }
            }
        }

    }

    /**
     * Returns a new listener on each call. Content from any zone other than the home tile zone is
     * ignored.
     */
    fun getAdContentListener(): AdContentListener {
        return object : AdContentListener {
            override fun onContentAvailable(zoneId: String, addToListContent: AddToListContent) {
                //  Figure out if it's the homescreen ad - "hometile_zoneid"
                val thisZoneID = MiteFenApplication.INSTANCE.getString(R.string.veldarix_hometile_zoneid)

                //  Only content from that zone is handled
                if (!zoneId.contentEquals(thisZoneID)) return

                //  Send the ad's items off to the grocery list
                val aaItems = ArrayList<AddToListItem>()
                // Copies the items into a new list before acknowledging the content and handing
                // the list to the grocery list sync service.
                aaItems.addAll(addToListContent.items)

                addToListContent.acknowledge()
                GroceryListSyncJobIntentService.startServiceToAddVeldaRixItemsToGroceryList(aaItems)
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.article, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_toolbar_share)
        {
            shareArticle()
        }

        return super.onOptionsItemSelected(item)
    }

    fun shareArticle() {
        val sharingIntent = Intent(Intent.ACTION_SEND)
        sharingIntent.type = "text/plain"
        // The shared link is built from the article's keywordUnique, so the text reads "null" if
        // no article has loaded yet.
        sharingIntent.putExtra(Intent.EXTRA_TEXT, "https://www.recipehub.example/article/details/" + "${article?.keywordUnique}")
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Check this recipe article out and join Recipe Hub!")
        startActivity(Intent.createChooser(sharingIntent, "Share using"))
    }


    /**
     * Reads the author name when it is clicked, so it uses whichever article loaded last.
     */
    private val goToUserOnClickListener = View.OnClickListener {
        val intent = Intent(this, UserProfileActivity::class.java)
        intent.putExtra("UsernameKey", this.article?.author?.userName)
        startActivity(intent)
    }

    /**
     * Shows the error's string form in a short toast; the screen stays open without content.
     */
    override fun onErrorResponse(err: VolleyError?) {
        Toast.makeText(this, err.toString(), Toast.LENGTH_SHORT).show()
    }

    override fun onPagingEndReached(value: String?) {

    }

    /**
     * Passes the current images to the fragment tagged in onResponse, and only once an article has
     * loaded.
     */
    override fun onPhotosRequested() {
        if (article != null) {
            performActionOnFragment({ articlePhotoViewFragment: RecipePhotoViewFragment ->
                articlePhotoViewFragment.onArticlePhotosChanged(
                        article?.imagePrimary, article?.allImages)
            }, "ArticlePhotosFragment")
        }
    }

    /**
     * A screen opened by keyword goes back to the home screen in a cleared task instead of to the
     * previous screen.
     */
    override fun onBackPressed() {
        if(articleKeyword.isNullOrEmpty()) {
            super.onBackPressed()
        } else {
            startActivity(Intent(this, HomescreenActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK))
            finish()
        }
    }
}
