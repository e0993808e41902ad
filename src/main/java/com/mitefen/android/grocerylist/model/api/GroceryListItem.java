/*
 * A grocery list entry that Gson can map to and from JSON through its exposed fields, that is
 * stored through the grocery list DAO reached from the application's database, and that Android
 * can pass between components as a Parcelable. Constructors build an entry from a recipe
 * ingredient, ingredient info, a typed suggestion or an ad payload, and the ad constructors throw
 * when no name can be found. The static helpers wrap DAO queries, and updateOrCreate matches on
 * guid to decide between copying onto the stored row and inserting a new one. The Parcel
 * constructor must read fields in the same order that writeToParcel writes them.
 */
package com.mitefen.android.grocerylist.model.api;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.veldarix.android.sdk.core.atl.AddToListItem;
import com.mitefen.android.advertising.AdvertisingUtils;
import com.mitefen.android.application.MiteFenApplication;
import com.mitefen.android.base.BaseRoomItem;
import com.mitefen.android.myrecipes.model.database.DatabaseQuery;
import com.mitefen.android.recipe.model.api.Ingredient;
import com.mitefen.android.recipe.model.api.IngredientInfo;
import com.mitefen.android.recipe.model.api.RecipeDetail;
import com.google.android.gms.ads.nativead.NativeCustomFormatAd;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.joda.time.DateTime;

@SuppressWarnings( "unused" )
public class GroceryListItem extends BaseRoomItem< GroceryListItem > implements Parcelable {

    @Expose
    @SerializedName( "ItemID" )
    public long id;

    /**
     * Each new instance gets a fresh random UUID, which the Parcel constructor then overwrites.
     * The guid is the key used by findInDatabase, delete and equals.
     */
    @Expose
    @SerializedName( "GUID" )
    public String guid = UUID.randomUUID().toString();

    @Expose
    @SerializedName( "RecipeID" )
    public int recipeId;

    public RecipeDetail recipe;

    @Expose
    @SerializedName( "Name" )
    public String name;

    @Expose
    @SerializedName( "Notes" )
    public String notes;

    @Expose
    @SerializedName( "DisplayQuantity" )
    public String displayQuantity;

    @Expose
    @SerializedName( "Department" )
    public String department;

    /**
     * Private and reached through the accessors below; Gson still sets it by reflection.
     */
    @Expose
    @SerializedName( "CreationDate" )
    private DateTime creationDate;

    @Expose
    @SerializedName( "IsChecked" )
    public boolean isChecked = false;

    @Expose
    @SerializedName( "LastModified" )
    public DateTime lastModified;

    /**
     * The status queries below compare this against the strings "DELETED" and "UNMODIFIED".
     */
    @Expose
    @SerializedName( "LocalStatus" )
    public String localStatus;

    public GroceryListItem() {
    }

    /**
     * Field order here mirrors writeToParcel exactly, so a change to one needs the same change to
     * the other, or later reads take the wrong values.
     */
    public GroceryListItem( Parcel in ) {
        id = in.readLong();
        guid = in.readString();
        recipeId = in.readInt();
        recipe = in.readParcelable( RecipeDetail.class.getClassLoader() );
        name = in.readString();
        notes = in.readString();
        displayQuantity = in.readString();
        department = in.readString();
        long creationDate = in.readLong();
        // A stored value of -1 stands for a null date, as written by writeToParcel.
        this.creationDate = creationDate != -1 ? new DateTime( creationDate ) : null;
        // The boolean travels as one byte, and any nonzero byte reads back as checked.
        isChecked = in.readByte() != 0;
        long lastModified = in.readLong();
        this.lastModified = lastModified != -1 ? new DateTime( lastModified ) : null;
        localStatus = in.readString();
    }

    /**
     * Only name and department are copied, so notes and displayQuantity stay null.
     */
    public GroceryListItem ( IngredientInfo ing ) {
        this.name = ing.name;
        this.department = ing.department;
    }

    /**
     * The title is checked before anything else is set. The brand becomes the notes and the
     * category becomes the department.
     */
    public GroceryListItem ( AddToListItem item ) throws AdvertisingUtils.SponsoredAdException {
        name = item.getTitle();
        if ( TextUtils.isEmpty( name ) )
            throw new AdvertisingUtils.SponsoredAdException( "Title is required for Ad Adapted Addit ad." );
        notes = item.getBrand();
        department = item.getCategory();
    }

    public GroceryListItem ( NativeCustomFormatAd ad ) throws AdvertisingUtils.SponsoredAdException {
        this( ad, false );
    }

    /**
     * isDisplayAd picks the key set: display ads use plain keys such as "Name", while other ads
     * use prefixed keys such as "GroceryListItemName", and the quantity key is
     * "GroceryListItemQuantity". A null ad or an empty name throws.
     */
    public GroceryListItem ( NativeCustomFormatAd ad, boolean isDisplayAd ) throws AdvertisingUtils.SponsoredAdException {
        if ( ad == null )
            throw new AdvertisingUtils.SponsoredAdException( "No ad was received." );
        AdvertisingUtils helper = AdvertisingUtils.INSTANCE;
        name = helper.parseString( ad, isDisplayAd ? "Name" : "GroceryListItemName" );
        if ( TextUtils.isEmpty( name ) )
            throw new AdvertisingUtils.SponsoredAdException( "Item name is required for Grocery List Add Item ad." );
        department = helper.parseString( ad, isDisplayAd ? "Department" : "GroceryListItemDepartment" );
        notes = helper.parseString( ad, isDisplayAd ? "Notes" : "GroceryListItemNotes" );
        displayQuantity = helper.parseString( ad, isDisplayAd ? "DisplayQuantity" : "GroceryListItemQuantity" );
    }

    public GroceryListItem( String suggestion ) {
        this.name = suggestion;
    }

    /**
     * Joins quantity and unit into displayQuantity. For example, "2" and "cups" give "2 cups", an
     * empty quantity with "pinch" gives "pinch", and both empty give "". When the ingredient has
     * no department, one is matched from the name.
     */
    public GroceryListItem( Ingredient ing ) {
        this.name = ing.name;
        StringBuilder builder = new StringBuilder()
                .append( ( !TextUtils.isEmpty( ing.getDisplayQuantity() ) ) ? ing.getDisplayQuantity() : "" );
        if ( !TextUtils.isEmpty( ing.getUnit() ) ) {
            // The space goes in only after a quantity, so a unit on its own gets no leading blank.
            if ( builder.length() > 0 ) {
                builder.append( " " );
            }
            builder.append( ing.getUnit() );
        }
        this.displayQuantity = builder.toString().trim();
        this.department = ing.department;
        this.notes = ing.preparationNotes;
        if ( TextUtils.isEmpty( department ) ) {
            department = IngredientInfo.matchDepartment( name );
        }
    }

    public DateTime getCreationDate() {
        return creationDate;
    }

    public void setCreationDate( DateTime creationDate ) {
        this.creationDate = creationDate;
    }

    public void setLocalStatus( String localStatus ) {
        this.localStatus = localStatus;
    }

    public String getLocalStatus() {
        return localStatus;
    }

    /**
     * Deletes this item's row.
     */
    @Override
    public void delete() {
        // Deletes by guid, not by the numeric id.
        MiteFenApplication.getINSTANCE().getAppDatabase().groceryListDao().deleteItemById( guid );
    }

    /* Database interactions */

    public @Nullable
    static List< GroceryListItem > getItemsBelongingToRecipe( int recipeId ) {
        // Marked @Nullable, so callers must handle a null result as well as an empty list.
        return MiteFenApplication.getINSTANCE().getAppDatabase().groceryListDao().getGroceryListItemsByRecipeId( recipeId );
    }

    /**
     * Find out if an item with the same name, notes, quantity, and department (regardless of the item's guid value)
     * exists in the database.
     * @param item an item
     * @return true if an item does exist with the name, notes, quantity and department values
     */
    public static boolean isBasicallyInTheDatabase(GroceryListItem item){
        // guid is left out of the match, so a copy carrying a new guid still counts as present.
        return MiteFenApplication.getINSTANCE().getAppDatabase().groceryListDao().groceryItemExists(
                item.name,
                item.notes,
                item.displayQuantity,
                item.department
        );
    }

    public static List< GroceryListItem > getCheckedItems(){
        return MiteFenApplication.getINSTANCE().getAppDatabase().groceryListDao().getCheckedGroceryListItems();
    }

    public static GroceryListItem findInDatabase( GroceryListItem item ){
        return MiteFenApplication.getINSTANCE().getAppDatabase().groceryListDao().getGroceryListItemById( item.guid );
    }

    /**
     * Looks the item up by guid. When a stored copy exists, every field is copied onto it, missing
     * dates are stamped with the current time, and the result is written back. Otherwise the
     * argument is inserted as given, and its null dates stay null.
     */
    public static void updateOrCreate(GroceryListItem groceryListItem) {
        GroceryListItem persistedItem = findInDatabase( groceryListItem );
        if ( persistedItem != null ) {
            persistedItem.id = groceryListItem.id;
            persistedItem.guid = groceryListItem.guid;
            persistedItem.recipeId = groceryListItem.recipeId;
            persistedItem.recipe = groceryListItem.recipe;
            persistedItem.name = groceryListItem.name;
            persistedItem.notes = groceryListItem.notes;
            persistedItem.displayQuantity = groceryListItem.displayQuantity;
            persistedItem.department = groceryListItem.department;
            persistedItem.creationDate = groceryListItem.creationDate;
            persistedItem.isChecked = groceryListItem.isChecked;
            persistedItem.localStatus = groceryListItem.localStatus;
            // A null lastModified becomes the current time, so every row written through this
            // branch has one.
            if(groceryListItem.lastModified == null) {
                persistedItem.lastModified = new DateTime();
            } else {
                persistedItem.lastModified = groceryListItem.lastModified;
            }
            // This replaces the creationDate copied earlier in the method, and stamps the current
            // time when the incoming value is null.
            if(groceryListItem.creationDate == null) {
                persistedItem.creationDate = new DateTime();
            } else {
                persistedItem.creationDate = groceryListItem.creationDate;
            }
            MiteFenApplication.getINSTANCE().getAppDatabase().groceryListDao().insertGroceryListItem( persistedItem );
        } else {
            MiteFenApplication.getINSTANCE().getAppDatabase().groceryListDao().insertGroceryListItem( groceryListItem );
        }
    }

    public static @NonNull
    List< GroceryListItem > getItems() {
        return MiteFenApplication.getINSTANCE().getAppDatabase().groceryListDao().getGroceryListItems();
    }

    public static ArrayList< GroceryListItem > getNonDeletedItems() {
        GroceryListDao dao = MiteFenApplication.getINSTANCE().getAppDatabase().groceryListDao();
        // Rows whose localStatus is "DELETED" are excluded.
        List< GroceryListItem > nonDeletedItems = dao.getNonDeletedGroceryListItems( "DELETED" );
        if ( nonDeletedItems != null ) {
            for ( GroceryListItem item : nonDeletedItems ) {
                // A recipeId of 0 means no recipe, so no lookup is made and recipe stays as
                // loaded.
                if ( item.recipeId != 0 ) {
                    RecipeDetail itemRecipe = MiteFenApplication.getINSTANCE().getAppDatabase().recipeDetailsDao().getRecipeDetailById( item.recipeId );
                    item.recipe = itemRecipe;
                    if ( itemRecipe != null ) {
                        itemRecipe.getImages();
                        itemRecipe.getIngredients();
                    }
                }
            }
            // The result is copied into an ArrayList. A null query result gives an empty list, so
            // callers never receive null.
            return new ArrayList<>( nonDeletedItems );
        }
        return new ArrayList<>();
    }

    public static List< GroceryListItem > getModifiedItems() {
        // Passes "UNMODIFIED" as the status argument of the modified-items query.
        return MiteFenApplication.getINSTANCE().getAppDatabase().groceryListDao().getModifiedGroceryListItems( "UNMODIFIED" );
    }

    /**
     * Compare two Items by guid, name, notes, quantity, department, checked state and recipe id.
     *
     * @param o an Item to compare this one to
     * @return true if all of these values match
     */
    @Override public boolean equals( Object o ) {
        // instanceof is false for null, so null gives false. id, dates, localStatus and the recipe
        // object are not compared.
        if ( !( o instanceof GroceryListItem ) ) return false;
        GroceryListItem that = ( GroceryListItem ) o;
        return safeStringEquals( that.guid, guid ) &&
                safeStringEquals( that.name, name ) &&
                safeStringEquals( that.notes, notes ) &&
                safeStringEquals( that.displayQuantity, displayQuantity ) &&
                safeStringEquals( that.department, department ) &&
                that.isChecked == isChecked &&
                that.recipeId == recipeId;
    }

    /**
     * Compare two strings, either of which might be null
     *
     * @param a a string
     * @param b another string
     * @return true if a and b are both null or both not null and have identical CharSequences
     */
    public final boolean safeStringEquals( String a, String b ) {
        // Two nulls match, but null and "" do not.
        return ( a == null && b == null ) || ( a != null && a.equals( b ) );
    }

    /* Parcelable */

    public static final Parcelable.Creator< GroceryListItem > CREATOR = new Parcelable.Creator< GroceryListItem >() {
        @Override public GroceryListItem createFromParcel( Parcel in ) {
            return new GroceryListItem( in );
        }

        @Override public GroceryListItem[] newArray( int size ) {
            return new GroceryListItem[ size ];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special contents to report.
        return 0;
    }

    @Override
    public void writeToParcel( Parcel dest, int flags ) {
        dest.writeLong( id );
        dest.writeString( guid );
        dest.writeInt( recipeId );
        // The recipe is nested as its own parcelable and may be null, which the Parcel constructor
        // reads back with the RecipeDetail class loader.
        dest.writeParcelable( recipe, 0 );
        dest.writeString( name );
        dest.writeString( notes );
        dest.writeString( displayQuantity );
        dest.writeString( department );
        // Epoch milliseconds, or -1 when the date is null.
        dest.writeLong( creationDate != null ? creationDate.toDate().getTime() : -1 );
        dest.writeByte( isChecked ? ( byte ) 1 : ( byte ) 0 );
        dest.writeLong( lastModified != null ? lastModified.toDate().getTime() : -1 );
        dest.writeString( localStatus );
    }

    /* db access object */
    public interface GroceryListDao extends DatabaseQuery.DatabaseDao< GroceryListItem > {
        /**
         * The DAO methods map one to one onto the static helpers above.
         */
        List< GroceryListItem > getGroceryListItems();

        GroceryListItem getGroceryListItemById( String guid );

        void insertGroceryListItem( GroceryListItem item );

        /**
         * Backs isBasicallyInTheDatabase and matches on these four values only.
         */
        boolean groceryItemExists( String name, String notes, String quantity, String department );

        List< GroceryListItem > getGroceryListItemsByRecipeId( int recipeId );

        List< GroceryListItem > getCheckedGroceryListItems();

        void deleteItemById( String guid );

        void delete();

        /**
         * Receives "UNMODIFIED" from getModifiedItems.
         */
        List< GroceryListItem > getModifiedGroceryListItems( String status );

        /**
         * Receives "DELETED" from getNonDeletedItems.
         */
        List< GroceryListItem > getNonDeletedGroceryListItems( String status );

    }


}
