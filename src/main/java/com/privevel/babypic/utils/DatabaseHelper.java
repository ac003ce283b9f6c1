/*
 * Stores colours, saved templates and artwork categories in one SQLite file with three tables, and
 * maps their rows to ColorEntry, Template and ArtworkItem objects. Each method gets the database
 * through SQLiteOpenHelper, runs one query or write, and closes any cursor it opened. Templates
 * are inserted, updated and deleted by _id and read either singly or newest first. Artwork rows
 * are inserted, then moved between states by sku. Rows marked is_downloaded 'yes' are kept out of
 * updateArtworkStatus and resetArtworkStatus.
 */
package com.privevel.babypic.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.privevel.babypic.artwork.ArtworkItem;
import com.privevel.babypic.model.ColorEntry;
import com.privevel.babypic.model.Template;

import java.util.ArrayList;
import java.util.Collections;

public class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper(Context context) {
        // Version 4; raising this number runs onUpgrade on existing installs.
        super(context, "baby_love.db", null, 4);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE color_master ( _id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT, custom TEXT)");
        // _datetime falls back to SQLite's CURRENT_TIMESTAMP, in UTC, only when an insert leaves
        // the column out.
        db.execSQL("CREATE TABLE template_master (_id INTEGER PRIMARY KEY AUTOINCREMENT, _datetime DATETIME DEFAULT CURRENT_TIMESTAMP, _name TEXT, _thumb TEXT, _image TEXT, _canvas TEXT, _items TEXT, _is_native TEXT,_filter_name INTEGER);");
        db.execSQL("CREATE TABLE artwork_category_master (_id INTEGER PRIMARY KEY AUTOINCREMENT, _name TEXT, _sku TEXT, _image TEXT, _is_paid INTEGER, _status INTEGER, old_status INTEGER, _price TEXT, _total_image INTEGER, _price_model INTEGER, download_manager TEXT, is_video_date TEXT,is_downloaded TEXT);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version increase drops all three tables and recreates them empty, so stored colours,
        // templates and artwork rows are discarded rather than migrated.
        if (oldVersion < newVersion) {
            db.execSQL("DROP TABLE IF EXISTS color_master");
            db.execSQL("DROP TABLE IF EXISTS template_master");
            db.execSQL("DROP TABLE IF EXISTS artwork_category_master");
            onCreate(db);
        }
    }

    /**
     * Runs a single statement that returns no rows, on the writable database.
     */
    public void executeSql(String sql) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(sql);
    }

    public int getColorCount() {
        SQLiteDatabase db = getWritableDatabase();

        // count(*) always yields exactly one row, so moveToFirst needs no check.
        Cursor cursor = db.rawQuery("SELECT count(*) FROM color_master", null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();

        return count;
    }

    public ArrayList<ColorEntry> getAllColors() {
        ArrayList<ColorEntry> colorEntries = new ArrayList<ColorEntry>();
        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.rawQuery("SELECT _id,name,custom FROM color_master ORDER BY _id", null);
        // An empty table skips the loop and returns an empty list.
        if (cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                do {
                    // add(0, ...) reverses the read order, so the list comes out in descending _id
                    // order: ids 1,2,3 give [3,2,1]. A null or non-numeric custom value makes
                    // parseInt throw.
                    colorEntries.add(0, new ColorEntry(Integer.parseInt(cursor.getString(0)), cursor
                            .getString(1), Integer.parseInt(cursor.getString(2))));
                } while (cursor.moveToNext());
            }
        }

        cursor.close();
        return colorEntries;
    }

    /**
     * Returns null when no row has this id, or when the row's _items is null.
     */
    public String getTemplateItems(long id) {
        String items = null;
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT _items FROM template_master WHERE _id=" + id, null);

        if (cursor.moveToFirst())
            items = cursor.getString(0);
        cursor.close();

        return items;
    }

    /**
     * Returns 0 when no row matches.
     */
    public int getTemplateFilter(long id) {
        int code = 0;
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT _filter_name FROM template_master WHERE _id=" + id, null);

        if (cursor.moveToFirst())
            code = cursor.getInt(0);
        cursor.close();

        return code;
    }

    public Template getTemplateById(long id) {
        Template template = null;
        SQLiteDatabase db = getReadableDatabase();
        // Columns are read by their index in this select. The constructor takes the id, then the
        // filter (index 8), then indexes 1 to 6, then a flag that is true when _is_native is 0.
        // _id is the primary key, so the loop runs at most once, and the result stays null when
        // nothing matches.
        Cursor cursor = db.rawQuery("SELECT _id,_datetime,_name,_thumb,_image,_canvas,_items,_is_native,_filter_name FROM template_master WHERE _id=" + id, null);

        if (cursor.moveToFirst()) do {
            template = new Template(
                    cursor.getLong(0),
                    cursor.getInt(8),
                    cursor.getString(1),
                    cursor.getString(2),
                    cursor.getString(3),
                    cursor.getString(4),
                    cursor.getString(5),
                    cursor.getString(6),
                    cursor.getInt(7) == 0);
        } while (cursor.moveToNext());
        cursor.close();

        return template;
    }

    public ArrayList<Template> getAllTemplates() {
        ArrayList<Template> templates = new ArrayList<Template>();
        SQLiteDatabase db = getReadableDatabase();
        // Newest first by _datetime; an empty table gives an empty list.
        Cursor cursor = db.rawQuery("SELECT _id,_datetime,_name,_thumb,_image,_canvas,_items,_is_native,_filter_name FROM template_master ORDER BY _datetime DESC", null);

        if (cursor.moveToFirst()) do {
            Template template = new Template(
                    cursor.getLong(0),
                    cursor.getInt(8),
                    cursor.getString(1),
                    cursor.getString(2),
                    cursor.getString(3),
                    cursor.getString(4),
                    cursor.getString(5),
                    cursor.getString(6),
                    cursor.getInt(7) == 0);

            templates.add(template);
        } while (cursor.moveToNext());
        cursor.close();

        return templates;
    }

    /**
     * Writes isNonNative() true as _is_native 0, which matches the readers that turn 0 back into
     * true. Returns the new row id, or -1 if the insert fails.
     */
    public long insertTemplate(Template template) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put("_datetime", template.getDateTime());
        cv.put("_name", template.getName());
        cv.put("_thumb", template.getThumb());
        cv.put("_image", template.getImage());
        cv.put("_canvas", template.getCanvas());
        cv.put("_filter_name", template.getFilter());
        cv.put("_items", template.getItems());
        cv.put("_is_native", template.isNonNative() ? 0 : 1);

        return db.insert("template_master", null, cv);
    }

    /**
     * Rewrites every column except _id for the row whose id matches the template's. Returns how
     * many rows changed, which is 0 when that id is absent.
     */
    public int updateTemplate(Template template) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put("_datetime", template.getDateTime());
        cv.put("_name", template.getName());
        cv.put("_thumb", template.getThumb());
        cv.put("_image", template.getImage());
        cv.put("_canvas", template.getCanvas());
        cv.put("_filter_name", template.getFilter());
        cv.put("_items", template.getItems());
        cv.put("_is_native", template.isNonNative() ? 0 : 1);

        return db.update("template_master", cv, "_id=" + template.getId(), null);
    }

    /**
     * Returns the number of rows deleted, which is 0 for an unknown id.
     */
    public int deleteTemplate(long id) {
        SQLiteDatabase db = this.getWritableDatabase();

        return db.delete("template_master", "_id=" + id, null);
    }

    public boolean isArtworkTableEmpty() {
        SQLiteDatabase db = getWritableDatabase();

        Cursor cursor = db.rawQuery("SELECT count(*) FROM artwork_category_master", null);

        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();

        return count == 0;
    }

    /**
     * Orders titles case-insensitively; a null title throws.
     */
    private static int compareByName(ArtworkItem a, ArtworkItem b) {
        return a.getTitle().toLowerCase().compareToIgnoreCase(b.getTitle().toLowerCase());
    }

    public ArrayList<ArtworkItem> getAllArtworks() {
        ArrayList<ArtworkItem> items = new ArrayList<ArtworkItem>();
        SQLiteDatabase db = getReadableDatabase();
        // Leaves out the 'Unlock All' row and orders by _status, then by _is_paid within equal
        // status. Column index 5 is _price and index 6 is _status, which matches the ArtworkItem
        // argument order.
        Cursor cursor = db.rawQuery("SELECT _id,_name,_sku,_image,_is_paid,_price,_status,old_status,_total_image,_price_model,download_manager,is_video_date,is_downloaded FROM artwork_category_master WHERE _name<>'Unlock All' ORDER BY _status,_is_paid", null);

        if (cursor.moveToFirst()) do {
            ArtworkItem item = new ArtworkItem(
                    cursor.getInt(0),
                    cursor.getString(1),
                    cursor.getString(2),
                    cursor.getString(3),
                    cursor.getInt(4),
                    cursor.getString(5),
                    cursor.getInt(6),
                    cursor.getInt(7),
                    cursor.getInt(8),
                    cursor.getInt(9),
                    cursor.getString(10),
                    cursor.getString(11),
                    cursor.getString(12));
            items.add(item);

            // Whenever the row just added has _status 1, the whole list built so far is re-sorted
            // by title, which can also move earlier rows of other statuses. Rows 'Zoo' with status
            // 0 and then 'Apple' with status 1 end up as Apple, Zoo.
            if (cursor.getInt(6) == 1)
                Collections.sort(items, DatabaseHelper::compareByName);
        } while (cursor.moveToNext());
        cursor.close();

        return items;
    }

    public void insertArtwork(ArtworkItem item) {
        SQLiteDatabase db = getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put("_name", item.getTitle());
        cv.put("_sku", item.getSku());
        cv.put("_image", item.getImage());
        cv.put("_is_paid", item.getIsPaid());
        cv.put("_status", item.getStatus());
        cv.put("old_status", item.getOldStatus());
        cv.put("_price", item.getPrice());
        cv.put("_total_image", item.getImageCount());
        cv.put("_price_model", item.getPriceModel());
        cv.put("download_manager", item.getDownloadManager());
        cv.put("is_video_date", item.getIsVideoDate());
        cv.put("is_downloaded", item.getIsDownloaded());

        db.insert("artwork_category_master", null, cv);
    }

    /**
     * Marks every row with this sku as downloaded and unpaid and sets both status columns to
     * DOWNLOADED. The 'yes' value is what the later status updates test to skip these rows.
     */
    public void markArtworkDownloaded(String sku) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();

        cv.put("_is_paid", 0);
        cv.put("is_video_date", "0");
        cv.put("is_downloaded", "yes");
        cv.put("_status", AppUtils.ArtworkState.DOWNLOADED.getValue());
        cv.put("old_status", AppUtils.ArtworkState.DOWNLOADED.getValue());

        db.update("artwork_category_master", cv, "_sku=?", new String[]{sku});
    }

    /**
     * Skips downloaded rows. Because <> yields NULL when is_downloaded is NULL, rows with no value
     * there are skipped too.
     */
    public void updateArtworkStatus(String sku, int status, int oldStatus) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();

        cv.put("_is_paid", 0);
        cv.put("is_video_date", "0");
        cv.put("_status", status);
        cv.put("old_status", oldStatus);

        db.update("artwork_category_master", cv, "_sku=? AND is_downloaded<>'yes'", new String[]{sku});
    }

    /**
     * Affects only rows still flagged paid and not downloaded. It sets both status columns to
     * status and clears the paid and video flags.
     */
    public void resetArtworkStatus(int status) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();

        cv.put("_status", status);
        cv.put("old_status", status);
        cv.put("_is_paid", 0);
        cv.put("is_video_date", "0");

        db.update("artwork_category_master", cv, "_is_paid=1 AND is_downloaded<>'yes'", null);
    }

    /**
     * Replaces every '.jpg' substring in each _image, so 'a.jpg' becomes 'a.webp'. SQLite's
     * replace is case-sensitive, so '.JPG' stays as it is.
     */
    public void updateArtworkImagesToWebp() {
        SQLiteDatabase db = getWritableDatabase();

        db.execSQL("update artwork_category_master set _image=replace( _image, '.jpg','.webp')");
    }
}
