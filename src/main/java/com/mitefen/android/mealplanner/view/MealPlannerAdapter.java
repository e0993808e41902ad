/*
 * Shows a list of meal plan entries in a RecyclerView, each row showing a colored dot for its meal
 * type. A row is either a recipe with its photo and title, or a plain note on a gray background.
 * Each bind hands the holder to the shared MultiSelector, which drives the selection circle
 * through setSelectable and setActivated. Taps and long presses go either to the item-click
 * listener or to selection changes, depending on whether the selector is in selectable mode. A
 * null list is allowed and makes the adapter report no rows.
 */
package com.mitefen.android.mealplanner.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mitefen.android.R;
import com.mitefen.android.application.MiteFenApplication;
import com.mitefen.android.mealplanner.model.api.MealPlanItem;
import com.mitefen.android.mealplanner.model.api.MealPlanNoteItem;
import com.mitefen.android.mealplanner.model.api.MealPlanRecipeItem;
import com.mitefen.android.multiselector.MultiSelector;
import com.mitefen.android.multiselector.SelectableHolder;
import com.mitefen.android.util.list.OnSelectionChangeListener;
import com.mitefen.android.util.ui.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class MealPlannerAdapter extends RecyclerView.Adapter<MealPlannerAdapter.ViewHolder> {

	/**
	 * These read the application instance when the class is first initialized, and each Drawable
	 * object is shared by every row that shows it.
	 */
	public static final Drawable BREAKFAST_INDICATOR = ContextCompat.getDrawable(MiteFenApplication.getINSTANCE(), R.drawable.blue_circle);
	public static final Drawable LUNCH_INDICATOR = ContextCompat.getDrawable(MiteFenApplication.getINSTANCE(), R.drawable.yellow_circle);
	public static final Drawable DINNER_INDICATOR = ContextCompat.getDrawable(MiteFenApplication.getINSTANCE(), R.drawable.meal_plan_red_circle);
	public static final Drawable OTHER_INDICATOR = ContextCompat.getDrawable(MiteFenApplication.getINSTANCE(), R.drawable.dark_blue_circle);
	
	public static class ViewHolder extends RecyclerView.ViewHolder implements SelectableHolder {
		@BindView(R.id.meal_planner_item_type_indicator)
		public View mealIndicator;
		@BindView(R.id.meal_planner_text_field)
		public TextView text;
		@BindView(R.id.meal_planner_item_photo) public ImageView backgroundImage;
		@BindView(R.id.meal_planner_item_imagescrim) public View scrim;
		@BindView(R.id.meal_planner_item_selected_indicator) public CircleImageView selectedIndicator;

		/**
		 * Mirror the last values passed to setSelectable and setActivated.
		 */
		public boolean isSelectable = false;
		public boolean isActivated = false;	//It should be up to us to implement visual states and behavior for selection/activation,
		//with selection being the "choose an item" mode (during which items cannot be clicked normally)
		//and activated meaning the item has been selected for an operation.

		public static final Drawable TRANSPARENT_DRAWABLE = new ColorDrawable(Color.TRANSPARENT);
		/**
		 * Shown in the selection circle while the row is activated; TRANSPARENT_DRAWABLE replaces
		 * it otherwise.
		 */
		public static final Drawable SELECTED_DRAWABLE = ContextCompat.getDrawable(MiteFenApplication.getINSTANCE(), R.drawable.selected_circle);

		public ViewHolder(View v) {
			super(v);
			// Fills the @BindView fields from v, which must happen before setSelectable or
			// setActivated touch selectedIndicator.
			ButterKnife.bind(this, v);
		}

		@Override
		public void setSelectable(boolean selectable) {
			isSelectable = selectable;
			// Outside selection mode the circle is GONE, so it takes no space and receives no
			// taps.
			selectedIndicator.setVisibility(isSelectable ? View.VISIBLE : View.GONE);
		}

		@Override
		public void setActivated(boolean activated) {
			isActivated = activated;

			if (activated) {
				selectedIndicator.setImageDrawable(SELECTED_DRAWABLE);
			} else {
				selectedIndicator.setImageDrawable(TRANSPARENT_DRAWABLE);
			}
		}
	}

	public final Context context;
	/**
	 * Read on every bind and count query; a null list yields zero rows.
	 */
	public List<MealPlanItem> list;
	public OnMealPlannerItemClickedListener listener;
	public OnSelectionChangeListener<MealPlanItem> onSelectionChangeListener;
    public final MultiSelector selector;

	public MealPlannerAdapter(Context context, List<MealPlanItem> list, OnMealPlannerItemClickedListener listener, OnSelectionChangeListener<MealPlanItem> onSelectionChangeListener, MultiSelector selector) {
		this.context = context;
		this.list = list;
		this.listener = listener;
		this.onSelectionChangeListener = onSelectionChangeListener;
		this.selector = selector;
	}

	// Create new views (invoked by the layout manager)
	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v;
		// Only one type exists, since getItemViewType returns the same id for every position; any
		// other value throws.
		switch (viewType) {
			case R.id.meal_planner_list_item:
				v = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.meal_planner_editable_list_item, parent, false);
				break;
			default:
				throw new RuntimeException("View type not recognized.");
		}

		return new ViewHolder(v);
	}

	@Override
	public int getItemViewType (int position) {
		return R.id.meal_planner_list_item;
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, final int position) {
		// Guards against a null list or a position beyond the current size; the holder then keeps
		// whatever it showed before.
		if (list==null || position >= list.size()) return;

		final MealPlanItem item = list.get(position);
		if (item instanceof MealPlanRecipeItem) {
			holder.backgroundImage.setBackgroundColor(ContextCompat.getColor(context, android.R.color.white));
			final MealPlanRecipeItem recipeItem = (MealPlanRecipeItem)item;
			// The photo is requested at screen width for both width and height, cached on disk as
			// the source image, with a gray placeholder while it loads.
			Glide.with(context).load(recipeItem.recipe.getPhoto(Utils.getScreenWidthInPixels(), Utils.getScreenWidthInPixels()).getPhotoUrl())
					.listener(new RequestListener<String, GlideDrawable>() {
									  @Override public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) { return false; }
									  // Returning false from both callbacks lets Glide still place
									  // the result into the image view; on success a fresh layout
									  // is requested on a later message-loop turn.
									  @Override public boolean onResourceReady(final GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
										  holder.backgroundImage.post(new Runnable() {
											  @Override
											  public void run() {
												  holder.backgroundImage.forceLayout();
											  }
										  });
										  return false;
									  }
								  }
					)
					.diskCacheStrategy(DiskCacheStrategy.SOURCE)
					.placeholder(R.color.loading_gray_placeholder)
					.into(holder.backgroundImage);
			holder.scrim.setVisibility(View.VISIBLE);
			holder.text.setText(recipeItem.recipe.getTitle());
		} else if (item instanceof MealPlanNoteItem) {
			// Clears any recipe photo this recycled holder showed before, and hides the scrim that
			// only photos use.
			holder.backgroundImage.setImageDrawable(null);
			holder.backgroundImage.setBackgroundColor(ContextCompat.getColor(context, R.color.search_result_text_gray));
			holder.scrim.setVisibility(View.GONE);
			holder.text.setText(((MealPlanNoteItem)item).text);
		}

		// Types pair up: 1 or 2 get the breakfast dot, 3 or 4 lunch, and 5 or 6 dinner. Anything
		// else, including 0 or negatives, gets OTHER_INDICATOR.
		switch(item.mealType) {
			case 1:
			case 2:
				holder.mealIndicator.setBackground(BREAKFAST_INDICATOR);
				break;
			case 3:
			case 4:
				holder.mealIndicator.setBackground(LUNCH_INDICATOR);
				break;
			case 5:
			case 6:
				holder.mealIndicator.setBackground(DINNER_INDICATOR);
				break;
			default:
				holder.mealIndicator.setBackground(OTHER_INDICATOR);
				break;
		}

        // Lets the selector set this holder's selectable and activated state for its current
        // adapter position.
        selector.bindHolder(holder, holder.getAdapterPosition());

		holder.selectedIndicator.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // The change is reported only when tapSelection returns true, passing the item,
                // its new selected state and the number of selected positions.
                if (selector.tapSelection(holder) && onSelectionChangeListener != null) {
                    onSelectionChangeListener.onItemSelectionChanged(item, selector.isSelected(holder.getAdapterPosition()), selector.getSelectedPositions().size());
                }
			}
		});

		holder.text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In selection mode, tapping the title goes to the edit callback instead of the
				// normal item click.
				if(listener != null) {
                    if(selector.isSelectable()) { listener.onMealPlanEditItemClicked(item); }
                    else { listener.onMealPlanItemClicked(item); }
                }
			}
		});

		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Row taps are ignored while selecting.
				if(selector.isSelectable()) return;
				if (listener != null) {
					listener.onMealPlanItemClicked(item);
				}
			}
		});

		View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Outside selection mode a long press on the title or dot goes to edit. In
				// selection mode it returns false and leaves the event unconsumed.
				if(!selector.isSelectable() && listener != null)
				{
					listener.onMealPlanEditItemClicked(item);
					return true;
				}

				return false;
			}
		};
		holder.text.setOnLongClickListener(onLongClickListener);
		holder.mealIndicator.setOnLongClickListener(onLongClickListener);

		holder.mealIndicator.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Same routing as the title tap: edit while selecting, plain click otherwise.
				if(listener != null) {
                    if(selector.isSelectable()) { listener.onMealPlanEditItemClicked(item); }
                    else { listener.onMealPlanItemClicked(item); }
                }
			}
		});

		holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
                // Outside selection mode, or when tapSelection for this position returns false, a
                // long press opens the edit callback; otherwise the toggled selection is reported.
                // The press is consumed in every case.
                if (!selector.isSelectable() || !selector.tapSelection(holder.getAdapterPosition())) {
                    if (listener != null) {
                        listener.onMealPlanEditItemClicked(item);
                    }
                } else {
					if (onSelectionChangeListener != null) {
						onSelectionChangeListener.onItemSelectionChanged(item, selector.isSelected(holder.getAdapterPosition()), selector.getSelectedPositions().size());
					}
				}
				return true;
			}
		});
	}

	@Override
	public long getItemId(int position) {
		// Uses the item's own id when the position is in range, otherwise the base adapter's
		// default.
		if(list!=null && position<list.size()) {
			return list.get(position).id;
		}

		return super.getItemId(position);
	}

	@Override
	public int getItemCount() {
		return list != null ? list.size() : 0;
	}

	public void setOnClickListener(OnMealPlannerItemClickedListener listener){
		this.listener = listener;
	}

	public void setOnSelectionChangeListener (OnSelectionChangeListener<MealPlanItem> onSelectionChangeListener) {
		this.onSelectionChangeListener = onSelectionChangeListener;
	}

	/**
	 * The adapter calls the edit callback on long presses and during selection mode, and the plain
	 * click otherwise.
	 */
	public interface OnMealPlannerItemClickedListener {
		void onMealPlanEditItemClicked(MealPlanItem item);
		void onMealPlanItemClicked(MealPlanItem item);
	}
}
