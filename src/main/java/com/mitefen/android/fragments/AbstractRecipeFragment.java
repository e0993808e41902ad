/*
 * Builds the header shown above a recipe inside a SearchResults activity: a vertical container
 * holding the recipe header layout and the tab bar, filled from parentActivity.currentRecipe.
 * getRecipeHeaderView has to run first, because it looks up the views that the fill-in code and
 * the download tasks write to, and it sets the cache directory that downloadImage uses. The recipe
 * photo and the poster's avatar come from three places in turn: a static last-downloaded bitmap
 * per ImageType, then a file named after the URL's hash, then the network through a
 * DownloadImageTask. Running tasks are cancelled in onPause, and clicks are forwarded to the
 * hosting SearchResults.
 */
package com.mitefen.android.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;
import androidx.fragment.app.Fragment;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mitefen.android.R;
import com.mitefen.android.SearchResults;
import com.mitefen.android.api.RecipeSearchParameters;
import com.mitefen.android.api.models.RecipeExtended;
import com.mitefen.android.utilities.DebugLog;
import com.mitefen.android.utilities.Utils;
import com.mitefen.android.widgets.StarRatingView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.text.NumberFormat;

public class AbstractRecipeFragment extends Fragment
{

    private StarRatingView stars;
    private ImageView recipe_pic;
    private TextView recipe_title;
    private TextView description;
    private View recipe_add_to;
    private View author_header;
    private TextView recipe_prep_time_text;
    private View recipe_prep_time_icon;
    private View recipe_servings_icon;
    private TextView recipe_servings_text;
    /**
     * Static, so every instance of this fragment shares them. Each holds only the most recently
     * network-fetched bitmap of its type, together with its URL, and is reused only when a later
     * request's URL is equal.
     */
    private static StoredBitmap authorImage;
    private static StoredBitmap recipeImage;
    /**
     * Assigned in getRecipeHeaderView; downloadImage reads and writes its cache files here.
     */
    private File cacheDir;
    /**
     * Kept so onPause can cancel them. Each is replaced whenever the fill-in code starts a new
     * download.
     */
    private DownloadImageTask recipeDownloadImageTask;
    private DownloadImageTask authorDownloadImageTask;

    public enum ImageType
    {
        AUTHOR, RECIPE
    }
    
    public View getRecipeHeaderView( final SearchResults parentActivity, int selectedMenuTab )
    {

        LinearLayout recipeLayout = new LinearLayout( parentActivity );
        recipeLayout.setLayoutParams( new LinearLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT ) );
        recipeLayout.setOrientation( LinearLayout.VERTICAL );
        
        LayoutInflater inflater = (LayoutInflater) parentActivity.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        // Passing recipeLayout as root attaches the inflated header and returns recipeLayout
        // itself, so headerView is the container. Lookups through headerView therefore also search
        // the tab bar added next.
        View headerView = inflater.inflate( R.layout.recipe_header, recipeLayout );

        // The tab bar is appended after the header, so it sits below the header in the vertical
        // container.
        getTabHeader(parentActivity,selectedMenuTab,recipeLayout);
        
        stars = (StarRatingView) headerView.findViewById( R.id.star_rating );
        recipe_pic = (ImageView) headerView.findViewById( R.id.recipe_image );

        recipe_title = (TextView) headerView.findViewById( R.id.recipe_title );
        Utils.setTextSizeFromPreferences(recipe_title, parentActivity);

        description = (TextView) headerView.findViewById( R.id.recipe_description );
        Utils.setTextSizeFromPreferences(description, parentActivity);
        
        author_header = headerView.findViewById( R.id.recipe_author_header );
        recipe_add_to = headerView.findViewById( R.id.recipe_add_to );

        recipe_add_to.setOnClickListener( new View.OnClickListener()
        {
            public void onClick( View arg0 )
            {
                showAddToDialog();
            }
        } );

        recipe_prep_time_icon = headerView.findViewById( R.id.recipe_prep_time_icon );
        recipe_prep_time_text = (TextView) headerView.findViewById( R.id.recipe_prep_time_text );
        Utils.setTextSizeFromPreferences(recipe_prep_time_text, parentActivity);

        recipe_servings_text = (TextView) headerView.findViewById( R.id.recipe_servings_text );
        recipe_servings_icon = headerView.findViewById( R.id.recipe_servings_icon );

        Utils.setTextSizeFromPreferences(recipe_servings_text, parentActivity);
        
        // The whole info area, not a single button, reports a review request to the activity.
        View addReview = headerView.findViewById( R.id.recipe_info_layout );
        addReview.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                parentActivity.addReviewClicked();

            }
        } );

        // Same view as description. The scrolling movement method lets long text scroll inside the
        // TextView's bounds.
        TextView recipeDescription = (TextView) headerView.findViewById( R.id.recipe_description );
        recipeDescription.setMovementMethod( new ScrollingMovementMethod() );

        // External storage is used only when it is mounted; otherwise the app's cache directory is
        // used. This must happen before fill_in_controls_view_main starts a download, because
        // downloadImage builds its file paths from cacheDir.
        if( Environment.getExternalStorageState().equals( Environment.MEDIA_MOUNTED ) )
        {
            cacheDir = new File( Environment.getExternalStorageDirectory(), "/Android/data/com.mitefen.android/MiteFenSearchListPics" );
        }
        else
        {
            cacheDir = parentActivity.getCacheDir();
        }
        if( !cacheDir.exists() )
        {
            cacheDir.mkdirs();
        }
        
        // Needs every field looked up above. currentRecipe is read from the activity at this
        // moment.
        fill_in_controls_view_main( parentActivity.currentRecipe, headerView, parentActivity );
        
        return recipeLayout;
    }


    public View getTabHeader( final SearchResults parentActivity, int selectedMenuTab, ViewGroup parent )
    {
        // INIT THE CLICK HANDLERS
        LayoutInflater inflater = (LayoutInflater) parentActivity.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        // Inflated with parent as root, so tabsView is the parent, and findViewById searches
        // everything already in it.
        View tabsView = inflater.inflate( R.layout.recipe_tab_bar, parent);

        // HIGHLIGHT SELECTED TAB
        highlightViewPagerText(selectedMenuTab, tabsView);
        
        // TAB CLICK LISTENERS
        
        View[] vp_tabs = { tabsView.findViewById( R.id.vp_recipe_layout ), tabsView.findViewById( R.id.vp_reviews_layout ), tabsView.findViewById( R.id.vp_photos_layout ), tabsView.findViewById( R.id.vp_nutrition_layout ) };
        // Each of the four pager tabs reports its array index, 0 for recipe through 3 for
        // nutrition. The index is copied into a final local so each listener keeps its own value.
        for( int i = 0; i < vp_tabs.length; i++ )
        {
            final int index = i;
            vp_tabs[i].setOnClickListener( new View.OnClickListener()
            {
                public void onClick( View v )
                {
                    parentActivity.tabClicked( index );
                }
            } );
        }

        // The fifth tab is not a page: it starts the add-to-grocery flow instead of calling
        // tabClicked.
        tabsView.findViewById( R.id.vp_add_grocery_layout ).setOnClickListener( new View.OnClickListener()
        {
            public void onClick( View v )
            {
                parentActivity.startAddToGroceryList();
            }
        } );
        
        return tabsView;
        
    }
    

    
    private void highlightViewPagerText( int index,View tabsView )
    {
        // Both arrays are ordered recipe, reviews, photos, nutrition, add grocery, so entry i of
        // each matches entry i of the resource arrays below.
        TextView[] vp_textviews = { (TextView) tabsView.findViewById( R.id.vp_recipe_tab ), (TextView) tabsView.findViewById( R.id.vp_reviews_tab ), (TextView) tabsView.findViewById( R.id.vp_photos_tab ), (TextView) tabsView.findViewById( R.id.vp_nutrition_tab ), (TextView) tabsView.findViewById( R.id.vp_add_grocery_tab ) };
        ImageView[] imageviews = { (ImageView) tabsView.findViewById( R.id.vp_recipe_img ), (ImageView) tabsView.findViewById( R.id.vp_reviews_img ), (ImageView) tabsView.findViewById( R.id.vp_photos_img ), (ImageView) tabsView.findViewById( R.id.vp_nutrition_img ), (ImageView) tabsView.findViewById( R.id.vp_add_grocery_img ) };

        int[] imageResources = { R.drawable.recipe, R.drawable.reviews, R.drawable.photos, R.drawable.nutrition, R.drawable.grocery_list_add, R.drawable.arrow_up };
        int[] imageResourcesOn = { R.drawable.recipe_red, R.drawable.reviews_red, R.drawable.photos_red, R.drawable.nutrition_red, R.drawable.grocery_list_add, R.drawable.arrow_down };

        // The tab whose index equals the argument gets red text and its _red icon; for example,
        // index 2 highlights photos. An index outside 0..4 leaves every tab in its normal colour.
        for( int i = 0; i < vp_textviews.length; i++ )
        {
            if( i == index )
            {
                vp_textviews[i].setTextColor( getResources().getColor( R.color.red ) );
                imageviews[i].setImageResource( imageResourcesOn[i] );
            }
            else
            {
                vp_textviews[i].setTextColor( getResources().getColor( R.color.tab_text ) );
                imageviews[i].setImageResource( imageResources[i] );
            }
        }
    }

        
    
    /**
     * Must run after getRecipeHeaderView has assigned the view fields it writes to.
     */
    private void fill_in_controls_view_main( RecipeExtended recipe, View headerView, SearchResults parentActivity )
    {
        recipe_title.setText( recipe.Title );
        View recipeTopView = headerView;
        recipeTopView.setVisibility( View.VISIBLE );

        fillInUser( author_header, recipe, parentActivity );

        if( recipe.Description != null )
        {
            description.setText( recipe.Description.trim() );
        }

        // Servings show only with a positive number and a non-null unit. For example, YieldNumber
        // 4 and YieldUnit "servings" give "4 servings", formatted with the default locale's
        // integer format, so large numbers get grouping separators.
        if( ( recipe.YieldNumber <= 0 ) || ( recipe.YieldUnit == null ) )
        {
            recipe_servings_icon.setVisibility( View.GONE );
            recipe_servings_text.setVisibility( View.GONE );
        }
        else
        {
            recipe_servings_text.setText( NumberFormat.getIntegerInstance().format( recipe.YieldNumber ) + " " + recipe.YieldUnit );
        }

        // Prep time is hidden at zero or less; 45 shows "45 mins".
        if( recipe.ActiveMinutes <= 0 )
        {
            recipe_prep_time_icon.setVisibility( View.GONE );
            recipe_prep_time_text.setVisibility( View.GONE );
        }
        else
        {
            recipe_prep_time_text.setText( recipe.ActiveMinutes + " mins" );
        }

        stars.setRating( recipe.StarRating );

        // The cached bitmap is stored under the URL it was downloaded from
        if( recipeImage != null && recipeImage.url.equals( recipe.ImageURL120 ) )
        { 
            // A hit in the static recipe cache avoids starting a task. A miss starts a
            // DownloadImageTask, which checks the file cache before the network.
            recipe_pic.setImageBitmap( recipeImage.bitmap );
        }
        else
        {
            recipeDownloadImageTask = (DownloadImageTask) new DownloadImageTask( recipe_pic, ImageType.RECIPE ).execute( recipe.ImageURL120 );
        }
    }

    /**
     * Hides the author header when the poster or user name is missing. Otherwise it shows the name
     * and the avatar, taken from the static author cache or a download, and makes the header start
     * a search by that user name.
     */
    protected void fillInUser( View authorHeader, final RecipeExtended recipe, final SearchResults parentActivity )
    {
        
        TextView author_name = (TextView) authorHeader.findViewById( R.id.recipe_author_name );
        ImageView author_pic = (ImageView) authorHeader.findViewById( R.id.recipe_author_image );

        if( recipe.Poster == null || recipe.Poster.UserName == null )
        {
            authorHeader.setVisibility( View.GONE );
            author_pic.setVisibility( View.GONE );
        }
        else
        {

            authorHeader.setVisibility( View.VISIBLE );
            author_name.setText( recipe.Poster.UserName );
            author_pic.setVisibility( View.VISIBLE );

            if( null != authorImage && authorImage.url.equals( recipe.Poster.ImageURL128 ) )
            {
                author_pic.setImageBitmap( authorImage.bitmap );
            }
            else
            {
                authorDownloadImageTask = (DownloadImageTask) new DownloadImageTask( author_pic, ImageType.AUTHOR ).execute( recipe.Poster.ImageURL128 );
            }

            authorHeader.setOnClickListener( new View.OnClickListener()
            {
                @Override
                public void onClick( View v )
                {
                    // getActivity and getString need the fragment to still be attached when the
                    // click arrives.
                    Toast.makeText( getActivity(), String.format( getString( R.string.hint_showing_user_recipes ), recipe.Poster.UserName ), Toast.LENGTH_LONG ).show();
                    RecipeSearchParameters parameters = new RecipeSearchParameters();
                    parameters.addKeyword( recipe.Poster.UserName );
                    parentActivity.startSearchFromFragment( parameters, true );
                }
            } );
        }

    }

    /**
     * Casts the host activity, so the fragment must be attached to a SearchResults.
     */
    private void showAddToDialog()
    {
        SearchResults search = (SearchResults) getActivity();
        search.startAddTo();
    }

    /**
     * Runs on a DownloadImageTask worker thread. Returns the bitmap from the file cache if there
     * is one; otherwise it downloads into that file and decodes it, and returns null on failure. A
     * file-cache hit returns early without touching the static StoredBitmap fields, so only a
     * network fetch updates authorImage or recipeImage.
     */
    private Bitmap downloadImage( String url, ImageType type )
    {
        Bitmap imageBitmap;
        File f;
        try
        {
            // The file name is the decimal string of the URL's hashCode and may start with a minus
            // sign. A null url throws here, which is logged and returns null.
            String filename = String.valueOf( url.hashCode() );
            f = new File( cacheDir, filename );
        }
        catch( Exception e )
        {
            DebugLog.LOGE( "Error downloading image: ", e );
            return null;
        }

        // Is the bitmap in our cache?
        imageBitmap = null;
        try
        {
            // Any exception from the cached-file decode is treated as a miss, falling through to
            // the network.
            imageBitmap = Utils.decodeFile( f );
        }
        catch( Exception err )
        {
            // A missing or unreadable cache file just means downloading it
        }
        if( null != imageBitmap )
        {
            return imageBitmap;
        }

        try
        {
            // Nope, not in cache, must download from network
            DebugLog.LOGI( "Fetching recipe/author image from url: " + url );
            // The nested finally blocks close the output stream and then the input stream, so both
            // are closed even when the copy fails partway.
            InputStream is = new URL( url ).openStream();
            try
            {
                OutputStream os = new FileOutputStream( f );
                try
                {
                    // Not Utils.CopyStream, which swallows a read error: a dropped connection
                    // must reach the catch below, which deletes the truncated file.
                    byte[] buffer = new byte[1024];
                    int count;
                    while( ( count = is.read( buffer ) ) != -1 )
                    {
                        os.write( buffer, 0, count );
                    }
                }
                finally
                {
                    os.close();
                }
            }
            finally
            {
                is.close();
            }
            // Decodes the file just written, so the returned bitmap is whatever the cache now
            // holds.
            imageBitmap = Utils.decodeFile( f );

            if( type == ImageType.AUTHOR )
            {
                authorImage = new StoredBitmap();
                authorImage.bitmap = imageBitmap;
                authorImage.url = url;
            }
            else if( type == ImageType.RECIPE )
            {
                recipeImage = new StoredBitmap();
                recipeImage.bitmap = imageBitmap;
                recipeImage.url = url;
            }

            return imageBitmap;
        }
        catch( Exception ex )
        {
            DebugLog.LOGE( "Error fetching image: ", ex );
            // Runs for any failure after the file path is known, including the decode after a
            // finished copy. The caller then sees null.
            f.delete();
            return null;
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Only tasks in the RUNNING state are cancelled. cancel(true) may interrupt the worker
        // thread, and a cancelled AsyncTask skips onPostExecute, so its ImageView is not updated
        // afterwards.
        if( recipeDownloadImageTask != null && recipeDownloadImageTask.getStatus() == AsyncTask.Status.RUNNING )
        {
            recipeDownloadImageTask.cancel( true );
        }

        if( authorDownloadImageTask != null && authorDownloadImageTask.getStatus() == AsyncTask.Status.RUNNING )
        {
            authorDownloadImageTask.cancel( true );
        }
    }

    /**
     * An inner, non-static class, so doInBackground can call the fragment's downloadImage, which
     * uses cacheDir. view is the ImageView that receives the result.
     */
    public class DownloadImageTask extends AsyncTask<String, Void, Bitmap>
    {

        private ImageView view;
        private ImageType type;

        public DownloadImageTask( ImageView view, ImageType type )
        {
            this.view = view;
            this.type = type;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground( String... params )
        {
            // Only the first URL argument is used.
            return downloadImage( params[0], type );
        }

        @Override
        protected void onPostExecute( Bitmap result )
        {
            // A null result leaves the ImageView's current image in place.
            if( result != null )
            {
                view.setImageBitmap( result );
            }
            super.onPostExecute( result );
        }
    }

    /**
     * Pairs a bitmap with the URL it was fetched from, so cache hits can be decided by comparing
     * URLs.
     */
    private static class StoredBitmap
    {
        public String url;
        public Bitmap bitmap;
    }

}
