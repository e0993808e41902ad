/*
 * Shows another user's profile in a dialog: avatar, names, membership line, four activity counts
 * and an about text. The caller sets the user and the private flag before showing. After
 * recreation, both are restored from the saved Bundle, where the user is stored as Gson JSON. Each
 * nonzero count becomes a tappable entry that opens a CategoryBrowser for that group, and
 * completing a selection there closes this dialog too.
 */
package com.mitefen.android.dialogs;

import android.content.res.Resources;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.mitefen.android.MiteFenApplication;
import com.mitefen.android.R;
import com.mitefen.android.api.RecipeSearchParameters;
import com.mitefen.android.api.RecipeSearchParameters.SearchGroup;
import com.mitefen.android.api.models.User;
import com.mitefen.android.listeners.OnSelectionCompletedListener;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;

public class UserProfileDialogFragment extends DialogFragment {

	/**
	 * Bundle keys under which onSaveInstanceState stores the flag and the user JSON for
	 * onCreateView to read back.
	 */
	private static final String EXTRA_USER_PROFILE = "state_user_profile";
	private static final String EXTRA_SHOW_PRIVATE = "state_show_private";
	/**
	 * Profile to display; it must be set before the view is built, since onCreateView reads its
	 * fields without a null check.
	 */
	private User user;
	private boolean showPrivate;
	
	public void setUser(User user) {
		this.user = user;
	}
	
	public void setShowPrivate(boolean showPrivate) {
		this.showPrivate = showPrivate;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View myView = inflater.inflate(R.layout.dialog_user_profile, container, false);

		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		MiteFenApplication application = (MiteFenApplication)getActivity().getApplication();

		// After recreation the saved values replace whatever the setters left; a missing flag
		// falls back to the current field value.
		if (savedInstanceState != null) {
			Gson gson = new Gson();
			user = gson.fromJson(savedInstanceState.getString(EXTRA_USER_PROFILE), User.class); 
			showPrivate = savedInstanceState.getBoolean(EXTRA_SHOW_PRIVATE, showPrivate);
		}
		
		NetworkImageView profileImage = (NetworkImageView)myView.findViewById(R.id.image_user);
		profileImage.setImageUrl(user.ImageURL64, application.getImageLoader());

		TextView userName = (TextView)myView.findViewById(R.id.text_userName);
		userName.setText(user.UserName);

		TextView fullName = (TextView)myView.findViewById(R.id.text_FullName);
		fullName.setText(user.FullName);

		// Premium users get a different prefix, and the date follows in year-month-day form, so
		// the text reads "Pro user since " plus the formatted MemberSince.
		String prefix = (user.IsPremium) ? "Pro user since " : "User since ";
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String memberSince = prefix + sdf.format(user.MemberSince);

		TextView memberSinceText = (TextView)myView.findViewById(R.id.text_memberSince);
		memberSinceText.setText(memberSince);

		Resources res = getResources();
		
		TextView buttonFavorites = (TextView)myView.findViewById(R.id.button_favorites);
		// The count is both the plural selector and the format argument, so a count of 1 picks the
		// singular form and 3 picks the plural with 3 inserted.
		buttonFavorites.setText(res.getQuantityString(R.plurals.plural_favorites, user.FavoritesCount, user.FavoritesCount));
		// With a zero count the entry still shows its text but gets no click listener, so tapping
		// it does nothing; the three entries below follow the same rule.
		if (user.FavoritesCount > 0) {
			buttonFavorites.setOnClickListener(new RecipeListSelectionListener(SearchGroup.FAVS));
		}
		
		TextView buttonAddedRecipes = (TextView)myView.findViewById(R.id.button_added_recipes);
		buttonAddedRecipes.setText(res.getQuantityString(R.plurals.plural_added_recipes, user.AddedCount, user.AddedCount));
		if (user.AddedCount > 0) {
			buttonAddedRecipes.setOnClickListener(new RecipeListSelectionListener(SearchGroup.POSTED));
		}

		TextView buttonTrySoons = (TextView)myView.findViewById(R.id.button_try_soons);
		buttonTrySoons.setText(res.getQuantityString(R.plurals.plural_try_soons, user.TrySoonCount, user.TrySoonCount));
		if (user.TrySoonCount > 0) {
			buttonTrySoons.setOnClickListener(new RecipeListSelectionListener(SearchGroup.TRY_SOON));
		}
		
		TextView buttonMenus = (TextView)myView.findViewById(R.id.button_menus);
		buttonMenus.setText(res.getQuantityString(R.plurals.plural_menus, user.MenusCount, user.MenusCount));
		if (user.MenusCount > 0) {
			buttonMenus.setOnClickListener(new RecipeListSelectionListener(SearchGroup.MENUS_BY_USER));
		}

		TextView description = (TextView)myView.findViewById(R.id.text_description);
		description.setText(user.AboutMe);
		description.setMovementMethod(new ScrollingMovementMethod());
		
		myView.findViewById(R.id.button_close).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// dismissAllowingStateLoss closes the dialog even after the activity has saved its
				// state, where a plain dismiss would throw.
				dismissAllowingStateLoss();
			}
		});
		return myView;
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putBoolean(EXTRA_SHOW_PRIVATE, showPrivate);

		// Only a non-null user is serialized to JSON for the restore in onCreateView.
		if (user != null) {
			Gson gson = new Gson();
			savedInstanceState.putString(EXTRA_USER_PROFILE, gson.toJson(user));
		}
	}
	
	/**
	 * Click handler for one count entry; it builds a recipe search for its group and shows it in a
	 * CategoryBrowser through the hosting activity.
	 */
	private class RecipeListSelectionListener implements OnClickListener {

		private SearchGroup type;
		
		public RecipeListSelectionListener(SearchGroup type) {
			this.type = type;
		}
		
		@Override
		public void onClick(View view) {
			RecipeSearchParameters parameters = new RecipeSearchParameters();
			parameters.setType(type);
			// Posted recipes are searched as a plain SEARCH filtered by the user's id, while every
			// other group keeps its type and is filtered by user name.
			if (type == SearchGroup.POSTED) {
				parameters.setType(SearchGroup.SEARCH);
				parameters.userId = user.UserID;
			} else {
				parameters.userName = user.UserName;
			}
			
			parameters.displayPrivate = showPrivate;
			CategoryBrowser browser = new CategoryBrowser(parameters);
			browser.setOnSelectionCompletedListener(new OnSelectionCompletedListener() {
				@Override
				public void onSelectionCompleted(boolean wasCompleted) {
					// Only a completed selection also closes the profile; when wasCompleted is
					// false the profile stays open.
					if (wasCompleted)
						dismissAllowingStateLoss();
				}
			});
			browser.show(getActivity().getSupportFragmentManager(), "category_browse");
		}
	}
}
