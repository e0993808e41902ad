/*
 * Gathers ingredient autocomplete suggestions that arrive by broadcast. Starting re-delivers any
 * list already gathered, registers the receiver once, and asks MyRecipesJobIntentService for
 * ingredients when nothing is cached or content changed. The receiver collects batches and, on the
 * final one, generateSuggestionsList copies them into a fresh list and delivers it.
 */
package com.mitefen.android.grocerylist.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.core.content.ContextCompat;
import androidx.loader.content.Loader;

import com.mitefen.android.grocerylist.model.api.AutocompleteSuggestion;
import com.mitefen.android.myrecipes.model.database.MyRecipesJobIntentService;
import com.mitefen.android.recipe.model.api.IngredientInfo;
import com.mitefen.android.util.loader.Catchable;
import com.mitefen.android.util.loader.CatchableValue;
import com.mitefen.android.util.loader.LoaderError;

import java.util.ArrayList;

public class AutocompleteLoader extends Loader<Catchable<ArrayList<AutocompleteSuggestion>, LoaderError>> {

    public ArrayList<AutocompleteSuggestion> suggestions;
    public ArrayList<IngredientInfo> autocompleteIngredients;
    /**
     * Set when a batch series has ended, so the next batch starts a new list instead of extending
     * it.
     */
    public boolean listComplete;

    public AutocompleteLoader(Context context) {
        super(context);
    }

    private boolean receiverRegistered;

    @Override
    public void onStartLoading() {
        super.onStartLoading();
        // Runs before any request so a restarted loader shows the list it already has; does
        // nothing when no ingredients have arrived.
        generateSuggestionsList();
        IntentFilter intentFilter = new IntentFilter("QueryAutocompleteIngredientsListForLoader");
        intentFilter.addAction("PopulateAutocompleteIngredientsList");
        // Registered on the first start and unregistered in onReset.
        if (!receiverRegistered) {
            ContextCompat.registerReceiver(getContext(), ingredientsChangeReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
            receiverRegistered = true;
        }

        if (suggestions == null || takeContentChanged()) {
            loadData();
        }
    }

    public void loadData() {
        MyRecipesJobIntentService.startServiceToQueryAutocompleteIngredients();
    }

    public synchronized void generateSuggestionsList() {
        if (autocompleteIngredients == null) return;

        // A new list is built on every call, so later batches do not change a list already
        // delivered.
        suggestions = new ArrayList<>();
        suggestions.addAll(autocompleteIngredients);
        deliverResult(new CatchableValue<>(suggestions));
    }

    @Override
    public void onReset() {
        super.onReset();
        if (receiverRegistered) {
            getContext().unregisterReceiver(ingredientsChangeReceiver);
            receiverRegistered = false;
        }
    }

    public final BroadcastReceiver ingredientsChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Batches accumulate until a broadcast carries LastCall set to true, which delivers
            // the list; the next batch then starts a new list (each series is the whole list).
            if (intent.getParcelableArrayListExtra("AutocompleteIngredients") != null) {
                // For example, batches of 50 and then 20 with LastCall on the second deliver 70
                // items; a following batch of 30 begins a new list.
                if (autocompleteIngredients == null || listComplete) {
                    autocompleteIngredients = new ArrayList<>();
                }
                listComplete = false;
                autocompleteIngredients.addAll(intent.getParcelableArrayListExtra("AutocompleteIngredients"));
            }

            // A LastCall broadcast without items still delivers whatever list is held.
            if (intent.getBooleanExtra("LastCall", false)) {
                listComplete = true;
                generateSuggestionsList();
            }
        }
    };
}
