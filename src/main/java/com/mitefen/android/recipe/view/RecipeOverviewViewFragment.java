/*
 * Shows one scrolling list on a recipe screen that stacks an ingredients section headed by a
 * cook-time and yield header, a private-notes section and a related-recipes section. The host
 * activity must implement both listener interfaces. onCreate asks it for each kind of data, and it
 * answers through the on...Changed methods, which store the data and feed the matching nested
 * adapter. Each update method fills one slot of nestedAdapters, and the combined adapter is
 * attached and the loading view hidden only once all three slots are filled. A shared-preference
 * listener switches between a linear list and a staggered grid whose column count depends on
 * device size and orientation.
 */
package com.mitefen.android.recipe.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.mitefen.android.R;
import com.mitefen.android.analytics.Analytics;
import com.mitefen.android.application.Preferences;
import com.mitefen.android.base.BaseFragment;
import com.mitefen.android.notes.view.PrivateNoteAdapter;
import com.mitefen.android.recipe.model.api.Ingredient;
import com.mitefen.android.recipe.model.api.PrivateNote;
import com.mitefen.android.recipe.model.api.RecipeInfo;
import com.mitefen.android.search.view.RecipeSearchResultsAdapter;
import com.mitefen.android.util.list.MultiObjectAdapterRecyclerViewAdapter;
import com.mitefen.android.util.list.NoPredictiveAnimationsLinearLayoutManager;
import com.mitefen.android.util.ui.Utils;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import icepick.State;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * {@link RecipeOverviewViewFragment} displays recipe overview information such as ingredients, related recipes
 * and private notes.
 */
public class RecipeOverviewViewFragment extends BaseFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    // ======================================================================================
    // Static
    // ======================================================================================
    private static final String BUNDLE_NAME = "Ingredients";

    // ======================================================================================
    // Views and other injected resources
    // ======================================================================================

    @BindView(R.id.loading_view) public ProgressBar loadingView;
    /**
     * Filled by ButterKnife in onCreateView and set to null by unbind in onDestroyView; the update
     * methods read null as "no view yet" and return early.
     */
    @BindView(R.id.list) public RecyclerView recyclerView;

    /**
     * These two views live inside the prep overview header, which is inflated on its own in
     * onCreateView and handed to the ingredients adapter as its header.
     */
    public TextView cookTimeText;
    public TextView yieldsText;
    /**
     * Section headers built in onCreateView; the related-recipes header is attached only once that
     * list has items.
     */
    public View notesHeaderView;
    public View prepOverviewHeaderView;
    public View relatedRecipesHeaderView;

    /**
     * Each adapter stays null until its first update after a view exists, and is reset to null in
     * onDestroyView.
     */
    public RecipeIngredientAdapter ingredientsAdapter;
    public RecipeSearchResultsAdapter relatedRecipesAdapter;
    /**
     * The host activity, cast in onAttach, passed into the related-recipes adapter for recipe
     * clicks and cleared in onDetach.
     */
    public RecipeSearchResultsAdapter.OnRecipeClickedListener resultClickedListener;
    public PrivateNoteAdapter notesAdapter;
    /**
     * Slots are fixed: 0 ingredients, 1 notes, 2 related recipes. This array is handed to the
     * combined adapter, which is built only when no slot is null.
     */
    public final RecyclerView.Adapter[] nestedAdapters = new RecyclerView.Adapter[3];

    // ======================================================================================
    // Member Variables
    // ======================================================================================
    @State
    private ArrayList<Ingredient> ingredients = new ArrayList<>();

    /**
     * Related recipes and notes start as empty lists and are cleared and refilled in place by
     * their on...Changed methods, which then hand the same list to the adapter again.
     */
    @State
    private ArrayList<RecipeInfo> relatedRecipes = new ArrayList<>();

    @State
    private ArrayList<PrivateNote> notes = new ArrayList<>();

    /**
     * Held in minutes; setTimeText splits it into hours and remaining minutes.
     */
    @State
    private int totalTime;

    /**
     * Zero makes the header show the empty placeholder instead of a number.
     */
    @State
    private double yieldAmount;

    @State
    private String yieldUnit;

    /**
     * Returned by ButterKnife.bind in onCreateView and used in onDestroyView; unbinding the same
     * binding twice throws.
     */
    public Unbinder unbinder;

    /**
     * The unit setting seen at onCreate or at the last onResume; a mismatch on resume triggers an
     * ingredients refresh.
     */
    public boolean isMetric;

    /**
     * The host activity, cast in onAttach; onCreate calls it directly, so the fragment must
     * already be attached.
     */
    public RecipeOverviewViewListener viewListener;

    /**
     * Acts only on the view-mode key and only while a view exists; it rebuilds the layout manager
     * and then the combined adapter.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        try{
            if (key.equals(Preferences.PreferenceKeys.RECIPES_VIEW_MODE)) {
                if (recyclerView == null) return;
                // Any value other than GRID_VIEW, including the default returned when the key is
                // absent, selects the linear layout.
                String mode = sharedPreferences.getString(key, "");
                if ("GRID_VIEW".equals(mode)) {
                    boolean isTablet = getResources().getBoolean(R.bool.isTablet);
                    // Phones use 2 columns in portrait and 3 in landscape. Tablets use 4 in
                    // landscape, raised to 5 when is7inTablet is false; in portrait they use 4, or
                    // 3 when is7inTablet is true. For example, a tablet with is7inTablet false in
                    // landscape goes 4 then 5.
                    int columnCount = 2;
                    if(!isTablet) {
                        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            columnCount = 3;
                        }
                    }
                    else{
                        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            columnCount = 4;

                            boolean is7inTablet = getResources().getBoolean(R.bool.is7inTablet);
                            if(!is7inTablet) {
                                columnCount++;
                            }
                        }
                        else if(!getResources().getBoolean(R.bool.is7inTablet)){
                            columnCount = 4;
                        }
                        else {
                            columnCount = 3;
                        }
                    }
                   recyclerView.setLayoutManager(new StaggeredGridLayoutManager(columnCount, StaggeredGridLayoutManager.VERTICAL));
                } else {
                    recyclerView.setLayoutManager(new NoPredictiveAnimationsLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
                }
                // Detaching the adapter and clearing the pool drops view holders laid out for the
                // old manager; with no adapter set, setMultiObjectAdapter builds and attaches a
                // fresh combined adapter.
                recyclerView.setAdapter(null);
                recyclerView.getRecycledViewPool().clear();
                setMultiObjectAdapter();
            }
        }catch (Exception ex){

        }
    }

    // ======================================================================================
    // Constructor for the fragment
    // ======================================================================================

    public static RecipeOverviewViewFragment newInstance(ArrayList<Ingredient> ingredients, int prepTime,
                                                         int totalCookTime, double yieldAmount,
                                                         String yieldUnit) {

        // The values go into the fragment arguments, which onCreate reads back under the same keys
        // for ingredients, total time and yield.
        RecipeOverviewViewFragment recipeFragment = new RecipeOverviewViewFragment();

        Bundle args = new Bundle();
        args.putParcelableArrayList(BUNDLE_NAME, ingredients);
        args.putInt("PrepTimeKey", prepTime);
        args.putInt("TotalTimeKey", totalCookTime);
        args.putDouble("YieldAmountKey", yieldAmount);
        args.putString("YieldUnitKey", yieldUnit);
        recipeFragment.setArguments(args);

        return recipeFragment;
    }

    // ======================================================================================
    // Overrides
    // ======================================================================================

    @Override
    public void onAttach(Activity activity) {
        // Both casts run before super.onAttach, so an activity missing either interface fails at
        // once with a message naming that interface.
        try {
            resultClickedListener = (RecipeSearchResultsAdapter.OnRecipeClickedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnRecipeClickedListener");
        }

        try {
            viewListener = (RecipeOverviewViewListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement RecipeOverviewViewListener");
        }

        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the activity as the related-recipes click listener once the fragment is detached.
        if (relatedRecipesAdapter != null) {
            relatedRecipesAdapter.setOnClickListener(null);
        }

        resultClickedListener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments the fields keep their initial values: an empty ingredients list, zero
        // time and yield, and a null unit.
        if (getArguments() != null) {
            Bundle bundle = getArguments();
            ingredients = bundle.getParcelableArrayList(BUNDLE_NAME);
            totalTime = bundle.getInt("TotalTimeKey");
            yieldAmount = bundle.getDouble("YieldAmountKey");
            yieldUnit = bundle.getString("YieldUnitKey");
        }

        // Request data from the parent Activity.
        viewListener.onIngredientsUpdateRequested();
        // These requests run before any view exists. Replies that arrive at once are only stored,
        // because the update methods return early while recyclerView is null, and onCreateView
        // then builds the adapters from the stored data.
        viewListener.onRelatedRecipesUpdateRequested();
        viewListener.onPrepOverviewInfoUpdateRequested();
        viewListener.onNotesRequested();
        // Paired with the unregistration in onDestroy, so the listener covers the whole fragment
        // lifetime across view recreations.
        Preferences.INSTANCE.registerOnSharedPreferenceChangeListener(this);

        this.isMetric = Preferences.INSTANCE.isMetric();
    }

    @Override
    @SuppressLint("ResourceType")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recyclerview, container, false);
        unbinder = ButterKnife.bind(this, view);

        // 8 dp is converted to pixels for the current screen density and applied on all four
        // sides.
        int padding = Utils.convertDpToPixel(getContext(), 8);
        view.setPadding(padding, padding, padding, padding);

        RecyclerView.LayoutManager layoutManager;
        // Same column rules as onSharedPreferenceChanged, applied to the view mode that is current
        // when the view is created.
        if ("GRID_VIEW".equals(Preferences.INSTANCE.getRecipesViewMode())) {
            boolean isTablet = getResources().getBoolean(R.bool.isTablet);
            int columnCount = 2;
            if(!isTablet) {
                if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    columnCount = 3;
                }
            }
            else{
                if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    columnCount = 4;

                    boolean is7inTablet = getResources().getBoolean(R.bool.is7inTablet);
                    if(!is7inTablet) {
                        columnCount++;
                    }
                }
                else if(!getResources().getBoolean(R.bool.is7inTablet)){
                    columnCount = 4;
                }
                else {
                    columnCount = 3;
                }
            }
            layoutManager = new StaggeredGridLayoutManager(columnCount, StaggeredGridLayoutManager.VERTICAL);
        } else {
            layoutManager = new NoPredictiveAnimationsLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        }
        recyclerView.setLayoutManager(layoutManager);

        // Headers are inflated against the container for layout params but are not attached to it;
        // the nested adapters place them in the list.
        prepOverviewHeaderView = inflater.inflate(R.layout.recipe_prep_overview_header, container, false);
        cookTimeText = (TextView) prepOverviewHeaderView.findViewById(R.id.cookTimeText);
        yieldsText = (TextView) prepOverviewHeaderView.findViewById(R.id.yieldsText);
        // One listener serves the yield value and both header labels, so tapping any of them logs
        // the event and asks the activity to change servings.
        View.OnClickListener onServingsClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.trackEvent("RecipeDetails", "ChangeServingsClicked");
                if (viewListener != null) {
                    viewListener.onChangeServingsClicked();
                }
            }
        };
        yieldsText.setOnClickListener(onServingsClickListener);
        prepOverviewHeaderView.findViewById(R.id.cookTimeSetText).setOnClickListener(onServingsClickListener);
        prepOverviewHeaderView.findViewById(R.id.yieldsSetText).setOnClickListener(onServingsClickListener);

        LayoutInflater inflaterCompat = LayoutInflater.from(getActivity());

        relatedRecipesHeaderView = inflaterCompat
                .inflate(R.layout.recipe_detail_section_header_item, container, false);
        TextView relatedRecipesHeaderText = (TextView) relatedRecipesHeaderView.findViewById(R.id.title);
        relatedRecipesHeaderText.setText(getString(R.string.recipe_more_ideas));

        notesHeaderView = inflaterCompat.inflate(R.layout.recipe_note_section_header, container, false);
        notesHeaderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewListener != null) {
                    viewListener.onEditNotesClicked();
                }
            }
        });
        ImageView addIcon = (ImageView) notesHeaderView.findViewById(R.id.action_icon);
        addIcon.setImageDrawable(Utils.getTintedDrawable(getActivity(), R.drawable.ic_mode_edit_white_24dp, R.color.ingredient_dark_grey));

        // Data that arrived before this view existed becomes adapters now. Related recipes and
        // notes start as empty lists, so their adapters are built even with no data yet, and the
        // combined list can appear as soon as ingredients exist.
        if (ingredients != null) {
            updateIngredientsAdapter();
        }

        if (relatedRecipes != null) {
            updateRelatedRecipesAdapter();
        }

        if (notes != null) {
            updateNotesAdapter();
        }

        // Fills the header from the stored time and yield, which may have changed before the view
        // existed.
        setPrepOverviewHeader();

        return view;
    }

    // ======================================================================================
    // Public Methods
    // ======================================================================================

    public void onPrepOverviewChanged(int totalCookTime, double yieldAmount, String yieldUnit) {
        // Stores the values even with no view, so a later onCreateView shows them;
        // setPrepOverviewHeader skips any header views that are still null.
        this.totalTime = totalCookTime;
        this.yieldAmount = yieldAmount;
        this.yieldUnit = yieldUnit;
        setPrepOverviewHeader();
    }

    /**
     * Example: yieldAmount 2.0 with unit "cups" gives "2 cups", 2.5 rounds half-up to "3", and 0
     * shows the empty placeholder. Locale.US keeps the number format the same on every device
     * locale.
     */
    public final void setPrepOverviewHeader() {
        if (cookTimeText != null) {
            setTimeText(cookTimeText, totalTime, getString(R.string.recipe_cook_time_title));
        }

        if (yieldsText != null) {
            String yieldText;
            if (yieldAmount == 0) {
                yieldText = getString(R.string.recipe_overview_empty_text);
            } else {
                yieldText = String.format(Locale.US, "%1$.0f", yieldAmount);
                if (!TextUtils.isEmpty(yieldUnit)) {
                    yieldText += " " + yieldUnit;
                }
            }
            yieldsText.setText(yieldText);
        }
    }

    /**
     * Example: 135 minutes gives 2 hours and 15 minutes, shown as the plural hour text, a space,
     * the plural minute text, a space and unit; 0 minutes shows only the empty placeholder, with
     * no unit.
     */
    public final void setTimeText(TextView textView, int totalMinutes, String unit) {
        int totalHours = totalMinutes / 60;
        int minutes = totalMinutes % 60;

        String hrsTxt = null;
        if (totalHours > 0) {
            hrsTxt = getResources().getQuantityString(R.plurals.hour, totalHours, totalHours);
        }
        String minTxt = null;
        if (minutes > 0) {
            minTxt = getResources().getQuantityString(R.plurals.minute, minutes, minutes);
        }

        StringBuilder time = new StringBuilder();

        if (!TextUtils.isEmpty(hrsTxt)) {
            time.append(hrsTxt).append(" ");
        }
        if (!TextUtils.isEmpty(minTxt)) {
            time.append(minTxt);
        }

        if (time.length() == 0) {
            time.append(getString(R.string.recipe_overview_empty_text));
        } else {
            time.append(" ").append(unit);
        }
        textView.setText(time.toString());
    }

    /**
     * A null list is ignored and the previous ingredients are kept, whereas null notes or related
     * recipes clear their list.
     */
    public void onIngredientsChanged(ArrayList<Ingredient> ingredients) {
        if (ingredients == null) {
            return;
        }
        this.ingredients = ingredients;
        updateIngredientsAdapter();
    }

    /**
     * Inserts one note with an insert animation, then maps its index within the notes section to a
     * position in the combined list and scrolls there; the view and the combined adapter must
     * already exist.
     */
    public void onNoteAdded(ArrayList<PrivateNote> notes, int positionInNoteList) {
        notesAdapter.setNotes(notes);
        if (notesAdapter != null) {
            notesAdapter.notifyItemInserted(positionInNoteList);
        }
        MultiObjectAdapterRecyclerViewAdapter mainAdapter = (MultiObjectAdapterRecyclerViewAdapter)recyclerView.getAdapter();
        int mainAdapterPosition = mainAdapter.getAdapterPosition(notesAdapter, positionInNoteList);
        recyclerView.smoothScrollToPosition(mainAdapterPosition);
    }

    /**
     * Clears and refills the existing list rather than replacing it; null input leaves it empty.
     */
    public void onNotesChanged(ArrayList<PrivateNote> notes) {
        if (this.notes == null) {
            this.notes = new ArrayList<>();
        } else {
            this.notes.clear();
        }
        if (notes != null) {
            this.notes.addAll(notes);
        }
        updateNotesAdapter();
    }

    public void onRelatedRecipesChanged(ArrayList<RecipeInfo> recipes) {
        if (relatedRecipes == null) {
            relatedRecipes = new ArrayList<>();
        } else {
            relatedRecipes.clear();
        }
        if (recipes != null) {
            relatedRecipes.addAll(recipes);
        }
        updateRelatedRecipesAdapter();
    }

    /**
     * Returns at the first empty slot, so nothing shows until all three sections have adapters.
     * The combined adapter is created only when none is attached; later calls only hide the
     * loading view and rely on each nested adapter's own notify calls.
     */
    public final void setMultiObjectAdapter() {
        for (RecyclerView.Adapter nestedAdapter : nestedAdapters) {
            if (nestedAdapter == null) {
                return;
            }
        }
        loadingView.setVisibility(View.GONE);
        if (recyclerView.getAdapter() == null) {
            MultiObjectAdapterRecyclerViewAdapter adapter = new MultiObjectAdapterRecyclerViewAdapter(nestedAdapters);
            recyclerView.setAdapter(adapter);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Creates the ingredients adapter once per view, with the prep header, or otherwise swaps in
     * the new list and redraws the whole section.
     */
    public final void updateIngredientsAdapter() {
        if (recyclerView == null || getActivity() == null) return;

        if (ingredientsAdapter == null) {
            ingredientsAdapter = new RecipeIngredientAdapter(getActivity(), ingredients);
            ingredientsAdapter.addHeaderView(prepOverviewHeaderView);
            nestedAdapters[0] = ingredientsAdapter;
        } else {
            ingredientsAdapter.ingredients = ingredients;
            ingredientsAdapter.notifyDataSetChanged();
        }
        setMultiObjectAdapter();
    }

    /**
     * Same create-once-or-refresh pattern as the ingredients, with the notes header attached at
     * creation.
     */
    public final void updateNotesAdapter() {
        if (recyclerView == null || getActivity() == null) return;

        if (notesAdapter == null) {
            notesAdapter = new PrivateNoteAdapter(getActivity(), notes);
            notesAdapter.addHeaderView(notesHeaderView);
            nestedAdapters[1] = notesAdapter;
        } else {
            notesAdapter.setNotes(notes);
            notesAdapter.notifyDataSetChanged();
        }
        setMultiObjectAdapter();
    }

    /**
     * The header is added only when the list has items, either at creation or on the first later
     * update with items; it stays in place if the list later empties.
     */
    public final void updateRelatedRecipesAdapter() {
        if (recyclerView == null || getActivity() == null) return;

        if (relatedRecipesAdapter == null) {
            relatedRecipesAdapter = new RecipeSearchResultsAdapter(getContext(), relatedRecipes, resultClickedListener, DiskCacheStrategy.NONE);
            if (!relatedRecipes.isEmpty()) {
                relatedRecipesAdapter.addHeaderView(relatedRecipesHeaderView);
            }
            nestedAdapters[2] = relatedRecipesAdapter;
        } else if (!relatedRecipes.isEmpty() && relatedRecipesAdapter.getHeaderCount() == 0) {
            relatedRecipesAdapter.addHeaderView(relatedRecipesHeaderView);
        }

        relatedRecipesAdapter.setList(relatedRecipes);
        relatedRecipesAdapter.notifyDataSetChanged();

        setMultiObjectAdapter();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate.
        Preferences.INSTANCE.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls loadingView and recyclerView. The adapters are dropped so the next view builds
        // them again with its own header views.
        unbinder.unbind();
        ingredientsAdapter = null;
        notesAdapter = null;
        relatedRecipesAdapter = null;
        // With every slot null, setMultiObjectAdapter does nothing until all three adapters are
        // rebuilt for the new view.
        Arrays.fill(nestedAdapters, null);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Picks up a unit-system change made while this fragment was not resumed; only the
        // ingredients are refreshed.
        if (this.isMetric != Preferences.INSTANCE.isMetric()) {
            this.isMetric = Preferences.INSTANCE.isMetric();
            updateIngredientsAdapter();
        }
    }

    // ======================================================================================
    // Nested Classes
    // ======================================================================================

    /**
     * Implemented by the host activity to supply data to the fragment and handle its clicks.
     */
    public interface RecipeOverviewViewListener {
        /**
         * Requests the containing activity to update Ingredients.
         */
        void onIngredientsUpdateRequested();

        /**
         * Called once from onCreate; onNotesChanged is the method that takes the resulting notes.
         */
        void onNotesRequested();

        /**
         * Requests the containing activity to update the related recipes.
         */
        void onRelatedRecipesUpdateRequested();

        /**
         * Requests the containing activity to update the Prep Overview information such as total time and yield.
         */
        void onPrepOverviewInfoUpdateRequested();

        /**
         * Fired by a tap on the yield value or either header label, after the fragment logs an
         * analytics event.
         */
        void onChangeServingsClicked();

        /**
         * Fired by a tap anywhere on the notes section header.
         */
        void onEditNotesClicked();
    }
}
