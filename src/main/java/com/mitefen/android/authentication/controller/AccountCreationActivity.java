/*
 * Account creation screen for guest users. It closes at once for non-guest accounts. Otherwise it
 * adds a view-less authentication model fragment, an OAuth view, and either an upsell plus
 * registration options or the direct registration form, chosen by the IncludeUpsellKey extra.
 * Fragments call back through listener methods to toggle the progress UI, show errors, enable
 * Google sign-in and push the registration form onto the back stack. Cancelling by toolbar or back
 * logs an event and returns RESULT_CANCELED with the launching intent. On success, intent extras
 * may start a sync service before the base class finishes.
 */
package com.mitefen.android.authentication.controller;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mitefen.android.R;
import com.mitefen.android.analytics.Analytics;
import com.mitefen.android.application.MiteFenApplication;
import com.mitefen.android.authentication.model.AuthenticationModelFragment;
import com.mitefen.android.authentication.view.AbbreviatedAccountUpsellViewFragment;
import com.mitefen.android.authentication.view.MiteFenRegistrationViewFragment;
import com.mitefen.android.authentication.view.OAuthViewFragment;
import com.mitefen.android.authentication.view.RegistrationOptionsViewFragment;
import com.mitefen.android.base.RecyclerViewFragmentListener;
import com.mitefen.android.myrecipes.model.database.MyRecipesJobIntentService;
import com.mitefen.android.social.follow.SocialFollowJobIntentService;
import com.mitefen.android.util.MiteFenAccountUtils;
import com.google.android.material.snackbar.Snackbar;

public class AccountCreationActivity extends RegistrationActivity implements RegistrationOptionsViewFragment.RegistrationOptionsViewListener, RecyclerViewFragmentListener {

    /**
     * ButterKnife.bind in onCreate fills these fields through the generated binding, so they are
     * null before that call.
     */
    @BindView(R.id.toolbar) public Toolbar toolbar;
    @BindView(R.id.progressBar) public ProgressBar progressBar;
    @BindView(R.id.contentView) public View contentView;
    @BindView(R.id.learnMoreText) public TextView learnMoreText;
    @BindView(R.id.divider) public View divider;

    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_account_creation);
        // Must follow setContentView so the views exist; the binding fails if a required view is
        // missing.
        ButterKnife.bind(this);

        // Close activity if this is not a guest account since they should never see this screen
        if (!MiteFenAccountUtils.isGuestUser()) {
            // Returns early, so the toolbar, fragments and listeners are never set up for
            // non-guest users.
            finishActivitySuccessfully();
            return;
        }

        // Set environmental specific toolbar title
        toolbar.setTitle(MiteFenApplication.getRemoteConfig().getString("account_upsell_title"));

        // Fragments are added only on first creation: after a restore the fragment manager
        // recreates them under their tags, and adding again would duplicate them.
        if (savedInstanceState == null) {

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // Added without a container, so this fragment has no view and is reached by its tag.
            ft.add(AuthenticationModelFragment.newInstance(), "AuthModelTag");
            ft.add(R.id.joinViewOAuthContainer, OAuthViewFragment.newInstance(), "OAuthViewTag");

            // In upsell mode the registration container first shows the options list, and
            // onRegisterClicked later swaps in the form.
            if (getIntent() != null && getIntent().getBooleanExtra("IncludeUpsellKey", false)) {
                ft.add(R.id.joinViewUpsellContainer, AbbreviatedAccountUpsellViewFragment.newInstance(), "UpsellViewTag");
                ft.add(R.id.joinViewMiteFenContainer, RegistrationOptionsViewFragment.newInstance(), "RegistrationOptionsViewTag");
            } else {
                ft.add(R.id.joinViewMiteFenContainer, MiteFenRegistrationViewFragment.newInstance(), "MiteFenRegistrationViewTag");
            }

            ft.commit();
        }

        // The divider hides only in upsell mode with an empty back stack, which is while the
        // options list shows. With the form on the back stack after a restore, it stays visible.
        divider.setVisibility(getIntent().getBooleanExtra("IncludeUpsellKey", false) && getSupportFragmentManager().getBackStackEntryCount() == 0 ? View.GONE : View.VISIBLE);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.trackEvent("Authentication", "CanceledFreeAccountCreation"); // NON-NLS
                // The launching intent is returned as the result data.
                setResult(Activity.RESULT_CANCELED, getIntent());
                AccountCreationActivity.this.finish();
            }
        });

        learnMoreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AccountCreationActivity.this, AccountUpsellActivity.class));
            }
        });
    }

    @Override
    public void onGoogleSignInEnabledChange(final boolean enabled) {
        // The fragment may be missing, for example when onCreate ended early and added no
        // fragments, so the call is guarded.
        final OAuthViewFragment oAuthViewFragment = (OAuthViewFragment) getSupportFragmentManager().findFragmentByTag("OAuthViewTag");
        if (null != oAuthViewFragment) {
            oAuthViewFragment.enableGoogleSignInButton(enabled);
        }
    }

    @Override
    public void onBlockingUI(final boolean blocking) {

        // The system short animation time is used for both fades.
        final int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

        //Show/hide the content
        contentView.setVisibility(blocking ? View.INVISIBLE : View.VISIBLE);
        // Alpha fades to 0 while blocking and back to 1 after, and the end listener reapplies the
        // matching visibility.
        contentView.animate().setDuration(shortAnimTime).alpha(blocking ? 0f : 1)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        contentView.setVisibility(blocking ? View.INVISIBLE : View.VISIBLE);
                    }
                });

        //Show/hide the progress bar
        progressBar.setVisibility(blocking ? View.VISIBLE : View.INVISIBLE);
        // The progress bar mirrors the content: it fades in while blocking and out otherwise.
        progressBar.animate().setDuration(shortAnimTime).alpha(blocking ? 1f : 0f)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        progressBar.setVisibility(blocking ? View.VISIBLE : View.INVISIBLE);
                    }
                });
    }

    @Override
    public void finishActivitySuccessfully() {
        // At most one follow-up runs: the recipes sync takes precedence over the followed-list
        // fetch when both extras are set. The base class then finishes.
        if (getIntent() != null) {
            if (getIntent().getBooleanExtra("StartMyRecipesService", false)) {
                MyRecipesJobIntentService.startServiceToSyncMyRecipes();
            } else if (getIntent().getBooleanExtra("StartSocialFollowService", false)) {
                SocialFollowJobIntentService.startServiceToGetListOfFollowed();
            }
        }
        super.finishActivitySuccessfully();
    }

    @Override
    public void showError(String title, String msg) {
        // The indefinite snackbar on the content view stays until its OK action dismisses it.
        final Snackbar errorSnackbar = Snackbar.make(contentView, msg, Snackbar.LENGTH_INDEFINITE);
        errorSnackbar
                .setAction(R.string.button_ok, new View.OnClickListener() {
                    @Override
                    public void onClick (final View v) {
                        errorSnackbar.dismiss();
                    }
                });
        errorSnackbar.show();
    }

    @Override
    public void onRegisterClicked() {
        final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // The same slide animations are used for entering, exiting and popping.
        ft.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        ft.replace(R.id.joinViewMiteFenContainer, MiteFenRegistrationViewFragment.newInstance(), "MiteFenRegistrationViewTag");
        // Recording the replace on the back stack makes back return to the options list, which
        // onBackPressed relies on.
        ft.addToBackStack("JoinViewEmail");
        ft.commit();
        divider.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // With a back-stack entry, back only pops the form, so the divider hides again as the
        // options return. At the root, back counts as a cancel and sets the result before the base
        // handler finishes the activity.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            divider.setVisibility(View.GONE);
        } else {
            Analytics.trackEvent("Authentication", "CanceledFreeAccountCreation"); // NON-NLS
            setResult(Activity.RESULT_CANCELED, getIntent());
        }
        super.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.trackScreen("Account Creation"); // NON-NLS
    }

    @Override
    public Toolbar getToolbar() {
        return null;
    }

    @Override
    public void onListRequested(String tag, int listId) {

    }

}
