/*
 * Runs a screen where the user browses to a web page in an embedded web view and clips the recipe
 * on it into their collection. Typing in the address bar loads a page into the WebViewFragment,
 * and each page start writes its URL back into the bar. The clip button first checks feature
 * access, then hands the bar's text to a ClipRecipeModelFragment and shows a progress dialog. The
 * model fragment reports back through onClipSucceeded, onClipFailed or onUrlInvalid, which close
 * the dialog and either save and open the recipe or offer a quick import. The fields bound and
 * looked up in onCreate are shared by all of these callbacks.
 */
package com.mitefen.android.recipeclipper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mitefen.android.R;
import com.mitefen.android.analytics.Analytics;
import com.mitefen.android.application.MiteFenApplication;
import com.mitefen.android.base.BaseActivity;
import com.mitefen.android.base.ProgressDialogFragment;
import com.mitefen.android.base.WebViewFragment;
import com.mitefen.android.myrecipes.model.database.MyRecipesJobIntentService;
import com.mitefen.android.network.utils.NetworkUtils;
import com.mitefen.android.recipe.controller.RecipeDetailTabsActivity;
import com.mitefen.android.recipe.model.api.RecipeDetail;
import com.mitefen.android.recipeclipper.model.ClipRecipeModelFragment;
import com.mitefen.android.social.personalization.Injection;
import com.mitefen.android.util.MiteFenAccountUtils;
import com.mitefen.android.util.intent.IntentUtils;
import com.mitefen.android.util.ui.Utils;
import com.mitefen.android.widgets.ClearableEditText;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

/**
 * Implements both listener interfaces so the web view can report page starts and the model
 * fragment can report clip outcomes to this activity.
 */
public class RecipeClipperActivity extends BaseActivity implements WebViewFragment.WebViewProgressListener, ClipRecipeModelFragment.ClipRecipeModelListener {

    @BindView(R.id.toolbar)
    public Toolbar toolbar;
    @BindView(R.id.clipper_address_bar)
    public ClearableEditText addressBar;
    @BindView(R.id.clipper_empty_list)
    public View emptyView;
    @BindView(R.id.clipper_clip_button)
    public View clipRecipeButton;
    @BindView(R.id.root_view)
    public View rootView;

    /**
     * Created and added under the tag "ClipRecipeModelFragment" on first creation, and found again
     * by that tag after recreation; the clip handler checks it for null before use.
     */
    public ClipRecipeModelFragment clipRecipeModelFragment;
    public WebViewFragment webViewFragment;
    /**
     * Non-null only while a clip dialog is showing, so it also marks a clip in progress; it is
     * recovered by the tag "ProgressDialog" after recreation, so a dialog that survived is still
     * tracked.
     */
    public ProgressDialogFragment progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_import_web);
        ButterKnife.bind(this);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Up navigation passes InitTabIndex 1 so the parent screen can open on that tab.
                Bundle bundle = new Bundle();
                bundle.putInt("InitTabIndex", 1);
                IntentUtils.navigateUp(RecipeClipperActivity.this, bundle);
            }
        });

        webViewFragment = (WebViewFragment) getSupportFragmentManager()
                .findFragmentById(R.id.clipper_web_view);
        progressDialog = (ProgressDialogFragment)
                getSupportFragmentManager().findFragmentByTag("ProgressDialog");
        clipRecipeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clipping needs feature authorization; the account and pro callbacks start
                // upgrade flows with request code clipper_upgrade_required, whose result
                // onActivityResult handles.
                Injection.provideRemoteConfigRepository().authorizeFeatureAccess("recipe_clipper_requirement",
                        new MiteFenAccountUtils.AuthorizationListener() {
                            @Override
                            public void onAccountRequired(String featureAccessKey) {
                                RecipeClipperActivity.this.onAccountRequired(R.integer.clipper_upgrade_required, new Intent());
                            }

                            @Override
                            public void onProRequired(String featureAccessKey) {
                                RecipeClipperActivity.this.onProRequired(R.integer.clipper_upgrade_required, "RecipeClipper", new Intent());
                            }

                            @Override
                            public void onAuthorized(String featureAccessKey) {
                                Analytics.trackEvent("RecipeClipper", "ImportRecipeClicked");
                                String importedUrl = addressBar.getText().toString();
                                // An empty address bar or a missing model fragment makes the click
                                // do nothing.
                                if (clipRecipeModelFragment != null && !TextUtils.isEmpty(importedUrl)) {
                                    // When clipRecipe returns false, no dialog is shown.
                                    if (!clipRecipeModelFragment.clipRecipe(importedUrl)) {
                                        return;
                                    }
                                    // If a dialog is already showing, a second one is not stacked
                                    // on top of it.
                                    if (progressDialog != null) {
                                        return;
                                    }
                                    progressDialog = ProgressDialogFragment
                                            .newInstance(null, getString(R.string.clipping_in_progress), true);
                                    progressDialog.show(getSupportFragmentManager(), "ProgressDialog");
                                }
                            }
                        });
            }
        });
        this.addressBar.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Handles the Go, Next and Done keyboard actions alike; returning false leaves the
                // event unconsumed so default editor handling still runs.
                if (actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_NEXT
                        || actionId == EditorInfo.IME_ACTION_DONE) {
                    String urlString = v.getText().toString().trim();
                    emptyView.setVisibility(View.GONE);
                    // The trimmed text goes through generateFullUrl before loading, and the empty
                    // placeholder is hidden as soon as a load is requested.
                    webViewFragment.loadUrlWithoutAuthentication(NetworkUtils.generateFullUrl(urlString));

                    // The system service can be null, so the keyboard is hidden only when a
                    // manager is available.
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(addressBar.getWindowToken(), 0);
                    }
                }
                return false;
            }
        });
        Utils.clearErrorOnTextChange(addressBar);

        // Only on first creation is the starting URL read from the intent and the model fragment
        // created; after recreation the fragment manager restores both fragments.
        if (savedInstanceState == null) {
            String url = null;
            Intent intent = getIntent();
            // An explicit WEB_URL_EXTRA takes precedence over the intent's data URI; if
            // generateFullUrl returns null, the fallback page is loaded, and this branch always
            // flags the address bar with an error.
            if (intent.hasExtra("WEB_URL_EXTRA")) {
                String intentUrl = intent.getStringExtra("WEB_URL_EXTRA");
                url = NetworkUtils.generateFullUrl(intentUrl);
                if (url == null) {
                    // Fall back to a plain page
                    url = "http://www.recipesite.example/site/othersources";
                }
                addressBar.setError(getString(R.string.invalid_url_error));
            } else if (intent.getData() != null) {
                // A data URI that does not yield a URL flags the bar with an error and loads
                // nothing.
                url = NetworkUtils.generateFullUrl(intent.getDataString());
                if (TextUtils.isEmpty(url)) {
                    addressBar.setError(getString(R.string.invalid_url_error));
                }
            }

            // Create fragments that will remain across activity destructions/creations.
            this.clipRecipeModelFragment = ClipRecipeModelFragment.newInstance();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(clipRecipeModelFragment, "ClipRecipeModelFragment");
            transaction.commit();


            // Only set the webView url once (and only if supplied with a url in the intent).
            if (!TextUtils.isEmpty(url)) {
                webViewFragment.loadUri(Uri.parse(url));
                addressBar.setText(url);
            }
        } else {
            this.clipRecipeModelFragment = (ClipRecipeModelFragment)
                    getSupportFragmentManager().findFragmentByTag("ClipRecipeModelFragment");
        }

        // After recreation the web view may already hold a page, in which case the placeholder
        // must stay hidden.
        if (!TextUtils.isEmpty(this.webViewFragment.getUrl())) {
            // A page is already loaded, so hide the empty view
            this.emptyView.setVisibility(View.GONE);
        }

        // Registered after the initial setText above, so filling in the starting URL does not
        // trigger an access check; later changes, including those from onPageStarted, do.
        addressBar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every text change rechecks access; once the user has been sent to an upgrade
                // prompt, the watcher removes itself so further typing prompts no more.
                Injection.provideRemoteConfigRepository().authorizeFeatureAccess("recipe_clipper_requirement",
                        new MiteFenAccountUtils.AuthorizationListener() {
                            @Override
                            public void onAccountRequired(String featureAccessKey) {
                                RecipeClipperActivity.this.onAccountRequired(R.integer.clipper_upgrade_required, new Intent());
                                stopTrackingChanges();
                            }

                            @Override
                            public void onProRequired(String featureAccessKey) {
                                RecipeClipperActivity.this.onProRequired(R.integer.clipper_upgrade_required, "RecipeClipper", new Intent());
                                stopTrackingChanges();
                            }

                            @Override
                            public void onAuthorized(String featureAccessKey) {
                                // Do nothing
                            }
                        });
            }

            // Stops checking access once the user has been prompted to upgrade
            public final void stopTrackingChanges() {
                // Here "this" is the anonymous TextWatcher, so only this watcher is removed.
                addressBar.removeTextChangedListener(this);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.trackScreen("Recipe Clipper");
    }


    @Override
    public Toolbar getToolbar() {
        return this.toolbar;
    }

    @Override
    public void onBackPressed() {
        // Back first steps through the web view's history and leaves the screen only when there is
        // none.
        if (this.webViewFragment.canGoBack()) {
            this.webViewFragment.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onUrlInvalid(String urlString) {
        // Guarded against a null bar in case the model fragment calls back when views are not
        // bound.
        if (this.addressBar != null) {
            this.addressBar.setError(getString(R.string.valid_url_required));
        }
    }

    @Override
    public void onClipSucceeded(RecipeDetail recipeDetail) {
        // The dialog is closed first; the same one-item list is then added to both the "Try" and
        // "Added" device folders, and the detail screen gets this class as its parent so Up
        // returns here.
        dismissProgressDialog();
        Analytics.logAchievement("Added Recipe via Recipe Clipper");
        ArrayList<RecipeDetail> recipes = new ArrayList<>();
        recipes.add(recipeDetail);
        MyRecipesJobIntentService.startServiceToAddRecipesToDeviceFolder(recipes, "Try");
        MyRecipesJobIntentService.startServiceToAddRecipesToDeviceFolder(recipes, "Added");
        //Open the recipe page for the newly added recipe
        Intent intent = new Intent(this, RecipeDetailTabsActivity.class);
        intent.putExtra("RecipeKey", recipeDetail);
        intent.putExtra(PARENT_ACTIVITY_CLASS_KEY, getClass());
        startActivity(intent);
    }

    @Override
    public void onClipFailed(String msg) {
        // The failure message is not shown; instead a snackbar offers a quick import, which loads
        // a quick-import page with the bar's URL encoded as a query value, so "a b" becomes
        // "a%20b".
        dismissProgressDialog();
        Utils.showSnackbar(rootView,
                MiteFenApplication.getINSTANCE().getString(R.string.recipe_clipper_failed_error),
                Snackbar.LENGTH_LONG,
                MiteFenApplication.getINSTANCE().getString(R.string.recipe_clipper_quick_import),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Analytics.trackEvent("RecipeClipper", "QuickImportClicked");
                        String urlString = addressBar.getText().toString();
                        String uri = String.format("http://www.recipesite.example/recipe/quickimport?url=%s&step=next", Uri.encode(urlString));
                        webViewFragment.loadUri(Uri.parse(uri));
                    }
                }, null);
    }

    /**
     * dismissAllowingStateLoss does not throw if a clip result arrives after the activity saved
     * its state; clearing the field lets the next clip show a new dialog.
     */
    public final void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismissAllowingStateLoss();
            progressDialog = null;
        }
    }


    @Override
    public void onPageStarted(String url) {
        // Mirrors each started page's URL into the bar, but shows the fallback page, or a missing
        // URL, as an empty bar.
        if (!TextUtils.isEmpty(url) && !"http://www.recipesite.example/site/othersources".equals(url)) {
            addressBar.setText(url);
        } else {
            addressBar.setText("");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is compared with the integer resource value; any result other than OK
        // from the upgrade flow closes the clipper.
        if (requestCode == getResources().getInteger(R.integer.clipper_upgrade_required)) {
            if (resultCode != RESULT_OK) {
                this.finish();
            }
        }
    }

    @Override
    public void onNetworkConnected(boolean wasDisconnected) {
        super.onNetworkConnected(wasDisconnected);
        // Reloads only when the connection returns after a loss, not on every connected callback.
        if (wasDisconnected && this.webViewFragment != null) {
            this.webViewFragment.reload();
        }
    }
}
