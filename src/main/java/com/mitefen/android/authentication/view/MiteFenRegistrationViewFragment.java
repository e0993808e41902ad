/*
 * Collects a username, email and password for sign-up, checks each field, and hands valid input to
 * the hosting activity. onCreateView binds the views and gives each field a watcher that hides its
 * error while the user types and a focus listener that validates the field when it loses focus.
 * Submission goes through attemptRegistration, which runs validateInput and then calls
 * onRegistrationSubmitted. The username validator also calls onUsernameEntered for a well-formed
 * name, and the activity answers through onUsernameAvailable, onUsernameUnavailable or the
 * conflict methods, which set errors and suggestions on the username views.
 */
package com.mitefen.android.authentication.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.mitefen.android.R;
import com.mitefen.android.analytics.Analytics;
import com.mitefen.android.base.BaseFragment;
import com.mitefen.android.util.ui.Utils;
import com.mitefen.android.widgets.ClearableDelayedAutoCompleteTextView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.validator.routines.EmailValidator;

import timber.log.Timber;

/**
 * Registration fragment. Obtains the user's username, email, and password.
 */
public class MiteFenRegistrationViewFragment extends BaseFragment {

	/**
	 * The hosting activity must implement this contract, because onAttach casts the activity to
	 * it.
	 */
	public interface RegistrationViewListener {
		void onUsernameEntered(String username);

		void onRegistrationSubmitted(String username, String email, String password);
	}

	@BindView(R.id.username) public ClearableDelayedAutoCompleteTextView usernameView;
	@BindView(R.id.email) public TextInputEditText emailView;
	@BindView(R.id.password) public TextInputEditText passwordView;

	@BindView(R.id.join_button) public View joinButton;

	@BindView(R.id.email_wrapper) public TextInputLayout emailWrapper;
	@BindView(R.id.username_wrapper) public TextInputLayout usernameWrapper;
	@BindView(R.id.password_wrapper) public TextInputLayout passwordWrapper;

	public RegistrationViewListener listener;
	public Unbinder unbinder;

	public static MiteFenRegistrationViewFragment newInstance() {
		return new MiteFenRegistrationViewFragment();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// An activity that does not implement the interface makes attach fail with a
		// ClassCastException carrying the activity's description.
		try {
			listener = (RegistrationViewListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement RegisterViewFragmentListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// The username validator checks for null before calling the listener, so after detach it
		// stops reporting names.
		listener = null;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
							 @Nullable Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_join, container, false);
		unbinder = ButterKnife.bind(this, rootView);

		// The username listener validates the field when it loses focus. Through the chained
		// listener, it also opens the suggestion drop down when focus returns and an adapter of
		// suggestions is set.
		ErrorFocusChangeListener usernameFocusChangeListener = new ErrorFocusChangeListener(usernameWrapper, usernameValidator);
		usernameFocusChangeListener.addFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				ClearableDelayedAutoCompleteTextView editText = (ClearableDelayedAutoCompleteTextView) v;
				// Only onUsernameUnavailable sets an adapter, and onUsernameAvailable clears it,
				// so the drop down opens only while alternate names are held.
				if (hasFocus && editText.getAdapter() != null) {
					try {
						editText.showDropDown();
					} catch (Exception e) {
						// Failures showing the suggestions drop down are ignored.
					}
				}
			}
		});
		usernameView.setClearIcon(ContextCompat.getDrawable(getContext(), R.drawable.ic_close_white_24dp));
		// setValidationListeners replaces the field's focus listener, so the username's chained
		// behaviour must already be attached to the listener passed here.
		setValidationListeners(usernameView, usernameWrapper, usernameFocusChangeListener);
		setValidationListeners(emailView, emailWrapper, new ErrorFocusChangeListener(emailWrapper, emailValidator));
		setValidationListeners(passwordView, passwordWrapper, new ErrorFocusChangeListener(passwordWrapper, passwordValidator));
		passwordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView view, int action, KeyEvent keyEvent) {
				// IME_NULL is the action id reported for the Enter key. Returning false leaves the
				// editor's default handling of the action in place.
				if (action == EditorInfo.IME_ACTION_GO
					|| action == EditorInfo.IME_NULL
					|| action == EditorInfo.IME_ACTION_DONE) {
					attemptRegistration();
				}
				return false;
			}
		});

		joinButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				attemptRegistration();
			}
		});

		// Initial focus goes to username only on first creation and not in landscape, so a
		// recreated view keeps its restored focus.
		if (savedInstanceState == null && getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
			usernameView.requestFocus();
		}

		return rootView;
	}

	public final void setValidationListeners(final EditText editText,
										final TextInputLayout wrapper,
										final View.OnFocusChangeListener focusChangeListener) {
		// Any edit hides the wrapper's error at once. The field is checked again only when it
		// loses focus or on submit.
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				// Do nothing
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				wrapper.setErrorEnabled(false);
			}

			@Override
			public void afterTextChanged(Editable editable) {
				// Do nothing
			}
		});

		editText.setOnFocusChangeListener(focusChangeListener);
	}

	/**
	 * Submits only after every field passes. The keyboard is hidden whether or not the input was
	 * valid.
	 */
	public final void attemptRegistration() {
		if (validateInput()) {
			String email = emailView.getText().toString();
			String username = usernameView.getText().toString();
			String password = passwordView.getText().toString();
			Analytics.trackEvent("Authentication", "Register Clicked");
			listener.onRegistrationSubmitted(username, email, password);
		}
		Utils.hideKeyboard(passwordView);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		unbinder.unbind();
	}

	/**
	 * All three fields are checked every time, so each one shows its own error. The checks run
	 * password, email, then username, so the last failure decides focus: with a bad password and a
	 * bad username, focus lands on the username.
	 */
	public final boolean validateInput() {
		View focusView = null;

		String email = emailView.getText().toString();
		String username = usernameView.getText().toString();

		boolean isValid = true;
		if (!validateField(passwordView.getText().toString(), passwordWrapper, passwordValidator)) {
			focusView = passwordView;
			isValid = false;
		}
		if (!validateField(email, emailWrapper, emailValidator)) {
			focusView = emailView;
			isValid = false;
		}
		if (!validateField(username, usernameWrapper, usernameValidator)) {
			focusView = usernameView;
			isValid = false;
		}

		if (focusView != null) {
			focusView.requestFocus();
		}

		return isValid;
	}

	/**
	 * A null wrapper or a null validator counts as valid without any check. A null or empty error
	 * string clears the error; setErrorEnabled(false) also removes the space reserved for it.
	 */
	public final boolean validateField(String fieldValue, TextInputLayout inputWrapper, TextValidator validator) {
		if (inputWrapper != null && validator != null) {
			String error = validator.getValidationError(fieldValue);

			if (!TextUtils.isEmpty(error)) {
				inputWrapper.setError(error);
				return false;
			} else {
				inputWrapper.setErrorEnabled(false);
				inputWrapper.setError(null);
			}
		}

		return true;
	}

	/**
	 * Runs on each username blur and on each validateInput, so the same valid name can be reported
	 * to the listener more than once.
	 */
	public final TextValidator usernameValidator = new TextValidator() {
		@Override
		public String getValidationError(String value) {
			String usernameError;
			if (TextUtils.isEmpty(value)) {
				usernameError = (usernameWrapper != null ? getString(R.string.error_field_required) : null);
			} else if (!isUsernameValid(value)) {
				usernameError = getString(R.string.error_invalid_username);
			} else {
				usernameError = null;
			}

			// A null or empty error means the value passed, and only then is the listener asked to
			// check whether the name is unique.
			if (TextUtils.isEmpty(usernameError) && listener != null) {
				// Check to see if the username is unique.
				listener.onUsernameEntered(value);
			}

			return usernameError;
		}
	};

	/**
	 * StringUtils.isAlphanumeric accepts only Unicode letters and digits, so "joe42" passes and
	 * "jo_e" or "jo e" fails.
	 */
	public final boolean isUsernameValid(String username) {
		return !TextUtils.isEmpty(username) && StringUtils.isAlphanumeric(username);
	}

	public final TextValidator emailValidator = new TextValidator() {
		@Override
		public String getValidationError(String value) {
			if (TextUtils.isEmpty(value)) {
				return getString(R.string.error_field_required);
			} else if (!isEmailValid(value)) {
				return getString(R.string.error_invalid_email);
			}

			return null;
		}
	};

	public final boolean isEmailValid(String email) {
		// The two false flags reject addresses whose domain is a local name or a bare top-level
		// domain, such as "user@localhost".
		boolean validEmail = EmailValidator.getInstance(false, false)
				.isValid(email);
		Timber.i("Validating entered email = %1$s; is valid = %2$s",
				email,
				validEmail);
		return validEmail;
	}

	public final TextValidator passwordValidator = new TextValidator() {
		@Override
		public String getValidationError(String value) {
			if (TextUtils.isEmpty(value)) {
				return getString(R.string.error_field_required);
			} else if (!isPasswordValid(value)) {
				return getString(R.string.error_invalid_password);
			}

			return null;
		}
	};

	public final boolean isPasswordValid(String password) {
		// Length counts UTF-16 chars, so "abcd" fails and "abcde" passes.
		return !TextUtils.isEmpty(password) && password.length() >= 5;
	}

	/**
	 * Shows a username error from outside the form and moves focus to the field. It does nothing
	 * once the views are unbound.
	 */
	public void onUsernameConflict(String errorMessage) {
		if (usernameWrapper != null && usernameView != null) {
			usernameWrapper.setError(errorMessage);
			usernameView.requestFocus();
		}
	}

	public void onEmailConflict(String errorMessage) {
		if (emailWrapper != null && emailView != null) {
			emailWrapper.setError(errorMessage);
			emailView.requestFocus();
		}
	}

	/**
	 * A reply is applied only if it matches the text now in the field, ignoring case, so an answer
	 * for an older value is dropped.
	 */
	public void onUsernameUnavailable(final String username,
									  final String[] alternates) {
		if (usernameView != null
				&& usernameWrapper != null
				&& username.equalsIgnoreCase(usernameView.getText().toString())) {
			try {
				if (alternates != null) {
					usernameView.setFilteringDelay(Long.MAX_VALUE);
					usernameView.setAdapter(new SuggestedUsernameArrayAdapter(getActivity(), alternates));
				}
				usernameWrapper.setError(getContext().getString(R.string.username_already_taken));
				if (usernameView.hasFocus()) {
					usernameView.showDropDown();
				}
			} catch (Exception e) {
				Timber.e(e, "Error thrown when trying to show available usernames.");
				FirebaseCrashlytics.getInstance().recordException(e);
			}

		}
	}

	/**
	 * Uses the same stale-reply check. Clearing the adapter also stops the focus listener from
	 * opening the drop down.
	 */
	public void onUsernameAvailable(final String username) {
		if (usernameView != null
				&& usernameWrapper != null
				&& username.equalsIgnoreCase(usernameView.getText().toString())) {
			usernameWrapper.setError(null);
			usernameView.setAdapter(null);
		}
	}

	public interface TextValidator {
		String getValidationError(String input);
	}

    /**
     * Validates the field when focus is lost, then forwards every focus change to at most one
     * chained listener. addFocusChangeListener replaces that listener instead of adding another.
     */
    public class ErrorFocusChangeListener implements View.OnFocusChangeListener {

    	public final TextInputLayout errorWrapper;
    	public final TextValidator validator;
		public View.OnFocusChangeListener onFocusChangeListener;

		public ErrorFocusChangeListener(TextInputLayout errorWrapper,
				 				 TextValidator validator) {
			this.errorWrapper = errorWrapper;
			this.validator = validator;
		}

		public void addFocusChangeListener(View.OnFocusChangeListener l) {
			onFocusChangeListener = l;
		}

		@Override
		public void onFocusChange(View view, boolean isInFocus) {
			EditText editText = (EditText) view;
			if (!isInFocus && editText != null) {
				String enteredText = editText.getText().toString();

				validateField(enteredText, errorWrapper, validator);
			}

			if (onFocusChangeListener != null) {
				onFocusChangeListener.onFocusChange(view, isInFocus);
			}
		}
	}

	public class SuggestedUsernameArrayAdapter extends ArrayAdapter<String> {

		public SuggestedUsernameArrayAdapter(Context context, String[] items) {
			super(context, R.layout.list_item_single_line, items);
		}

		@Override
		public View getView(int position, View view, ViewGroup viewGroup) {

			if (view == null) {
				view = LayoutInflater.from(getContext())
						.inflate(R.layout.list_item_single_line,
								viewGroup,
								false);
			}

			// A reused row keeps its holder in its tag, so findViewById runs once per row view.
			ViewHolder holder = (ViewHolder) view.getTag();
			if (holder == null) {
				holder = new ViewHolder();
				holder.textView = view.findViewById(R.id.primary_text);
				view.setTag(holder);
			}

			holder.textView.setText(getItem(position));
			return view;
		}

		/**
		 * This filter yields nothing and publishes nothing, so typed text never narrows the list
		 * of suggested names.
		 */
		@Override
		public Filter getFilter() {
			return new Filter() {
				@Override
				public FilterResults performFiltering(CharSequence charSequence) {
					return null;
				}

				@Override
				public void publishResults(CharSequence charSequence, FilterResults filterResults) {
					// Do nothing
				}
			};
		}

		public class ViewHolder {
			public TextView textView;
		}
	}
}
