/*
 * Turns a material floating action button into a two-state toggle that spins once and then shows
 * either a checked or an unchecked image. Size, images and the starting state come from XML
 * attributes read in init. The internal click handler flips the state through setChecked, which
 * starts a rotation, notifies listeners at once and leaves the image swap to onAnimationEnd.
 * Outside calls to setImageDrawable and setImageResource are redirected to the unchecked image, so
 * the class calls the superclass setter to show an image. onMeasure forces fixed margins that
 * depend on the button size.
 */
package com.mitefen.android.widgets;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageButton;

import androidx.core.content.ContextCompat;

import com.mitefen.android.R;
import com.mitefen.android.util.ui.Utils;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

public class CheckableFloatingActionButton extends com.google.android.material.floatingactionbutton.FloatingActionButton implements Animator.AnimatorListener {

	public static final AccelerateInterpolator accelerateInterpolator = new AccelerateInterpolator();
	public boolean isChecked = false;
	public boolean isCheckable = true;
	public Drawable checkedDrawable, uncheckedDrawable;
	public ArrayList<OnCheckedChangeListener> listeners;
	public View.OnClickListener clickListener;
	/**
	 * 0 means normal size; any other value read from the fabSize attribute is treated as mini.
	 */
	public int fabSize = 0;


	public CheckableFloatingActionButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, 0);
	}

	public boolean isNormalSizeFab() {
		return this.fabSize == 0;
	}

	public final boolean isMiniFab() {
		return this.fabSize != 0;
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int leftMargin, topMargin, rightMargin, bottomMargin;
		// In the layout editor fixed pixel values are used in place of dp conversions; otherwise a
		// normal button gets 8dp left and top and 16dp right and bottom, and a mini one gets 15dp
		// left, 8dp top and bottom and 24dp right.
		final int bottomMarginNormal = isInEditMode() ? 16 : Utils.convertDpToPixel(getContext(), 8f);
		final int rightMarginNormal = isInEditMode() ? 32 : Utils.convertDpToPixel(getContext(), 16f);
		final int rightMarginMini = isInEditMode() ? 48 : Utils.convertDpToPixel(getContext(), 24f);
		final int bottomMarginMini = isInEditMode() ? 30 : Utils.convertDpToPixel(getContext(), 15f);

		if (isNormalSizeFab()) {
			leftMargin = bottomMarginNormal;
			topMargin = leftMargin;
			rightMargin = rightMarginNormal;
			bottomMargin = rightMargin;
		} else if (isMiniFab()) {
			leftMargin = bottomMarginMini;
			topMargin = bottomMarginNormal;
			rightMargin = rightMarginMini;
			bottomMargin = bottomMarginNormal;
		} else {
			leftMargin = rightMargin = bottomMargin = topMargin = 0;
		}

		// The parent must supply layout params that support margins, or this cast throws.
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getLayoutParams();
		// setLayoutParams requests a new layout, so margins are written only when they differ;
		// this stops measuring from repeating without end.
		if (params.leftMargin != leftMargin || params.topMargin != topMargin || params.rightMargin != rightMargin || params.bottomMargin != bottomMargin) {
			params.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
			this.setLayoutParams(params);
		}
	}

	@SuppressLint("PrivateResource")
	public final void init(Context context, AttributeSet attrs, int defStyleAttr) {
		TypedArray fabAttributes = context.getTheme().obtainStyledAttributes(attrs, com.google.android.material.R.styleable.FloatingActionButton, defStyleAttr, 0);
		try {
			// defStyleAttr is 0 from the constructor, so a missing fabSize attribute falls back to
			// the normal size.
			this.fabSize = fabAttributes.getInt(com.google.android.material.R.styleable.FloatingActionButton_fabSize, defStyleAttr);
		} finally {
			fabAttributes.recycle();
		}

		TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CheckableFloatingActionButton, 0, 0);
		try {
			this.checkedDrawable = a.getDrawable(R.styleable.CheckableFloatingActionButton_fabCheckedDrawable);
			this.uncheckedDrawable = a.getDrawable(R.styleable.CheckableFloatingActionButton_fabUncheckedDrawable);
			this.isChecked = a.getBoolean(R.styleable.CheckableFloatingActionButton_fabChecked, false);
			// The XML default is false, and it overwrites the field's starting value of true for
			// each instance, since the constructor always calls init.
			this.isCheckable = a.getBoolean(R.styleable.CheckableFloatingActionButton_fabCheckable, false);
		} finally {
			a.recycle();
		}
		if (this.isCheckable) {
			// Calls the superclass setter because this class's setImageDrawable only stores the
			// unchecked image.
			super.setImageDrawable(this.isChecked ? checkedDrawable : uncheckedDrawable);
		}

		super.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The state is read before the toggle: the outside click listener runs only when
				// the button was already checked or is not checkable, so checking an unchecked
				// checkable button does not call it, while unchecking it does.
				final boolean changeState = !(!CheckableFloatingActionButton.this.isChecked && isCheckable);
				setChecked(!isChecked);
				if (clickListener != null && changeState) {
					clickListener.onClick(v);
				}
			}
		});
	}

	/**
	 * Stores the caller's listener instead of installing it, so the toggle handler set in init
	 * stays in place and decides when to forward clicks.
	 */
	@Override
	public void setOnClickListener(View.OnClickListener l) {
		this.clickListener = l;
	}

	public void setChecked(boolean isChecked) {
		if (!isCheckable) {
			return;
		}

		if (isChecked == this.isChecked) {
			return;
		}

		this.isChecked = isChecked;

		// Makes a full 0 to 360 degree turn over 300 ms; the image changes only when the turn
		// ends, while the listeners below are told right away.
		ObjectAnimator animator = ObjectAnimator
				.ofFloat(this, ImageButton.ROTATION, 0f, 360f);

		animator.addListener(this);
		animator.setInterpolator(accelerateInterpolator);
		animator.setDuration(300);
		animator.start();

		// notify to all listeners
		if ((listeners != null) && !listeners.isEmpty()) {
			for (OnCheckedChangeListener listener : listeners) {
				if (listener != null) {
					listener.onCheckedChanged(this, isChecked);
				}
			}
		}
	}

	public void addOnCheckedChangeListener(OnCheckedChangeListener listener) {
		if (this.listeners == null) {
			this.listeners = new ArrayList<OnCheckedChangeListener>();
		}

		// Duplicates are not filtered, so a listener added twice is notified twice.
		this.listeners.add(listener);
	}

	/**
	 * The new image is shown at once only when the button is currently checked; otherwise it is
	 * kept for the next switch.
	 */
	public void setCheckedDrawable(Drawable drawable) {
		this.checkedDrawable = drawable;
		if ((this.isChecked)) {
			super.setImageDrawable(drawable);
		}
	}

	public void setUncheckedDrawable(Drawable drawable) {
		this.uncheckedDrawable = drawable;

		if (!this.isChecked) {
			super.setImageDrawable(drawable);
		}
	}

	public boolean isChecked() {
		return this.isChecked;
	}

	public boolean isCheckable() {
		return this.isCheckable;
	}

	public void setCheckable(boolean isCheckable) {
		this.isCheckable = isCheckable;
	}


	@Override
	public void onAnimationCancel(Animator animation) {
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		// Picks the image for the state as it is when the rotation finishes.
		super.setImageDrawable(this.isChecked ? this.checkedDrawable : this.uncheckedDrawable);
	}

	@Override
	public void onAnimationRepeat(Animator animation) {
	}

	@Override
	public void onAnimationStart(Animator animation) {
	}

	/**
	 * Any image set from outside becomes the unchecked image and is visible only while the button
	 * is unchecked.
	 */
	@Override
	public void setImageDrawable(Drawable drawable) {
		setUncheckedDrawable(drawable);
	}

	@Override
	public void setImageResource(int resId) {
		setUncheckedDrawable(ContextCompat.getDrawable(getContext(), resId));
	}

	public interface OnCheckedChangeListener {
		void onCheckedChanged(FloatingActionButton fab, boolean checked);
	}

}
