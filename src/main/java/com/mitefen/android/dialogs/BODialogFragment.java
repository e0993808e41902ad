package com.mitefen.android.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnDismissListener;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitefen.android.R;

/**
 * Usage:
 * <ol>
 * <li>Use the getInstance() method to get the dialog instance.</li>
 * <li>Customize the content by calling one of the setters.</li>
 * <li>Set the button callbacks by calling one of the setButton() methods.</li>
 * <li>Display the dialog by calling the DialogFragment's show() method.</li>
 * </ol>
 */
public class BODialogFragment extends DialogFragment {

	private String positiveText;
	private OnClickListener positiveListener;
	private String negativeText;
	private OnClickListener negativeListener;
	private String neutralText;
	private OnClickListener neutralListener;
	private OnDismissListener dismissListener;
	private final String illegalStateReason = "Cannot modify dialog contents after onCreateView has been called";
	/**
	 * Set at the end of onCreateView. After that every setter throws, so all content and buttons
	 * must be configured before the dialog is shown.
	 */
	boolean viewCreated;
	String title;
	String message;
	private View customView;

	public BODialogFragment() {
		// empty constructor required for DialogFragment
	}

	public static BODialogFragment getInstance() {
		return new BODialogFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View content = inflater.inflate(R.layout.dialog_base, container, false);
		Dialog dialog = getDialog();
		dialog.getWindow().setBackgroundDrawableResource(com.mitefen.android.R.drawable.bg_card);
		// Window features must be requested before the dialog's content is set, which happens
		// after onCreateView returns.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		TextView titleView = (TextView) content.findViewById(R.id.textTitle);
		// The title is set even when null, which leaves the title view empty.
		titleView.setText(title);
		if (message != null) {
			TextView messageView = (TextView) content.findViewById(R.id.textMessage);
			messageView.setText(message);
			messageView.setVisibility(View.VISIBLE);
		}
		// The custom view is attached here, so it must not already have a parent; addView throws
		// IllegalStateException otherwise.
		if (customView != null) {
			FrameLayout customContainer = (FrameLayout) content.findViewById(R.id.layoutCustom);
			customContainer.addView(customView);
		}
		// Buttons must be set up first, because weights and dividers are derived from the
		// visibility initButtons sets.
		initButtons(content);
		updateButtonWeights(content);
		updateDividerVisibility(content);
		viewCreated = true;
		return content;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		if (dismissListener != null) {
			dismissListener.onDismiss(dialog);
		}
	}

	/**
	 * Set the DialogInterface.OnDismissListener, called when the dialog is dismissed.
	 * 
	 * @param dismissListener The dismiss listener.
	 */
	public void setOnDismissListener(OnDismissListener dismissListener) {
		this.dismissListener = dismissListener;
	}

	/**
	 * Set the positive button display and text, plus listener callback. The button is only displayed when both
	 * the text and the listener are non-null; clicking it calls the listener and dismisses the dialog.
	 * 
	 * @param positiveText
	 *            The text to display in the positive button
	 * @param positiveListener
	 *            The listener to use for the callback
	 * @throws IllegalStateException
	 *             Thrown if the view has been created
	 */
	public BODialogFragment setPositiveButton(String positiveText, OnClickListener positiveListener) {
		if (viewCreated) {
			throw new IllegalStateException(illegalStateReason);
		}
		this.positiveText = positiveText;
		this.positiveListener = positiveListener;
		return this;
	}

	/**
	 * Set the negative button display and text, plus listener callback. The button is only displayed when both
	 * the text and the listener are non-null; clicking it calls the listener and dismisses the dialog.
	 * 
	 * @param negativeText
	 *            The text to display in the negative button
	 * @param negativeListener
	 *            The listener to use for the callback
	 * @throws IllegalStateException
	 *             Thrown if the view has been created
	 */
	public BODialogFragment setNegativeButton(String negativeText, OnClickListener negativeListener) {
		if (viewCreated) {
			throw new IllegalStateException(illegalStateReason);
		}
		this.negativeText = negativeText;
		this.negativeListener = negativeListener;
		return this;
	}
	
	/**
	 * Set the neutral button display and text, plus listener callback. The button is only displayed when both
	 * the text and the listener are non-null; clicking it calls the listener and dismisses the dialog.
	 * 
	 * @param neutralText
	 *            The text to display in the neutral button
	 * @param neutralListener
	 *            The listener to use for the callback
	 * @throws IllegalStateException
	 *             Thrown if the view has been created
	 */
	public BODialogFragment setNeutralButton(String neutralText, OnClickListener neutralListener) {
		if (viewCreated) {
			throw new IllegalStateException(illegalStateReason);
		}
		this.neutralText = neutralText;
		this.neutralListener = neutralListener;
		return this;
	}

	/**
	 * Set the dialog message.
	 * 
	 * @param message
	 *            The text to display in the message
	 * @throws IllegalStateException
	 *             Thrown if the view has been created
	 */
	public BODialogFragment setMessage(String message) {
		if (viewCreated) {
			throw new IllegalStateException(illegalStateReason);
		}
		this.message = message;
		return this;
	}

	/**
	 * Set the dialog title.
	 * 
	 * @param title
	 *            The text to display in the title
	 * @throws IllegalStateException
	 *             Thrown if the view has been created
	 */
	public BODialogFragment setTitle(String title) {
		if (viewCreated) {
			throw new IllegalStateException(illegalStateReason);
		}
		this.title = title;
		return this;
	}

	/**
	 * Adds a positive button with "OK" text and a default listener to the dialog.
	 * 
	 * @return this instance of the dialog fragment
	 */
	public BODialogFragment addOkButton() {
		if (viewCreated) {
			throw new IllegalStateException(illegalStateReason);
		}
		// Replaces any positive button configured earlier.
		positiveText = "OK";
		positiveListener = new DefaultDialogButtonListener();
		return this;
	}

	/**
	 * Sets the custom view content in the dialog.
	 * 
	 * @param customView
	 *            The custom view content to set
	 * @return this instance of the dialog fragment
	 */
	public BODialogFragment setCustomView(View customView) {
		if (viewCreated) {
			throw new IllegalStateException(illegalStateReason);
		}
		this.customView = customView;
		return this;
	}


	/**
	 * A button missing either its text or its listener keeps the visibility it was inflated with.
	 */
	private void initButtons(View content) {
		TextView positiveButton = (TextView) content.findViewById(R.id.buttonPositive);
		if (positiveText != null && positiveListener != null) {
			initButton(positiveButton, positiveText, positiveListener);
		}
		TextView neutralButton = (TextView) content.findViewById(R.id.buttonNeutral);
		if (neutralText != null && neutralListener != null) {
			initButton(neutralButton, neutralText, neutralListener);
		}
		TextView negativeButton = (TextView) content.findViewById(R.id.buttonNegative);
		if (negativeText != null && negativeListener != null) {
			initButton(negativeButton, negativeText, negativeListener);
		}
	}

	private void initButton(TextView button, String text, final OnClickListener listener) {
		button.setText(text);
		button.setVisibility(View.VISIBLE);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The listener always receives 0 as the button index, so one listener shared by
				// several buttons can't tell which was pressed. The dialog is dismissed after the
				// listener returns.
				listener.onClick(getDialog(), 0);
				getDialog().dismiss();
			}
		});
	}

	/**
	 * The left divider shows when the negative button and at least one other button are visible.
	 * The right divider shows only when both positive and neutral are visible.
	 */
	private void updateDividerVisibility(View content) {
		View positiveButton = content.findViewById(R.id.buttonPositive);
		View negativeButton = content.findViewById(R.id.buttonNegative);
		View neutralButton = content.findViewById(R.id.buttonNeutral);
		boolean leftDivider = negativeButton.getVisibility() == View.VISIBLE && (neutralButton.getVisibility() == View.VISIBLE || positiveButton.getVisibility() == View.VISIBLE);
		content.findViewById(R.id.leftDivider).setVisibility(leftDivider ? View.VISIBLE : View.GONE);
		boolean rightDivider = positiveButton.getVisibility() == View.VISIBLE && neutralButton.getVisibility() == View.VISIBLE;
		content.findViewById(R.id.rightDivider).setVisibility(rightDivider ? View.VISIBLE : View.GONE);
	}

	/**
	 * Each visible button adds one to the weight sum; positive plus negative gives 2. With no
	 * visible buttons the sum is 0, which LinearLayout treats as the total of the children's
	 * weights.
	 */
	private void updateButtonWeights(View content) {
		int[] buttonIds = { R.id.buttonPositive, R.id.buttonNegative, R.id.buttonNeutral };
		int weightSum = 0;
		for (int id : buttonIds) {
			if (content.findViewById(id).getVisibility() == View.VISIBLE) {
				weightSum++;
			}
		}
		LinearLayout buttonParent = (LinearLayout) content.findViewById(R.id.buttonParent);
		buttonParent.setWeightSum(weightSum);
	}


}
