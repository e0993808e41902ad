/*
 * Abstract base dialog for editing one meal plan item. onCreate takes the item from the Item
 * argument after Bridge restores saved state, and onCreateView clones it into mealPlanItemCopy.
 * The calendar and meal spinner write their choices to that copy, while the servings picker writes
 * to the original recipe item. The view shows a note's text, or a recipe's title, photo and
 * servings picker. The host context must implement DialogFragmentDismissListener and is told of
 * each dismissal by fragment tag.
 */
package com.mitefen.android.mealplanner.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.mitefen.android.R;
import com.mitefen.android.base.BaseDialogFragment;
import com.mitefen.android.mealplanner.model.api.MealPlanItem;
import com.mitefen.android.mealplanner.model.api.MealPlanNoteItem;
import com.mitefen.android.mealplanner.model.api.MealPlanRecipeItem;
import com.mitefen.android.util.ui.Photo;
import com.mitefen.android.util.ui.Utils;
import com.mitefen.android.widgets.ClearableAutoCompleteTextView;
import com.mitefen.android.widgets.HorizontalPicker;
import com.livefront.bridge.Bridge;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;

import icepick.State;

import org.joda.time.LocalDate;

public abstract class BaseMealPlannerDialogFragment extends AppCompatDialogFragment implements OnDateSelectedListener, Toolbar.OnMenuItemClickListener, AdapterView.OnItemSelectedListener {

    //--------------------------------------
    // Constants
    //--------------------------------------

    public static final Integer[] MEALS = new Integer[]{
            1,
            3,
            5};

    //--------------------------------------
    // Member Variables
    //--------------------------------------
    public BaseDialogFragment.DialogFragmentDismissListener dismissListener;
    /**
     * Editable clone made in onCreateView; date and meal type choices go here, not into
     * mealPlanItem. It stays null if cloning fails.
     */
    public MealPlanItem mealPlanItemCopy;

    //--------------------------------------
    // ButterKnife Bindings
    //--------------------------------------
    @BindView(R.id.fragment_meal_planner_dialog_calendar)
    public MaterialCalendarView calendarView;
    @BindView(R.id.toolbar)
    public Toolbar toolbar;
    @BindView(R.id.fragment_meal_planner_dialog_edit_text)
    public ClearableAutoCompleteTextView textEntryView;
    @BindView(R.id.fragment_meal_planner_dialog_spinner)
    public AppCompatSpinner spinner;
    @BindView(R.id.fragment_meal_planner_dialog_servings_picker)
    public HorizontalPicker servingsPicker;
    @BindView(R.id.fragment_meal_planner_dialog_servings_header)
    public View servingsHeader;
    @BindView(R.id.fragment_meal_planner_dialog_image)
    public ImageView backgroundImage;
    @BindView(R.id.fragment_meal_planner_dialog_image_scrim)
    public View backgroundImageScrim;
    /**
     * Kept from ButterKnife.bind so that onDestroyView can clear the bound view fields.
     */
    public Unbinder unbinder;

    //--------------------------------------
    // Parcel State
    //--------------------------------------
    @State
    public MealPlanItem mealPlanItem;

    //--------------------------------------
    // Fragment Lifecycle
    //--------------------------------------

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // A host that does not implement the listener fails here, with a message naming the
            // context, not later when the dialog closes.
            dismissListener = (BaseDialogFragment.DialogFragmentDismissListener) context;
        } catch (final ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement DialogFragmentDismissListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bridge restores the @State fields, mealPlanItem among them, before the arguments are
        // read. When arguments exist, their Item then replaces the restored value.
        Bridge.restoreInstanceState(this, savedInstanceState);

        if (getArguments() != null) {
            mealPlanItem = getArguments().getParcelable("Item");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the state Bridge kept for this fragment once the fragment is destroyed.
        Bridge.clear(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_meal_planner_dialog, container, false);

        // Views must be bound before any of the listeners and values below are set on them.
        unbinder = ButterKnife.bind(this, rootView);

        toolbar.setOnMenuItemClickListener(this);
        try {
            // The copy must exist before the calendar and spinner listeners can fire, since they
            // write to it. A failed clone is only logged.
            mealPlanItemCopy = (MealPlanItem) mealPlanItem.clone();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // Tablets get a close icon for navigation. On any layout, navigation hides the keyboard
        // and then dismisses.
        if (getResources().getBoolean(R.bool.isTablet)) {
            toolbar.setNavigationIcon(R.drawable.ic_close_white_24dp);
        }

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Utils.hideKeyboard(textEntryView);
                dismiss();
            }
        });

        toolbar.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (v.getHeight() != (oldBottom - oldTop)) { //Reload the background when the toolbar height changes

                    setRecipeImageBackground();
                }
            }
        });

        calendarView.setOnDateChangedListener(this);
        // Without an item nothing is selected and the calendar opens on today; with one, it
        // selects and shows the item's date.
        calendarView.setSelectedDate(mealPlanItem != null ? mealPlanItem.getDate().toDate() : null);
        calendarView.setCurrentDate((mealPlanItem != null ? mealPlanItem.getDate() : LocalDate.now()).toDate());

        MealSpinnerAdapter adapter = new MealSpinnerAdapter(getContext(), MEALS);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(this);

        // Maps mealType to a spinner position: 1 or 2 gives 0, 3 or 4 gives 1, and 5 to 7 give 2.
        // For example, mealType 4 selects MEALS[1], which is 3. Any other value leaves the
        // spinner's default selection.
        switch (mealPlanItem.mealType) {
            case 1:
            case 2:
                spinner.setSelection(0);
                break;

            case 3:
            case 4:
                spinner.setSelection(1);
                break;

            case 5:
            case 6:
            case 7:
                spinner.setSelection(2);
                break;
        }

        // Picker values are the strings 1 to 100, so index i means i + 1 servings; picking index 4
        // sets servings to 5.
        final String[] servingValues = new String[100];

        for (int i = 0; i < servingValues.length; i++) {
            servingValues[i] = Integer.toString(i + 1);
        }

        servingsPicker.setValues(servingValues);
        servingsPicker.setOnItemSelectedListener(new HorizontalPicker.OnItemSelected() {
            @Override
            public void onItemSelected(int index) {
                if(mealPlanItem instanceof MealPlanRecipeItem) {
                    ((MealPlanRecipeItem) mealPlanItem).servings = Integer.parseInt(servingValues[index]);
                }
            }
        });

        textEntryView.setClearIcon(ContextCompat.getDrawable(getContext(), R.drawable.ic_close_white_24dp));

        // Any item that is not a note is cast to a recipe item in the else branch.
        if (mealPlanItem instanceof MealPlanNoteItem) {
            textEntryView.setText(((MealPlanNoteItem) mealPlanItem).text);
            servingsPicker.setVisibility(View.GONE);
            servingsHeader.setVisibility(View.GONE);
            backgroundImageScrim.setVisibility(View.GONE);
        }
        else {
            textEntryView.setText(((MealPlanRecipeItem) mealPlanItem).recipe.getTitle());

            setRecipeViews();
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setMultilineForTextEntry();
    }

    public void setRecipeViews() {
        if (mealPlanItem instanceof MealPlanRecipeItem) {
            setRecipeImageBackground();

            // The inverse of the picker mapping: 5 servings selects index 4, and zero or negative
            // servings select index 0.
            int selectedServing = ((int) ((MealPlanRecipeItem) mealPlanItem).servings);

            if (selectedServing > 0) {
                selectedServing = selectedServing - 1;
            }
            else {
                selectedServing = 0;
            }
            servingsPicker.setSelectedItem(selectedServing);
            servingsPicker.setVisibility(View.VISIBLE);
            servingsHeader.setVisibility(View.VISIBLE);
        }
    }

    public final void setRecipeImageBackground() {
        if (mealPlanItem instanceof MealPlanRecipeItem) {
            // The photo is requested at screen width on both sides.
            Photo recipePhoto = ((MealPlanRecipeItem) mealPlanItem).recipe.getPhoto(Utils.getScreenWidthInPixels(), Utils.getScreenWidthInPixels());
            recipePhoto.setOverrideSize(false);

            // Loading is posted to the image view's message queue, so it runs after the current
            // pass. The scrim is null-checked because the run may come after onDestroyView has
            // cleared the bindings.
            backgroundImage.post(new Runnable() {
                @Override
                public void run() {
                    Utils.load(backgroundImage, recipePhoto, null);
                    if(backgroundImageScrim != null) {
                        backgroundImageScrim.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    public final void setMultilineForTextEntry() {
        // Called from onViewCreated, after onCreateView has set the text; the field wraps and
        // shows at most five lines.
        textEntryView.setSingleLine(false);
        textEntryView.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_CLASS_TEXT);
        textEntryView.setMaxLines(5);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The no-title feature must be requested before the dialog's content is set. Adjust-resize
        // shrinks the window when the soft keyboard opens.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        return dialog;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Dropping the host reference stops dismiss callbacks from reaching a detached context.
        dismissListener = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the @State fields through Bridge, matching the restore in onCreate.
        Bridge.saveInstanceState(this, outState);
    }

    //--------------------------------------
    // Listeners
    //--------------------------------------

    @Override
    public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected) {
        // Only the copy's date changes; the CalendarDay's date is converted to a Joda LocalDate.
        mealPlanItemCopy.setDate(new LocalDate(date.getDate()));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        unbinder.unbind();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Stores the value at the selected position, not the position itself: position 2 stores 5.
        mealPlanItemCopy.mealType = (Integer) spinner.getSelectedItem();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // With no selection, the copy's meal type becomes 0, a value that is not in MEALS.
        mealPlanItemCopy.mealType = 0;
    }

    //--------------------------------------
    // DismissListener
    //--------------------------------------

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // Reports the fragment's tag so the host can tell which dialog closed.
        if (dismissListener != null) {
            dismissListener.onDismiss(getTag());
        }
    }

    @Override
    public void dismissAllowingStateLoss() {
        super.dismissAllowingStateLoss();

        if (dismissListener != null) {
            dismissListener.onDismiss(getTag());
        }
    }

    @Override
    public void dismiss() {
        // A shown dialog reports its own dismissal through onDismiss.
        boolean hasDialog = getDialog() != null;
        super.dismiss();

        if (dismissListener != null && !hasDialog) {
            dismissListener.onDismiss(getTag());
        }
    }

    //--------------------------------------
    // Toolbar.OnMenuItemClickListener
    //--------------------------------------

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Returning false marks the click as not handled; this base class acts on no menu item.
        return false;
    }
}
