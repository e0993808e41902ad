package com.mitefen.android.recipe.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mitefen.android.R;
import com.mitefen.android.base.BaseFragment;

/**
 * The recipe's instructions as plain text: the instructions tab's child when there is no web page
 * to show (no bookmark URL, a private recipe, or offline).
 */
public class RecipeInstructionsTextViewFragment extends BaseFragment {

    private static final String INSTRUCTIONS_KEY = "InstructionsKey";

    private String instructions;
    public TextView instructionsText;

    public static RecipeInstructionsTextViewFragment newInstance(String instructions) {
        RecipeInstructionsTextViewFragment fragment = new RecipeInstructionsTextViewFragment();
        Bundle args = new Bundle();
        args.putString(INSTRUCTIONS_KEY, instructions);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            instructions = getArguments().getString(INSTRUCTIONS_KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_recipe_instructions_text, container, false);
        instructionsText = root.findViewById(R.id.instructionsText);
        instructionsText.setText(instructions);
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        instructionsText = null;
    }

    /**
     * Keeps the text for a later view and shows it at once when the view exists.
     */
    public void onInstructionsChanged(String instructions) {
        this.instructions = instructions;
        if (instructionsText != null) {
            instructionsText.setText(instructions);
        }
    }
}
