/*
 * Caches downloaded app content in one local SQLite database and hands it back to the UI as
 * Cursors or model objects. A lazily created singleton owns one writable connection from the inner
 * SQLiteOpenHelper. Store methods take arrays of model objects, delete the ones flagged isDeleted
 * and upsert the rest by _id inside a transaction, filing them under the module and parent
 * category passed in. Detail readers build one model and then call setVisited, which on a row's
 * first view walks up its parent categories to the module on a background thread and raises their
 * read_items counters. Favourites, comment counts and like totals find their table through an
 * object type string, and raising the schema version drops and rebuilds every table.
 */
package com.lorrorio.gminy.data;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MergeCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.google.gson.Gson;
import com.lorrorio.gminy.data.models.Budget;
import com.lorrorio.gminy.data.models.BudgetProject;
import com.lorrorio.gminy.data.models.Category;
import com.lorrorio.gminy.data.models.Comment;
import com.lorrorio.gminy.data.models.Company;
import com.lorrorio.gminy.data.models.Coupon;
import com.lorrorio.gminy.data.models.CouponCategory;
import com.lorrorio.gminy.data.models.Document;
import com.lorrorio.gminy.data.models.Event;
import com.lorrorio.gminy.data.models.File;
import com.lorrorio.gminy.data.models.Image;
import com.lorrorio.gminy.data.models.News;
import com.lorrorio.gminy.data.models.Obit;
import com.lorrorio.gminy.data.models.Offer;
import com.lorrorio.gminy.data.models.Person;
import com.lorrorio.gminy.data.models.Place;
import com.lorrorio.gminy.data.models.Poll;
import com.lorrorio.gminy.data.models.PollQuestion;
import com.lorrorio.gminy.data.models.PollResult;
import com.lorrorio.gminy.data.models.PollResultAnswer;
import com.lorrorio.gminy.data.models.Radio;
import com.lorrorio.gminy.data.models.Report;
import com.lorrorio.gminy.data.models.RssNews;
import com.lorrorio.gminy.data.models.SocialMedia;
import com.lorrorio.gminy.data.models.Text;
import com.lorrorio.gminy.utils.DateHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Adapter for SQLite database
 */
public class DBAdapter {

    /**
     * Log tag used by every Log.e call in this class, so filtering on it shows all storage errors
     * together.
     */
    private static final String TAG = "gminylogDB";

    /**
     * File name handed to SQLiteOpenHelper, which resolves it inside the app's private database
     * directory.
     */
    private static final String DATABASE_NAME = "gminy.db";
    /**
     * Raising this value makes SQLiteOpenHelper call onUpgrade on the next open. Here onUpgrade
     * drops every table and rebuilds the schema, so cached content, favourites, visited flags and
     * poll or vote marks are lost.
     */
    private final static int DATABASE_VERSION = 42;


    /**
     * Kept for the adapter's lifetime and read in two places: when favourites fetch the user id
     * from default SharedPreferences, and by DBHelper.onUpgrade when it clears a stored
     * preference.
     */
    private Context mContext;
    /**
     * The one writable connection opened in the constructor. Every public method uses it, and so
     * does the worker thread started by setVisited.
     */
    private SQLiteDatabase mDb;
    /**
     * Owns the connection behind mDb; closing it in close() also closes mDb.
     */
    private DBHelper mDbHelper;

    /**
     * Process-wide singleton slot. close() clears it so the next getInstance opens a fresh helper
     * and connection.
     */
    private static DBAdapter INSTANCE;

    /**
     * Returns the shared adapter, building it and opening the database on the first call. While an
     * instance exists, the context passed on later calls is ignored.
     */
    static public DBAdapter getInstance(final Context context) {
        if (INSTANCE == null) {
            INSTANCE = new DBAdapter(context);
        }

        return INSTANCE;
    }

    /**
     * Opening happens eagerly here, so the first getInstance call does any onCreate or onUpgrade
     * schema work on the caller's thread.
     */
    private DBAdapter(Context _context) {
        // Assigned before the helper opens the database, because DBHelper.onUpgrade reads mContext
        // while getWritableDatabase is running on the next line but one.
        mContext = _context;
        mDbHelper = new DBHelper(_context, DATABASE_NAME, null, DATABASE_VERSION);
        // getWritableDatabase runs onCreate on a missing file, or onUpgrade when the stored
        // version is lower than DATABASE_VERSION, before it returns.
        mDb = mDbHelper.getWritableDatabase();
    }

    /**
     * After this call this object's mDb belongs to a closed helper, so callers need a new instance
     * from getInstance before further queries.
     */
    public void close() {
        mDbHelper.close();
        // Clearing the slot is what lets getInstance build a new adapter with a reopened
        // connection.
        INSTANCE = null;
    }


    /**
     * Reports whether at least one module row is stored. On a database just built by onCreate or
     * rebuilt by onUpgrade this is false until storeModules has written something.
     */
    public boolean dataExist() {
        // Selecting the constant 1 instead of real columns keeps the check cheap; only the
        // presence of a first row matters.
        Cursor c = mDb.query("modules", new String[]{"1"}, null, null, null, null, null);
        boolean ret = c.moveToFirst();
        c.close();
        return ret;

    }

    /*****************************************  MODULES **********************************************/

    public void storeModules(com.lorrorio.gminy.data.models.Module[] items) {

        // One ContentValues is reused for the whole batch. The clear() further down keeps one
        // module's fields, in particular _id, from leaking into the next.
        ContentValues values = new ContentValues();

        // One transaction wraps the whole batch. Failures are caught per item inside the loop, so
        // a bad module is logged and skipped while the others are still committed.
        mDb.beginTransaction();
        for (int i = 0; i < items.length; ++i) {
            try {
                // A module flagged as deleted is removed by id and nothing else is written for it.
                // If no row has that id the delete simply affects zero rows.
                if (items[i].isDeleted) {
                    mDb.delete("modules", "_id=?", new String[]{"" + items[i].id});
                    continue;
                }

                // Needed because a previous insert left _id in values. Without the clear, the next
                // update would try to rewrite that row's primary key to the earlier module's id.
                values.clear();
                // Only server-side fields are written. read_items and contents_last_download_ts
                // are left out, so an update keeps the locally kept counters and timestamp.
                values.put("name", items[i].name);
                values.put("color", items[i].color);
                values.put("icon", items[i].icon);
                values.put("type", items[i].type);
                values.put("items", items[i].items);
                values.put("sort_order", items[i].sortOrder);
                values.put("contents_type", items[i].childrenType);

                // Modules use an explicit existence query to choose update or insert. Most other
                // store methods instead check the row count returned by update.
                if (moduleExists(items[i].id)) {
                    mDb.update("modules", values, "_id=?", new String[]{"" + items[i].id});
                    continue;
                }

                // _id is added only for inserts, so the update branch above never changes a key.
                values.put("_id", items[i].id);

                // insertOrThrow raises on a constraint failure instead of returning -1, which
                // sends the failure to the catch block and its log line.
                mDb.insertOrThrow("modules", null, values);

            } catch (Exception exc) {
                Log.e(TAG, "Exception at storeModules " + items[i].id + "  : " + exc.getClass() + ", " + exc.getMessage());
                exc.printStackTrace();
            }
        }
        // Marked successful without conditions because per-item errors were already absorbed;
        // endTransaction then commits whatever was written.
        mDb.setTransactionSuccessful();
        mDb.endTransaction();
    }

    /**
     * Plain update, keyed by module id. If the module row is not stored yet, nothing is written
     * and the value is lost; compare the three-argument category variant, which inserts a stub
     * row.
     */
    public void storeModuleLastContentsDownloadTime(long moduleId, long ts) {
        ContentValues values = new ContentValues();
        values.put("contents_last_download_ts", ts);
        mDb.update("modules", values, "_id=?", new String[]{"" + moduleId});
    }


    /**
     * Builds Module objects for every stored module in sort_order order. Missing counters become
     * 0; readItems comes from the local read_items column that setVisited increments.
     */
    public ArrayList<com.lorrorio.gminy.data.models.Module> getAllModules() {
        ArrayList<com.lorrorio.gminy.data.models.Module> listModules = new ArrayList<com.lorrorio.gminy.data.models.Module>();
        Cursor c = null;

        // Selecting null columns returns all of them; the loop finds each one by name, so column
        // order in the schema does not matter here.
        c = mDb.query("modules", null, null, null, null, null, "sort_order");
        if (c.moveToFirst()) {
            do {
                com.lorrorio.gminy.data.models.Module module = new com.lorrorio.gminy.data.models.Module();
                module.id = c.getLong(c.getColumnIndex("_id"));
                module.name = c.getString(c.getColumnIndex("name"));
                module.icon = c.getString(c.getColumnIndex("icon"));
                module.color = c.getString(c.getColumnIndex("color"));
                module.type = c.getString(c.getColumnIndex("type"));
                module.childrenType = c.getString(c.getColumnIndex("contents_type"));

                // The items column has no default, so it can be NULL; getInt on NULL would also
                // give 0, but the explicit check keeps that intent visible.
                if (c.isNull(c.getColumnIndex("items")))
                    module.items = 0;
                else
                    module.items = c.getInt(c.getColumnIndex("items"));

                // read_items defaults to 0 in the schema but is still checked for NULL the same
                // way as items.
                if (c.isNull(c.getColumnIndex("read_items")))
                    module.readItems = 0;
                else
                    module.readItems = c.getInt(c.getColumnIndex("read_items"));

                listModules.add(module);

            } while (c.moveToNext());
        }
        c.close();
        return listModules;
    }

    /**
     * Returns 0 both when the module row is missing and when the timestamp was never stored, since
     * the column defaults to 0.
     */
    public long getModuleLastContentsDownloadTime(long moduleId) {
        long timestamp = 0;
        Cursor c = null;

        // The module id goes in as a bound argument; the "" + moduleId concatenation only turns
        // the long into its decimal text.
        c = mDb.query("modules", new String[]{"contents_last_download_ts"}, "_id=?", new String[]{"" + moduleId}, null, null, null);
        if (c.moveToFirst()) {
            timestamp = c.getLong(0);
        }
        c.close();

        return timestamp;
    }

    /**
     * Returns null when the module is not stored or has no contents_type.
     */
    public String getModuleContentsType(long moduleId) {
        String value = null;
        Cursor c = null;

        c = mDb.query("modules", new String[]{"contents_type"}, "_id=?", new String[]{"" + moduleId}, null, null, null);
        if (c.moveToFirst()) {
            value = c.getString(0);
        }
        c.close();

        return value;
    }

    /**
     * Returns null for a missing module, unlike getCategoryName, which returns an empty string.
     */
    public String getModuleName(long moduleId) {
        String name = null;
        Cursor c = null;

        c = mDb.query("modules", new String[]{"name"}, "_id=?", new String[]{"" + moduleId}, null, null, null);
        if (c.moveToFirst()) {
            name = c.getString(0);
        }
        c.close();

        return name;
    }

    /**
     * Existence probe used by storeModules to choose between update and insert.
     */
    private boolean moduleExists(long id) {
        Cursor c = mDb.query("modules", new String[]{"1"}, "_id=?", new String[]{"" + id}, null, null, null);
        boolean ret = c.moveToFirst();
        c.close();
        return ret;
    }

    /***********************************  MODULE CATEGORIES **********************************************/

    public void storeCategories(Category[] items, long moduleId, long parentCatId) {

        // Shared across the loop and cleared for each item, as in storeModules.
        ContentValues values = new ContentValues();

        // Per-item try/catch inside one transaction: a failing category is logged and skipped, the
        // rest commit.
        mDb.beginTransaction();
        for (int i = 0; i < items.length; ++i) {
            try {
                // Removing a category leaves its child rows in other tables as they are; only the
                // categories row is deleted.
                if (items[i].isDeleted) {
                    mDb.delete("categories", "_id=?", new String[]{"" + items[i].id});
                    continue;
                }

                values.clear();
                // Every category in one call gets the same module_id and parent_cat_id from the
                // arguments, so a batch describes the children of exactly one parent.
                values.put("module_id", moduleId);
                values.put("parent_cat_id", parentCatId);
                values.put("name", items[i].name);
                values.put("subtitle", items[i].subtitle);
                values.put("thumb", items[i].thumb);
                values.put("items", items[i].items);
                values.put("sort_order", items[i].sortOrder);
                values.put("contents_type", items[i].childrenType);

                // The update branch leaves read_items and contents_last_download_ts out of values,
                // so the local progress counter and download timestamp survive a refresh.
                if (categoryExists(items[i].id)) {
                    mDb.update("categories", values, "_id=?", new String[]{"" + items[i].id});
                    continue;
                }

                // _id only on insert, after the update path has been ruled out.
                values.put("_id", items[i].id);
                // A duplicate id cannot reach here because categoryExists was checked first, so an
                // exception here comes from another constraint or a database error, and it is
                // logged by the catch.
                mDb.insertOrThrow("categories", null, values);

            } catch (Exception exc) {
                Log.e(TAG, "Exception at storeCategories " + items[i].id + "  : " + exc.getClass() + ", " + exc.getMessage());
                exc.printStackTrace();
            }
        }
        mDb.setTransactionSuccessful();
        mDb.endTransaction();
    }

    /**
     * Update-only variant: nothing happens if the category row does not exist. The three-argument
     * overload creates the row instead.
     */
    public void storeCategoryLastContentsDownloadTime(long categoryId, long ts) {
        ContentValues values = new ContentValues();
        values.put("contents_last_download_ts", ts);
        mDb.update("categories", values, "_id=?", new String[]{"" + categoryId});
    }

    /**
     * Returns an open cursor ordered by sort_order, which the caller must close. A parentCatId of
     * 0 matches rows stored with parent 0, the value setVisited treats as the top of the category
     * chain.
     */
    public Cursor getCategories(long moduleId, long parentCatId) {
        return mDb.query("categories", null, "module_id=? AND parent_cat_id=?", new String[]{"" + moduleId, "" + parentCatId}, null, null, "sort_order");
    }

    /**
     * Returns 0 when the category is missing or was never stamped, since the column defaults to 0.
     */
    public long getCategoryLastContentsDownloadTime(long categoryId) {
        long timestamp = 0;

        Cursor c = null;
        c = mDb.query("categories", new String[]{"contents_last_download_ts"}, "_id=?", new String[]{"" + categoryId}, null, null, null);
        if (c.moveToFirst()) {
            timestamp = c.getLong(0);
        }
        c.close();

        return timestamp;
    }

    /**
     * Tries an update first. When no category row has this id, it inserts a stub holding only the
     * id, module_id and timestamp; parent_cat_id then takes its default 0 and name stays NULL
     * until storeCategories fills the row.
     */
    public void storeCategoryLastContentsDownloadTime(long categoryId, long moduleId, long ts) {
        ContentValues values = new ContentValues();
        values.put("contents_last_download_ts", ts);
        int ret = mDb.update("categories", values, "_id=?", new String[]{"" + categoryId});

        // update returns the number of rows changed, so 0 means the id is not stored yet.
        if (ret == 0) {
            values.put("module_id", moduleId);
            values.put("_id", categoryId);

            // Runs outside any try block, so a constraint error here propagates to the caller
            // instead of being logged.
            mDb.insertOrThrow("categories", null, values);
        }
    }

    /**
     * Returns null when the category or its contents_type is not stored.
     */
    public String getCategoryContentsType(long categoryId) {
        String value = null;
        Cursor c = null;

        c = mDb.query("categories", new String[]{"contents_type"}, "_id=?", new String[]{"" + categoryId}, null, null, null);
        if (c.moveToFirst()) {
            value = c.getString(0);
        }
        c.close();

        return value;
    }

    /**
     * Returns an empty string rather than null when the category is missing, so callers can
     * display the result without a null check.
     */
    public String getCategoryName(long categoryId) {
        Cursor c = mDb.query("categories", new String[]{"name"}, "_id=?", new String[]{"" + categoryId}, null, null, null);
        String name = "";
        if (c.moveToFirst()) {
            name = c.getString(0);
        }
        c.close();
        return name;
    }

    /**
     * Existence probe used by storeCategories to choose between update and insert.
     */
    private boolean categoryExists(long id) {
        Cursor c = mDb.query("categories", new String[]{"1"}, "_id=?", new String[]{"" + id}, null, null, null);
        boolean ret = c.moveToFirst();
        c.close();
        return ret;
    }
    /**************************************  PEOPLES **********************************************/

    public void storePeoples(Person[] items, long moduleId, long parentCatId) {

        // Shared ContentValues, cleared for each person below.
        ContentValues values = new ContentValues();

        // One transaction; per-person failures are caught inside the loop and do not stop the
        // batch.
        mDb.beginTransaction();

        for (Person item : items) {
            try {
                if (item.isDeleted) {
                    mDb.delete("peoples", "_id=?", new String[]{String.valueOf(item.id)});
                    continue;
                }

                // Clearing drops the _id put by a previous insert, so the following update cannot
                // change a key.
                values.clear();
                values.put("module_id", moduleId);
                values.put("parent_cat_id", parentCatId);
                values.put("name", item.name);
                values.put("surname", item.surname);
                values.put("function", item.function);
                values.put("quote", item.quote);
                values.put("descr", item.descr);
                values.put("phone", item.phone);
                values.put("email", item.email);
                values.put("img", item.img);
                // Nested arrays are stored as JSON text. Gson writes a null array as the text
                // null, which fromJson later reads back as null.
                values.put("social_media_json", new Gson().toJson(item.socialMedia));
                values.put("docs_json", new Gson().toJson(item.docs));
                values.put("likes", item.likes);
                values.put("dislikes", item.dislikes);
                values.put("comments", item.comments);
                values.put("sort_order", item.sortOrder);

                // Update first and use the affected-row count to decide on insert; this saves a
                // separate existence query. The visited flag is not in values, so a refresh keeps
                // it.
                int ret = mDb.update("peoples", values, "_id=?", new String[]{String.valueOf(item.id)});

                // A count of 0 means no stored row has this id, so the row is inserted with the
                // server id as its key.
                if (ret == 0) {
                    values.put("_id", item.id);
                    mDb.insertOrThrow("peoples", null, values);
                }

            } catch (Exception exc) {
                Log.e(TAG, "Exception at storePeoples " + item.id + "  : " + exc.getClass() + ", " + exc.getMessage());
                exc.printStackTrace();
            }
        }

        mDb.setTransactionSuccessful();
        mDb.endTransaction();
    }

    /**
     * Open cursor sorted by sort_order; the caller owns it and must close it.
     */
    public Cursor getPeoples(long moduleId, long parentCatId) {
        return mDb.query("peoples", null, "module_id=? AND parent_cat_id=?", new String[]{String.valueOf(moduleId), String.valueOf(parentCatId)}, null, null, "sort_order");
    }

    /**
     * Rebuilds a Person from the stored row, or returns null when the id is absent, then records
     * the view. Columns like module_id, parent_cat_id and sort_order are not copied into the
     * model.
     */
    public Person getPersonWithId(long id) {
        Person person = null;
        Cursor cursor = mDb.query("peoples", null, "_id=?", new String[]{String.valueOf(id)}, null, null, null);

        if (cursor.moveToFirst()) {
            person = new Person();
            person.id = cursor.getLong(cursor.getColumnIndex("_id"));
            person.name = cursor.getString(cursor.getColumnIndex("name"));
            person.surname = cursor.getString(cursor.getColumnIndex("surname"));
            person.function = cursor.getString(cursor.getColumnIndex("function"));
            person.quote = cursor.getString(cursor.getColumnIndex("quote"));
            person.descr = cursor.getString(cursor.getColumnIndex("descr"));
            person.phone = cursor.getString(cursor.getColumnIndex("phone"));
            person.email = cursor.getString(cursor.getColumnIndex("email"));
            person.img = cursor.getString(cursor.getColumnIndex("img"));
            // JSON text written by storePeoples is parsed back into arrays; a NULL column or the
            // text null gives a null array.
            person.socialMedia = new Gson().fromJson(cursor.getString(cursor.getColumnIndex("social_media_json")), SocialMedia[].class);
            person.docs = new Gson().fromJson(cursor.getString(cursor.getColumnIndex("docs_json")), Document[].class);
            person.likes = cursor.getInt(cursor.getColumnIndex("likes"));
            person.dislikes = cursor.getInt(cursor.getColumnIndex("dislikes"));
            person.comments = cursor.getInt(cursor.getColumnIndex("comments"));
        }
        cursor.close();

        // Called after the cursor is closed and even when no row was found. In that case the
        // update inside setVisited changes nothing and no counters move.
        setVisited("peoples", "visited", id);

        return person;
    }

    /***************************************  PLACES **********************************************/

    public void storePlaces(Place[] items, long moduleId, long parentCatId) {

        // Same upsert pattern as storePeoples; places carry no sort_order, which is why getPlaces
        // sorts by name.
        ContentValues values = new ContentValues();

        // One transaction; failures per place are logged and skipped.
        mDb.beginTransaction();
        for (Place item : items) {
            try {
                if (item.isDeleted) {
                    mDb.delete("places", "_id=?", new String[]{String.valueOf(item.id)});
                    continue;
                }

                // Clearing stops a previous insert's _id from leaking into this update.
                values.clear();
                values.put("module_id", moduleId);
                values.put("parent_cat_id", parentCatId);
                values.put("name", item.name);
                values.put("abstr", item.abstr);
                values.put("descr", item.descr);
                values.put("phone", item.phone);
                values.put("email", item.email);
                values.put("addr", item.addr);
                values.put("web", item.web);
                // Three arrays are flattened to JSON text columns: social media links, images and
                // documents.
                values.put("social_media_json", new Gson().toJson(item.socialMedia));
                values.put("imgs_json", new Gson().toJson(item.imgs));
                values.put("docs_json", new Gson().toJson(item.docs));
                values.put("likes", item.likes);
                values.put("dislikes", item.dislikes);
                values.put("comments", item.comments);

                // The row count from update decides whether to insert; visited survives updates
                // because it is not in values.
                int ret = mDb.update("places", values, "_id=?", new String[]{String.valueOf(item.id)});

                if (ret == 0) {
                    values.put("_id", item.id);
                    mDb.insertOrThrow("places", null, values);
                }

            } catch (Exception exc) {
                Log.e(TAG, "Exception at storePlaces " + item.id + "  : " + exc.getClass() + ", " + exc.getMessage());
                exc.printStackTrace();
            }
        }

        mDb.setTransactionSuccessful();
        mDb.endTransaction();
    }

    /**
     * Open cursor ordered alphabetically by name; caller closes it.
     */
    public Cursor getPlaces(long moduleId, long parentCatId) {
        return mDb.query("places", null, "module_id=? AND parent_cat_id=?", new String[]{String.valueOf(moduleId), String.valueOf(parentCatId)}, null, null, "name");
    }

    /**
     * Builds a Place from the row, or returns null when it is absent, then records the view
     * through setVisited.
     */
    public Place getPlaceWithId(long id) {
        Place place = null;
        Cursor cursor = mDb.query("places", null, "_id=?", new String[]{String.valueOf(id)}, null, null, null);

        if (cursor.moveToFirst()) {
            place = new Place();
            place.id = cursor.getLong(cursor.getColumnIndex("_id"));
            place.name = cursor.getString(cursor.getColumnIndex("name"));
            place.abstr = cursor.getString(cursor.getColumnIndex("abstr"));
            place.descr = cursor.getString(cursor.getColumnIndex("descr"));
            place.phone = cursor.getString(cursor.getColumnIndex("phone"));
            place.email = cursor.getString(cursor.getColumnIndex("email"));
            place.addr = cursor.getString(cursor.getColumnIndex("addr"));
            place.web = cursor.getString(cursor.getColumnIndex("web"));
            // JSON columns are parsed back into arrays; null JSON gives null arrays.
            place.socialMedia = new Gson().fromJson(cursor.getString(cursor.getColumnIndex("social_media_json")), SocialMedia[].class);
            place.imgs = new Gson().fromJson(cursor.getString(cursor.getColumnIndex("imgs_json")), Image[].class);
            place.docs = new Gson().fromJson(cursor.getString(cursor.getColumnIndex("docs_json")), Document[].class);
            place.likes = cursor.getInt(cursor.getColumnIndex("likes"));
            place.dislikes = cursor.getInt(cursor.getColumnIndex("dislikes"));
            place.comments = cursor.getInt(cursor.getColumnIndex("comments"));
        }

        cursor.close();

        // Counts toward read_items of the parent categories and module only on the first view of
        // this place.
        setVisited("places", "visited", id);

        return place;
    }
    /**************************************  NEWS **********************************************/

    public void storeNews(News[] items, long moduleId, long parentCatId) {

        // Reused for each item and cleared at the top of every pass.
        ContentValues values = new ContentValues();

        // One transaction for the batch; per-item exceptions are logged and the loop continues.
        mDb.beginTransaction();

        for (News item : items) {
            try {
                if (item.isDeleted) {
                    mDb.delete("news", "_id=?", new String[]{String.valueOf(item.id)});
                    continue;
                }

                values.clear();
                values.put("module_id", moduleId);
                values.put("parent_cat_id", parentCatId);
                values.put("title", item.title);
                values.put("abstr", item.abstr);
                values.put("descr", item.descr);
                values.put("publ_ts", item.publTs);
                // Stores a formatted copy of the timestamp from DateHelper.tsToDateTime next to
                // the raw value; getNews sorts on the numeric publ_ts, not on this string.
                values.put("publ_ts_string", DateHelper.tsToDateTime(item.publTs));
                values.put("author", item.author);
                values.put("editorial", item.editorial);
                values.put("email", item.email);
                values.put("phone", item.phone);
                values.put("author_photo", item.authorPhoto);
                values.put("imgs_json", new Gson().toJson(item.imgs));
                values.put("likes", item.likes);
                values.put("dislikes", item.dislikes);
                values.put("comments", item.comments);

                // Update returns 0 when the id is new, which switches to the insert below; visited
                // is kept across updates.
                int ret = mDb.update("news", values, "_id=?", new String[]{String.valueOf(item.id)});

                if (ret == 0) {
                    values.put("_id", item.id);
                    mDb.insertOrThrow("news", null, values);
                }

            } catch (Exception exc) {
                Log.e(TAG, "Exception at storeNews " + item.id + "  : " + exc.getClass() + ", " + exc.getMessage());
                exc.printStackTrace();
            }
        }

        mDb.setTransactionSuccessful();
        mDb.endTransaction();
    }

    /**
     * Open cursor with the newest publ_ts first; caller closes it.
     */
    public Cursor getNews(long moduleId, long parentCatId) {
        return mDb.query("news", null, "module_id=? AND parent_cat_id=?", new String[]{String.valueOf(moduleId), String.valueOf(parentCatId)}, null, null, "publ_ts DESC");
    }

    /**
     * Unlike the other detail readers, this one also fills categoryId from parent_cat_id; it
     * returns null when the id is absent and then calls setVisited.
     */
    public News getNewsWithId(long newsId) {
        News news = null;
        Cursor cursor = mDb.query("news", null, "_id=?", new String[]{String.valueOf(newsId)}, null, null, null);

        if (cursor.moveToFirst()) {
            news = new News();
            news.id = cursor.getLong(cursor.getColumnIndex("_id"));
            news.categoryId = cursor.getLong(cursor.getColumnIndex("parent_cat_id"));
            news.title = cursor.getString(cursor.getColumnIndex("title"));
            news.abstr = cursor.getString(cursor.getColumnIndex("abstr"));
            news.descr = cursor.getString(cursor.getColumnIndex("descr"));
            news.publTs = cursor.getLong(cursor.getColumnIndex("publ_ts"));
            news.author = cursor.getString(cursor.getColumnIndex("author"));
            news.editorial = cursor.getString(cursor.getColumnIndex("editorial"));
            news.email = cursor.getString(cursor.getColumnIndex("email"));
            news.phone = cursor.getString(cursor.getColumnIndex("phone"));
            news.authorPhoto = cursor.getString(cursor.getColumnIndex("author_photo"));
            // The images array is rebuilt from its JSON text; a missing value gives null.
            news.imgs = new Gson().fromJson(cursor.getString(cursor.getColumnIndex("imgs_json")), Image[].class);
            news.likes = cursor.getInt(cursor.getColumnIndex("likes"));
            news.dislikes = cursor.getInt(cursor.getColumnIndex("dislikes"));
            news.comments = cursor.getInt(cursor.getColumnIndex("comments"));
        }

        cursor.close();

        // Marks the news row visited; the parent counters move only if this is the first view.
        setVisited("news", "visited", newsId);
        return news;
    }

    /***************************************  EVENTS **********************************************/

    public void storeEvents(Event[] items, long moduleId, long parentCatId) {

        // Cleared per item; a fresh Gson is created for each event below.
        ContentValues values = new ContentValues();

        // One transaction; failing events are logged and skipped.
        mDb.beginTransaction();
        for (Event item : items) {
            try {
                if (item.isDeleted) {
                    mDb.delete("events", "_id=?", new String[]{String.valueOf(item.id)});
                    continue;
                }

                Gson gson = new Gson();
                values.clear();
                values.put("module_id", moduleId);
                values.put("parent_cat_id", parentCatId);
                values.put("title", item.title);
                values.put("abstr", item.abstr);
                values.put("descr", item.descr);
                values.put("addr", item.addr);
                values.put("organizer", item.organizer);
                values.put("email", item.email);
                values.put("phone", item.phone);
                values.put("publ_ts", item.publTs);
                // event_ts is compared by getEvents with the current time in seconds, so it has to
                // be stored in seconds for that filter to work.
                values.put("event_ts", item.eventTs);
                // Formatted copy of the event time, stored next to the raw event_ts.
                values.put("event_ts_string", DateHelper.tsToDateTime(item.eventTs));
                values.put("author", item.author);
                values.put("editorial", item.editorial);
                values.put("author_photo", item.authorPhoto);
                values.put("imgs_json", gson.toJson(item.imgs));
                values.put("likes", item.likes);
                values.put("dislikes", item.dislikes);
                values.put("comments", item.comments);

                // Upsert by affected-row count; a count of 0 leads to the insert.
                int ret = mDb.update("events", values, "_id=?", new String[]{String.valueOf(item.id)});

                if (ret == 0) {
                    values.put("_id", item.id);
                    mDb.insertOrThrow("events", null, values);
                }

            } catch (Exception exc) {
                Log.e(TAG, "Exception at storeEvents " + item.id + "  : " + exc.getClass() + ", " + exc.getMessage());
                exc.printStackTrace();
            }
        }

        mDb.setTransactionSuccessful();
        mDb.endTransaction();
    }

    /**
     * Returns only events whose event_ts is strictly after the current time in whole seconds,
     * earliest first.
     */
    public Cursor getEvents(long moduleId, long parentCatId) {
        // Milliseconds are divided down to seconds. For example 1700000000500 ms gives 1700000000,
        // so an event at 1700000000 is excluded and one at 1700000001 is included.
        long ts_now = System.currentTimeMillis() / 1000;
        // The time is concatenated into the selection as a number, while module and category ids
        // are bound arguments.
        return mDb.query("events", null, "module_id=? AND parent_cat_id=? AND event_ts > " + ts_now, new String[]{String.valueOf(moduleId), String.valueOf(parentCatId)}, null, null, "event_ts");
    }

    /**
     * Builds an Event from the row, or returns null when absent; module and category columns are
     * not copied into the model.
     */
    public Event getEventWithId(long id) {
        Event event = null;
        Cursor cursor = mDb.query("events", null, "_id=?", new String[]{String.valueOf(id)}, null, null, null);

        if (cursor.moveToFirst()) {
            event = new Event();

            Gson gson = new Gson();
            event.id = cursor.getLong(cursor.getColumnIndex("_id"));
            event.title = cursor.getString(cursor.getColumnIndex("title"));
            event.abstr = cursor.getString(cursor.getColumnIndex("abstr"));
            event.descr = cursor.getString(cursor.getColumnIndex("descr"));
            event.addr = cursor.getString(cursor.getColumnIndex("addr"));
            event.organizer = cursor.getString(cursor.getColumnIndex("organizer"));
            event.phone = cursor.getString(cursor.getColumnIndex("phone"));
            event.email = cursor.getString(cursor.getColumnIndex("email"));
            event.publTs = cursor.getLong(cursor.getColumnIndex("publ_ts"));
            event.eventTs = cursor.getLong(cursor.getColumnIndex("event_ts"));
            event.author = cursor.getString(cursor.getColumnIndex("author"));
            event.editorial = cursor.getString(cursor.getColumnIndex("editorial"));
            event.authorPhoto = cursor.getString(cursor.getColumnIndex("author_photo"));
            event.imgs = gson.fromJson(cursor.getString(cursor.getColumnIndex("imgs_json")), Image[].class);
            event.likes = cursor.getInt(cursor.getColumnIndex("likes"));
            event.dislikes = cursor.getInt(cursor.getColumnIndex("dislikes"));
            event.comments = cursor.getInt(cursor.getColumnIndex("comments"));
        }

        cursor.close();

        // Records the view; counters rise only on the first view of this event.
        setVisited("events", "visited", id);

        return event;
    }

    /**************************************  TEXTS **********************************************/

    public void storeTexts(Text[] items, long moduleId, long parentCatId) {

        // Cleared for each text item.
        ContentValues values = new ContentValues();

        // One transaction with per-item error logging.
        mDb.beginTransaction();
        for (Text item : items) {
            try {
                if (item.isDeleted) {
                    mDb.delete("texts", "_id=?", new String[]{String.valueOf(item.id)});
                    continue;
                }

                values.clear();
                values.put("module_id", moduleId);
                values.put("parent_cat_id", parentCatId);
                values.put("title", item.title);
                values.put("text", item.text);
                values.put("likes", item.likes);
                values.put("dislikes", item.dislikes);
                values.put("comments", item.comments);

                // Update first; 0 affected rows means a new id, which is inserted below with its
                // _id.
                int ret = mDb.update("texts", values, "_id=?", new String[]{String.valueOf(item.id)});

                if (ret == 0) {
                    values.put("_id", item.id);
                    mDb.insertOrThrow("texts", null, values);
                }

            } catch (Exception exc) {
                Log.e(TAG, "Exception at storeTexts " + item.id + "  : " + exc.getClass() + ", " + exc.getMessage());
                exc.printStackTrace();
            }
        }

        mDb.setTransactionSuccessful();
        mDb.endTransaction();
    }

    /**
     * No ORDER BY is given, so SQLite returns the rows in whatever order it chooses.
     */
    public Cursor getTexts(long moduleId, long parentCatId) {
        return mDb.query("texts", null, "module_id=? AND parent_cat_id=?", new String[]{String.valueOf(moduleId), String.valueOf(parentCatId)}, null, null, null);
    }

    /**
     * Returns the text with its title and counters, or null when absent, then records the view.
     */
    public Text getTextWithId(long textId) {
        Text text = null;
        Cursor cursor = mDb.query("texts", null, "_id=?", new String[]{String.valueOf(textId)}, null, null, null);
        if (cursor.moveToFirst()) {
            text = new Text();
            text.id = cursor.getLong(cursor.getColumnIndex("_id"));
            text.title = cursor.getString(cursor.getColumnIndex("title"));
            text.text = cursor.getString(cursor.getColumnIndex("text"));
            text.likes = cursor.getInt(cursor.getColumnIndex("likes"));
            text.dislikes = cursor.getInt(cursor.getColumnIndex("dislikes"));
            text.comments = cursor.getInt(cursor.getColumnIndex("comments"));
        }
        cursor.close();

        setVisited("texts", "visited", textId);
        return text;
    }


    /*************************************     FILES **************************************/

    public void storeFiles(File[] items, long moduleId, long parentCatId) {

        // Cleared for each file item.
        ContentValues values = new ContentValues();

        // One transaction; per-file failures are logged and skipped.
        mDb.beginTransaction();

        for (File item : items) {
            try {
                if (item.isDeleted) {
                    mDb.delete("files", "_id=?", new String[]{String.valueOf(item.id)});
                    continue;
                }

                values.clear();
                values.put("module_id", moduleId);
                values.put("parent_cat_id", parentCatId);
                values.put("url", item.url);
                values.put("type", item.type);
                values.put("title", item.title);
                values.put("likes", item.likes);
                values.put("dislikes", item.dislikes);
                values.put("comments", item.comments);

                // Upsert by row count; visited is not written, so it survives refreshes.
                int ret = mDb.update("files", values, "_id=?", new String[]{String.valueOf(item.id)});

                if (ret == 0) {
                    values.put("_id", item.id);
                    mDb.insertOrThrow("files", null, values);
                }

            } catch (Exception exc) {
                Log.e(TAG, "Exception at storeFiles " + item.id + "  : " + exc.getClass() + ", " + exc.getMessage());
                exc.printStackTrace();
            }
        }

        mDb.setTransactionSuccessful();
        mDb.endTransaction();
    }

    /**
     * Unordered cursor of the files in one module and category; caller closes it.
     */
    public Cursor getFiles(long moduleId, long parentCatId) {
        return mDb.query("files", null, "module_id=? AND parent_cat_id=?", new String[]{String.valueOf(moduleId), String.valueOf(parentCatId)}, null, null, null);
    }

    /**
     * Returns (url, type) in that order, or null when the file is not stored. Opening the file
     * counts as a visit, which is recorded even when this returns null.
     */
    public Pair<String, String> getFileUrlAndType(long fileId) {
        Pair<String, String> ret = null;
        Cursor c = mDb.query("files", new String[]{"url", "type"}, "_id=?", new String[]{String.valueOf(fileId)}, null, null, null);
        if (c.moveToFirst()) {
            // Columns are read by position, matching the projection order url then type.
            ret = new Pair<>(c.getString(0), c.getString(1));
        }
        c.close();

        setVisited("files", "visited", fileId);
        return ret;
    }

/*************************************************************************************/

    /**
     * Marks the row as visited and, on first visit, increments read_items
     * of its parent categories and its module in a background thread.
     */
    private void setVisited(final String table, final String visitedColumn, final long id) {

        // Only the visited column is set, to 1.
        ContentValues values = new ContentValues();
        values.put(visitedColumn, 1);

        // The visitedColumn=0 condition makes the update succeed only the first time. A first open
        // returns 1 and starts the counter walk; a repeat open returns 0 and does nothing more.
        int ret = mDb.update(table, values, "_id=? AND " + visitedColumn + "=0", new String[]{String.valueOf(id)});

        if (ret > 0) { // activate processor thread, get module_id and set +1 read_items in module and category

            // A new single-thread executor is created for each first visit, and its task uses the
            // shared mDb connection. The visit has already been recorded when this returns; the
            // counters are updated later.
            Executors.newSingleThreadExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    // If the loop breaks on its first pass, moduleId holds the module_id of the
                    // visited row itself.
                    long parentCatId = 0, moduleId = 0;
                    String currentTable = table;
                    // The walk starts at the visited row and moves to its parent category on each
                    // pass.
                    long currentId = id;

                    // Example: news 7 with parent 12, category 12 with parent 3, category 3 with
                    // parent 0, module 5. Pass one reads news 7 and bumps category 12; pass two
                    // reads 12 and bumps 3; pass three reads 3, sees parent 0 and breaks; then
                    // module 5 is bumped.
                    while (true) {
                        // The table name is built into the SQL text because placeholders can bind
                        // values only, not identifiers; the id is still a bound argument.
                        String query = "SELECT module_id, parent_cat_id FROM " + currentTable + " WHERE _id=?";
                        Cursor cursor = mDb.rawQuery(query, new String[]{String.valueOf(currentId)});
                        if (cursor.moveToFirst()) {
                            // moduleId is overwritten on every pass, so the value used at the end
                            // comes from the topmost row of the chain.
                            moduleId = cursor.getLong(0);
                            parentCatId = cursor.getLong(1);
                            cursor.close();

                            if (parentCatId > 0) {
                                // Coupons belong to coupon_categories, and every other table's
                                // parent lives in categories. Only the first hop out of
                                // company_coupons goes to coupon_categories; a coupon category
                                // whose parent_cat_id is above 0 continues into categories.
                                if (currentTable.equals("company_coupons"))
                                    currentTable = "coupon_categories";
                                else
                                    currentTable = "categories";

                                currentId = parentCatId;

                                try {

                                    // The read_items < items guard caps the counter at items. If
                                    // items is NULL, the comparison is not true and the row is
                                    // left unchanged; with items 3 and read_items 3 nothing
                                    // changes.
                                    String query2 = "UPDATE " + currentTable + " SET read_items=(read_items+1)  WHERE read_items < items AND _id=?";
                                    // rawQuery prepares the UPDATE, but it runs only when the
                                    // cursor is stepped, so the moveToFirst call is what actually
                                    // applies the increment.
                                    Cursor cursor2 = mDb.rawQuery(query2, new String[]{String.valueOf(currentId)});
                                    cursor2.moveToFirst();
                                    cursor2.close();

                                } catch (Exception e) {
                                    // A failed increment is logged and the walk continues upward
                                    // with currentId already set to this category.
                                    Log.e(TAG, "Exception at setVisited " + currentTable + "  : " + e.getClass() + ", " + e.getMessage());
                                    e.printStackTrace();
                                }

                            } else
                                break;
                        } else {
                            // row not found: stop without updating the module counter
                            cursor.close();
                            return;
                        }
                    }

                    // A chain that ends on a row with module_id 0 leaves modules untouched. This
                    // happens, for example, with offers written by storeCompanies, which take the
                    // column default.
                    if (moduleId > 0) {
                        try {
                            // Same capped increment as for categories, applied once to the module
                            // at the top of the chain.
                            String query2 = "UPDATE modules SET read_items=(read_items+1)  WHERE read_items < items AND _id=?";
                            // As above, the statement runs when the cursor is stepped by
                            // moveToFirst.
                            Cursor cursor2 = mDb.rawQuery(query2, new String[]{String.valueOf(moduleId)});
                            cursor2.moveToFirst();
                            cursor2.close();

                        } catch (Exception e) {
                            Log.e(TAG, "Exception at setVisited modules  : " + e.getClass() + ", " + e.getMessage());
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

/*******************************  FAVOURITES ********************************/

    public void addToFavourites(String objType, long objId) {
        // The user id comes from default SharedPreferences and is 0 when none has been stored.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
        long userId = pref.getLong("user_id", 0);

        ContentValues values = new ContentValues();
        values.put("object_id", objId);
        values.put("object_type", objType);
        values.put("user_id", userId);
        // insert returns -1 on failure instead of throwing. The table has no unique constraint, so
        // adding the same object twice stores two rows.
        mDb.insert("favourites", null, values);
    }


    /**
     * Deletes every favourite row for this object and type whatever its user_id, including
     * duplicates left by repeated adds.
     */
    public void removeFromFavourites(String objType, long objId) {
        mDb.delete("favourites", "object_id=? AND object_type=?", new String[]{String.valueOf(objId), objType});
    }

    /**
     * Checks by object and type only, without the user_id filter that getFavourites applies.
     */
    public boolean isInFavourites(String objType, long objId) {
        boolean fav = false;

        Cursor cursor = mDb.query("favourites", new String[]{"_id"}, "object_id=? AND object_type=?", new String[]{String.valueOf(objId), objType}, null, null, null);
        fav = cursor.moveToFirst();
        cursor.close();

        return fav;
    }

    /**
     * Returns one MergeCursor holding the current user's favourite rows from their content tables,
     * each tagged with an object_type column, or null when the user has none. The caller must
     * close the cursor, which closes the cursors inside it.
     */
    public Cursor getFavourites() {
        Cursor c, cursor;
        List<Cursor> cList = null;

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
        long userId = pref.getLong("user_id", 0);

        // Favourites are read for the user id stored in preferences, 0 when unset.
        cursor = mDb.query("favourites", null, "user_id=?", new String[]{String.valueOf(userId)}, null, null, "object_type");

        // Maps each object type to a comma-separated id list, for example rows (NEWS,4), (NEWS,9),
        // (PLACE,2) give NEWS to "4,9" and PLACE to "2".
        Map<String, String> map = new HashMap<>();

        if (cursor.moveToFirst()) {
            do {
                String objType = cursor.getString(cursor.getColumnIndex("object_type"));
                long objId = cursor.getLong(cursor.getColumnIndex("object_id"));
                if (map.containsKey(objType)) {
                    // A type seen before gets the next id appended after a comma.
                    String v = map.get(objType);

                    if (!TextUtils.isEmpty(v)) v += "," + objId;
                    map.put(objType, v);
                } else {
                    // The first id of a type starts its list.
                    map.put(objType, String.valueOf(objId));
                }
            } while (cursor.moveToNext());
        }
        // The favourites cursor is closed before the per-type queries run; the map now holds
        // everything needed.
        cursor.close();

        cList = new ArrayList<>();

        // One query per type. Sections come out in HashMap iteration order, not in the object_type
        // order of the query above.
        for (String key : map.keySet()) {
            // Resolves the content table for the type through the same mapping used for comments
            // and likes.
            String tName = getTableForObjectType(key);
            String indexList = map.get(key);
            // The ids were read as longs, so the IN list holds digits and commas. The type is
            // added as a quoted literal column so each row shows which table it came from, even
            // though column sets differ between tables.
            String query = "SELECT *, '" + key + "' as object_type  FROM " + tName + " WHERE _id IN (" + indexList + ")";
            c = mDb.rawQuery(query, null);
            cList.add(c);
        }

        if (cList.size() > 0) {
            // MergeCursor walks the cursors one after another and answers column lookups from
            // whichever cursor is current, so rows from differently shaped tables can be read by
            // column name.
            return new MergeCursor(cList.toArray(new Cursor[cList.size()]));
        } else
            return null;
    }

/*******************************  COMMENTS *********************************/

    public void storeComments(Comment[] items, long objectId, String objectType, long downloadTime) {

        // Cleared for each comment.
        ContentValues values = new ContentValues();

        // One transaction; per-comment failures are logged and skipped.
        mDb.beginTransaction();
        for (Comment item : items) {
            try {
                if (item.isDeleted) {
                    mDb.delete("comments", "_id=?", new String[]{String.valueOf(item.id)});
                    continue;
                }

                // Every stored comment is tagged with its owner object, its type and the download
                // time of this batch.
                values.clear();
                values.put("object_type", objectType);
                values.put("object_id", objectId);
                // Stamps each row written in this batch; getCommentsLastDownloadTime later returns
                // the highest stamp for the object.
                values.put("comment_download_ts", downloadTime);
                values.put("text", item.text);
                values.put("author", item.author);
                values.put("created_at", item.createdAt);
                // Formatted copy of created_at from DateHelper.tsToDateTime, stored beside the raw
                // value.
                values.put("created_at_string", DateHelper.tsToDateTime(item.createdAt));
                values.put("user_id", item.userId);
                values.put("likes", item.likes);
                values.put("dislikes", item.dislikes);

                // Upsert by affected-row count, so a comment downloaded again is updated in place
                // rather than duplicated.
                int ret = mDb.update("comments", values, "_id=?", new String[]{String.valueOf(item.id)});

                if (ret == 0) {
                    values.put("_id", item.id);
                    mDb.insertOrThrow("comments", null, values);
                }

            } catch (Exception exc) {
                Log.e(TAG, "Exception at storeComments " + item.id + "  : " + exc.getClass() + ", " + exc.getMessage());
                exc.printStackTrace();
            }
        }

        mDb.setTransactionSuccessful();
        mDb.endTransaction();
    }

    /**
     * Update-only: a comment that is not stored is not created.
     */
    public void updateCommentLikesDislikes(Comment comment) {
        ContentValues values = new ContentValues();
        values.put("likes", comment.likes);
        values.put("dislikes", comment.dislikes);
        mDb.update("comments", values, "_id=?", new String[]{String.valueOf(comment.id)});
    }

    /**
     * Oldest first by created_at; open cursor that the caller closes.
     */
    public Cursor getComments(long objectId, String objectType) {
        Cursor cursor = mDb.query("comments", null, "object_id=? AND object_type=?", new String[]{String.valueOf(objectId), objectType}, null, null, "created_at");
        return cursor;
    }

    /**
     * Returns the newest batch stamp among the stored comments of this object, or 0 when none are
     * stored. For batches stamped 100 and then 250 this returns 250; rows absent from the later
     * batch keep 100.
     */
    public long getCommentsLastDownloadTime(long objectId, String objectType) {
        long time = 0;

        // The last argument is the LIMIT, so only the top row of the descending sort is read.
        Cursor c = mDb.query("comments", new String[]{"comment_download_ts"}, "object_id=? AND object_type=?", new String[]{String.valueOf(objectId), objectType}, null, null, "comment_download_ts DESC", "1");

        if (c.moveToFirst()) {
            time = c.getLong(0);
        }
        c.close();
        return time;
    }

    /**
     * Removes one comment by id; the owner's comments count is not changed here, see
     * updateCommentsCount.
     */
    public void removeComment(long id) {
        mDb.delete("comments", "_id=?", new String[]{String.valueOf(id)});
    }

    /**
     * COUNT of the stored comments for one object, used to refresh the cached comments column.
     */
    private long getCommentsCount(long objId, String objType) {
        return DatabaseUtils.queryNumEntries(mDb, "comments", "object_id=? AND object_type=?", new String[]{String.valueOf(objId), objType});
    }

    /**
     * Writes like and dislike totals onto the content row. An object type that maps to no table is
     * ignored, because TextUtils.isEmpty treats null as empty.
     */
    public void updateContentLikesDislikes(long objId, String objType, int likes, int dislikes) {
        String tableName = getTableForObjectType(objType);
        if (TextUtils.isEmpty(tableName)) return;

        ContentValues cv = new ContentValues();
        cv.put("likes", likes);
        cv.put("dislikes", dislikes);

        mDb.update(tableName, cv, "_id=?", new String[]{String.valueOf(objId)});
    }

    /**
     * Recounts from the local comments table, so the stored figure reflects downloaded comments
     * only, not any server total.
     */
    public void updateCommentsCount(long objectId, String objectType) {
        String tableName = getTableForObjectType(objectType);
        if (TextUtils.isEmpty(tableName)) return; // unknown object type

        // update count
        long commentsCount = getCommentsCount(objectId, objectType);

        ContentValues cv = new ContentValues();
        // The count replaces the comments column that store methods otherwise fill from server
        // data.
        cv.put("comments", commentsCount);

        mDb.update(tableName, cv, "_id=?", new String[]{String.valueOf(objectId)});
    }

    /**
     * Maps object type strings to table names and returns null for any other string. rss_news,
     * company_coupons, company_offers, categories and budget have no entry.
     */
    private String getTableForObjectType(String objectType) {
        // A switch on a String throws NullPointerException when the value is null, so objectType
        // must be non-null.
        switch (objectType) {

            case "PERSON":
                return "peoples";
            case "PLACE":
                return "places";
            case "EVENT":
                return "events";
            case "NEWS":
                return "news";
            case "TEXT":
                return "texts";
            case "FILE":
                return "files";
            case "COMPANY":
                return "companies";
            case "OBIT":
                return "obits";
            case "POLL":
                return "polls";
            case "BUDGETPROJECT":
                return "budget_projects";
            case "REPORT":
                return "reports";
            case "RADIO":
                return "radio";
        }

        return null;
    }

    /**************************************  COMPANY **********************************************/

    public void storeCompanies(Company[] items, long moduleId, long parentCatId) {

        // Reused for companies and, after reassignment below, for their offers and coupons.
        ContentValues values = new ContentValues();

        // One transaction covers the companies and their nested offers and coupons.
        mDb.beginTransaction();

        // A single Gson instance serves the whole batch.
        Gson gson = new Gson();
        for (Company item : items) {
            try {
                if (item.isDeleted) {
                    mDb.delete("companies", "_id=?", new String[]{String.valueOf(item.id)});
                    continue;
                }

                // Clearing drops the _id left by a previous insert, including offer or coupon ids
                // from the company before.
                values.clear();
                values.put("module_id", moduleId);
                values.put("parent_cat_id", parentCatId);
                values.put("name", item.name);
                values.put("abstr", item.abstr);
                values.put("descr", item.descr);
                values.put("phone", item.phone);
                values.put("email", item.email);
                values.put("addr", item.addr);
                values.put("web", item.web);
                values.put("logo", item.logo);
                values.put("social_media_json", gson.toJson(item.socialMedia));
                values.put("docs_json", gson.toJson(item.docs));
                values.put("likes", item.likes);
                values.put("dislikes", item.dislikes);
                values.put("comments", item.comments);

                // Upsert by row count for the company itself; visited is kept on update.
                int ret = mDb.update("companies", values, "_id=?", new String[]{String.valueOf(item.id)});

                if (ret == 0) {
                    values.put("_id", item.id);
                    mDb.insertOrThrow("companies", null, values);
                }

                // A non-null offers array replaces the company's offers completely: they are
                // deleted, then re-inserted. A null array leaves stored offers as they are, and an
                // empty one removes them all.
                if (item.offers != null) {

                    mDb.delete("company_offers", "company_id=?", new String[]{String.valueOf(item.id)});

                    // values now points at a new object, which later companies keep reusing; each
                    // use still starts with clear().
                    values = new ContentValues();
                    for (Offer offer : item.offers) {
                        values.clear();
                        // Offers are inserted with their server id and no module_id or
                        // parent_cat_id, so those take the default 0, which stops the setVisited
                        // walk at once.
                        values.put("_id", offer.id);
                        values.put("company_id", item.id);
                        values.put("company_name", offer.companyName);
                        values.put("company_addr", offer.companyAddr);
                        values.put("company_logo", offer.companyLogo);
                        values.put("abstr", offer.abstr);
                        values.put("descr", offer.descr);
                        values.put("display", offer.display);
                        values.put("file", offer.file);
                        values.put("lead_generate", offer.leadGenerate);
                        values.put("title", offer.title);
                        values.put("url", offer.url);
                        values.put("photo", offer.photo);
                        values.put("terms", offer.terms);
                        values.put("rules", offer.rules);
                        values.put("button_text", offer.cta);

                        // A deleted offer is skipped; since the company's offers were just
                        // deleted, skipping is enough to remove it.
                        if (!offer.isDeleted)
                            mDb.insertOrThrow("company_offers", null, values);
                    }
                }

                // A null coupons array leaves stored coupons unchanged and ends work on this
                // company.
                if (item.coupons == null) continue;

                // As with offers, a non-null array replaces all coupons of the company.
                mDb.delete("company_coupons", "company_id=?", new String[]{String.valueOf(item.id)});

                for (Coupon coupon : item.coupons) {
                    values.clear();
                    values.put("_id", coupon.id);
                    values.put("company_id", item.id);
                    // The coupon's category comes from catId; company_name comes from the company
                    // being stored, not from the coupon.
                    values.put("parent_cat_id", coupon.catId);
                    values.put("company_name", item.name);
                    values.put("company_addr", coupon.companyAddr);
                    values.put("title", coupon.title);
                    values.put("descr", coupon.descr);
                    values.put("rules", coupon.rules);
                    values.put("url", coupon.url);
                    values.put("photo", coupon.photo);
                    values.put("valid_till", coupon.validTill);

                    // Skipping the insert removes a deleted coupon, since the delete above cleared
                    // the whole set. A failing insert jumps to the catch, so later offers or
                    // coupons of that company are not written in this call.
                    if (!coupon.isDeleted)
                        mDb.insertOrThrow("company_coupons", null, values);
                }

            } catch (Exception exc) {
                Log.e(TAG, "Exception at storeCompanys " + item.id + "  : " + exc.getClass() + ", " + exc.getMessage());
                exc.printStackTrace();
            }
        }

        mDb.setTransactionSuccessful();
        mDb.endTransaction();
    }

    /**
     * Open cursor ordered by name; caller closes it.
     */
    public Cursor getCompanies(long moduleId, long parentCatId) {
        return mDb.query("companies", null, "module_id=? AND parent_cat_id=?", new String[]{String.valueOf(moduleId), String.valueOf(parentCatId)}, null, null, "name");
    }

    /**
     * Builds a Company from its row, or returns null when absent, then records the view. Offers
     * and coupons are read through their own methods.
     */
    public Company getCompanyWithId(long id) {
        Company company = null;
        Cursor cursor = mDb.query("companies", null, "_id=?", new String[]{String.valueOf(id)}, null, null, null);

        if (cursor.moveToFirst()) {
            company = new Company();
            company.id = cursor.getLong(cursor.getColumnIndex("_id"));
            company.name = cursor.getString(cursor.getColumnIndex("name"));
            company.abstr = cursor.getString(cursor.getColumnIndex("abstr"));
            company.descr = cursor.getString(cursor.getColumnIndex("descr"));
            company.phone = cursor.getString(cursor.getColumnIndex("phone"));
            company.email = cursor.getString(cursor.getColumnIndex("email"));
            company.addr = cursor.getString(cursor.getColumnIndex("addr"));
            company.web = cursor.getString(cursor.getColumnIndex("web"));
            company.logo = cursor.getString(cursor.getColumnIndex("logo"));
            // JSON text columns are turned back into arrays; a NULL column gives null.
            company.socialMedia = new Gson().fromJson(cursor.getString(cursor.getColumnIndex("social_media_json")), SocialMedia[].class);
            company.docs = new Gson().fromJson(cursor.getString(cursor.getColumnIndex("docs_json")), Document[].class);
            company.likes = cursor.getInt(cursor.getColumnIndex("likes"));
            company.dislikes = cursor.getInt(cursor.getColumnIndex("dislikes"));
            company.comments = cursor.getInt(cursor.getColumnIndex("comments"));
        }

        cursor.close();

        setVisited("companies", "visited", id);

        return company;
    }

    /**
     * Returns null when the company or its logo is not stored.
     */
    public String getCompanyLogo(long companyId) {
        String logo = null;
        Cursor cursor = mDb.query("companies", new String[]{"logo"}, "_id=?", new String[]{String.valueOf(companyId)}, null, null, null);
        if (cursor.moveToFirst()) {
            logo = cursor.getString(0);
        }
        cursor.close();
        return logo;
    }

    /**
     * Returns null when the company is not stored.
     */
    public String getCompanyName(long companyId) {
        String name = null;
        Cursor cursor = mDb.query("companies", new String[]{"name"}, "_id=?", new String[]{String.valueOf(companyId)}, null, null, null);
        if (cursor.moveToFirst()) {
            name = cursor.getString(0);
        }
        cursor.close();
        return name;
    }

    /***************************************** COUPONS CATEGORIES *****************************************************/

    public void storeCouponCategories(CouponCategory[] items, long moduleId, long parentCatId) {

        // Cleared per category.
        ContentValues values = new ContentValues();

        // One transaction that also covers the coupons stored through storeCoupons for each
        // category.
        mDb.beginTransaction();
        for (CouponCategory item : items) {
            try {
                if (item.isDeleted) {
                    mDb.delete("coupon_categories", "_id=?", new String[]{String.valueOf(item.id)}); // remove category
                    // Deleting a category also removes the coupons filed under it, matched by
                    // parent_cat_id.
                    mDb.delete("company_coupons", "parent_cat_id=?", new String[]{String.valueOf(item.id)}); // remove coupons of this category
                    continue;
                }

                values.clear();
                values.put("title", item.title);
                values.put("items", item.items);
                values.put("thumb", item.thumb);
                values.put("module_id", moduleId);
                // parent_cat_id comes from the argument; for the setVisited walk to stop here it
                // has to be 0.
                values.put("parent_cat_id", parentCatId);

                // Update first; read_items is not written, so a category's progress counter
                // survives refreshes.
                int ret = mDb.update("coupon_categories", values, "_id=?", new String[]{String.valueOf(item.id)});

                if (ret == 0) {
                    values.put("_id", item.id);
                    mDb.insertOrThrow("coupon_categories", null, values);
                }

                // store coupons too if they exist for this category

                if (item.coupons != null && item.coupons.length > 0)
                    storeCoupons(item.id, moduleId, item.coupons); // store coupons for this category
            } catch (Exception e) {
                // A failure anywhere in the category, including one thrown by storeCoupons, skips
                // that category's remaining coupons and is logged here.
                Log.e(TAG, "Exception at storeCouponCategories " + item.id + "  : " + e.getClass() + ", " + e.getMessage());
                e.printStackTrace();
            }
        }

        mDb.setTransactionSuccessful();
        mDb.endTransaction();
    }

    /**
     * Every stored coupon category, alphabetical by title, across all modules; caller closes the
     * cursor.
     */
    public Cursor getCouponCategories() {
        return mDb.query("coupon_categories", null, null, null, null, null, "title");
    }

    /**
     * Returns an empty string when the category is missing.
     */
    public String getCouponCategoryName(long categoryId) {
        String name = "";
        Cursor cursor = mDb.query("coupon_categories", new String[]{"title"}, "_id=?", new String[]{"" + categoryId}, null, null, null);

        if (cursor.moveToFirst()) {
            name = cursor.getString(0);
        }
        cursor.close();

        return name;
    }

    /***************************************** COUPONS *****************************************************/

    private void storeCoupons(long categoryId, long moduleId, Coupon[] coupons) {
        // Runs inside the caller's transaction and has no try block of its own, so its exceptions
        // reach storeCouponCategories.
        ContentValues values = new ContentValues();

        for (Coupon item : coupons) {
            if (item.isDeleted) {
                // Deleted coupons are removed by id; no other fields are written for them.
                mDb.delete("company_coupons", "_id=?", new String[]{String.valueOf(item.id)});

                continue;
            }

            // Clearing stops the previous coupon's _id from being sent with this update.
            values.clear();
            // Unlike the storeCompanies path, coupons stored here receive a module_id and a
            // company_name taken from the coupon itself.
            values.put("module_id", moduleId);
            values.put("parent_cat_id", categoryId);
            values.put("company_id", item.companyId);
            values.put("company_name", item.companyName);
            values.put("company_addr", item.companyAddr);
            values.put("title", item.title);
            values.put("descr", item.descr);
            values.put("rules", item.rules);
            values.put("url", item.url);
            values.put("photo", item.photo);
            values.put("valid_till", item.validTill);

            // Upsert by affected-row count; visited is not written, so it is kept.
            int ret = mDb.update("company_coupons", values, "_id=?", new String[]{String.valueOf(item.id)});

            if (ret == 0) {
                values.put("_id", item.id);
                mDb.insertOrThrow("company_coupons", null, values);
            }
        }
    }

    /**
     * Every coupon of one company, in no declared order; caller closes the cursor.
     */
    public Cursor getCouponsOfCompany(long companyId) {
        return mDb.query("company_coupons", null, "company_id=?", new String[]{String.valueOf(companyId)}, null, null, null);
    }

    /**
     * Coupons of one category grouped by descending company_id; caller closes the cursor.
     */
    public Cursor getCouponsByCategory(long categoryId) {
        return mDb.query("company_coupons", null, "parent_cat_id=?", new String[]{String.valueOf(categoryId)}, null, null, "company_id DESC");
    }

    /**
     * Existence probe by coupon id.
     */
    public boolean couponExists(long id) {
        boolean ret = false;
        Cursor c = mDb.query("company_coupons", new String[]{"1"}, "_id=?", new String[]{"" + id}, null, null, null);
        ret = c.moveToFirst();
        c.close();
        return ret;
    }

    /**
     * Builds a Coupon from its row or returns null, then records the view. The walk in setVisited
     * goes from company_coupons to coupon_categories.
     */
    public Coupon getCoupon(long couponId) {
        Cursor cursor = mDb.query("company_coupons", null, "_id=?", new String[]{String.valueOf(couponId)}, null, null, null);
        Coupon coupon = null;

        if (cursor.moveToFirst()) {
            coupon = new Coupon();
            // The id is taken from the argument rather than read from the row.
            coupon.id = couponId;
            coupon.title = cursor.getString(cursor.getColumnIndex("title"));
            coupon.validTill = cursor.getLong(cursor.getColumnIndex("valid_till"));
            coupon.descr = cursor.getString(cursor.getColumnIndex("descr"));
            coupon.companyId = cursor.getLong(cursor.getColumnIndex("company_id"));
            coupon.photo = cursor.getString(cursor.getColumnIndex("photo"));
            coupon.url = cursor.getString(cursor.getColumnIndex("url"));
            coupon.rules = cursor.getString(cursor.getColumnIndex("rules"));
            coupon.companyName = cursor.getString(cursor.getColumnIndex("company_name"));
            coupon.companyAddr = cursor.getString(cursor.getColumnIndex("company_addr"));
        }

        cursor.close();

        setVisited("company_coupons", "visited", couponId);

        return coupon;
    }

    /**
     * Removes one coupon by id; coupon category counters are not adjusted.
     */
    public void deleteCoupon(long couponId) {
        mDb.delete("company_coupons", "_id=?", new String[]{"" + couponId});
    }

    /**************************************  OFFERS **********************************************/

    public boolean offerExists(long id) {
        // Existence probe used by storeOffers to choose between update and insert.
        boolean ret = false;
        Cursor c = mDb.query("company_offers", new String[]{"1"}, "_id=?", new String[]{"" + id}, null, null, null);
        ret = c.moveToFirst();
        c.close();
        return ret;
    }

    /**
     * Upserts stand-alone offers inside one transaction. This loop has no try/catch, so an
     * exception on one offer stops the whole call and ends the transaction without committing.
     */
    public void storeOffers(Offer[] offers, long moduleId, long parentCatId) {
        // Cleared for each offer.
        ContentValues values = new ContentValues();

        mDb.beginTransaction();
        try {
            for (Offer offer : offers) {
                if (offer.isDeleted) {
                    mDb.delete("company_offers", "_id=?", new String[]{String.valueOf(offer.id)});
                    continue;
                }

                values.clear();
                // Stand-alone offers take company_id from the offer and module and category from
                // the arguments, unlike offers nested in storeCompanies.
                values.put("company_id", offer.companyId);
                values.put("module_id", moduleId);
                values.put("parent_cat_id", parentCatId);
                values.put("company_name", offer.companyName);
                values.put("company_addr", offer.companyAddr);
                values.put("company_logo", offer.companyLogo);
                values.put("abstr", offer.abstr);
                values.put("descr", offer.descr);
                values.put("display", offer.display);
                values.put("file", offer.file);
                values.put("lead_generate", offer.leadGenerate);
                values.put("title", offer.title);
                values.put("url", offer.url);
                values.put("photo", offer.photo);
                values.put("terms", offer.terms);
                values.put("rules", offer.rules);
                values.put("button_text", offer.cta);

                // Existence check, then update or insert; the update leaves visited as it was.
                if (offerExists(offer.id)) {
                    mDb.update("company_offers", values, "_id=?", new String[]{"" + offer.id});
                } else {
                    values.put("_id", offer.id);
                    mDb.insertOrThrow("company_offers", null, values);
                }
            }

            mDb.setTransactionSuccessful();
        } finally {
            mDb.endTransaction();
        }
    }


    /**
     * Goes through getOffers, so only offers with display above 0 count, and a companyId of 0 or
     * less asks whether any displayed offer exists at all.
     */
    public boolean hasCompanyOffers(long companyId) {
        boolean hasOffers = false;
        Cursor c = getOffers(companyId);
        hasOffers = c.moveToFirst();
        c.close();

        return hasOffers;
    }

    /**
     * True when at least one coupon row exists for the company, regardless of category or
     * validity.
     */
    public boolean hasCompanyCoupons(long companyId) {
        boolean hasCoupons = false;
        Cursor c = getCouponsOfCompany(companyId);
        hasCoupons = c.moveToFirst();
        c.close();

        return hasCoupons;
    }

    /**
     * Offers with display above 0, newest id first. A positive companyId limits them to that
     * company; 0 or a negative value returns offers from every company.
     */
    public Cursor getOffers(long companyId) {
        Cursor c;
        if (companyId > 0)
            c = mDb.query("company_offers", null, "company_id=? AND display>0", new String[]{String.valueOf(companyId)}, null, null, "_id DESC");
        else
            c = mDb.query("company_offers", null, "display>0", null, null, null, "_id DESC");

        return c;
    }

    /**
     * Builds an Offer or returns null, then records the view. terms, rules, companyName and
     * companyAddr are not filled; getOfferTerms and getOfferRules read the first two separately.
     */
    public Offer getOffer(long offerId) {
        Offer offer = null;
        // The ORDER BY has no effect here because at most one row matches the id.
        Cursor cursor = mDb.query("company_offers", null, "_id=?", new String[]{String.valueOf(offerId)}, null, null, "_id DESC");

        if (cursor.moveToFirst()) {
            offer = new Offer();
            offer.id = offerId;
            offer.title = cursor.getString(cursor.getColumnIndex("title"));
            offer.abstr = cursor.getString(cursor.getColumnIndex("abstr"));
            offer.descr = cursor.getString(cursor.getColumnIndex("descr"));
            offer.companyId = cursor.getLong(cursor.getColumnIndex("company_id"));
            offer.companyLogo = cursor.getString(cursor.getColumnIndex("company_logo"));
            // Integer flags become booleans: any value above 0 counts as true.
            offer.display = cursor.getInt(cursor.getColumnIndex("display")) > 0;
            offer.leadGenerate = cursor.getInt(cursor.getColumnIndex("lead_generate")) > 0;
            offer.photo = cursor.getString(cursor.getColumnIndex("photo"));
            offer.file = cursor.getString(cursor.getColumnIndex("file"));
            offer.url = cursor.getString(cursor.getColumnIndex("url"));
            offer.cta = cursor.getString(cursor.getColumnIndex("button_text"));
        }
        cursor.close();
        // Offers stored through storeCompanies carry parent 0 and module 0, so for them the walk
        // stops at once and no counter changes.
        setVisited("company_offers", "visited", offerId);
        return offer;
    }

    /**
     * Returns null when the offer or its terms are not stored.
     */
    public String getOfferTerms(long offerId) {
        String terms = null;
        Cursor cursor = mDb.query("company_offers", new String[]{"terms"}, "_id=?", new String[]{String.valueOf(offerId)}, null, null, null);
        if (cursor.moveToFirst()) {
            terms = cursor.getString(0);
        }
        cursor.close();
        return terms;
    }

    /**
     * Returns null when the offer or its rules are not stored.
     */
    public String getOfferRules(long offerId) {
        String rules = null;
        Cursor cursor = mDb.query("company_offers", new String[]{"rules"}, "_id=?", new String[]{String.valueOf(offerId)}, null, null, null);
        if (cursor.moveToFirst()) {
            rules = cursor.getString(0);
        }
        cursor.close();
        return rules;
    }

    /**
     * Parses only the documents JSON of a company without building the whole model; null when the
     * company is missing.
     */
    public Document[] getCompanyDocs(long companyId) {
        Document[] docs = null;
        Cursor cursor = mDb.query("companies", new String[]{"docs_json"}, "_id=?", new String[]{String.valueOf(companyId)}, null, null, null);
        if (cursor.moveToFirst()) {
            docs = new Gson().fromJson(cursor.getString(0), Document[].class);
        }
        cursor.close();
        return docs;
    }

    /***************************************** OBITS ******************************************/

    public void storeObits(Obit[] items, long moduleId, long parentCatId) {

        // Cleared for each obituary.
        ContentValues values = new ContentValues();

        // One transaction; per-item failures are logged and skipped.
        mDb.beginTransaction();

        for (Obit item : items) {
            try {
                if (item.isDeleted) {
                    mDb.delete("obits", "_id=?", new String[]{String.valueOf(item.id)});
                    continue;
                }

                // Obituaries carry a comments count but no likes or dislikes columns.
                values.clear();
                values.put("module_id", moduleId);
                values.put("parent_cat_id", parentCatId);
                values.put("name", item.name);
                values.put("surname", item.surname);
                values.put("date", item.date);
                values.put("descr", item.descr);
                values.put("photo", item.photo);
                values.put("age", item.age);
                values.put("comments", item.comments);

                // Upsert by row count; visited is kept on update.
                int ret = mDb.update("obits", values, "_id=?", new String[]{String.valueOf(item.id)});

                if (ret == 0) {
                    values.put("_id", item.id);
                    mDb.insertOrThrow("obits", null, values);
                }

            } catch (Exception exc) {
                Log.e(TAG, "Exception at storeObits " + item.id + "  : " + exc.getClass() + ", " + exc.getMessage());
                exc.printStackTrace();
            }
        }

        mDb.setTransactionSuccessful();
        mDb.endTransaction();
    }

    /**
     * Newest ids first; caller closes the cursor.
     */
    public Cursor getObits(long moduleId, long parentCatId) {
        return mDb.query("obits", null, "module_id=? AND parent_cat_id=?", new String[]{String.valueOf(moduleId), String.valueOf(parentCatId)}, null, null, "_id DESC");
    }

    /**
     * Builds an Obit or returns null, then records the view.
     */
    public Obit getObitWithId(long obitId) {
        Obit obit = null;
        Cursor cursor = mDb.query("obits", null, "_id=?", new String[]{String.valueOf(obitId)}, null, null, null);
        if (cursor.moveToFirst()) {
            obit = new Obit();
            obit.id = cursor.getLong(cursor.getColumnIndex("_id"));
            obit.name = cursor.getString(cursor.getColumnIndex("name"));
            obit.surname = cursor.getString(cursor.getColumnIndex("surname"));
            // date is read back as a long, the same type that getWithId expects from the stored
            // value.
            obit.date = cursor.getLong(cursor.getColumnIndex("date"));
            obit.descr = cursor.getString(cursor.getColumnIndex("descr"));
            obit.photo = cursor.getString(cursor.getColumnIndex("photo"));
            obit.age = cursor.getInt(cursor.getColumnIndex("age"));
            obit.comments = cursor.getInt(cursor.getColumnIndex("comments"));
        }
        cursor.close();

        setVisited("obits", "visited", obitId);

        return obit;
    }

    /***************************************** POLLS ******************************************/

    public void storePolls(Poll[] items, long moduleId, long parentCatId) {

        // Cleared for each poll.
        ContentValues values = new ContentValues();

        mDb.beginTransaction();

        // One Gson instance for the batch's question arrays.
        Gson gson = new Gson();

        for (Poll item : items) {
            try {
                if (item.isDeleted) {
                    mDb.delete("polls", "_id=?", new String[]{String.valueOf(item.id)});
                    continue;
                }

                values.clear();
                values.put("module_id", moduleId);
                values.put("parent_cat_id", parentCatId);
                values.put("name", item.name);
                values.put("active_till", item.activeTill);
                // The boolean is stored as 1 or 0, and getPollWithId turns it back with == 1.
                values.put("active", item.active ? 1 : 0);
                values.put("terms", item.terms);
                values.put("likes", item.likes);
                values.put("dislikes", item.dislikes);
                values.put("comments", item.comments);
                // Questions are stored as JSON text. filled, results_json and visited are not
                // written here, so a refresh keeps them.
                values.put("questions_json", gson.toJson(item.questions));

                // Update first; 0 affected rows means a new poll.
                int ret = mDb.update("polls", values, "_id=?", new String[]{String.valueOf(item.id)});

                if (ret == 0) {
                    values.put("_id", item.id);
                    mDb.insertOrThrow("polls", null, values);
                }

            } catch (Exception exc) {
                Log.e(TAG, "Exception at storePolls " + item.id + "  : " + exc.getClass() + ", " + exc.getMessage());
                exc.printStackTrace();
            }
        }

        mDb.setTransactionSuccessful();
        mDb.endTransaction();
    }

    /**
     * Unordered cursor of one module and category's polls; caller closes it. Stub rows made by
     * markPollsAsFilled have NULL module_id and never match here.
     */
    public Cursor getPolls(long moduleId, long parentCatId) {
        return mDb.query("polls", null, "module_id=? AND parent_cat_id=?", new String[]{String.valueOf(moduleId), String.valueOf(parentCatId)}, null, null, null);
    }

    /**
     * The setVisited flag lets callers reload a poll without counting a view. results is null
     * until storePollResults has stored something.
     */
    public Poll getPollWithId(long id, boolean setVisited) {
        Poll poll = null;
        Cursor cursor = mDb.query("polls", null, "_id=?", new String[]{String.valueOf(id)}, null, null, null);

        if (cursor.moveToFirst()) {
            poll = new Poll();
            Gson gson = new Gson();
            poll.id = cursor.getLong(cursor.getColumnIndex("_id"));
            poll.name = cursor.getString(cursor.getColumnIndex("name"));
            poll.activeTill = cursor.getLong(cursor.getColumnIndex("active_till"));
            poll.terms = cursor.getString(cursor.getColumnIndex("terms"));
            poll.active = cursor.getInt(cursor.getColumnIndex("active")) == 1;
            poll.questions = gson.fromJson(cursor.getString(cursor.getColumnIndex("questions_json")), PollQuestion[].class);
            // filled is the local flag set by markPollsAsFilled and reset by clearFilledPolls.
            poll.filled = cursor.getInt(cursor.getColumnIndex("filled")) == 1;
            poll.results = gson.fromJson(cursor.getString(cursor.getColumnIndex("results_json")), PollResult[].class);
            poll.likes = cursor.getInt(cursor.getColumnIndex("likes"));
            poll.dislikes = cursor.getInt(cursor.getColumnIndex("dislikes"));
            poll.comments = cursor.getInt(cursor.getColumnIndex("comments"));
        }

        cursor.close();

        if (setVisited)
            setVisited("polls", "visited", id);

        return poll;
    }

    /**
     * Sorts each result's answers by text, in place on the caller's arrays, then stores the whole
     * array as JSON on the poll row.
     */
    public void storePollResults(PollResult[] results, long pollId) {
        ContentValues values = new ContentValues();
        Gson gson = new Gson();

        for (PollResult result : results) {
            // compareTo orders by UTF-16 code units and is case-sensitive, so answers "b", "A",
            // "a" become "A", "a", "b". A null answer text throws here, outside the try block, and
            // reaches the caller.
            Arrays.sort(result.answers, new Comparator<PollResultAnswer>() {
                @Override
                public int compare(PollResultAnswer a, PollResultAnswer b) {
                    return a.text.compareTo(b.text);
                }
            });
        }

        try {
            // The whole results array is serialized into the poll's results_json column.
            values.put("results_json", gson.toJson(results));

            // Update-only: when no poll has this id, nothing is stored.
            mDb.update("polls", values, "_id=?", new String[]{String.valueOf(pollId)});

        } catch (Exception exc) {
            Log.e(TAG, "Exception at storePollResults " + pollId + "  : " + exc.getClass() + ", " + exc.getMessage());
            exc.printStackTrace();
        }
    }

    /**
     * Sets filled to 1 on each poll id given; a null or empty argument returns at once without
     * opening a transaction.
     */
    public void markPollsAsFilled(Long... polls) {
        if (polls == null || polls.length <= 0)
            return;

        ContentValues values = new ContentValues();

        mDb.beginTransaction();
        for (Long poll : polls) {
            try {
                // Cleared each pass so an _id added for an insert is not sent with the next
                // update.
                values.clear();
                values.put("filled", 1);

                int ret = mDb.update("polls", values, "_id=?", new String[]{String.valueOf(poll)});

                // A poll that is not stored yet gets a stub row with only _id and filled. Its
                // module_id is NULL, so getPolls does not return it; a later storePolls for that
                // id updates the stub and keeps filled at 1.
                if (ret == 0) {
                    values.put("_id", poll);
                    mDb.insertOrThrow("polls", null, values);
                }

            } catch (Exception exc) {
                Log.e(TAG, "Exception at markPollsAsFilled : " + exc.getClass() + ", " + exc.getMessage());
                exc.printStackTrace();
            }
        }

        mDb.setTransactionSuccessful();
        mDb.endTransaction();
    }

    /**
     * Resets filled to 0 on every poll row.
     */
    public void clearFilledPolls() {
        ContentValues values = new ContentValues();
        try {
            values.put("filled", 0);
            mDb.update("polls", values, null, null);

        } catch (Exception exc) {
            Log.e(TAG, "Exception at clearFilledPolls: " + exc.getClass() + ", " + exc.getMessage());
            exc.printStackTrace();
        }
    }

    /***************************************** BUDGET ******************************************/

    public void storeBudget(Budget[] items, long moduleId, long parentCatId) {

        // Cleared for each budget.
        ContentValues values = new ContentValues();

        // One transaction that also covers the projects written through storeBudgetProjects.
        mDb.beginTransaction();

        for (Budget item : items) {

            try {
                if (item.isDeleted) {
                    mDb.delete("budget", "_id=?", new String[]{String.valueOf(item.id)});
                    // Deleting a budget also deletes its projects, matched by budget_id.
                    mDb.delete("budget_projects", "budget_id=?", new String[]{String.valueOf(item.id)});
                    continue;
                }

                values.clear();
                values.put("module_id", moduleId);
                values.put("parent_cat_id", parentCatId);
                values.put("name", item.name);
                values.put("terms", item.terms);
                values.put("max_votes", item.maxVotes);
                values.put("rules", item.rules);
                // Stored as 1 or 0; getBudgets returns only rows with enabled=1.
                values.put("enabled", item.enabled ? 1 : 0);
                values.put("lasts_till", item.lastsTill);
                values.put("lasts_till_ts", item.lastsTillTs);
                values.put("descr", item.descr);
                values.put("status", item.status);

                // Projects are written before the budget row. If storeBudgetProjects throws,
                // including on a null projects array, the catch below logs it and this budget's
                // row is not upserted, while projects written before the error stay.
                storeBudgetProjects(item.projects);

                // Upsert of the budget row by affected-row count.
                int ret = mDb.update("budget", values, "_id=?", new String[]{String.valueOf(item.id)});

                if (ret == 0) {
                    values.put("_id", item.id);
                    mDb.insertOrThrow("budget", null, values);
                }

            } catch (Exception exc) {
                Log.e(TAG, "Exception at storeBudgets " + item.id + "  : " + exc.getClass() + ", " + exc.getMessage());
                exc.printStackTrace();
            }
        }

        mDb.setTransactionSuccessful();
        mDb.endTransaction();
    }

    /**
     * Each project carries its own budget_id; nothing from the calling budget is copied in. Runs
     * inside the caller's transaction.
     */
    private void storeBudgetProjects(BudgetProject[] items) {

        ContentValues values = new ContentValues();
        Gson gson = new Gson();

        for (BudgetProject item : items) {
            try {
                // Deleted projects are removed by id.
                if (item.isDeleted) {
                    mDb.delete("budget_projects", "_id=?", new String[]{String.valueOf(item.id)});
                    continue;
                }

                // Clearing drops the previous insert's _id from values.
                values.clear();
                values.put("name", item.name);
                values.put("abstr", item.abstr);
                values.put("descr", item.descr);
                values.put("budget_id", item.budgetId);
                values.put("author", item.author);
                values.put("email", item.email);
                values.put("phone", item.phone);
                // The boolean is stored as 1 or 0; getBudgetProjects filters on winner=1 for some
                // budgets.
                values.put("winner", item.winner ? 1 : 0);
                values.put("votes", item.votes);
                values.put("editorial", item.editorial);
                values.put("author_photo", item.authorPhoto);
                values.put("likes", item.likes);
                values.put("dislikes", item.dislikes);
                values.put("comments", item.comments);
                values.put("imgs_json", gson.toJson(item.imgs));

                // Upsert by row count; voted is not written, so a local vote mark survives
                // refreshes.
                int ret = mDb.update("budget_projects", values, "_id=?", new String[]{String.valueOf(item.id)});

                if (ret == 0) {
                    values.put("_id", item.id);
                    mDb.insertOrThrow("budget_projects", null, values);
                }

            } catch (Exception exc) {
                Log.e(TAG, "Exception at storeBudgetProjects " + item.id + "  : " + exc.getClass() + ", " + exc.getMessage());
                // Rethrowing ends the loop at the failing project and hands the error to
                // storeBudget's catch, which logs it again.
                throw exc;
            }
        }
    }

    /**
     * Enabled budgets of one module and category; caller closes the cursor.
     */
    public Cursor getBudgets(long moduleId, long parentCatId) {
        return mDb.query("budget", null, "module_id=? AND parent_cat_id=? AND enabled=1", new String[]{String.valueOf(moduleId), String.valueOf(parentCatId)}, null, null, null);
    }

    public Cursor getBudgetProjects(long budgetId) {
        // for budget status 2 only winner projects are shown

        String selection;
        // An extra lookup of the budget picks the filter; a missing budget row falls back to the
        // unfiltered selection.
        Budget budget = getBudgetWithId(budgetId);
        if (budget == null || budget.status != 2)
            selection = "budget_id=?";
        else
            selection = "budget_id=? AND winner=1";

        // Unordered cursor of the budget's projects; caller closes it.
        return mDb.query("budget_projects", null, selection, new String[]{String.valueOf(budgetId)}, null, null, null);
    }

    /**
     * Builds a Budget or returns null. The budget table has no visited column, so no view is
     * recorded.
     */
    public Budget getBudgetWithId(long budgetId) {
        Budget budget = null;
        Cursor cursor = mDb.query("budget", null, "_id=?", new String[]{String.valueOf(budgetId)}, null, null, null);

        if (cursor.moveToFirst()) {
            budget = new Budget();
            budget.id = cursor.getLong(cursor.getColumnIndex("_id"));
            budget.name = cursor.getString(cursor.getColumnIndex("name"));
            budget.terms = cursor.getString(cursor.getColumnIndex("terms"));
            budget.maxVotes = cursor.getInt(cursor.getColumnIndex("max_votes"));
            budget.rules = cursor.getString(cursor.getColumnIndex("rules"));
            // enabled is stored as 1 or 0 and turned back into a boolean with == 1.
            budget.enabled = cursor.getInt(cursor.getColumnIndex("enabled")) == 1;
            budget.lastsTill = cursor.getString(cursor.getColumnIndex("lasts_till"));
            budget.lastsTillTs = cursor.getLong(cursor.getColumnIndex("lasts_till_ts"));
            budget.descr = cursor.getString(cursor.getColumnIndex("descr"));
            budget.status = cursor.getInt(cursor.getColumnIndex("status"));
        }

        cursor.close();

        return budget;
    }

    /**
     * Builds a BudgetProject or returns null. The table has no visited, module_id or parent_cat_id
     * column, so no view is recorded.
     */
    public BudgetProject getBudgetProjectWithId(long budgetProjectId) {
        BudgetProject project = null;

        Cursor cursor = mDb.query("budget_projects", null, "_id=?", new String[]{String.valueOf(budgetProjectId)}, null, null, null);

        if (cursor.moveToFirst()) {
            project = new BudgetProject();
            Gson gson = new Gson();
            project.id = cursor.getLong(cursor.getColumnIndex("_id"));
            project.name = cursor.getString(cursor.getColumnIndex("name"));
            project.abstr = cursor.getString(cursor.getColumnIndex("abstr"));
            project.descr = cursor.getString(cursor.getColumnIndex("descr"));
            project.budgetId = cursor.getLong(cursor.getColumnIndex("budget_id"));
            project.author = cursor.getString(cursor.getColumnIndex("author"));
            project.email = cursor.getString(cursor.getColumnIndex("email"));
            project.phone = cursor.getString(cursor.getColumnIndex("phone"));
            project.winner = cursor.getInt(cursor.getColumnIndex("winner")) == 1;
            project.votes = cursor.getInt(cursor.getColumnIndex("votes"));
            project.editorial = cursor.getString(cursor.getColumnIndex("editorial"));
            project.authorPhoto = cursor.getString(cursor.getColumnIndex("author_photo"));
            // The images array comes back from its JSON text; NULL gives null.
            project.imgs = gson.fromJson(cursor.getString(cursor.getColumnIndex("imgs_json")), Image[].class);
            project.likes = cursor.getInt(cursor.getColumnIndex("likes"));
            project.dislikes = cursor.getInt(cursor.getColumnIndex("dislikes"));
            project.comments = cursor.getInt(cursor.getColumnIndex("comments"));
        }

        cursor.close();

        return project;
    }


    /**
     * Returns false both when the project is missing and when it has not been marked voted.
     */
    public boolean isBudgetProjectVoted(long budgetProjectId) {
        boolean ret = false;

        Cursor cursor = mDb.query("budget_projects", new String[]{"voted"}, "_id=?", new String[]{String.valueOf(budgetProjectId)}, null, null, null);

        if (cursor.moveToFirst()) {
            ret = cursor.getInt(cursor.getColumnIndex("voted")) == 1;
        }

        cursor.close();

        return ret;
    }


    /**
     * Sets voted to 1 on each project id; a null or empty argument returns before any transaction
     * starts.
     */
    public void markBudgetProjectsAsVoted(Long... projectIds) {
        if (projectIds == null || projectIds.length <= 0)
            return;

        ContentValues values = new ContentValues();

        mDb.beginTransaction();
        for (Long projectId : projectIds) {
            try {
                // Cleared each pass so an inserted stub's _id is not reused in the next update.
                values.clear();
                values.put("voted", 1);

                int ret = mDb.update("budget_projects", values, "_id=?", new String[]{String.valueOf(projectId)});

                // A project that is not stored yet gets a stub with only _id and voted. Its
                // budget_id is NULL, so getBudgetProjects does not list it until
                // storeBudgetProjects fills the row; that update keeps voted.
                if (ret == 0) {
                    values.put("_id", projectId);
                    mDb.insertOrThrow("budget_projects", null, values);
                }

            } catch (Exception exc) {
                Log.e(TAG, "Exception at markBudgetProjectsAsVoted : " + exc.getClass() + ", " + exc.getMessage());
                exc.printStackTrace();
            }
        }

        mDb.setTransactionSuccessful();
        mDb.endTransaction();
    }


    /**
     * Resets voted to 0 on every project row.
     */
    public void clearVotedBudgetProjects() {
        ContentValues values = new ContentValues();
        try {
            values.put("voted", 0);
            mDb.update("budget_projects", values, null, null);

        } catch (Exception exc) {
            Log.e(TAG, "Exception at clearVotedBudgetProjects: " + exc.getClass() + ", " + exc.getMessage());
            exc.printStackTrace();
        }
    }

/************************************** REPORTS ****************************************/

    public void storeReports(Report[] items, long moduleId, long parentCatId) {

        // Cleared for each report.
        ContentValues values = new ContentValues();

        // One transaction; per-report failures are logged and skipped.
        mDb.beginTransaction();

        for (Report item : items) {
            try {
                if (item.isDeleted) {
                    mDb.delete("reports", "_id=?", new String[]{String.valueOf(item.id)});
                    continue;
                }

                values.clear();
                values.put("module_id", moduleId);
                values.put("parent_cat_id", parentCatId);
                values.put("address", item.address);
                // Coordinates go into REAL columns.
                values.put("lat", item.lat);
                values.put("lon", item.lon);
                values.put("author", item.author);
                values.put("name", item.name);
                values.put("descr", item.descr);
                values.put("admin_comment", item.adminComment);
                values.put("photo", item.photo);
                values.put("thumbnail", item.thumbnail);
                values.put("status", item.status);
                values.put("admin", item.admin);
                values.put("editorial", item.editorial);
                values.put("answered_at", item.answeredAt);
                values.put("created_at", item.createdAt);
                values.put("likes", item.likes);
                values.put("dislikes", item.dislikes);
                values.put("comments", item.comments);

                // Upsert by row count; visited is kept on update.
                int ret = mDb.update("reports", values, "_id=?", new String[]{String.valueOf(item.id)});

                if (ret == 0) {
                    values.put("_id", item.id);
                    mDb.insertOrThrow("reports", null, values);
                }

            } catch (Exception exc) {
                Log.e(TAG, "Exception at storeReports " + item.id + "  : " + exc.getClass() + ", " + exc.getMessage());
                exc.printStackTrace();
            }
        }

        mDb.setTransactionSuccessful();
        mDb.endTransaction();
    }

    /**
     * Newest created_at first; caller closes the cursor.
     */
    public Cursor getReports(long moduleId, long parentCatId) {
        return mDb.query("reports", null, "module_id=? AND parent_cat_id=?", new String[]{String.valueOf(moduleId), String.valueOf(parentCatId)}, null, null, "created_at DESC");
    }

    /**
     * Builds a Report or returns null, then records the view; lat and lon are stored but not
     * copied into the model here.
     */
    public Report getReportWithId(long id) {
        Report report = null;
        Cursor cursor = mDb.query("reports", null, "_id=?", new String[]{String.valueOf(id)}, null, null, null);

        if (cursor.moveToFirst()) {
            report = new Report();
            report.id = cursor.getLong(cursor.getColumnIndex("_id"));
            report.address = cursor.getString(cursor.getColumnIndex("address"));
            report.author = cursor.getString(cursor.getColumnIndex("author"));
            report.name = cursor.getString(cursor.getColumnIndex("name"));
            report.descr = cursor.getString(cursor.getColumnIndex("descr"));
            report.adminComment = cursor.getString(cursor.getColumnIndex("admin_comment"));
            report.photo = cursor.getString(cursor.getColumnIndex("photo"));
            report.thumbnail = cursor.getString(cursor.getColumnIndex("thumbnail"));
            report.status = cursor.getInt(cursor.getColumnIndex("status"));
            report.admin = cursor.getString(cursor.getColumnIndex("admin"));
            report.editorial = cursor.getString(cursor.getColumnIndex("editorial"));
            report.answeredAt = cursor.getLong(cursor.getColumnIndex("answered_at"));
            report.createdAt = cursor.getLong(cursor.getColumnIndex("created_at"));
            report.comments = cursor.getInt(cursor.getColumnIndex("comments"));
            report.likes = cursor.getInt(cursor.getColumnIndex("likes"));
            report.dislikes = cursor.getInt(cursor.getColumnIndex("dislikes"));
        }

        cursor.close();

        setVisited("reports", "visited", id);

        return report;
    }

    /***************************************** RADIO ******************************************/

    public void storeRadio(Radio[] items, long moduleId, long parentCatId) {

        // Cleared for each station.
        ContentValues values = new ContentValues();

        mDb.beginTransaction();
        // One Gson instance for the batch's image arrays.
        Gson gson = new Gson();

        for (Radio item : items) {
            try {
                if (item.isDeleted) {
                    mDb.delete("radio", "_id=?", new String[]{String.valueOf(item.id)});
                    continue;
                }

                values.clear();
                values.put("module_id", moduleId);
                values.put("parent_cat_id", parentCatId);
                values.put("name", item.name);
                values.put("abstr", item.abstr);
                values.put("descr", item.descr);
                values.put("url", item.url);
                // station_id is kept apart from the row's _id; getRadioName looks rows up by
                // station_id.
                values.put("station_id", item.stationId);
                values.put("imgs_json", gson.toJson(item.imgs));
                values.put("sort_order", item.sortOrder);
                values.put("likes", item.likes);
                values.put("dislikes", item.dislikes);
                values.put("comments", item.comments);

                // Upsert by row count; visited is kept on update.
                int ret = mDb.update("radio", values, "_id=?", new String[]{String.valueOf(item.id)});

                if (ret == 0) {
                    values.put("_id", item.id);
                    mDb.insertOrThrow("radio", null, values);
                }

            } catch (Exception exc) {
                Log.e(TAG, "Exception at storeRadio " + item.id + "  : " + exc.getClass() + ", " + exc.getMessage());
                exc.printStackTrace();
            }
        }

        mDb.setTransactionSuccessful();
        mDb.endTransaction();
    }

    /**
     * Stations of one module and category in sort_order; caller closes the cursor.
     */
    public Cursor getRadio(long moduleId, long parentCatId) {
        return mDb.query("radio", null, "module_id=? AND parent_cat_id=?", new String[]{String.valueOf(moduleId), String.valueOf(parentCatId)}, null, null, "sort_order");
    }

    /**
     * Returns the first station by sort_order across all modules, or null when none is stored,
     * without recording a view.
     */
    public Radio getAnyRadio() {
        Radio radio = null;
        // The final argument is a LIMIT of 1, so at most one row is read.
        Cursor cursor = mDb.query("radio", null, null, null, null, null, "sort_order", "1");
        if (cursor.moveToFirst()) {
            radio = new Radio(cursor);
        }
        cursor.close();
        return radio;
    }

    /**
     * Returns the station row mapped by the Radio cursor constructor, or null, then records the
     * view.
     */
    public Radio getRadioWithId(long id) {
        Radio radio = null;
        Cursor cursor = mDb.query("radio", null, "_id=?", new String[]{String.valueOf(id)}, null, null, null);

        if (cursor.moveToFirst()) {
            radio = new Radio(cursor);
        }

        cursor.close();

        setVisited("radio", "visited", id);

        return radio;
    }

    /**
     * Looks up by station_id, not _id, and returns the first matching name or null.
     */
    public String getRadioName(long stationId) {
        String name = null;

        Cursor cursor = mDb.query("radio", new String[]{"name"}, "station_id=?", new String[]{String.valueOf(stationId)}, null, null, null);
        if (cursor.moveToFirst()) {
            name = cursor.getString(0);
        }
        cursor.close();

        return name;
    }

    /***************************************** RSS NEWS ******************************************/

    public void storeRssNews(RssNews[] items, long moduleId, long parentCatId) {
        // Cleared for each item; _id is set on every pass because rows are only inserted.
        ContentValues values = new ContentValues();

        // Wiping and refilling share one transaction, so the table is replaced in a single commit.
        mDb.beginTransaction();

        // Clears the whole rss_news table, across all modules and categories, before inserting.
        // Visited flags are lost, and items have no isDeleted handling since anything not resent
        // is gone.
        mDb.execSQL("delete from rss_news");

        for (RssNews item : items) {
            try {
                values.clear();
                values.put("parent_cat_id", parentCatId);
                values.put("_id", item.id);
                values.put("module_id", moduleId);
                values.put("title", item.title);
                values.put("descr", item.descr);
                values.put("publ_ts", item.publTs);
                values.put("publ_ts_string", DateHelper.tsToDateTime(item.publTs));
                values.put("editorial", item.editorial);
                values.put("url", item.url);

                // Insert only: an id repeated within the batch fails here, is logged, and the
                // first copy is kept.
                mDb.insertOrThrow("rss_news", null, values);

            } catch (Exception exc) {
                Log.e(TAG, "Exception at storeRssNews " + item.id + "  : " + exc.getClass() + ", " + exc.getMessage());
                exc.printStackTrace();
            }
        }

        mDb.setTransactionSuccessful();
        mDb.endTransaction();
    }

    /**
     * Filters by category only, newest first; caller closes the cursor.
     */
    public Cursor getRssNews(long parentCatId) {
        return mDb.query("rss_news", null, "parent_cat_id=?", new String[]{String.valueOf(parentCatId)}, null, null, "publ_ts DESC");
    }

    /**
     * Builds an RssNews from its row or returns null, without recording a view.
     */
    public RssNews getRssNewsWithId(long id) {
        RssNews news = null;
        Cursor cursor = mDb.query("rss_news", null, "_id=?", new String[]{String.valueOf(id)}, null, null, null);

        if (cursor.moveToFirst()) {
            news = new RssNews();
            news.id = cursor.getLong(cursor.getColumnIndex("_id"));
            news.title = cursor.getString(cursor.getColumnIndex("title"));
            news.descr = cursor.getString(cursor.getColumnIndex("descr"));
            news.publTs = cursor.getLong(cursor.getColumnIndex("publ_ts"));
            // Unlike the other readers, the formatted time string is copied into the model as
            // well.
            news.publTsString = cursor.getString(cursor.getColumnIndex("publ_ts_string"));
            news.editorial = cursor.getString(cursor.getColumnIndex("editorial"));
            news.url = cursor.getString(cursor.getColumnIndex("url"));
        }

        cursor.close();

        return news;
    }


    /***********************************************************************************/

    private class DBHelper extends SQLiteOpenHelper {

        /**
         * read_items and contents_last_download_ts are local columns with defaults; storeModules
         * never writes them, so they survive updates.
         */
        private static final String TABLE_MODULES_CREATE =
                "create table modules (_id integer primary key, " +
                        "name  text, " +
                        "color text, " +
                        "icon text, " +
                        "items integer, " +
                        "read_items integer default 0, " +
                        "contents_last_download_ts integer default 0, " +
                        "type text, sort_order integer," +
                        "contents_type text" +
                        ");";

        /**
         * parent_cat_id defaults to 0, which the setVisited walk treats as having no parent;
         * read_items starts at 0 and is capped by items.
         */
        private static final String TABLE_CATEGORIES_CREATE =
                "create table categories (_id integer primary key, " +
                        "module_id integer, " +
                        "parent_cat_id integer default 0, " +
                        "name text, " +
                        "subtitle text, " +
                        "contents_last_download_ts integer default 0, " +
                        "contents_type text, " +
                        "items integer, " +
                        "read_items integer default 0, " +
                        "sort_order integer," +
                        "thumb text" +
                        ");";

        /**
         * Content tables share the visited, likes, dislikes and comments columns with default 0,
         * which setVisited and the like and comment updaters depend on.
         */
        private static final String TABLE_PEOPLES_CREATE =
                "create table peoples (_id integer primary key, " +
                        "module_id integer, " +
                        "parent_cat_id integer, " +
                        "name text, " +
                        "surname text, " +
                        "function text, " +
                        "quote text, " +
                        "descr text, " +
                        "phone text, " +
                        "email text, " +
                        "img text, " +
                        "social_media_json text, " +
                        "docs_json text, " +
                        "visited integer default 0, " +
                        "likes integer default 0, " +
                        "dislikes integer default 0," +
                        "comments integer default 0," +
                        "sort_order integer default 0);";

        /**
         * No sort_order column here, so getPlaces orders by name.
         */
        private static final String TABLE_PLACES_CREATE =
                "create table places (_id integer primary key, " +
                        "module_id integer, " +
                        "parent_cat_id integer, " +
                        "name text, " +
                        "abstr text, " +
                        "descr text, " +
                        "phone text, " +
                        "email text, " +
                        "addr text, " +
                        "web text, " +
                        "social_media_json text, " +
                        "imgs_json text, " +
                        "docs_json text, " +
                        "visited integer default 0, " +
                        "likes integer default 0, " +
                        "dislikes integer default 0," +
                        "comments integer default 0);";

        /**
         * publ_ts holds the raw time used for sorting, publ_ts_string the formatted copy.
         */
        private static final String TABLE_NEWS_CREATE =
                "create table news (_id integer primary key, " +
                        "module_id integer, " +
                        "parent_cat_id integer, " +
                        "title text, " +
                        "abstr text, " +
                        "descr text, " +
                        "publ_ts integer, " +
                        "publ_ts_string text, " +
                        "author text, " +
                        "editorial text, " +
                        "email text, " +
                        "phone text, " +
                        "author_photo text, " +
                        "imgs_json text, " +
                        "visited integer default 0, " +
                        "likes integer default 0, " +
                        "dislikes integer default 0," +
                        "comments integer default 0);";

        /**
         * event_ts is the column getEvents compares against the current time in seconds.
         */
        private static final String TABLE_EVENTS_CREATE =
                "create table events (_id integer primary key, " +
                        "module_id integer, " +
                        "parent_cat_id integer, " +
                        "title text, " +
                        "abstr text, " +
                        "descr text, " +
                        "addr text, " +
                        "organizer text, " +
                        "email text, " +
                        "phone text, " +
                        "publ_ts integer, " +
                        "event_ts integer, " +
                        "event_ts_string text, " +
                        "author text, " +
                        "editorial text, " +
                        "author_photo text, " +
                        "imgs_json text, " +
                        "visited integer default 0, " +
                        "likes integer default 0, " +
                        "dislikes integer default 0," +
                        "comments integer default 0);";

        /**
         * Minimal content table: title, body text and the shared counters.
         */
        private static final String TABLE_TEXTS_CREATE =
                "create table texts (_id integer primary key, " +
                        "module_id integer, " +
                        "parent_cat_id integer, " +
                        "title text, " +
                        "text text, " +
                        "visited integer default 0, " +
                        "likes integer default 0, " +
                        "dislikes integer default 0," +
                        "comments integer default 0);";

        /**
         * url and type are what getFileUrlAndType returns.
         */
        private static final String TABLE_FILES_CREATE =
                "create table files (_id integer primary key, " +
                        "module_id integer, " +
                        "parent_cat_id integer, " +
                        "url text, " +
                        "type text, " +
                        "title text, " +
                        "visited integer default 0, " +
                        "likes integer default 0, " +
                        "dislikes integer default 0," +
                        "comments integer default 0);";

        /**
         * No unique constraint on object_type and object_id, so duplicate favourites are possible.
         */
        private static final String TABLE_FAVOURITES_CREATE =
                "create table favourites (_id integer primary key, " +
                        "object_type text, " +
                        "object_id integer, " +
                        "user_id integer " +
                        ");";

        /**
         * comment_download_ts has no default; rows written by storeComments carry the stamp of
         * their batch.
         */
        private static final String TABLE_COMMENTS_CREATE =
                "create table comments (_id integer primary key, " +
                        "text text, " +
                        "author text, " +
                        "created_at integer, " +
                        "created_at_string text, " +
                        "object_type text, " +
                        "object_id integer, " +
                        "user_id integer," +
                        "comment_download_ts integer, " +
                        "likes integer default 0, " +
                        "dislikes integer default 0);";

        /**
         * Companies keep nested arrays as JSON text, like people and places.
         */
        private static final String TABLE_COMPANIES_CREATE =
                "create table companies (_id integer primary key, " +
                        "module_id integer, " +
                        "parent_cat_id integer, " +
                        "name text, " +
                        "abstr text, " +
                        "descr text, " +
                        "phone text, " +
                        "email text, " +
                        "addr text, " +
                        "web text, " +
                        "social_media_json text, " +
                        "docs_json text, " +
                        "visited integer default 0, " +
                        "logo text, " +
                        "likes integer default 0, " +
                        "dislikes integer default 0," +
                        "comments integer default 0" +
                        ");";


        /**
         * read_items lets setVisited count coupon views on these categories.
         */
        private static final String TABLE_COUPONS_CATEGORIES_CREATE =
                "create table coupon_categories (_id integer primary key, " +
                        "title text, " +
                        "thumb text, " +
                        "module_id integer, " +
                        "parent_cat_id integer default 0, " +
                        "items integer, " +
                        "read_items integer default 0 " +
                        ");";

        /**
         * company_id is NOT NULL, so a coupon insert without it fails in insertOrThrow and ends up
         * in the caller's catch.
         */
        private static final String TABLE_COUPONS_CREATE =
                "create table company_coupons (_id integer primary key, " +
                        "module_id integer default 0, " +
                        "parent_cat_id integer default 0, " +
                        "company_id integer not null, " +
                        "company_name text, " +
                        "company_addr text, " +
                        "title text, " +
                        "rules text, " +
                        "descr text, " +
                        "url text, " +
                        "valid_till integer, " +
                        "photo text, " +
                        "visited integer default 0" +
                        ");";

        /**
         * display decides which offers getOffers returns; company_id is required.
         */
        private static final String TABLE_OFFERS_CREATE =
                "create table company_offers (_id integer primary key, " +
                        "company_id integer not null, " +
                        "module_id integer default 0, " +
                        "parent_cat_id integer default 0, " +
                        "title text, " +
                        "abstr text, " +
                        "descr text, " +
                        "url text, " +
                        "display integer, " +
                        "lead_generate integer, " +
                        "photo text, " +
                        "file text, " +
                        "terms text, " +
                        "rules text, " +
                        "button_text text, " +
                        "company_name text, " +
                        "company_logo text, " +
                        "company_addr text, " +
                        "visited integer default 0" +
                        ");";

        /**
         * Obituaries keep date and age as integers and have no likes or dislikes columns.
         */
        private static final String TABLE_OBITS_CREATE =
                "create table obits (_id integer primary key, " +
                        "module_id integer, " +
                        "parent_cat_id integer, " +
                        "name text, " +
                        "surname text, " +
                        "date integer, " +
                        "descr text, " +
                        "photo text, " +
                        "age integer, " +
                        "visited integer default 0, " +
                        "comments integer default 0);";

        /**
         * filled and results_json are local columns that storePolls leaves untouched.
         */
        private static final String TABLE_POLLS_CREATE =
                "create table polls (_id integer primary key, " +
                        "module_id integer, " +
                        "parent_cat_id integer, " +
                        "name text, " +
                        "active_till integer, " +
                        "active integer, " +
                        "terms text, " +
                        "questions_json text, " +
                        "visited integer default 0, " +
                        "filled integer default 0, " +
                        "results_json text, " +
                        "likes integer default 0, " +
                        "dislikes integer default 0," +
                        "comments integer default 0);";

        /**
         * No visited column, which is why getBudgetWithId records no view.
         */
        private static final String TABLE_BUDGETS_CREATE =
                "create table budget (_id integer primary key, " +
                        "module_id integer, " +
                        "parent_cat_id integer, " +
                        "name text, " +
                        "terms text, " +
                        "max_votes integer, " +
                        "rules text, " +
                        "enabled integer, " +
                        "lasts_till text, " +
                        "lasts_till_ts integer," +
                        "descr text, " +
                        "status integer " +
                        ");";

        /**
         * voted is the local vote mark; winner drives the filter in getBudgetProjects.
         */
        private static final String TABLE_BUDGET_PROJECTS_CREATE =
                "create table budget_projects (_id integer primary key, " +
                        "name text, " +
                        "abstr text, " +
                        "descr text, " +
                        "budget_id integer, " +
                        "author text, " +
                        "phone text, " +
                        "email text, " +
                        "winner integer, " +
                        "votes integer, " +
                        "editorial text, " +
                        "author_photo text, " +
                        "imgs_json text, " +
                        "voted integer default 0, " +
                        "likes integer default 0, " +
                        "dislikes integer default 0," +
                        "comments integer default 0" +
                        ");";

        /**
         * lat and lon are REAL; created_at drives the order in getReports.
         */
        private static final String TABLE_REPORTS_CREATE =
                "create table reports (_id integer primary key, " +
                        "module_id integer, " +
                        "parent_cat_id integer, " +
                        "address text, " +
                        "lat real, " +
                        "lon real, " +
                        "author text, " +
                        "name text, " +
                        "descr text, " +
                        "admin_comment text, " +
                        "photo text, " +
                        "thumbnail text, " +
                        "status integer, " +
                        "admin text, " +
                        "editorial text, " +
                        "answered_at integer, " +
                        "created_at integer, " +
                        "visited integer default 0, " +
                        "likes integer default 0, " +
                        "dislikes integer default 0," +
                        "comments integer default 0" +
                        ");";

        /**
         * station_id is separate from the primary key.
         */
        private static final String TABLE_RADIO_CREATE =
                "create table radio (_id integer primary key, " +
                        "module_id integer, " +
                        "parent_cat_id integer, " +
                        "name text, " +
                        "abstr text, " +
                        "descr text, " +
                        "url text, " +
                        "station_id integer, " +
                        "imgs_json text, " +
                        "visited integer default 0, " +
                        "likes integer default 0, " +
                        "dislikes integer default 0, " +
                        "comments integer default 0, " +
                        "sort_order integer " +
                        ");";

        /**
         * Replaced wholesale by storeRssNews, so its rows live only until the next download.
         */
        private static final String TABLE_RSS_CREATE =
                "create table rss_news (_id integer primary key, " +
                        "module_id integer, " +
                        "parent_cat_id integer, " +
                        "title text, " +
                        "descr text, " +
                        "editorial text, " +
                        "url text, " +
                        "visited integer default 0, " +
                        "publ_ts_string text, " +
                        "publ_ts integer " +
                        ");";

        /**
         * Composite index matching the module and parent lookups of getCategories.
         */
        private static final String TABLE_CATEGORIES_CREATE_INDEX1 = "CREATE INDEX if not exists categories_index1 on categories (module_id, parent_cat_id);";
        /**
         * Matches the object_id and object_type filters used by every comment query.
         */
        private static final String TABLE_COMMENTS_CREATE_INDEX1 = "CREATE INDEX if not exists comments_index1 on comments (object_id, object_type);";
        /**
         * Serves getCouponsOfCompany and the per-company delete in storeCompanies.
         */
        private static final String TABLE_COUPONS_CREATE_INDEX1 = "CREATE INDEX if not exists coupons_index1 on company_coupons (company_id);";
        /**
         * Serves getCouponsByCategory and the category-wide delete in storeCouponCategories.
         */
        private static final String TABLE_COUPONS_CREATE_INDEX2 = "CREATE INDEX if not exists coupons_index2 on company_coupons (parent_cat_id);";
        private static final String TABLE_OFFERS_CREATE_INDEX1 = "CREATE INDEX if not exists offers_index1 on company_offers (company_id);";
        /**
         * Index on the module and category filter used by the list readers; the ones below follow
         * the same pattern for their tables.
         */
        private static final String TABLE_PEOPLES_CREATE_INDEX1 = "CREATE INDEX if not exists peoples_index1 on peoples (module_id, parent_cat_id);";
        private static final String TABLE_PLACES_CREATE_INDEX1 = "CREATE INDEX if not exists places_index1 on places (module_id, parent_cat_id);";
        private static final String TABLE_NEWS_CREATE_INDEX1 = "CREATE INDEX if not exists news_index1 on news (module_id, parent_cat_id);";
        private static final String TABLE_EVENTS_CREATE_INDEX1 = "CREATE INDEX if not exists events_index1 on events (module_id, parent_cat_id);";
        private static final String TABLE_TEXTS_CREATE_INDEX1 = "CREATE INDEX if not exists texts_index1 on texts (module_id, parent_cat_id);";
        private static final String TABLE_FILES_CREATE_INDEX1 = "CREATE INDEX if not exists files_index1 on files (module_id, parent_cat_id);";
        /**
         * Matches the object filters in removeFromFavourites and isInFavourites; getFavourites
         * filters on user_id, which this index does not cover.
         */
        private static final String TABLE_FAVOURITES_CREATE_INDEX1 = "CREATE INDEX if not exists favourites_index1 on favourites (object_id, object_type);";
        private static final String TABLE_OBITS_CREATE_INDEX1 = "CREATE INDEX if not exists obits_index1 on obits (module_id, parent_cat_id);";
        private static final String TABLE_POLLS_CREATE_INDEX1 = "CREATE INDEX if not exists polls_index1 on polls (module_id, parent_cat_id);";
        private static final String TABLE_BUDGETS_CREATE_INDEX1 = "CREATE INDEX if not exists budgets_index1 on budget (module_id, parent_cat_id);";
        /**
         * Serves the budget_id filter in getBudgetProjects and the project delete in storeBudget.
         */
        private static final String TABLE_BUDGET_PROJECTS_CREATE_INDEX1 = "CREATE INDEX if not exists budget_projects_index1 on budget_projects (budget_id);";
        private static final String TABLE_REPORTS_CREATE_INDEX1 = "CREATE INDEX if not exists reports_index1 on reports (module_id, parent_cat_id);";
        private static final String TABLE_RADIO_CREATE_INDEX1 = "CREATE INDEX if not exists radio_index1 on radio (module_id, parent_cat_id);";
        /**
         * Serves the category filter in getRssNews.
         */
        private static final String TABLE_RSS_CREATE_INDEX1 = "CREATE INDEX if not exists rss_news_index1 on rss_news (parent_cat_id);";

        /**
         * A null factory means cursors of the default type.
         */
        public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        /**
         * Runs only when the database file has no schema yet, on the first getWritableDatabase, or
         * from onUpgrade after everything has been dropped.
         */
        @Override
        public void onCreate(final SQLiteDatabase db) {

            // Tables are created first, because each CREATE INDEX needs its table to exist
            // already.
            db.execSQL(TABLE_MODULES_CREATE);
            db.execSQL(TABLE_CATEGORIES_CREATE);
            db.execSQL(TABLE_PEOPLES_CREATE);
            db.execSQL(TABLE_PLACES_CREATE);
            db.execSQL(TABLE_NEWS_CREATE);
            db.execSQL(TABLE_EVENTS_CREATE);
            db.execSQL(TABLE_TEXTS_CREATE);
            db.execSQL(TABLE_FILES_CREATE);
            db.execSQL(TABLE_FAVOURITES_CREATE);
            db.execSQL(TABLE_COMMENTS_CREATE);
            db.execSQL(TABLE_OBITS_CREATE);
            db.execSQL(TABLE_POLLS_CREATE);
            db.execSQL(TABLE_BUDGETS_CREATE);
            db.execSQL(TABLE_BUDGET_PROJECTS_CREATE);
            db.execSQL(TABLE_REPORTS_CREATE);
            db.execSQL(TABLE_RADIO_CREATE);
            db.execSQL(TABLE_RSS_CREATE);
            db.execSQL(TABLE_COMPANIES_CREATE);
            db.execSQL(TABLE_COUPONS_CATEGORIES_CREATE);
            db.execSQL(TABLE_COUPONS_CREATE);
            db.execSQL(TABLE_OFFERS_CREATE);

            // Indexes follow the tables; IF NOT EXISTS lets a statement run without error when the
            // index is already there.
            db.execSQL(TABLE_CATEGORIES_CREATE_INDEX1);
            db.execSQL(TABLE_COMMENTS_CREATE_INDEX1);
            db.execSQL(TABLE_PEOPLES_CREATE_INDEX1);
            db.execSQL(TABLE_PLACES_CREATE_INDEX1);
            db.execSQL(TABLE_NEWS_CREATE_INDEX1);
            db.execSQL(TABLE_EVENTS_CREATE_INDEX1);
            db.execSQL(TABLE_TEXTS_CREATE_INDEX1);
            db.execSQL(TABLE_FILES_CREATE_INDEX1);
            db.execSQL(TABLE_FAVOURITES_CREATE_INDEX1);
            db.execSQL(TABLE_COMMENTS_CREATE_INDEX1);
            db.execSQL(TABLE_OBITS_CREATE_INDEX1);
            db.execSQL(TABLE_POLLS_CREATE_INDEX1);
            db.execSQL(TABLE_BUDGETS_CREATE_INDEX1);
            db.execSQL(TABLE_BUDGET_PROJECTS_CREATE_INDEX1);
            db.execSQL(TABLE_REPORTS_CREATE_INDEX1);
            db.execSQL(TABLE_RADIO_CREATE_INDEX1);
            db.execSQL(TABLE_RSS_CREATE_INDEX1);
            db.execSQL(TABLE_COUPONS_CREATE_INDEX1);
            db.execSQL(TABLE_COUPONS_CREATE_INDEX2);

        }

        /**
         * Ignores oldVersion and newVersion: any upgrade drops all local data and starts over with
         * an empty schema.
         */
        @Override
        public void onUpgrade(final SQLiteDatabase db, int oldVersion, int newVersion) {

            // Indexes are dropped by name first; dropping the tables below would remove them too.
            db.execSQL("DROP INDEX IF EXISTS categories_index1");
            db.execSQL("DROP INDEX IF EXISTS comments_index1");
            db.execSQL("DROP INDEX IF EXISTS coupons_index1");
            db.execSQL("DROP INDEX IF EXISTS offers_index1");
            db.execSQL("DROP INDEX IF EXISTS peoples_index1");
            db.execSQL("DROP INDEX IF EXISTS places_index1");
            db.execSQL("DROP INDEX IF EXISTS news_index1");
            db.execSQL("DROP INDEX IF EXISTS events_index1");
            db.execSQL("DROP INDEX IF EXISTS texts_index1");
            db.execSQL("DROP INDEX IF EXISTS files_index1");
            db.execSQL("DROP INDEX IF EXISTS favourites_index1");
            db.execSQL("DROP INDEX IF EXISTS comments_index1");
            db.execSQL("DROP INDEX IF EXISTS obits_index1");
            db.execSQL("DROP INDEX IF EXISTS polls_index1");
            db.execSQL("DROP INDEX IF EXISTS budgets_index1");
            db.execSQL("DROP INDEX IF EXISTS budget_projects_index1");
            db.execSQL("DROP INDEX IF EXISTS reports_index1");
            db.execSQL("DROP INDEX IF EXISTS radio_index1");
            db.execSQL("DROP INDEX IF EXISTS coupons_index1");
            db.execSQL("DROP INDEX IF EXISTS coupons_index2");
            db.execSQL("DROP INDEX IF EXISTS rss_news_index1");


            // Every content, favourite and comment table is dropped, so nothing cached survives a
            // version bump.
            db.execSQL("DROP TABLE IF EXISTS modules");
            db.execSQL("DROP TABLE IF EXISTS categories");
            db.execSQL("DROP TABLE IF EXISTS peoples");
            db.execSQL("DROP TABLE IF EXISTS places");
            db.execSQL("DROP TABLE IF EXISTS news");
            db.execSQL("DROP TABLE IF EXISTS events");
            db.execSQL("DROP TABLE IF EXISTS texts");
            db.execSQL("DROP TABLE IF EXISTS files");
            db.execSQL("DROP TABLE IF EXISTS favourites");
            db.execSQL("DROP TABLE IF EXISTS comments");
            db.execSQL("DROP TABLE IF EXISTS companies");
            db.execSQL("DROP TABLE IF EXISTS company_offers");
            db.execSQL("DROP TABLE IF EXISTS company_coupons");
            db.execSQL("DROP TABLE IF EXISTS obits");
            db.execSQL("DROP TABLE IF EXISTS polls");
            db.execSQL("DROP TABLE IF EXISTS budget");
            db.execSQL("DROP TABLE IF EXISTS budget_projects");
            db.execSQL("DROP TABLE IF EXISTS reports");
            db.execSQL("DROP TABLE IF EXISTS radio");
            db.execSQL("DROP TABLE IF EXISTS coupon_categories");
            db.execSQL("DROP TABLE IF EXISTS rss_news");

            // Rebuilds the empty schema with the same statements used on a fresh install.
            onCreate(db);

            // mContext is already set because the outer constructor assigns it before creating the
            // helper; the modules_downl_ts preference is removed so it does not outlive the
            // emptied tables.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
            prefs.edit().
            remove("modules_downl_ts").
            apply();
        }
    }
}
