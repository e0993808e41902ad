/*
 * Shows a dialog for picking a whole number and reports every change straight to the host
 * activity. newInstance stores the title, the initial value and the button texts in the fragment
 * arguments. onAttach takes the activity as the listener, and getContentView binds and sets up the
 * picker. The negative button reports the initial value again before dismissing. The listener is
 * cleared on detach, and the view bindings are released in onDestroyView.
 */
package com.mitefen.android.recipe.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.mitefen.android.R;
import com.mitefen.android.base.BaseDialogFragment;

public class NumberPickerDialogFragment extends BaseDialogFragment {

    @BindView(R.id.numberpicker_change)
    public NumberPicker numberPicker;
    public Unbinder unbinder;
    /**
     * The host activity, set in onAttach and null after onDetach; every callback checks it before
     * use.
     */
    public NumberPickerListener listener;

    /**
     * Values go into the arguments Bundle rather than fields because a recreated fragment gets its
     * arguments back.
     */
    public static NumberPickerDialogFragment newInstance(int titleResId, int initNum) {
        NumberPickerDialogFragment fragment = new NumberPickerDialogFragment();

        Bundle args = new Bundle();
        args.putInt("titleResId", titleResId);
        args.putInt("InitialInteger", initNum);

        args.putInt("positiveButtonTextResId", R.string.button_change); // Change button
        args.putInt("negativeButtonTextResId", R.string.button_cancel); // Cancel button

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // The host activity must implement NumberPickerListener; if it does not, attaching
            // fails with a RuntimeException that names the activity.
            this.listener = (NumberPickerListener) activity;
        } catch (ClassCastException e) {
            throw new RuntimeException(activity.toString() + " must implement NumberPickerListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.listener = null;
    }

    @Override
    public View getContentView(LayoutInflater inflater, ViewGroup container) {
        View v = inflater.inflate(R.layout.fragment_numberpicker, container, false);
        unbinder = ButterKnife.bind(this, v);
        // Servings from 1 to 100; a NumberPicker has no range until one is set.
        numberPicker.setMinValue(1);
        numberPicker.setMaxValue(100);
        // Falls back to 1, the minimum, when no initial value was given.
        numberPicker.setValue(getArguments().getInt("InitialInteger", 1));
        // Every change is reported at once, not only when the dialog closes, so the host sees live
        // values.
        numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (listener != null) {
                    listener.onNumberPicked(newVal);
                }
            }
        });
        return v;
    }

    @Override
    public View.OnClickListener getNegativeOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling restores the initial value
                if (listener != null) {
                    listener.onNumberPicked(getArguments().getInt("InitialInteger", 1));
                }
                dismiss();
            }
        };
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unbinder is set in getContentView, so this relies on the content view having been
        // created.
        unbinder.unbind();
    }

    public interface NumberPickerListener {
        void onNumberPicked(int pickedValue);
    }


}
