/*
 * Lists a recipe's private notes for logged-in pro users and lets them add and edit notes through
 * dialogs. updateRecipe, called from onResume, starts GetPrivateNotesTask, which pages through the
 * API in the background and then, on the main thread, stores the combined result in
 * allPrivateNotes and inflates one row per note into privateNotesList. A note returned by the add
 * dialog is put at the head of both the rows and allPrivateNotes. A note returned by the edit
 * dialog is removed from allPrivateNotes if an equal entry exists, after which refreshPrivateNotes
 * rebuilds every row from that list. onPause cancels the fetch, and the host is always cast to
 * RecipeDetailActivity.
 */
package com.mitefen.android.fragments;

import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitefen.android.MiteFenPreferences;
import com.mitefen.android.R;
import com.mitefen.android.RecipeDetailActivity;
import com.mitefen.android.adapters.FragmentAdapter;
import com.mitefen.android.api.API;
import com.mitefen.android.api.models.PrivateNote;
import com.mitefen.android.api.models.PrivateNoteResults;
import com.mitefen.android.api.models.RecipeExtended;
import com.mitefen.android.dialogs.AddPrivateNote;
import com.mitefen.android.dialogs.EditPrivateNote;
import com.mitefen.android.listeners.OnDialogCloseListener;
import com.mitefen.android.utilities.DebugLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PrivateNotesFragment extends Fragment implements FragmentAdapter.UpdateableRecipeFragment {
    /**
     * Keeps only the most recently started fetch, so onPause can cancel it.
     */
    private GetPrivateNotesTask getPrivateNotesTask;
    /**
     * The list that refreshPrivateNotes rebuilds rows from; null until a fetch succeeds or a first
     * note is added.
     */
    public PrivateNoteResults allPrivateNotes;
    /**
     * Zero until updateRecipe sees a recipe; both dialogs are given whatever value it holds when
     * the user taps.
     */
    private int recipeId;
    private RecipeExtended recipe;
    public LinearLayout privateNotesList;
    private TextView mAddButton;
    private File cacheDir;
    private LinearLayout privateNotesLayout;
    private TextView notProText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View myView = inflater.inflate(R.layout.private_notes, container, false);

        // External storage is used when mounted, otherwise the activity's internal cache
        // directory, and the chosen directory is created if absent.
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            cacheDir=new File(Environment.getExternalStorageDirectory(),"/Android/data/com.mitefen.android/MiteFenSearchListPics");
        } else {
            cacheDir = getActivity().getCacheDir();
        }

        if(!cacheDir.exists())
            cacheDir.mkdirs();

        privateNotesList = (LinearLayout) myView.findViewById(R.id.private_notes_list);

        // This is the add private note button. All the pro checks happen here
        mAddButton = (TextView) myView.findViewById(R.id.btn_add);

        // Follows the same login and pro branching as the notice below, except that a pro user
        // gets the add-note dialog instead of nothing.
        mAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Determine if we are logged in
                MiteFenPreferences prefs = ((RecipeDetailActivity)getActivity()).updatePreferences();

                if (prefs.email != null) {
                    if (prefs.isPro) {

                        DialogFragment newFragment = AddPrivateNote.newInstance(getActivity(), recipeId,
                                new OnDialogCloseListener() {
                                    @Override
                                    public void dialogClosed(Object o) {
                                        // Show returned private note
                                        if (o instanceof PrivateNote) {
                                            PrivateNote newPrivateNote = (PrivateNote) o;
                                            // Adding to the head matches the index-0 insert into
                                            // allPrivateNotes below, so a later refresh shows rows
                                            // in the same order.
                                            addPrivateNote(newPrivateNote, true);
                                            // Before a fetch has answered there is no list yet:
                                            // one is started, so editing this note finds it.
                                            if (allPrivateNotes == null) {
                                                allPrivateNotes = new PrivateNoteResults();
                                                allPrivateNotes.Results = new ArrayList<PrivateNote>();
                                            }
                                            allPrivateNotes.Results.add(0, newPrivateNote);
                                            // ResultCount is kept in step with the list so it
                                            // still reflects the notes held.
                                            allPrivateNotes.ResultCount++;
                                        }
                                    }
                                });
                        // commitAllowingStateLoss lets the dialog be shown even after the activity
                        // has saved its state, at the cost that it may not survive a restore; the
                        // tag is the dialog's hash code as text.
                        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                        ft.add(newFragment, ""+newFragment.hashCode());
                        ft.commitAllowingStateLoss();
                    } else {
                        ((RecipeDetailActivity)getActivity()).showUpsell();
                    }
                } else {
                    ((RecipeDetailActivity)getActivity()).showLogin();
                }
            }
        });

        privateNotesLayout = (LinearLayout) myView.findViewById(R.id.layout_private_notes);
        notProText = (TextView) myView.findViewById(R.id.txt_private_notes_nonpro);
        // A logged-in pro user gets no action on tap, a logged-in non-pro user gets the upsell,
        // and a user with no stored email gets login.
        notProText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Determine if we are logged in
                MiteFenPreferences prefs = ((RecipeDetailActivity)getActivity()).updatePreferences();

                if (prefs.email != null) {
                    if (!prefs.isPro) {
                        ((RecipeDetailActivity)getActivity()).showUpsell();
                    }
                } else {
                    ((RecipeDetailActivity)getActivity()).showLogin();
                }
            }
        });

        return myView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // No pro check is made here because updateRecipe performs it before fetching.
        RecipeExtended recipe = ((RecipeDetailActivity)getActivity()).mRecipe;

        if (recipe != null) {
            updateRecipe(recipe);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // With cancel(true) the background thread may be interrupted, and AsyncTask then skips
        // onPostExecute, so rows and visibility are not touched after the fragment pauses.
        if (getPrivateNotesTask != null) {
            getPrivateNotesTask.cancel(true);
        }
    }

    @Override
    public void updateFragmentOnDisplay() {
        // Not required to implement
    }

    @Override
    public void updateRecipe(RecipeExtended recipe) {
        if (recipe != null) {
            this.recipe = recipe;
            recipeId = recipe.RecipeID;
            // A recipe ID of 0 is treated as no recipe and no fetch is started.
            if (recipeId != 0) {
                // Determine if we should display
                MiteFenPreferences prefs = ((RecipeDetailActivity)getActivity()).updatePreferences();
                if (prefs.email != null && prefs.isPro) {
                    // The arguments are the recipe ID and the first page number; doInBackground
                    // reads them as params[0] and params[1].
                    getPrivateNotesTask = (GetPrivateNotesTask) new GetPrivateNotesTask(recipe).execute(recipe.RecipeID, 1);
                }
            }
        }
    }

    /**
     * Inflates one row for a note; addToHead true inserts it at index 0, otherwise it is appended.
     * The font is loaded from assets on every call.
     */
    private void addPrivateNote(final PrivateNote note, boolean addToHead) {
        View row = getActivity().getLayoutInflater().inflate(R.layout.private_note, null);

        TextView noteView = (TextView) row.findViewById(R.id.note_comment);
        TextView dateView = (TextView) row.findViewById(R.id.note_date);

        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/HelveticaNeue.otf");
        noteView.setTypeface(tf);

        // The date is shown as small text in the recipe font color, with both spans covering the
        // whole string.
        SpannableString str = new SpannableString(note.Date);
        str.setSpan(new TextAppearanceSpan(getActivity(), android.R.style.TextAppearance_Small), 0, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        str.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.recipe_font_color)), 0, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        dateView.setText(str);

        // A null, empty or whitespace-only note is shown as an empty row rather than its raw text.
        if (note.Notes != null && note.Notes.trim().length() > 0) {
            noteView.setText(note.Notes);
        } else {
            noteView.setText("");
        }

        noteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The displayed text is copied back into the note before editing, so the dialog
                // starts from what the row shows, an empty string for a blank note.
                note.Notes = ((TextView) v).getText().toString();

                DialogFragment newFragment = EditPrivateNote.newInstance(recipeId,
                        note,
                        note.ID,
                        new OnDialogCloseListener() {

                    @Override
                    public void dialogClosed(Object o) {
                            // List.remove uses equals, so only an entry equal to the returned note
                            // is dropped, and the count falls only when one was. Rows exist only
                            // after a fetch or an add has set allPrivateNotes.
                            if (o instanceof PrivateNote) {
                                PrivateNote result = (PrivateNote) o;
                                if (allPrivateNotes.Results.remove(result))
                                    allPrivateNotes.ResultCount--;
                            }

                            // Runs whatever the dialog returned, so any change to the note objects
                            // is redrawn from the list.
                            refreshPrivateNotes();
                        }
                    });
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                ft.add(newFragment, ""+newFragment.hashCode());
                ft.commitAllowingStateLoss();
            }
        });

        if (addToHead) {
            privateNotesList.addView(row, 0);
        } else {
            privateNotesList.addView(row);
        }
    }

    private void refreshPrivateNotes() {
        // allPrivateNotes must already be set, by GetPrivateNotesTask or by an added note. Rows
        // are rebuilt from that list, not from the current views.
        privateNotesList.removeAllViews();

        // Load up the private notes
        for (final PrivateNote note : allPrivateNotes.Results) {
            addPrivateNote(note, false);
        }
    }

    /**
     * An inner class, so its callbacks reach the fragment's fields and views directly.
     */
    public class GetPrivateNotesTask extends AsyncTask<Integer, Void, PrivateNoteResults> {

        private RecipeExtended recipe;
        /**
         * A page holding exactly this many notes is taken to mean more may follow and triggers
         * another request.
         */
        private static final int MAX_RESULTS_PER_QUERY = 50;

        public GetPrivateNotesTask(RecipeExtended recipe) {
            super();
            this.recipe = recipe;
        }

        @Override
        protected void onPostExecute(PrivateNoteResults result) {
            // A null result, from any error, leaves the existing rows and their visibility
            // unchanged.
            if (result != null) {

                allPrivateNotes = result;

                // Hide what needs to be hidden
                notProText.setVisibility(View.GONE);
                privateNotesLayout.setVisibility(View.VISIBLE);

                List<PrivateNote> privateNotes = result.Results;
                // A missing Results list is treated as empty, which clears the rows.
                if (privateNotes == null) {
                    privateNotes = new ArrayList<PrivateNote>();
                }

                privateNotesList.removeAllViews();

                // Load up the private notes
                for (final PrivateNote note : privateNotes) {
                    addPrivateNote(note, false);
                }
            }
            // Runs even when the result is null, so the list container is made visible either way.
            privateNotesList.setVisibility(View.VISIBLE);
            super.onPostExecute(result);
        }

        @Override
        protected PrivateNoteResults doInBackground(Integer... params) {
            PrivateNoteResults results = null;

            try {
                // Paging example: pages returning 50, 50 and 12 notes cause three requests and
                // yield 112 notes, with ResultCount summed over the pages.
                int pageNumber = params[1];

                // Do first time query
                PrivateNoteResults fetchedNotes = API.GetPrivateNotesByRecipeID(getActivity().getApplicationContext(), params[0], Integer.toString(pageNumber), Integer.toString(MAX_RESULTS_PER_QUERY));
                results = fetchedNotes;

                // Keep querying while there are still results
                while (results.Results != null && results.Results.size() == MAX_RESULTS_PER_QUERY) {
                    // Query more
                    pageNumber++;
                    results = API.GetPrivateNotesByRecipeID(getActivity().getApplicationContext(), params[0], Integer.toString(pageNumber), Integer.toString(MAX_RESULTS_PER_QUERY));

                    // Add results to the total list
                    fetchedNotes.ResultCount += results.ResultCount;
                    fetchedNotes.Results.addAll(results.Results);
                }
                return fetchedNotes;
            } catch (Exception e) {
                DebugLog.LOGE("Error getting reviews: ", e);
                return null;
            }
        }

    }
}
