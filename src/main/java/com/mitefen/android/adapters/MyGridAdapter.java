/*
 * Shows each GridObjects item as a cell with an image above a name, and reuses inflated cells
 * through a ViewHolder kept in the view's tag. getView inflates the single layout given to the
 * constructor and looks up top_image and bottom_text once per new cell. Every call, new or
 * recycled, then rebinds both views from the item at that position.
 */
package com.mitefen.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitefen.android.R;
import com.mitefen.android.objects.GridObjects;

import java.util.ArrayList;

public class MyGridAdapter extends ArrayAdapter<GridObjects>
{

    private int grid_resource;
    private ArrayList<GridObjects> list_of_options;

    public MyGridAdapter( Context c, int grid_resource, ArrayList<GridObjects> list_of_options )
    {
        super( c, grid_resource, list_of_options );
        this.list_of_options = list_of_options;
        this.grid_resource = grid_resource;
    }

    @Override
    public View getView( int position, View convertView, ViewGroup parent )
    {
        ViewHolder holder;

        if( convertView == null )
        {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
            convertView = vi.inflate( grid_resource, parent, false );
            holder = new ViewHolder();
            holder.image = (ImageView) convertView.findViewById( R.id.top_image );
            holder.text_title = (TextView) convertView.findViewById( R.id.bottom_text );
            convertView.setTag( holder );
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        // Both views are rewritten on every bind, so a recycled cell never keeps the previous
        // item's name or drawable.
        holder.text_title.setText( list_of_options.get( position ).getName() );
        holder.image.setImageDrawable( list_of_options.get( position ).getImage() );

        return convertView;
    }

    static class ViewHolder
    {
        ImageView image;
        TextView text_title;
    }

}
