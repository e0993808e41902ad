/*
 * Binds a list of recipes and a parallel list of saved menu lines to rows that show a meal label,
 * a day number, a recipe title and an image. Index i of the recipe list and index i of the
 * menu-line list describe the same slot, so getView reads both by the same position. In grid mode
 * a row also carries a second title and image, filled from the recipe at position + 1. The
 * constructor calls MiteFenApplication.setImageLoader before any row is drawn, and getView loads
 * images through the application object. Private recipes have their title replaced and their image
 * hidden.
 */
package com.mitefen.android.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitefen.android.MiteFenApplication;
import com.mitefen.android.R;
import com.mitefen.android.SearchResults;
import com.mitefen.android.api.models.Recipe;
import com.mitefen.android.api.models.SavedMenuLine;
import com.mitefen.android.widgets.VerticalTextView;

import java.util.ArrayList;

public class MenuListAdapter extends ArrayAdapter<Recipe>
{
    
    private ArrayList<Recipe> list_of_recipes;
    private ArrayList<SavedMenuLine> list_of_menulines;
    private int grid_row_resource;
    private int list_row_resource;
    private Activity activity;
    private Context context;
    public boolean isGridMode;
    
    /**
     * Meal codes matched in getView. Any other value, such as 2 or 4, falls through to the generic
     * "Meal" label.
     */
    final int BREAKFAST = 1;
    final int LUNCH = 3;
    final int DINNER = 5;
    
    public MenuListAdapter( Activity c, int grid_resource, int list_resource, ArrayList<Recipe> results, ArrayList<SavedMenuLine> menuLines )
    {
        // ArrayAdapter gets the grid layout only as its default resource. getView inflates its own
        // rows, so the list layout is used whenever isGridMode is false.
        super( c, grid_resource, results );
        this.list_of_recipes = results;
        this.list_of_menulines = menuLines;
        this.grid_row_resource = grid_resource;
        this.list_row_resource = list_resource;
        this.activity = c;
        this.context = c;
        
        MiteFenApplication application = (MiteFenApplication) c.getApplicationContext();
        MiteFenApplication.setImageLoader( activity.getApplicationContext() );
    }

    @Override
    public View getView( int position, View convertView, ViewGroup parent )
    {
        ViewHolder holder;

        // A row is inflated only when there is no view to recycle. The holder caches the child
        // lookups in the view's tag, so recycled rows skip findViewById.
        if( convertView == null )
        {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
            if( isGridMode )
            {
                convertView = vi.inflate( grid_row_resource, parent, false );
            }
            else
            {
                convertView = vi.inflate( list_row_resource, parent, false );
            }

            holder = new ViewHolder();
            holder.dayTitle = (TextView) convertView.findViewById( R.id.day_title );
            holder.mealTitle = (VerticalTextView) convertView.findViewById( R.id.meal_title );
            holder.image = (ImageView) convertView.findViewById( R.id.recipe_image );
            holder.recipeTitle = (TextView) convertView.findViewById( R.id.recipe_title );
            
            // The second title and image exist only in the grid layout. In list mode they stay
            // null, and the later null checks on recipeTitle2 and image2 rely on that.
            if (isGridMode)
            {
                holder.recipeTitle2 = (TextView) convertView.findViewById( R.id.recipe_title2 );
                holder.image2 = (ImageView) convertView.findViewById( R.id.recipe_image2 );
            }
            convertView.setTag( holder );
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        // Positions past the end of the recipe list are collapsed instead of bound.
        if ( position >= list_of_recipes.size() )
        {
            convertView.setVisibility( View.GONE );
        }
        else
        {
            // CHECK FOR PRIVATE BOOLEAN,
            int privateRecipe = ( list_of_recipes.get( position).IsPrivate ) ? View.INVISIBLE : View.VISIBLE;
 
            // FIRST LINE OF TEXT
            int meal = list_of_menulines.get( position ).Meal;
            switch ( meal )
            {
            case BREAKFAST:
                holder.mealTitle.setText( "Breakfast" );
                break;
            case LUNCH:
                holder.mealTitle.setText( "Lunch" );
                break;
            case DINNER:
                holder.mealTitle.setText( "Dinner" );
                break;
            default:
                holder.mealTitle.setText( "Meal" );
            } 
            // The day number comes straight from the menu line at the same index. For example, Day
            // = 3 shows "Day 3".
            int day = list_of_menulines.get( position ).Day;
            holder.dayTitle.setText( "Day " + day);
            holder.dayTitle.setVisibility(View.VISIBLE);
            
            // SECOND LINE OF TEXT
            String imageTitle = ( list_of_recipes.get( position).IsPrivate ) ? "Private Recipe" : list_of_recipes.get( position).Title;
            holder.recipeTitle.setText( imageTitle );

            // The second title belongs to the next recipe. With 5 recipes, position 4 has no
            // position 5, so the slot is hidden but keeps its space (INVISIBLE, not GONE).
            if ( isGridMode && holder.recipeTitle2 != null )
            {
                
                if ( position + 1 < list_of_recipes.size() )
                {
                    String imageTitle2 = ( list_of_recipes.get( position + 1 ).IsPrivate ) ? "Private Recipe" : list_of_recipes.get( position + 1 ).Title;
                    holder.recipeTitle2.setText( imageTitle2 );
                    holder.recipeTitle2.setVisibility( View.VISIBLE );
                }
                else
                {
                    holder.recipeTitle2.setVisibility( View.INVISIBLE );
                }
                
            }

            // ASSIGN IMAGE
            String imageURL = list_of_recipes.get( position ).ImageURL120;
            // For the last recipe there is no next one, so the second slot falls back to this
            // recipe's own thumbnail URL.
            String imageURL2 = ( position + 1 < list_of_recipes.size() ) ? list_of_recipes.get( position + 1 ).ImageURL120 : imageURL;
            // The full-size ImageURL is used only when the host is a SearchResults that reports a
            // tablet; otherwise the second slot starts with the next recipe's ImageURL120 when there is one.
            if( activity instanceof SearchResults )
            {
                boolean isTablet = ( (SearchResults) activity ).isTablet;
                if(isTablet)
                {
                    // On a tablet host the current image switches to the full-size URL. The second
                    // slot switches only when a next recipe exists; for the last recipe, imageURL2
                    // keeps the ImageURL120 fallback and image2 is made INVISIBLE.
                    imageURL = list_of_recipes.get( position ).ImageURL;
                                        
                    if ( holder.image2 != null && position + 1 < list_of_recipes.size() )
                    {
                        imageURL2 = list_of_recipes.get( position + 1 ).ImageURL;
                        holder.image2.setVisibility(View.VISIBLE);
                    }
                    else if ( holder.image2 != null )
                    {
                        holder.image2.setVisibility(View.INVISIBLE);
                    }
                    
                }
            }

            // displayImage is requested for every bound row before visibility is applied, so a
            // private recipe's image is requested but then hidden.
            MiteFenApplication application = ((MiteFenApplication) activity.getApplicationContext());
            application.displayImage( imageURL, holder.image, true );
            
            holder.image.setVisibility( privateRecipe );
            
            // image2 is loaded only in grid mode. When there is no next recipe, its visibility is
            // left as it was; on a tablet host that is the INVISIBLE set above.
            if (isGridMode && holder.image2 != null)
            {
                application.displayImage( imageURL2, holder.image2, true );
                // The following recipe's image is hidden the same way when it is private.
                if ( position + 1 < list_of_recipes.size() )
                {
                    holder.image2.setVisibility( list_of_recipes.get( position + 1 ).IsPrivate ? View.INVISIBLE : View.VISIBLE );
                }
            }
        }
        return convertView;
    }

    private void doFonts( TextView tv )
    {
    }

    static class ViewHolder
    {
        ImageView image;
        ImageView image2;
        VerticalTextView mealTitle;
        TextView dayTitle;
        TextView recipeTitle;
        TextView recipeTitle2;
        
        
    }
    
    /**
     * Affects only rows inflated after the call. A recycled convertView keeps the layout it was
     * inflated with, and its holder has image2 and recipeTitle2 only if it was inflated in grid
     * mode.
     */
    public void setGridMode( boolean b )
    {
        this.isGridMode = b;
    }   

}
