/*
 * Renders ingredient or instruction rows, each an IngredientTextView followed by a tiled divider
 * that is hidden under the final row. Text size and font are applied once, when a row is inflated.
 * The divider background and the populate call run on every bind, new or recycled. The metric flag
 * is read from the supplied SharedPreferences on each bind, and isInstruction is passed through
 * unchanged to populate.
 */
package com.mitefen.android.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mitefen.android.R;
import com.mitefen.android.api.models.Ingredient;
import com.mitefen.android.utilities.Utils;
import com.mitefen.android.widgets.IngredientTextView;

import java.util.List;

public class RecipeListIngredientsAdapter extends ArrayAdapter<Ingredient>
{

    private int textViewResourceId;
    private List<Ingredient> children;
    private Context context;
    int grocery_list_measurement_color;
    int grocery_list_item_color;
    private SharedPreferences myPreferences;
    /**
     * Fixed for the adapter's lifetime and handed to every populate call.
     */
    private boolean isInstruction;

    public RecipeListIngredientsAdapter( Context context, int textViewResourceId, List<Ingredient> recipeItems, SharedPreferences myPreferences, boolean isInstruction )
    {
        super( context, textViewResourceId, recipeItems );
        this.textViewResourceId = textViewResourceId;
        this.context = context;
        this.children = recipeItems;
        this.myPreferences = myPreferences;
        this.isInstruction = isInstruction;

        grocery_list_measurement_color = context.getResources().getColor( R.color.green );
        grocery_list_item_color = context.getResources().getColor( R.color.recipe_font_color );
        
    }

    @Override
    public View getView( int position, View convertView, ViewGroup parent )
    {
        Ingredient recipeItem = children.get( position );

        ChildViewHolder holder;
        if( convertView == null )
        {

            LayoutInflater infalInflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
            convertView = infalInflater.inflate( textViewResourceId, parent, false );
            holder = new ChildViewHolder();
            holder.text_item = (IngredientTextView) convertView.findViewById( R.id.item );
            holder.dividor = convertView.findViewById( R.id.list_item_dividor );

            // Size and typeface are set only for newly inflated rows; recycled rows keep what they
            // received here.
            Utils.setTextSizeFromPreferences(holder.text_item, context);
            doFonts( holder.text_item );
            convertView.setTag( holder );
        }
        else
        {
            holder = (ChildViewHolder) convertView.getTag();
        }
        
        // The divider bitmap is decoded and wrapped on every bind, including recycled rows. REPEAT
        // on both axes tiles it across the divider's bounds instead of stretching it.
        Bitmap bmp = BitmapFactory.decodeResource( context.getResources(), R.drawable.dividor_instructions );
        BitmapDrawable bitmapDrawable = new BitmapDrawable( bmp );
        bitmapDrawable.setTileModeXY( Shader.TileMode.REPEAT, Shader.TileMode.REPEAT );
        holder.dividor.setBackgroundDrawable( bitmapDrawable );
        
        // Only the last row hides its divider; recycled rows must show it again
        if ( position == getCount() - 1 )
        {
            holder.dividor.setVisibility( View.INVISIBLE );
        }
        else
        {
            holder.dividor.setVisibility( View.VISIBLE );
        }
        
        // populate receives false for metric when the "metric" key has never been stored.
        holder.text_item.populate( recipeItem, myPreferences.getBoolean( "metric", false ),isInstruction );
        return convertView;
    }

    private void doFonts( TextView tv )
    {
        // A Typeface is created from the asset for each new row, not shared. createFromAsset
        // throws if the asset path is not present in the app's assets.
        Typeface tf = Typeface.createFromAsset( context.getAssets(), "fonts/HelveticaNeue.otf" );
        tv.setTypeface( tf );

    }

    @Override
    public int getCount()
    {
        // Counts the same list the adapter was built with, so the last-row check in getView means
        // position == children.size() - 1. For example, with 4 items only position 3 hides its
        // divider.
        return children.size();
    }

    static class ChildViewHolder
    {
        IngredientTextView text_item;
        View dividor;

    }

}
