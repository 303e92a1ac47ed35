package de.melmelia.rgbcontroller.lightmode.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import de.melmelia.rgbcontroller.database.SQLiteHelper;
import de.melmelia.rgbcontroller.lightmode.item.LightShow;

import java.util.LinkedList;

/**
 * LightShowSQLiteHelper Class
 */
public class LightShowSQLiteHelper extends SQLiteHelper {

    /**
     * Database Columns
     */
    private static final String[] COLUMNS_LIGHTSHOW = {
            "id",
            "lightmode_name",
            "lightshow_running"};

    /**
     * Constructor
     *
     * @param context Database Context
     */
    public LightShowSQLiteHelper(Context context) {
        super(context);
    }

    /**
     * Add a LightShow to the Database
     *
     * @param lightShow LightShow which have to be stored
     * @return Id of the stored LightShow (-1 if unknown)
     */
    public int addLightShow(LightShow lightShow) {
        Log.d("addLightShow", lightShow.toString());

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("lightmode_name", lightShow.name);
        // SQLite stores the boolean as integer 1 or 0, and the readers turn it back by comparing
        // with 1.
        values.put("lightshow_running", lightShow.isRunning);

        db.insert("LIGHTSHOW", null, values);

        // The new id is read from sqlite_sequence, which SQLite keeps only for AUTOINCREMENT
        // tables. If LIGHTSHOW has no entry there, lastId stays -1.
        Cursor cursor = db.rawQuery("SELECT seq FROM sqlite_sequence WHERE name='LIGHTSHOW'", null);
        int lastId = -1;
        if (cursor != null) {
            // sqlite_sequence holds one row per table name, so this loop sees at most one row and
            // keeps its value.
            while (cursor.moveToNext()) {
                lastId = cursor.getInt(0);
            }
            cursor.close();
        }
        db.close();

        return lastId;
    }

    /**
     * Get a LightShow from Database with the specified Id
     *
     * @param id Id of the LightShow
     * @return Requested LightShow (null if the id is not in the DB)
     */
    public LightShow getLightShow(int id) {
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query("LIGHTSHOW",
                COLUMNS_LIGHTSHOW,
                " id = ?",
                new String[]{String.valueOf(id)},
                null,
                null,
                null,
                null);

        LightShow lightShow = null;

        // An empty result fails moveToFirst, so an unknown id returns null instead of throwing.
        if (cursor != null && cursor.moveToFirst()) {
            lightShow = new LightShow();
            lightShow.id = cursor.getInt(cursor.getColumnIndex("id"));
            lightShow.name = cursor.getString(cursor.getColumnIndex("lightmode_name"));
            // Only a stored 1 counts as running. Any other value reads as false.
            lightShow.isRunning = (cursor.getInt(cursor.getColumnIndex("lightshow_running")) == 1);

            Log.d("getLightShow(" + id + ")", lightShow.toString());
        }

        if (cursor != null)
            cursor.close();

        // Each call opens and closes the database, so no open handle outlives a method.
        db.close();
        return lightShow;
    }

    /**
     * Get all LightShows from Database
     *
     * @return Requested LightShows
     */
    public LinkedList<LightShow> getLightShows() {
        LinkedList<LightShow> lightShows = new LinkedList<>();

        String query = "SELECT * FROM LIGHTSHOW";

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery(query, null);

        if (cursor != null) {
            // An empty table skips this loop and returns an empty list, never null.
            while (cursor.moveToNext()) {

                LightShow lightShow = new LightShow();
                lightShow.id = cursor.getInt(cursor.getColumnIndex("id"));
                lightShow.name = cursor.getString(cursor.getColumnIndex("lightmode_name"));
                lightShow.isRunning = (cursor.getInt(cursor.getColumnIndex("lightshow_running")) == 1);

                lightShows.add(lightShow);
            }
        }

        if (cursor != null)
            cursor.close();

        db.close();

        Log.d("getLightShows()", lightShows.toString());
        return lightShows;
    }

    /**
     * Update the specified LightShow in the Database
     *
     * @param lightShow LightShow which have to be updated
     * @return Number of updated entries
     */
    public int updateLightShow(LightShow lightShow) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("lightmode_name", lightShow.name);
        values.put("lightshow_running", lightShow.isRunning);

        // Returns 0 when no row has this id. The row is matched only by id, so the name can change
        // freely.
        int i = db.update("LIGHTSHOW",
                values,
                "id = ?",
                new String[]{String.valueOf(lightShow.id)});

        db.close();

        Log.d("updateLightShow()", lightShow.toString());

        return i;
    }

    /**
     * Delete a single LightShow from Database
     *
     * @param lightShow LightShow which have to be deleted
     */
    public void deleteLightShow(LightShow lightShow) {

        SQLiteDatabase db = this.getWritableDatabase();

        // Deleting an id that is not stored removes nothing and raises no error.
        db.delete("LIGHTSHOW",
                "id = ?",
                new String[]{String.valueOf(lightShow.id)});

        db.close();

        Log.d("deleteLightShow()", lightShow.toString());
    }
}
