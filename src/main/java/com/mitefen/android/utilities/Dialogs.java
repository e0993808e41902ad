package com.mitefen.android.utilities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.InputType;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.mitefen.android.R;
import com.mitefen.android.RecipeDetailActivity;
import com.mitefen.android.api.models.Recipe;
import com.mitefen.android.api.models.RecipeExtended;
import com.mitefen.android.api.models.SavedMenu;
import com.mitefen.android.base.ProgressDialogFragment;
import com.mitefen.android.dialogs.BODialogFragment;
import com.mitefen.android.dialogs.DefaultDialogButtonListener;
import com.mitefen.android.dialogs.Login;
import com.mitefen.android.dialogs.PreLoginRegisterDialogFragment;
import com.mitefen.android.dialogs.Registration;
import com.mitefen.android.dialogs.ResendPasswordDialog;
import com.mitefen.android.fragments.GroceryListFragment;
import com.mitefen.android.listeners.OnDialogCloseListener;

import java.util.ArrayList;

/**
 * The older screens' one place for showing dialogs: alerts (a {@link BODialogFragment}), the
 * progress dialog of a running task, and the account, sharing, servings and grocery list dialogs.
 * The activity passed in is the FragmentActivity that hosts the dialog.
 */
public final class Dialogs {

	private static final String TAG_PROGRESS = "dialogs_progress";
	private static final String TAG_DIALOG = "dialogs_dialog";

	private Dialogs() {
	}

	/* ---------- showing a dialog fragment ---------- */

	/** Shows the dialog fragment the usual way (throws if the activity's state was saved). */
	public static void showDialogFragment(Activity activity, DialogFragment fragment) {
		FragmentManager fm = fragmentManager(activity);
		if (fm != null) {
			fragment.show(fm, TAG_DIALOG);
		}
	}

	/** Shows the dialog fragment even after the activity's state was saved (it is then not restored). */
	public static void showDialogFragmentAllowingStateLoss(Activity activity, DialogFragment fragment) {
		FragmentManager fm = fragmentManager(activity);
		if (fm != null && !fm.isDestroyed()) {
			fm.beginTransaction().add(fragment, TAG_DIALOG).commitAllowingStateLoss();
		}
	}

	private static FragmentManager fragmentManager(Activity activity) {
		if (activity instanceof FragmentActivity && !activity.isFinishing()) {
			return ((FragmentActivity) activity).getSupportFragmentManager();
		}
		return null;
	}

	/* ---------- alerts ---------- */

	/** An alert with an OK button that closes it. */
	public static BODialogFragment showDialog(Activity activity, String title, String message) {
		return showDialog(activity, title, message, activity.getString(android.R.string.ok));
	}

	/** An alert with one button, of the given text, that closes it. */
	public static BODialogFragment showDialog(Activity activity, String title, String message, String buttonText) {
		return showDialog(activity, title, message, buttonText, new DefaultDialogButtonListener());
	}

	/** An alert with one button that calls the listener, then closes. */
	public static BODialogFragment showDialog(Activity activity, String title, String message,
			String positiveText, DialogInterface.OnClickListener positiveListener) {
		return showDialog(activity, title, message, positiveText, positiveListener, null, null);
	}

	/** An alert with a positive and a negative button; each calls its listener, then the alert closes. */
	public static BODialogFragment showDialog(Activity activity, String title, String message,
			String positiveText, DialogInterface.OnClickListener positiveListener,
			String negativeText, DialogInterface.OnClickListener negativeListener) {
		BODialogFragment dialog = BODialogFragment.getInstance()
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(positiveText, positiveListener)
				.setNegativeButton(negativeText, negativeListener);
		showDialogFragmentAllowingStateLoss(activity, dialog);
		return dialog;
	}

	/**
	 * An error alert with an OK button; when finishActivity is set, closing it finishes the activity.
	 */
	public static BODialogFragment showErrorDialog(final Activity activity, String title, String message,
			final boolean finishActivity) {
		BODialogFragment dialog = showDialog(activity, title, message);
		if (finishActivity) {
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface d) {
					activity.finish();
				}
			});
		}
		return dialog;
	}

	/* ---------- progress ---------- */

	public static void showProgressDialog(Activity activity) {
		showProgressDialog(activity, activity.getString(R.string.dialogs_loading));
	}

	/** Shows the one progress dialog of the activity with this message (replacing one shown before). */
	public static void showProgressDialog(Activity activity, String message) {
		hideProgressDialog(activity);
		FragmentManager fm = fragmentManager(activity);
		if (fm != null && !fm.isDestroyed()) {
			ProgressDialogFragment progress = ProgressDialogFragment.newInstance(null, message, true);
			progress.setCancelable(false);
			fm.beginTransaction().add(progress, TAG_PROGRESS).commitAllowingStateLoss();
		}
	}

	public static void hideProgressDialog(Activity activity) {
		if (!(activity instanceof FragmentActivity)) {
			return;
		}
		FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
		if (fm.isDestroyed()) {
			return;
		}
		try {
			// a progress dialog added just before is found only once its transaction has run
			fm.executePendingTransactions();
		} catch (IllegalStateException e) {
			// called while the manager runs its transactions: the added dialog is already there
		}
		Fragment progress = fm.findFragmentByTag(TAG_PROGRESS);
		if (progress instanceof DialogFragment) {
			((DialogFragment) progress).dismissAllowingStateLoss();
		}
	}

	/* ---------- accounts ---------- */

	public static void showPreLogin(Activity activity, OnDialogCloseListener listener) {
		showDialogFragmentAllowingStateLoss(activity, PreLoginRegisterDialogFragment.newInstance(listener));
	}

	public static void showLogin(Activity activity, OnDialogCloseListener listener) {
		showDialogFragmentAllowingStateLoss(activity, Login.newInstance(listener));
	}

	public static void showRegister(Activity activity, OnDialogCloseListener listener) {
		showDialogFragmentAllowingStateLoss(activity, Registration.newInstance(listener));
	}

	public static void showResendPassword(Activity activity) {
		showDialogFragmentAllowingStateLoss(activity, ResendPasswordDialog.newInstance());
	}

	/* ---------- recipes, menus, grocery list ---------- */

	/** Asks for the number of servings and has the recipe screen scale the recipe to it. */
	public static void createAdjustServingsDialog(final RecipeDetailActivity activity, RecipeExtended recipe) {
		final EditText servings = new EditText(activity);
		servings.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		if (recipe != null && recipe.YieldNumber > 0) {
			double yield = recipe.YieldNumber;
			servings.setText(yield == Math.rint(yield) ? String.valueOf((long) yield) : String.valueOf(yield));
		}
		BODialogFragment dialog = BODialogFragment.getInstance()
				.setTitle(activity.getString(R.string.dialogs_adjust_servings_title))
				.setMessage(activity.getString(R.string.dialogs_adjust_servings_message))
				.setCustomView(servings)
				.setPositiveButton(activity.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						double value;
						try {
							value = Double.parseDouble(servings.getText().toString().trim());
						} catch (NumberFormatException e) {
							return;
						}
						if (value > 0) {
							activity.adjustServings(value);
						}
					}
				})
				.setNegativeButton(activity.getString(android.R.string.cancel), new DefaultDialogButtonListener());
		showDialogFragmentAllowingStateLoss(activity, dialog);
	}

	/** Offers the ways to share a menu: a tweet or a text (e-mail) share. */
	public static void showShareMenuDialog(final Activity activity, final SavedMenu menu,
			final ArrayList<Recipe> recipes, final SharedPreferences preferences) {
		BODialogFragment dialog = BODialogFragment.getInstance()
				.setTitle(activity.getString(R.string.dialogs_share_menu_title))
				.setPositiveButton(activity.getString(R.string.dialogs_share_email), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						SocialMediaManager.emailShare(activity, menu, recipes);
					}
				})
				.setNeutralButton(activity.getString(R.string.dialogs_share_twitter), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						SocialMediaManager.twitterShare(activity, menu, preferences);
					}
				})
				.setNegativeButton(activity.getString(android.R.string.cancel), new DefaultDialogButtonListener());
		showDialogFragmentAllowingStateLoss(activity, dialog);
	}

	/**
	 * Asks before removing grocery list items: the marked ones (remove mode), the checked ones, or
	 * else the whole list; the grocery list fragment in the given manager does the removal.
	 */
	public static void showGLRemoveItems(Activity activity, final FragmentManager fragmentManager,
			final boolean marked, final boolean checked) {
		int message = marked ? R.string.dialogs_gl_remove_marked
				: checked ? R.string.dialogs_gl_remove_checked : R.string.dialogs_gl_remove_all;
		BODialogFragment dialog = BODialogFragment.getInstance()
				.setTitle(activity.getString(R.string.dialogs_gl_remove_title))
				.setMessage(activity.getString(message))
				.setPositiveButton(activity.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						GroceryListFragment list = null;
						for (Fragment f : fragmentManager.getFragments()) {
							if (f instanceof GroceryListFragment) {
								list = (GroceryListFragment) f;
							}
						}
						if (list == null) {
							return;
						}
						if (marked) {
							list.removeMarkedItems();
							list.refresh(true);
						} else if (checked) {
							list.removeCheckedItems();
						} else {
							list.removeAll();
							list.deleteAllItems();
						}
					}
				})
				.setNegativeButton(activity.getString(android.R.string.cancel), new DefaultDialogButtonListener());
		if (!fragmentManager.isDestroyed()) {
			fragmentManager.beginTransaction().add(dialog, TAG_DIALOG).commitAllowingStateLoss();
		}
	}
}
