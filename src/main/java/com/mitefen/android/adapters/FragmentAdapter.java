package com.mitefen.android.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.mitefen.android.api.models.RecipeExtended;

import java.util.ArrayList;

/**
 * Pager over a list of recipe fragments, in the order they were added.
 */
public class FragmentAdapter extends FragmentPagerAdapter {
	
	ArrayList<UpdateableRecipeFragment> fragments = new ArrayList<UpdateableRecipeFragment>();
	
	
	/**
	 * Returns the live list, so changes made through it change what the pager shows.
	 */
	public ArrayList<UpdateableRecipeFragment> getFragments() {
		return this.fragments;
	}

	public FragmentAdapter(FragmentManager fm) {
		super(fm);
	}
	
	@Override
	public Fragment getItem(int index) {
		// Each added UpdateableRecipeFragment must also be a Fragment, or this cast throws.
		return (Fragment) fragments.get(index);
	}
	
	@Override
	public int getCount() {
		return fragments.size();
	}
	
	/**
	 * Adds a new fragment to this adapter
	 * @param newFragment fragment to be added
	 */
	public void addFragment(UpdateableRecipeFragment newFragment) {
		fragments.add(newFragment);
	}
	
	/**
	 * Implemented by fragments that can be notified of 
	 * the existence and/or change of a recipe
	 */
	public interface UpdateableRecipeFragment {
		/**
		 * Updates the recipe for this Fragment
		 * @param recipe new recipe
		 */
		public void updateRecipe(RecipeExtended recipe);
		
		
		/**
		 * Updates the display to reflect a new recipe
		 */
		public void updateFragmentOnDisplay();
		
	}
}
