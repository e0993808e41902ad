/*
 * Shows the meal plan as a list split into sections, one section per MealPlanDay, and lets the
 * user select items for delete, share or add to grocery list. The host activity must implement
 * MealPlannerViewListener; it loads data through getPlanForDate, and it is told about month
 * changes while scrolling and about actions on the selection. getAdapter wraps a flat
 * MealPlannerAdapter in a SectionedRecyclerViewAdapter, and updateAdapterData rebuilds both from
 * the list of days, then scrolls to selectedDate when that date is loaded. selectedMode chooses
 * the action-mode menu and is saved together with the selection, so the action mode reopens after
 * re-creation.
 */
package com.mitefen.android.mealplanner.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mitefen.android.R;
import com.mitefen.android.base.RecyclerViewFragment;
import com.mitefen.android.mealplanner.model.MealPlanDay;
import com.mitefen.android.mealplanner.model.api.MealPlanItem;
import com.mitefen.android.multiselector.ModalMultiSelectorCallback;
import com.mitefen.android.multiselector.MultiSelector;
import com.mitefen.android.util.DateUtils;
import com.mitefen.android.util.list.EndlessScrollListener;
import com.mitefen.android.util.list.OnSelectionChangeListener;
import com.mitefen.android.util.list.RecyclerViewUtils;
import com.mitefen.android.util.list.SectionedAdapterParameters;
import com.mitefen.android.util.list.SectionedRecyclerViewAdapter;

import icepick.State;

import java.util.ArrayList;

import org.joda.time.LocalDate;

public class MealPlannerViewFragment extends RecyclerViewFragment<MealPlanDay> implements OnSelectionChangeListener<MealPlanItem> {
	
	public static MealPlannerViewFragment newInstance(LocalDate selectedDate) {
		MealPlannerViewFragment f = new MealPlannerViewFragment();
		
		Bundle args = new Bundle();
		// -1 marks "no date"; any other value is epoch milliseconds.
		args.putLong("SelectedDate", selectedDate != null ? selectedDate.toDate().getTime() : -1);
	
		f.setArguments(args);
		
		return f;
	}
	
	@Override
	public void onAttach(Activity activity) {
		// The first two host interfaces are required and a failed cast throws.
		try {
			listener = (MealPlannerViewListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement MealPlannerViewListener");
		}
		
		try {
			onClickListener = (MealPlannerAdapter.OnMealPlannerItemClickedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnMealPlanItemClickListener");
		}
		
		// The start-reached listener is optional; if the cast fails, it stays null.
		try {
			onStartReachedListener = (EndlessScrollListener.OnStartReachedListener) activity;
		} catch (ClassCastException e) {}
		
		super.onAttach(activity);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isMealPlannerOrGroceryList = true;
		
		if (savedInstanceState != null) {
			long date = savedInstanceState.getLong("SelectedDate");
			// On restore, -1 gives a null date and no plan is requested. On first creation, -1
			// becomes today and that date's plan is requested.
			selectedDate = date != -1 ? new LocalDate(date) : null;
			
			selectedMode = savedInstanceState.getInt("ActionModeEnabled");
		} else {
			if (getArguments() != null) {
				long date = getArguments().getLong("SelectedDate");
				selectedDate = date != -1 ? new LocalDate(date) : LocalDate.now();
				
				if (listener != null) {
					// onAttach runs before onCreate, so the listener is already set here.
					listener.getPlanForDate(selectedDate);
				}
			}
		}
		
		setHasOptionsMenu(true);
	}
	
	@Override
	public boolean canScrollVertically(int direction) {
		// Direction 1 always reports false; other directions defer to the base class.
		if (direction == 1) {
			return false;
		} else {
			return super.canScrollVertically(direction);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = super.onCreateView(inflater, container, savedInstanceState);
		recyclerView.setClipToPadding(false);
		recyclerView.setItemAnimator(null);
		
		if (endlessScrollListener != null) {
			// A null onStartReachedListener is passed on as null.
			endlessScrollListener.setStartThreshold(60);
			endlessScrollListener.setStartReachedListener(onStartReachedListener);
			endlessScrollListener.setCanScrollListener(this);
		}

		if (savedInstanceState != null) {
			getMultiSelector().restoreSelectionStates(savedInstanceState);
			
			// An action mode that was active when state was saved is reopened; the callback reads
			// the restored selectedMode to choose its menu.
			if (selectedMode != 0) {
				((AppCompatActivity) getActivity()).startSupportActionMode(getActionModeCallback());
			}
		}
		
		return rootView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Removing the listener before adding it keeps repeated onResume calls from registering it
		// twice.
		recyclerView.removeOnScrollListener(dateScrollListener);
		recyclerView.addOnScrollListener(dateScrollListener);
	}
	
	@Override
	public void updateAdapterData() {
		if (itemAdapter == null) {
			// If itemAdapter is null, it is recovered from the sectioned adapter that wraps it.
			itemAdapter = (MealPlannerAdapter) ((SectionedRecyclerViewAdapter<MealPlanItem>) adapter).getBaseAdapter();
		}
		
		// The flat item list and the sections are both rebuilt from the same list of days.
		itemAdapter.list = getItemsFromSectionList();
		getMultiSelector().setSelectable(actionMode != null);
		
		((SectionedRecyclerViewAdapter<MealPlanItem>) adapter).setSections(list);
		endlessScrollListener.reset();
		
		// Scrolls only when selectedDate lies between the first and last loaded days. For example,
		// with days 1–31 March loaded, 15 March scrolls, but 2 April does not.
		if (selectedDate != null && list != null && !list.isEmpty()) {
			LocalDate startDate = list.get(0).date;
			LocalDate endDate = list.get(list.size()-1).date;
			
			if (startDate != null && endDate != null) {
				if (DateUtils.isInDateRange(startDate, endDate, selectedDate)) {
					scrollToSelectedDate();
				}
			}
		}
	}
	
	@Override
	public void updateAdapterDataAfterInsertions(ArrayList<MealPlanDay> list, int position, int numberOfInsertedItems) {
		// Only the inserted days, from position to position+numberOfInsertedItems, become new
		// sections, but the flat item list is rebuilt in full. For example, position 0 with 7
		// inserted adds the first seven days.
		itemAdapter.list = getItemsFromSectionList();
		
		((SectionedRecyclerViewAdapter<MealPlanItem>) adapter).addSections(new ArrayList<MealPlanDay>(list.subList(position, position+numberOfInsertedItems)), position);
		endlessScrollListener.reset();
	}
	
	public final ArrayList<MealPlanItem> getItemsFromSectionList() {
		ArrayList<MealPlanItem> items = new ArrayList<>();
		
		if (this.list == null) {
			return items;
		}
		
		// A day whose getItems throws ClassCastException adds nothing, and the loop goes on.
		for (int i = 0; i < list.size(); i++) {
			try {
				items.addAll(list.get(i).getItems());
			} catch (ClassCastException e) {}
		}
		
		return items;
	}

	@Override
	public RecyclerView.Adapter getAdapter() {
		MultiSelector ms = getMultiSelector();
		// Items are selectable only while an action mode is active.
		ms.setSelectable(actionMode != null);
		itemAdapter = new MealPlannerAdapter(getContext(), getItemsFromSectionList(), onClickListener, this, ms);
		itemAdapter.setHasStableIds(true);
		
		SectionedAdapterParameters params = new SectionedAdapterParameters(R.layout.meal_planner_section_header, R.id.sectionTitle, R.id.sectionDescription, itemAdapter);
		sectionedRecyclerViewAdapter = new SectionedRecyclerViewAdapter<>(getActivity(), params);
		sectionedRecyclerViewAdapter.setSections(list);
		sectionedRecyclerViewAdapter.setHasStableIds(true);
		
		// The decoration is given the sectioned adapter so it can map rows to their day.
		recyclerView.addItemDecoration(new CalendarDateItemDecoration(sectionedRecyclerViewAdapter));
		
		return sectionedRecyclerViewAdapter;
	}
	
	@Override
	public RecyclerView.LayoutManager getLayoutManager() {
		if (layoutManager == null) {
			layoutManager = new LinearLayoutManager(getActivity());
		}
		
		return layoutManager;
	}
	
	@Override
	public void onListItemsAdded(ArrayList<MealPlanDay> list, int startPosition, int itemCount) {
		super.onListItemsAdded(list, startPosition, itemCount);
		
		if (actionMode != null) {
			// While an action mode is active, the added range is also rebound.
			adapter.notifyItemRangeChanged(startPosition, itemCount);
		}
	}
	
	public void onDateSelected(LocalDate selectedDate) {
		// Does nothing when the date is unchanged or when no days are loaded; in the latter case
		// selectedDate is not updated either.
		if (this.selectedDate == null || !selectedDate.isEqual(this.selectedDate)) {
			if (list != null && !list.isEmpty()) {
				this.selectedDate = selectedDate;
				
				LocalDate startDate = list.get(0).date;
				LocalDate endDate = list.get(list.size()-1).date;
				
				// A date outside the loaded range shows loading and asks the host for that date's
				// plan; a date inside the range only scrolls.
				if (!DateUtils.isInDateRange(startDate, endDate, this.selectedDate)) {
					onLoadingNewData();
					if (listener != null) {
						listener.getPlanForDate(new LocalDate(selectedDate));
					}
				} else {					
					scrollToSelectedDate();
				}	
			}
		}
	}
	
	public final void scrollToSelectedDate() {
		// Counts the days before selectedDate, which assumes the days are in ascending order. For
		// example, with days 1–7 March and 4 March selected, pos is 3. A date after every day
		// gives list.size().
		int pos = 0;
		
		for (MealPlanDay day : list) {
			if (day.date.isBefore(selectedDate)) {
				pos++;
			} else {
				break;
			}
		}
		
		if (layoutManager instanceof LinearLayoutManager) {
			// The section index is converted to an adapter position, which counts header and item
			// rows.
			int scrollToPosition = sectionedRecyclerViewAdapter.getPositionOfSection(pos);
			((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(scrollToPosition, 0);
		}
	}
	
	public LocalDate getSelectedDate() {
		return selectedDate;
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		
		if (itemAdapter != null) {
			// Clearing these adapter callbacks drops the adapter's references to this fragment and
			// the activity.
			itemAdapter.setOnClickListener(null);
			itemAdapter.setOnSelectionChangeListener(null);
		}
		
		listener = null;
		onStartReachedListener = null;
	}
	
	/**
	 * Tracks the first visible row. When it changes, the listener finds that row's day, reports a
	 * change of month to the host, and moves selectedDate to that day.
	 */
	public final RecyclerView.OnScrollListener dateScrollListener = new RecyclerView.OnScrollListener() {
		// This starts at 0, so a first visible position of 0 is ignored until the position
		// changes.
		int posOfFirstItemVisible;
		// This initializer runs while the fragment is being constructed, before onCreate sets
		// selectedDate, so it starts as null and the first handled scroll always reports a month.
		LocalDate currentlyVisibleMonth = selectedDate;
		
		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			super.onScrolled(recyclerView, dx, dy);
			if (layoutManager == null || sectionedRecyclerViewAdapter == null) {
				return;
			}
			
			int firstPos = RecyclerViewUtils.getFirstVisiblePosition(layoutManager);
			// NO_POSITION means no row is visible.
			if (firstPos == RecyclerView.NO_POSITION) {
				return;
			}
			
			if (firstPos != posOfFirstItemVisible) {
				posOfFirstItemVisible = firstPos;
				
				MealPlanDay month = (MealPlanDay) sectionedRecyclerViewAdapter.getSectionForPosition(posOfFirstItemVisible);
				if (month == null) {
					return;
				}
				
				if (currentlyVisibleMonth == null || month.date.getMonthOfYear() != currentlyVisibleMonth.getMonthOfYear()) {
					currentlyVisibleMonth = month.date;
					if (listener != null) {
						listener.onMonthChanged(currentlyVisibleMonth);
					}
				}
				
				// Keeping selectedDate in step with scrolling means onDateSelected and saved state
				// both use the day currently shown.
				selectedDate = month.date;
			}
		}
	};
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// Uses the same -1 encoding that onCreate decodes.
		outState.putLong("SelectedDate", selectedDate != null ? selectedDate.toDate().getTime() : -1);
		outState.putInt("ActionModeEnabled", selectedMode);
		// The selection is stored in the same bundle so that onCreateView can restore it.
		outState.putAll(getMultiSelector().saveSelectionStates());
	}

	public final ArrayList<MealPlanItem> getSelectedItems() {
		ArrayList<MealPlanItem> list = getItemsFromSectionList();
		ArrayList<MealPlanItem> selected = new ArrayList<>();
		
		for (int i = 0; i < getMultiSelector().getSelectedPositions().size(); i++) {
			// Selected positions count header rows. Two conversions map each one to an index in
			// the flat item list, and indices outside that list are dropped.
			int position = ((SectionedRecyclerViewAdapter<MealPlanItem>) adapter).convertAdapterPositionToUnderlyingListDataPosition(
					((SectionedRecyclerViewAdapter<MealPlanItem>) adapter).convertSectionedPositionToUnderlyingDataPosition(getMultiSelector().getSelectedPositions().get(i))
			);
			
			if (position >= 0 && position < list.size()) {
				selected.add(list.get(position));
			}
		}
		
		return selected;
	}
	
	public final ActionMode.Callback getActionModeCallback() {
		ModalMultiSelectorCallback callback =  new ModalMultiSelectorCallback(getMultiSelector()) {
			
			@Override
			public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
				// With no mode set, the action mode is closed at once.
				if (selectedMode == 0) {
					actionMode.finish();
					return false;
				}
				
				super.onCreateActionMode(actionMode, menu);
				MealPlannerViewFragment.this.actionMode = actionMode;
				// Visible rows are rebound so they show as selectable.
				RecyclerViewUtils.notifyVisibleItemsChanged(layoutManager, MealPlannerViewFragment.this.adapter);
				return true;
			}
			
			@Override
			public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
				// The title shows how many rows are selected.
				int selectedChecks = MealPlannerViewFragment.this.multiSelector.getSelectedPositions().size();
				actionMode.setTitle(getString(R.string.folder_selection_count, selectedChecks));
				
				MenuInflater inflater = actionMode.getMenuInflater();
				
				// selectedMode picks the menu; any value other than the three constants inflates
				// no menu.
				switch (selectedMode) {
				case REGULAR_SELECTION:
					inflater.inflate(R.menu.meal_planner_edit_action_mode, menu);
					break;
				case SHARE_SELECTION:
					inflater.inflate(R.menu.meal_planner_share_action_mode, menu);
					break;
				case ADD_TO_GROCERY_LIST:
					inflater.inflate(R.menu.meal_planner_add_to_grocery_list_action_mode, menu);
					break;
				}
				
				return true;
			}
			
			@Override
			public boolean onActionItemClicked(ActionMode actionMode, MenuItem item) {
				ArrayList<MealPlanItem> selected = getSelectedItems();
				// An empty selection shows an alert and leaves the action mode open.
				if (selected.isEmpty()) {
					AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
					alert.setMessage(getString(R.string.no_items_selected)).create().show();
					return true;
				}
				
				switch (item.getItemId()) {
				case R.id.delete:
					// The action mode is finished before the host is called, and its destroy
					// callback resets selectedMode to 0.
					if (MealPlannerViewFragment.this.actionMode != null) {
						MealPlannerViewFragment.this.actionMode.finish();
					}
					
					if (listener != null) {
						listener.onDeleteFromMealPlanClicked(selected);
					}
					return true;
				case R.id.share:
					if (MealPlannerViewFragment.this.actionMode != null) {
						MealPlannerViewFragment.this.actionMode.finish();
					}
					
					if (listener != null) {
						listener.onShareMealPlan(selected);
					}
					return true;
				case R.id.addToGroceryList:
					if (MealPlannerViewFragment.this.actionMode != null) {
						MealPlannerViewFragment.this.actionMode.finish();
					}
					
					if (listener != null) {
						listener.onAddToGroceryList(selected);
					}
					return true;
				}
				
				return false;
			}
			
			@Override
			public void onDestroyActionMode(ActionMode actionMode) {
				super.onDestroyActionMode(actionMode);
				// Clearing these fields makes items unselectable on the next adapter update and
				// prevents the mode from being reopened after restore.
				MealPlannerViewFragment.this.actionMode = null;
				selectedMode = 0;
			}
		};
		
		callback.setClearOnPrepare(false);
		return callback;
	}
	
	public final MultiSelector getMultiSelector() {
		if (multiSelector == null) {
			// Created lazily, wrapping whatever itemAdapter holds at the time of the first call.
			multiSelector = new MultiSelector(itemAdapter);
		}
		
		return multiSelector;
	}
	
	@Override
	public void onItemSelectionChanged(MealPlanItem item, boolean isSelected, int totalCount) {
		// The title is refreshed on each selection change, but only while an action mode is
		// active.
		if (actionMode != null) {
			actionMode.setTitle(getString(R.string.folder_selection_count, totalCount));
		}
	}
	
	public interface MealPlannerViewListener {
		void onDeleteFromMealPlanClicked(ArrayList<MealPlanItem> items);
		void onMonthChanged(LocalDate monthAndYear);
		void getPlanForDate(LocalDate startDate);
		void onAddToGroceryList(ArrayList<MealPlanItem> items);
		void onShareMealPlan(ArrayList<MealPlanItem> items);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.edit:
			// The mode must be set before the action mode starts, because onCreateActionMode
			// refuses to open when selectedMode is 0.
			selectedMode = REGULAR_SELECTION;
			((AppCompatActivity) requireActivity()).startSupportActionMode(getActionModeCallback());

			return true;
		case R.id.refresh:
			// Refresh only signals that new data is loading.
			onLoadingNewData();
			return true;
		case R.id.share:
			selectedMode = SHARE_SELECTION;
			((AppCompatActivity) requireActivity()).startSupportActionMode(getActionModeCallback());

			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.meal_planner, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	public void onAddToGroceryListClicked() {
		// Called from outside this fragment; it sets the grocery mode before starting the action
		// mode, as the menu handlers do.
		selectedMode= ADD_TO_GROCERY_LIST;
		((AppCompatActivity) getActivity()).startSupportActionMode(getActionModeCallback());
	}
	
	public MealPlannerViewListener listener;
	public MealPlannerAdapter.OnMealPlannerItemClickedListener onClickListener;
	public EndlessScrollListener.OnStartReachedListener onStartReachedListener;
	public RecyclerView.LayoutManager layoutManager;
	/**
	 * A null value means no date is selected.
	 */
	public LocalDate selectedDate;
	public MealPlannerAdapter itemAdapter;
	public SectionedRecyclerViewAdapter<MealPlanItem> sectionedRecyclerViewAdapter;
	
	public MultiSelector multiSelector;
	public ActionMode actionMode;
	
	// 0 means no action mode is active
	@State
	private int selectedMode = 0;
	
	/**
	 * selectedMode holds one of these three values, or 0 when no action mode is active.
	 */
	private static final int REGULAR_SELECTION = 1;
	private static final int SHARE_SELECTION = 2;
	private static final int ADD_TO_GROCERY_LIST = 3;
}
