/*
 * Stores a signed-in user's grocery list in a local SQLite table and tracks each row's sync state.
 * Each row is keyed by a GUID and carries a local status (added, modified or deleted), a checked
 * flag, a marked flag, and creation and last-modified times held as millisecond strings. Deletion
 * through deleteItem, deleteAllFromList and the remove-all methods only marks rows DELETED.
 * Display queries filter those rows out, while getGroceryListItems still returns them; clear and
 * clearItem remove rows outright. The constructor opens the database at once, and listeners hear
 * of changes only when commitUpdate runs.
 */
package com.mitefen.android.adapters;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.mitefen.android.MiteFenPreferences;
import com.mitefen.android.PreferencesManager;
import com.mitefen.android.api.models.grocery.Item;
import com.mitefen.android.api.models.grocery.MyGroceryListItem;
import com.mitefen.android.listeners.OnGroceryListUpdateListener;
import com.mitefen.android.utilities.DebugLog;
import com.mitefen.android.utilities.RandomGUID;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class GroceryListDBAdapter
{

    private static final String DB_NAME = "bo_grocery_list";
    public static int DB_VERSION = 5;
    public static String TABLE_NAME = "grocery_list";

    /**
     * Status names written to the local_status column through toString, so rows written from these
     * constants hold "ADDED", "MODIFIED" or "DELETED".
     */
    public enum LocalStatus
    {
        ADDED, MODIFIED, DELETED
    }

    /**
     * Notified in registration order by commitUpdate. A listener added twice is notified twice,
     * and removing it drops only its first occurrence.
     */
    private  ArrayList<OnGroceryListUpdateListener> updateListeners = new ArrayList<OnGroceryListUpdateListener>();

    private Context context;

    private SQLiteDatabase db;

    /**
     * Its database name comes from the user id read when the adapter is built, so this adapter
     * keeps using that user's file even if the preference changes later.
     */
    private DatabaseHelper DBHelper;

    /**
     * Opens a writable database immediately, so the table is created or upgraded here rather than
     * in open().
     */
    public GroceryListDBAdapter(Context ctx)
    {
        context = ctx;
        DBHelper = new DatabaseHelper(context);
        db = DBHelper.getWritableDatabase();
    }
    
    /**
     * Only removeAllChecked, removeAllMarked and deleteAllFromList call this themselves. After any
     * other insert, update or delete, the caller must call it for listeners to refresh.
     */
    public void commitUpdate()
    {
        for (OnGroceryListUpdateListener listener : updateListeners)
        {
            listener.listUpdated();
        }
    }
    
    public void addOnGroceryListUpdateListener(OnGroceryListUpdateListener listener)
    {
        updateListeners.add(listener);
    }
    
    public void removeOnGroceryListUpdateListener(OnGroceryListUpdateListener listener)
    {
        updateListeners.remove(listener);
    }

    /**
     * The database is already open from the constructor, so this only returns the adapter, which
     * lets calls be chained.
     */
    public GroceryListDBAdapter open() throws SQLException
    {
        return this;
    }

    public void close()
    {
    }

    /**
     * The _id constant maps to item_id, which holds an item id and is not the table key. The GUID
     * column is the primary key, as onCreate shows.
     */
    public static final class GroceryColumns implements BaseColumns
    {
        public static String _id = "item_id";
        public static String GUID = "guid";
        public static String recipeID = "recipe_id";
        public static String Name = "name";
        public static String Notes = "notes";
        public static String DisplayQuantity = "quantity";
        public static String Department = "department";
        public static String CreationDate = "creation_time";
        public static String IsChecked = "is_checked";
        public static String LocalStatus = "local_status";
        public static String LastModified = "last_modified";
        public static String IsMarked = "is_marked";
    }

    /**
     * Limited to one row, so the cursor's count is 0 or 1. Rows written by addItem,
     * addGroceryListEntry or the MyGroceryListItem insert have item_id 0 and are not counted, so a
     * list holding only such rows reads as empty. The caller must close the cursor.
     */
    public Cursor checkIfEmpty()
    {
        String[] args =
        { GroceryColumns._id };

        return db.query(TABLE_NAME, args, GroceryColumns._id + " > 0", null, null, null, null, "1");

    }
    
    /**
     * Returns every row, including those marked DELETED, in no set order. getGroceryListItems
     * reads this cursor.
     */
    public Cursor getEntireList()
    {
        String[] args =
        { GroceryColumns.GUID, GroceryColumns.Name, GroceryColumns.Department, GroceryColumns._id,
                GroceryColumns.recipeID, GroceryColumns.Notes, GroceryColumns.DisplayQuantity,
                GroceryColumns.CreationDate, GroceryColumns.IsChecked, GroceryColumns.LocalStatus,
                GroceryColumns.LastModified, GroceryColumns.IsMarked };

        return db.query(TABLE_NAME, args, null, null, null, null, null);

    }

    /**
     * Leaves out rows marked DELETED and sorts by name ignoring case, so "apple" comes before
     * "Banana".
     */
    public Cursor getListAlphabetically()
    {
        String[] args =
        { GroceryColumns.GUID, GroceryColumns.Name, GroceryColumns.DisplayQuantity, GroceryColumns.Department,
                GroceryColumns.Notes, GroceryColumns.IsChecked, GroceryColumns.LocalStatus, GroceryColumns.IsMarked,
                GroceryColumns.recipeID };

        return db.query(TABLE_NAME, args,
                GroceryColumns.LocalStatus + " <> \"" + LocalStatus.DELETED.toString() + "\"", null, null, null,
                GroceryColumns.Name + " COLLATE NOCASE");
    }

    /**
     * Returns only checked rows that are not marked DELETED. removeAllChecked reads the GUID
     * column from it.
     */
    public Cursor getAllChecked()
    {
        String[] args =
        { GroceryColumns.IsChecked, GroceryColumns.GUID };

        return db.query(TABLE_NAME, args, GroceryColumns.IsChecked + " = 1 AND " + GroceryColumns.LocalStatus + " <> \""
                + LocalStatus.DELETED.toString() + "\"", null, null, null, "Name COLLATE NOCASE");
    }

    /**
     * Each checked row is marked DELETED, not removed, and the count returned is the number of
     * rows visited. Listeners are notified once after the loop, even when nothing was checked.
     */
    public int removeAllChecked()
    {
        Cursor c = getAllChecked();
        int numRemoved = 0;

        if (c.moveToFirst())
        {
            do
            {
                String guid = c.getString(c.getColumnIndex(GroceryColumns.GUID));
                deleteItem(guid);

                numRemoved++;
            } while (c.moveToNext());
        }
        c.close();

        commitUpdate();
        
        return numRemoved;
    }

    /**
     * Same filter as getAllChecked, applied to the marked flag that updateMarkedItem sets.
     */
    public Cursor getAllMarked()
    {
        String[] args =
        { GroceryColumns.IsMarked, GroceryColumns.GUID };

        return db.query(TABLE_NAME, args, GroceryColumns.IsMarked + " = 1 AND " + GroceryColumns.LocalStatus + " <> \""
                + LocalStatus.DELETED.toString() + "\"", null, null, null, "Name COLLATE NOCASE");
    }

    /**
     * Same soft delete and single notification as removeAllChecked, applied to marked rows.
     */
    public int removeAllMarked()
    {
        Cursor c = getAllMarked();
        int numRemoved = 0;

        if (c.moveToFirst())
        {
            do
            {
                String guid = c.getString(c.getColumnIndex(GroceryColumns.GUID));
                deleteItem(guid);

                numRemoved++;
            } while (c.moveToNext());
        }
        c.close();

        commitUpdate();
        return numRemoved;
    }

    /**
     * Returns a cursor over the status of the row with this GUID, which is empty when no such row
     * exists. updateItem reads and closes it.
     */
    public Cursor isItemNew(String guid)
    {
        String[] args =
        { GroceryColumns.LocalStatus };

        return db.query(TABLE_NAME, args, GroceryColumns.GUID + "=?", new String[]
        { String.valueOf(guid) }, null, null, null);
    }

    /**
     * Returns null when no row has this GUID. Because GUID is the primary key, at most one row can
     * match, so the name ordering has no effect.
     */
    public MyGroceryListItem getItemByGUID(String guid)
    {
        String[] args =
        { GroceryColumns.GUID, GroceryColumns.Name, GroceryColumns.DisplayQuantity, GroceryColumns.Department,
                GroceryColumns.Notes, GroceryColumns.IsChecked, GroceryColumns.LocalStatus, GroceryColumns.IsMarked };

        Cursor c = db.query(TABLE_NAME, args, GroceryColumns.GUID + " = ?", new String[]
        { String.valueOf(guid) }, null, null, GroceryColumns.Name + " COLLATE NOCASE");

        MyGroceryListItem item = cursorToGroceryItem(c);
        c.close();
        return item;
    }

    /**
     * Reads only the first row; any further rows are ignored, and an empty cursor gives null.
     */
    private MyGroceryListItem cursorToGroceryItem(Cursor c)
    {
        MyGroceryListItem item = null;

        if (c.moveToFirst())
        {
            item = new MyGroceryListItem(c.getString(c.getColumnIndex(GroceryColumns.GUID)),
                    c.getString(c.getColumnIndex(GroceryColumns.Name)),
                    c.getString(c.getColumnIndex(GroceryColumns.DisplayQuantity)),
                    c.getString(c.getColumnIndex(GroceryColumns.Department)),
                    c.getString(c.getColumnIndex(GroceryColumns.Notes)),
                    c.getString(c.getColumnIndex(GroceryColumns.LocalStatus)),
                    c.getInt(c.getColumnIndex(GroceryColumns.IsChecked)),
                    c.getInt(c.getColumnIndex(GroceryColumns.IsMarked)));
        }

        return item;
    }

    /**
     * Keeps the caller's item id, status and times as given. Notes shorter than two characters are
     * stored empty, so "x" becomes "". A null quantity becomes "" and a null department becomes
     * "Other". Because GUID is the primary key, a GUID already in the table makes the insert fail
     * and return -1 instead of a row id.
     */
    public long insertGroceryListEntry(long itemID, String guid, int recipeID, String name, String notes,
            String displayQuantity, String department, String localstatus, long creationDate, long lastModifies,
            boolean isChecked)
    {
        ContentValues initialValues = new ContentValues();

        initialValues.put(GroceryColumns._id, itemID);
        initialValues.put(GroceryColumns.GUID, guid);
        initialValues.put(GroceryColumns.recipeID, recipeID);
        initialValues.put(GroceryColumns.Name, name);
        initialValues.put(GroceryColumns.IsChecked, (isChecked ? 1 : 0));
        initialValues.put(GroceryColumns.IsMarked, 0);

        if (notes == null || notes.length() < 2)
        {
            notes = "";
        }
        initialValues.put(GroceryColumns.Notes, notes);

        if (displayQuantity == null)
        {
            displayQuantity = "";
        }
        initialValues.put(GroceryColumns.DisplayQuantity, displayQuantity);

        if (department == null)
        {
            department = "Other";
        }
        initialValues.put(GroceryColumns.Department, department);
        initialValues.put(GroceryColumns.LocalStatus, localstatus);
        initialValues.put(GroceryColumns.CreationDate, Long.toString(creationDate));
        initialValues.put(GroceryColumns.LastModified, Long.toString(lastModifies));

        return db.insert(TABLE_NAME, null, initialValues);
    }

    /**
     * Builds a new local row from the item with status ADDED, item id 0, the marked flag cleared,
     * and both times set to now. Notes, quantity and department get the same defaults as in the
     * other insert.
     */
    public long insertGroceryListEntry(MyGroceryListItem item)
    {
        long currentTime = Calendar.getInstance().getTimeInMillis();

        String notes = "";
        String displayQuantity = "";
        String department = "";

        ContentValues initialValues = new ContentValues();

        if (item.notes == null || item.notes.length() < 2)
        {
            notes = "";
        }
        else
        {
            notes = item.notes;
        }
        initialValues.put(GroceryColumns.Notes, notes);

        if (item.DisplayQuantity == null)
        {
            displayQuantity = "";
        }
        else
        {
            displayQuantity = item.DisplayQuantity;
        }
        initialValues.put(GroceryColumns.DisplayQuantity, displayQuantity);

        if (item.Department == null)
        {
            department = "Other";
        }
        else
        {
            department = item.Department;
        }
        initialValues.put(GroceryColumns.Department, department);

        initialValues.put(GroceryColumns._id, 0);
        initialValues.put(GroceryColumns.GUID, item.GUID);
        initialValues.put(GroceryColumns.recipeID, item.recipeID);
        initialValues.put(GroceryColumns.Name, item.Name);
        initialValues.put(GroceryColumns.IsChecked, item.IsChecked);
        initialValues.put(GroceryColumns.IsMarked, 0);
        initialValues.put(GroceryColumns.LocalStatus, LocalStatus.ADDED.toString());
        // Stored as a number in a text column. SQLite's text affinity turns it into the same digit
        // string the other inserts write, so Long.parseLong in getGroceryListItems still reads it.
        initialValues.put(GroceryColumns.CreationDate, currentTime);
        initialValues.put(GroceryColumns.LastModified, currentTime);
        initialValues.put(GroceryColumns.recipeID, item.recipeID);

        return db.insert(TABLE_NAME, null, initialValues);

    }

    /**
     * Creates a new row with a random UUID as its GUID and with item id and recipe id both 0. It
     * applies the same notes, quantity and department defaults as the inserts above.
     */
    public long addGroceryListEntry(String name, String displayQuantity, String notes, String department,
            boolean isChecked)
    {
        long currentTime = Calendar.getInstance().getTimeInMillis();

        ContentValues initialValues = new ContentValues();

        initialValues.put(GroceryColumns._id, 0);
        initialValues.put(GroceryColumns.GUID, UUID.randomUUID().toString());
        initialValues.put(GroceryColumns.recipeID, 0);
        initialValues.put(GroceryColumns.Name, name);
        initialValues.put(GroceryColumns.IsChecked, (isChecked ? 1 : 0));
        initialValues.put(GroceryColumns.IsMarked, 0);

        if (notes == null || notes.length() < 2)
        {
            notes = "";
        }
        initialValues.put(GroceryColumns.Notes, notes);

        if (displayQuantity == null)
        {
            displayQuantity = "";
        }
        initialValues.put(GroceryColumns.DisplayQuantity, displayQuantity);

        if (department == null)
        {
            department = "Other";
        }
        initialValues.put(GroceryColumns.Department, department);
        // Written in mixed case. updateItem compares statuses ignoring case, so it still treats
        // this row as added.
        initialValues.put(GroceryColumns.LocalStatus, "Added");
        initialValues.put(GroceryColumns.CreationDate, Long.toString(currentTime));
        initialValues.put(GroceryColumns.LastModified, Long.toString(currentTime));

        return db.insert(TABLE_NAME, null, initialValues);
    }

    /**
     * Sets the checked flag; getGroceryListItems treats only the value 1 as checked. The status
     * always becomes MODIFIED and the timestamp is renewed, whatever the earlier status was.
     * Returns true when a row with this GUID was updated.
     */
    public boolean updateCheckedItem(String guid, int check)
    {
        ContentValues args = new ContentValues();
        args.put(GroceryColumns.IsChecked, check);
        args.put(GroceryColumns.LocalStatus, "MODIFIED");
        args.put(GroceryColumns.LastModified, Long.toString(Calendar.getInstance().getTimeInMillis()));

        return db.update(TABLE_NAME, args, GroceryColumns.GUID + "=?", new String[]
        { String.valueOf(guid) }) > 0;
    }

    /**
     * Changes only the marked flag; the status and last-modified time stay as they were.
     */
    public boolean updateMarkedItem(String guid, int mark)
    {
        ContentValues args = new ContentValues();
        args.put(GroceryColumns.IsMarked, mark);

        return db.update(TABLE_NAME, args, GroceryColumns.GUID + "=?", new String[]
        { String.valueOf(guid) }) > 0;
    }

    /**
     * Keeps the status of a row that is ADDED or DELETED, in any letter case, and otherwise sets
     * it to MODIFIED. For example, a row holding "Added" keeps that status, while any other status
     * ends as "MODIFIED". If no row has this GUID, nothing is updated and the method returns
     * false.
     */
    public boolean updateItem(String guid, String newTitle, String newQuantity, String newNotes, String newDeptTitle)
    {
        boolean statusNewItem = false;

        Cursor c = isItemNew(guid);

        if (c.moveToFirst())
        {
            String localStatus = c.getString(c.getColumnIndex(GroceryColumns.LocalStatus));

            if (localStatus.equalsIgnoreCase(LocalStatus.ADDED.toString())
                    || localStatus.equalsIgnoreCase(LocalStatus.DELETED.toString()))
            {
                statusNewItem = true;
            }
        }
        c.close();

        ContentValues args = new ContentValues();
        args.put(GroceryColumns.Name, newTitle);
        args.put(GroceryColumns.DisplayQuantity, newQuantity);
        args.put(GroceryColumns.Notes, newNotes);
        args.put(GroceryColumns.Department, newDeptTitle);
        args.put(GroceryColumns.LastModified, Long.toString(Calendar.getInstance().getTimeInMillis()));

        if (!statusNewItem)
            args.put(GroceryColumns.LocalStatus, "MODIFIED");

        return db.update(TABLE_NAME, args, GroceryColumns.GUID + "=?", new String[]
        { String.valueOf(guid) }) > 0;
    }

    /**
     * Uses replace, so a row with the same GUID is overwritten rather than the call failing. The
     * given values are stored as they are, without the notes, quantity and department defaults the
     * inserts apply.
     */
    public long addItem(String newTitle, String newQuantity, String newNotes, String newDeptTitle)
    {
        ContentValues args = new ContentValues();
        args.put(GroceryColumns.Name, newTitle);
        args.put(GroceryColumns.DisplayQuantity, newQuantity);
        args.put(GroceryColumns.Notes, newNotes);
        args.put(GroceryColumns.Department, newDeptTitle);
        args.put(GroceryColumns.LastModified, Long.toString(Calendar.getInstance().getTimeInMillis()));
        args.put(GroceryColumns.LocalStatus, "ADDED");
        args.put(GroceryColumns.GUID, RandomGUID.getGUID());
        args.put(GroceryColumns._id, 0);
        args.put(GroceryColumns.recipeID, 0);
        args.put(GroceryColumns.CreationDate, Long.toString(Calendar.getInstance().getTimeInMillis()));
        args.put(GroceryColumns.IsChecked, 0);
        args.put(GroceryColumns.IsMarked, 0);

        return db.replace(TABLE_NAME, null, args);
    }

    /**
     * Removes every row outright rather than marking it deleted. The "1" clause makes delete
     * report how many rows it removed, so the result is true only when at least one row existed.
     */
    public boolean clear()
    {
        return db.delete(TABLE_NAME, "1", null) > 0;
    }

    /**
     * Marks every row DELETED, including rows already deleted, and stamps them all with the same
     * time; the rows stay in the table. Returns true when there was at least one row, and notifies
     * listeners in either case.
     */
    public boolean deleteAllFromList()
    {
        ContentValues args = new ContentValues();

        args.put(GroceryColumns.LastModified, Long.toString(Calendar.getInstance().getTimeInMillis()));
        args.put(GroceryColumns.LocalStatus, LocalStatus.DELETED.toString());
        boolean updated = db.update(TABLE_NAME, args, "1", null) > 0;
        commitUpdate();
        return updated;
    }

    /**
     * The row stays in the table with status DELETED and a new timestamp, so getGroceryListItems
     * still returns it. Writing the GUID back leaves the key unchanged. This does not notify
     * listeners, and it returns false when no row has this GUID.
     */
    public boolean deleteItem(String guid)
    {
        ContentValues args = new ContentValues();

        args.put(GroceryColumns.GUID, guid);
        args.put(GroceryColumns.LocalStatus, LocalStatus.DELETED.toString());
        args.put(GroceryColumns.LastModified, Long.toString(Calendar.getInstance().getTimeInMillis()));

        return db.update(TABLE_NAME, args, GroceryColumns.GUID + "=?", new String[]
        { String.valueOf(guid) }) > 0;
    }

    /**
     * Opens, creates or upgrades the database file for the user named by getName.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper
    {

        DatabaseHelper(Context context)
        {
            super(context, getName(context), null, DB_VERSION);
        }

        // One database per signed-in user.
        private static String getName(Context context) {
            PreferencesManager PM = new PreferencesManager();
            MiteFenPreferences prefs = PM.getPreferences(context);
            // A user id of 42, for example, gives the file bo_grocery_list42.
            return DB_NAME + prefs.userId;
        }
        
        @Override
        public void onCreate(SQLiteDatabase db)
        {
            // GUID is the text primary key and every other column is not null. Times are kept as
            // text holding milliseconds.
            String DATABASE_CREATE = "create table " + TABLE_NAME + " ( " + GroceryColumns._id + " integer not null, "
                    + GroceryColumns.GUID + " text primary key, " + GroceryColumns.recipeID + " integer not null, "
                    + GroceryColumns.Name + " text not null, " + GroceryColumns.Notes + " text not null, "
                    + GroceryColumns.DisplayQuantity + " text not null, " + GroceryColumns.Department
                    + " text not null, " + GroceryColumns.LocalStatus + " text not null, "
                    + GroceryColumns.CreationDate + " text not null, " + GroceryColumns.LastModified
                    + " text not null, " + GroceryColumns.IsChecked + " integer not null, " + GroceryColumns.IsMarked
                    + " integer not null);";

            // A failure to create the table is logged and not rethrown.
            try
            {
                db.execSQL(DATABASE_CREATE);
            }
            catch (Exception e)
            {
                DebugLog.LOGE("creating database", e);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
            // Any version change drops the table with all its rows and recreates it empty.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            onCreate(db);
        }
    }

    /**
     * Converts every row, deleted ones included, into an Item carrying its status, checked flag
     * and parsed dates. Times are parsed with Long.parseLong, so a row whose time text is not a
     * whole number throws NumberFormatException.
     */
    public List<Item> getGroceryListItems()
    {
        Cursor c = getEntireList();
        long tempLastModified = 0;
        List<Item> items = new ArrayList<Item>();

        if (c.getCount() > 0 && c.moveToFirst())
        {
            do
            {

                Item my_item = new Item();
                my_item.GUID = c.getString(c.getColumnIndex(GroceryColumns.GUID));
                my_item.RecipeID = c.getInt(c.getColumnIndex(GroceryColumns.recipeID));
                my_item.ItemID = c.getInt(c.getColumnIndex(GroceryColumns._id));

                my_item.Name = c.getString(c.getColumnIndex(GroceryColumns.Name));
                my_item.Department = c.getString(c.getColumnIndex(GroceryColumns.Department));
                my_item.DisplayQuantity = c.getString(c.getColumnIndex(GroceryColumns.DisplayQuantity));
                my_item.Notes = c.getString(c.getColumnIndex(GroceryColumns.Notes));
                my_item.LastModified = new Date(Long.parseLong(c.getString(c
                        .getColumnIndex(GroceryColumns.LastModified))));
                my_item.CreationDate = new Date(Long.parseLong(c
                        .getString(c.getColumnIndex(GroceryColumns.CreationDate))));
                my_item.LocalStatus = c.getString(c.getColumnIndex(GroceryColumns.LocalStatus));
                // Any stored value other than 1 counts as unchecked.
                my_item.IsChecked = c.getInt(c.getColumnIndex(GroceryColumns.IsChecked)) == 1;

                if (tempLastModified < Long.parseLong(c.getString(c.getColumnIndex(GroceryColumns.LastModified))))
                {
                    tempLastModified = Long.parseLong(c.getString(c.getColumnIndex(GroceryColumns.LastModified)));
                }

                items.add(my_item);
            } while (c.moveToNext());
        }

        c.close();

        return items;
    }

    /**
     * Removes the row outright, unlike deleteItem, so getGroceryListItems no longer returns it.
     */
    public boolean clearItem(String guid)
    {
        return db.delete(TABLE_NAME, GroceryColumns.GUID + "=?", new String[]
        { String.valueOf(guid) }) > 0;
    }

}
