/*
 * Edits a single menu planner note in a dialog-styled activity. The intent may carry a date
 * string, an existing note, or both, and these set the starting date and whether the screen adds
 * or edits. The user types up to 200 characters, picks a meal from a spinner (or, on API 11 and
 * below, from a small dialog that drives the same spinner) and shifts the date a day at a time.
 * Done writes text, date and meal into the note and hands it to the application object. Remove
 * marks the note deleted and hands it over for removal, and both actions then broadcast a planner
 * update before finishing.
 */
package com.mitefen.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.mitefen.android.api.models.MenuPlannerDate;
import com.mitefen.android.api.models.MenuPlannerItem;
import com.mitefen.android.api.models.MenuPlannerNote;
import com.mitefen.android.fragments.MenuPlannerFragmentBiweekly;

import java.text.DateFormat;
import java.util.Calendar;

public class PlannerAddNoteActivity extends Activity {
    /**
     * Null means the screen is adding a new note; it is set from the intent when editing and is
     * created on Done otherwise.
     */
    private MenuPlannerNote note = null;

    TextView date;

    private AlertDialog mealDialog;

    Spinner spinner;
    EditText note_text;
    DateFormat df;

    /**
     * Date the note will be saved under; it starts as now, may be replaced from the intent extras,
     * and is shifted in place by the day buttons.
     */
    Calendar requestedDateCal = Calendar.getInstance();

    public static final String EXTRA_REQUESTED_DATE = "requestedDate";
    public static final String EXTRA_NOTE = "requestedDate";

    private static final int MAX_NOTE_LENGTH = 200;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_add_planner_note);
        getWindow().setBackgroundDrawableResource(R.drawable.bg_card);
        
        final Intent intent = getIntent();

        // A date string extra, parsed by the fragment helper, sets the starting date; a parse
        // failure is swallowed and leaves the current time.
        if (intent.hasExtra(EXTRA_REQUESTED_DATE)) {
            try {
                requestedDateCal = MenuPlannerFragmentBiweekly.dateStringAsCalendar(
                        intent.getExtras().getString(EXTRA_REQUESTED_DATE));
            } catch (Exception ex) {
                // Ignore; some other problem
            }
        }

        // An attached note wins over the date string, because its own date replaces
        // requestedDateCal; if reading it fails, the exception is swallowed and the date from the
        // previous step stands.
        if (intent.hasExtra(EXTRA_REQUESTED_DATE)) {
            try {
                note = (MenuPlannerNote) intent.getExtras().get(EXTRA_NOTE);
                requestedDateCal = note.Date.toCalendar();
            } catch (Exception ex) {
                // Ignore; some other problem
            }
        }

        note_text = (EditText) findViewById(R.id.item_text);

        // The length filter cuts typed or pasted text off at MAX_NOTE_LENGTH characters.
        InputFilter maxLengthFilter = new InputFilter.LengthFilter(MAX_NOTE_LENGTH);
        note_text.setFilters(new InputFilter[]{maxLengthFilter});

        final Button buttonRemove = (Button) findViewById(R.id.remove);

        Button buttonSubmit = (Button) findViewById(R.id.button_done);
        buttonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String noteText = note_text.getText().toString();
                noteText = noteText.trim();
                // Text is trimmed first, so an empty or whitespace-only entry such as "   " just
                // closes the screen without saving, for new and existing notes alike.
                if (noteText.length() < 1) {
                    PlannerAddNoteActivity.this.finish();
                } else {
                    // A new note gets ID 0, while an existing one is flagged MODIFIED before being
                    // passed on.
                    if (note == null) {
                        note = MenuPlannerNote.newInstance();
                        note.ID = 0;
                    } else {
                    	note.LocalStatus = MenuPlannerItem.LocalStatusTypes.MODIFIED;
                    }                	

                    note.Text = noteText;
                    note.Date = new MenuPlannerDate(requestedDateCal);
                    // The spinner position is turned back into a meal value by the fragment
                    // helper, the counterpart of getPositionFromMeal used when editing below.
                    note.Meal = MenuPlannerFragmentBiweekly.getMealFromPosition(spinner.getSelectedItemPosition());

                    ((MiteFenApplication) getApplication()).menuPlanAddOrUpdateItem(note);

                    // The broadcast goes out only after the application has been given the note.
                    sendUpdateIntent();
                    PlannerAddNoteActivity.this.finish();
                }
            }
        });

        Button buttonCancel = (Button) findViewById(R.id.button_cancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlannerAddNoteActivity.this.finish();
            }
        });
        
        spinner = (Spinner) findViewById(R.id.meal_spinner);

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this.getBaseContext(),
                R.array.meals_array, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        // The touch listener returns true for every event, so the spinner's own dropdown never
        // opens; lifting the finger shows the meal dialog instead.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB) { // on API 11 and below the meal is picked from a dialog
            spinner.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent e) {
                    if (e.getAction() == MotionEvent.ACTION_UP)
                        showMealDialog(PlannerAddNoteActivity.this);
                    return true;
                }
            });
        }

        df = DateFormat.getDateInstance(DateFormat.LONG);

        // Click listeners for adding and subtracting days in date
        date = (TextView) findViewById(R.id.date);
        date.setText(df.format(requestedDateCal.getTime()));
        View.OnClickListener dateButtonListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag holds -1 or +1 days; Calendar.add carries across month and year ends, so
                // adding 1 to the last day of a month gives the first of the next.
                requestedDateCal.add(Calendar.DAY_OF_MONTH, (Integer) v.getTag());
                date.setText(df.format(requestedDateCal.getTime()));
            }
        };
        Button dateDecrement = (Button) findViewById(R.id.date_decrement);
        dateDecrement.setTag(-1);
        dateDecrement.setOnClickListener(dateButtonListener);
        Button dateIncrement = (Button) findViewById(R.id.date_increment);
        dateIncrement.setTag(1);
        dateIncrement.setOnClickListener(dateButtonListener);


        final TextView title = (TextView) findViewById(R.id.title);
        // Add mode defaults the meal to spinner position 2, the index the dialog's dinner button
        // selects, and hides Remove; edit mode fills in the note's text and meal and wires Remove.
        if (note == null) {
            title.setText(R.string.menu_planner_add_note);
            spinner.setSelection(2);
            buttonRemove.setVisibility(View.GONE);
            buttonCancel.setVisibility(View.VISIBLE);
        } else {
            title.setText(R.string.menu_planner_edit_note);
            note_text.setText(note.Text);
            spinner.setSelection(MenuPlannerFragmentBiweekly.getPositionFromMeal(note.Meal));
            buttonRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PlannerAddNoteActivity.this.removeNote();
                    PlannerAddNoteActivity.this.finish();
                }
            });
        }

    }

    /**
     * Marks the note DELETED, shows a refreshing toast, passes the note to the application for
     * removal and broadcasts the update; the Remove listener finishes the activity afterwards.
     */
    private void removeNote() {
    	if (this.note != null) {
    		this.note.LocalStatus = MenuPlannerItem.LocalStatusTypes.DELETED;
    	} 

        Toast.makeText(PlannerAddNoteActivity.this, this.getString(R.string.menu_planner_refreshing),
                Toast.LENGTH_LONG).show();
        ((MiteFenApplication) getApplication()).menuPlanRemoveItem(note);

        sendUpdateIntent();
    }

    private void sendUpdateIntent() {
        Intent menuPlannerUpdate = new Intent("com.mitefen.android.intent.MENU_PLANNER_UPDATE");
        sendBroadcast(menuPlannerUpdate);
    }

    /**
     * Builds a three-button dialog whose buttons set spinner positions 0, 1 and 2 and dismiss it;
     * mealDialog is assigned before show, so it is set by the time any button can be pressed.
     */
    private void showMealDialog(Activity c)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(c);
        View dialogView = c.getLayoutInflater().inflate(R.layout.dialog_select_meal, null);
        (dialogView.findViewById(R.id.breakfast)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                spinner.setSelection(0);
                mealDialog.dismiss();
            }
        });
        (dialogView.findViewById(R.id.lunch)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                spinner.setSelection(1);
                mealDialog.dismiss();
            }
        });
        (dialogView.findViewById(R.id.dinner)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                spinner.setSelection(2);
                mealDialog.dismiss();
            }
        });
        builder.setView(dialogView);

        mealDialog = builder.create();
        mealDialog.show();
    }
}
