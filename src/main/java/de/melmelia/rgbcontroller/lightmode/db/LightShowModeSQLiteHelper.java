/*
 * Stores and loads the rows of LIGHTSHOW_MODE, each linking one light show id to one light mode
 * id. Writes save only the ids taken from a LightShowMode's nested show and mode objects. Reads
 * rebuild those nested objects by looking each stored id up through LightShowSQLiteHelper and
 * LightModeSQLiteHelper, created from the saved context. Every method opens a database connection
 * itself and closes it before returning.
 */
package de.melmelia.rgbcontroller.lightmode.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import de.melmelia.rgbcontroller.database.SQLiteHelper;
import de.melmelia.rgbcontroller.lightmode.item.LightShowMode;

import java.util.LinkedList;

/**
 * LightShowModeSQLiteHelper Class
 */
public class LightShowModeSQLiteHelper extends SQLiteHelper {


    /**
     * Database Columns
     */
    private static final String[] COLUMNS_LIGHTSHOW_MODE = {
            "id",
            "lightshow_id",
            "lightmode_id"};

    /**
     * Database Context
     */
    private final Context context;

    /**
     * Constructor
     *
     * @param context Database Context
     */
    public LightShowModeSQLiteHelper(Context context) {
        super(context);
        // The context is kept so that the read methods can create the helpers that load the linked
        // show and mode.
        this.context = context;
    }

    /**
     * Add a LightShowMode to the Database
     *
     * @param lightShowMode LightShowMode which have to be stored
     * @return Id of the stored LightShowMode (-1 if unknown)
     */
    public int addLightShowMode(LightShowMode lightShowMode) {
        Log.d("addLightShowMode", lightShowMode.toString());

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        // Both lightShow and lightMode must be non-null or this throws. The row's own id is not
        // written; the database assigns it.
        values.put("lightshow_id", lightShowMode.lightShow.id);
        values.put("lightmode_id", lightShowMode.lightMode.id);

        // The row id returned by insert is ignored; the new id is read from sqlite_sequence below
        // instead.
        db.insert("LIGHTSHOW_MODE", null, values);

        // sqlite_sequence keeps, for each AUTOINCREMENT table, the highest id handed out so far,
        // so after an insert it normally holds the new row's id. If the table has no entry there,
        // the loop never runs and -1 is returned.
        Cursor cursor = db.rawQuery("SELECT seq FROM sqlite_sequence WHERE name='LIGHTSHOW_MODE'", null);
        int lastId = -1;
        if (cursor != null) {
            while (cursor.moveToNext()) {
                lastId = cursor.getInt(0);
            }
            cursor.close();
        }
        db.close();

        return lastId;
    }

    /**
     * Get a LightshowMode from Database with the specified Id
     *
     * @param id Id of the LightshowMode
     * @return Requested LightshowMode (null if the id is not in the DB)
     */
    public LightShowMode getLightShowMode(int id) {
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query("LIGHTSHOW_MODE",
                COLUMNS_LIGHTSHOW_MODE,
                " id = ?",
                new String[]{String.valueOf(id)},
                null,
                null,
                null,
                null);

        LightShowMode lightModeTarget = null;

        // moveToFirst is false when no row has this id, so the method returns null. Only the first
        // row is read.
        if (cursor != null && cursor.moveToFirst()) {
            lightModeTarget = new LightShowMode();
            lightModeTarget.id = cursor.getInt(cursor.getColumnIndex("id"));

            // Each nested lookup opens and closes its own connection. An unknown show or mode id
            // leaves that field null rather than making the whole result null.
            LightShowSQLiteHelper lightShowSQLiteHelper = new LightShowSQLiteHelper(context);
            lightModeTarget.lightShow = lightShowSQLiteHelper.getLightShow(cursor.getInt(cursor.getColumnIndex("lightshow_id")));

            LightModeSQLiteHelper lightModeSQLiteHelper = new LightModeSQLiteHelper(context);
            lightModeTarget.lightMode = lightModeSQLiteHelper.getLightMode(cursor.getInt(cursor.getColumnIndex("lightmode_id")));

            Log.d("getLightShowMode(" + id + ")", lightModeTarget.toString());
        }

        if (cursor != null)
            cursor.close();

        db.close();
        return lightModeTarget;
    }

    /**
     * Get all LightShowModes from Database with the specified LightShowId
     *
     * @param lightShow_id LightShowId
     * @return Requested LightShowModes
     */
    public LinkedList<LightShowMode> getLightShowModes(int lightShow_id) {
        LinkedList<LightShowMode> lightShowModes = new LinkedList<>();

        // The int id is inserted as quoted text. For example, an id of 3 gives WHERE lightshow_id
        // = '3'.
        String query = "SELECT * FROM LIGHTSHOW_MODE WHERE lightshow_id = '" + lightShow_id
                + "'";

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery(query, null);

        if (cursor != null) {
            // For each row, two new helpers are created and two more queries run. If no rows
            // match, the result is an empty list, not null.
            while (cursor.moveToNext()) {

                LightShowMode lightShowMode = new LightShowMode();
                lightShowMode.id = cursor.getInt(cursor.getColumnIndex("id"));

                LightShowSQLiteHelper lightShowSQLiteHelper = new LightShowSQLiteHelper(context);
                lightShowMode.lightShow = lightShowSQLiteHelper.getLightShow(cursor.getInt(cursor.getColumnIndex("lightshow_id")));

                LightModeSQLiteHelper lightModeSQLiteHelper = new LightModeSQLiteHelper(context);
                lightShowMode.lightMode = lightModeSQLiteHelper.getLightMode(cursor.getInt(cursor.getColumnIndex("lightmode_id")));

                lightShowModes.add(lightShowMode);
            }
        }

        if (cursor != null)
            cursor.close();

        db.close();

        Log.d("getLightShowTargets(" + lightShow_id + ")", lightShowModes.toString());
        return lightShowModes;
    }

    /**
     * Update the specified LightShowMode in the Database
     *
     * @param lightShowMode LightShowMode which have to be updated
     * @return Number of updated entries
     */
    public int updateLightShowMode(LightShowMode lightShowMode) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("lightshow_id", lightShowMode.lightShow.id);
        values.put("lightmode_id", lightShowMode.lightMode.id);

        // The row is matched by lightShowMode.id, and both link columns are overwritten with the
        // nested objects' ids. The result is 0 when no row has that id.
        int i = db.update("LIGHTSHOW_MODE",
                values,
                "id = ?",
                new String[]{String.valueOf(lightShowMode.id)});

        db.close();

        Log.d("updateLightShowMode()", lightShowMode.toString());

        return i;
    }

    /**
     * Delete a single LightShowMode from Database
     *
     * @param lightShowMode LightShowMode which have to be deleted
     */
    public void deleteLightShowMode(LightShowMode lightShowMode) {

        SQLiteDatabase db = this.getWritableDatabase();

        // Only the link row is deleted; the light show and light mode it points to remain. An id
        // that is not present deletes nothing.
        db.delete("LIGHTSHOW_MODE",
                "id = ?",
                new String[]{String.valueOf(lightShowMode.id)});

        db.close();

        Log.d("deleteLightShowMode()", lightShowMode.toString());
    }
}
