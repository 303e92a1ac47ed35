/*
 * Stores, reads, updates and deletes named groups of a wifi bridge in the SQLite table
 * table_wifibridge_group, mapping each row to a WifiBridgeGroup with the fields wifibridgeId,
 * group and name. A row is addressed by the pair of bridge id and group number: the single lookup,
 * the update and the delete all filter on both columns, while the list query filters on the bridge
 * id alone. Every method opens the database through the inherited SQLiteHelper, performs one
 * operation and closes it before returning, so no connection is held between calls.
 */
package de.melmelia.rgbcontroller.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import de.melmelia.rgbcontroller.adapter.WifiBridgeGroup;

import java.util.LinkedList;
import java.util.List;

public class WifibridgeGroupSQLiteHelper extends SQLiteHelper {

    /**
     * Column projection for the single-row query; the list query uses SELECT * instead, but both
     * read the columns by these three names.
     */
    private static final String[] COLUMNS = {"wifibridge_id", "wifibridge_group", "name"};

    public WifibridgeGroupSQLiteHelper(Context context) {
        super(context);
    }

    /**
     * Inserts a new row from the object's three fields; the row id returned by insert is
     * discarded, so the caller cannot tell whether the insert succeeded.
     */
    public void addWifiBridgeGroup(WifiBridgeGroup wifibridgeGroup) {
        Log.d("addWifiBridgeGroup", wifibridgeGroup.toString());

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("wifibridge_id", wifibridgeGroup.wifibridgeId);
        values.put("wifibridge_group", wifibridgeGroup.group);
        values.put("name", wifibridgeGroup.name);

        db.insert("table_wifibridge_group", null, values);

        db.close();
    }

    /**
     * Only the argument's bridge id and group number are read; returns a new object built from the
     * matching row, or null when no row matches.
     */
    public WifiBridgeGroup getWifiBridgeGroup(WifiBridgeGroup wifibridgeGroup) {
        WifiBridgeGroup myWifibridgeGroup = null;

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query("table_wifibridge_group", COLUMNS, " wifibridge_id = ? AND wifibridge_group = ?", new String[]{String.valueOf(wifibridgeGroup.wifibridgeId), String.valueOf(wifibridgeGroup.group)}, null, null, null, null);

        // If several rows share the pair, only the first row the cursor returns is used.
        if (cursor != null && cursor.moveToFirst()) {
            myWifibridgeGroup = new WifiBridgeGroup();

            myWifibridgeGroup.wifibridgeId = cursor.getInt(cursor.getColumnIndex("wifibridge_id"));
            myWifibridgeGroup.group = cursor.getInt(cursor.getColumnIndex("wifibridge_group"));
            myWifibridgeGroup.name = cursor.getString(cursor.getColumnIndex("name"));

            Log.d("getWifiBridgeGroup(" + Integer.toString(myWifibridgeGroup.wifibridgeId) + "," + Integer.toString(myWifibridgeGroup.group) + ")", myWifibridgeGroup.toString());
        }

        if (cursor != null)
            cursor.close();

        db.close();

        return myWifibridgeGroup;

    }

    /**
     * Returns every row of the given bridge in the order the database yields them; the list is
     * empty, never null, when the bridge has no groups.
     */
    public List<WifiBridgeGroup> getAllGroupsByWifibridge(int wifibridgeId) {
        List<WifiBridgeGroup> wifibridgeGroups = new LinkedList<WifiBridgeGroup>();

        String query = "SELECT * FROM table_wifibridge_group WHERE wifibridge_id = " + wifibridgeId;

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery(query, null);

        WifiBridgeGroup myWifibridgeGroup = null;
        if (cursor != null) {
            // Starting before the first row, moveToNext visits each row once and returns false at
            // the end, so an empty result adds nothing.
            while (cursor.moveToNext()) {
                myWifibridgeGroup = new WifiBridgeGroup();

                myWifibridgeGroup.wifibridgeId = cursor.getInt(cursor.getColumnIndex("wifibridge_id"));
                myWifibridgeGroup.group = cursor.getInt(cursor.getColumnIndex("wifibridge_group"));
                myWifibridgeGroup.name = cursor.getString(cursor.getColumnIndex("name"));

                wifibridgeGroups.add(myWifibridgeGroup);
            }
        }

        if (cursor != null)
            cursor.close();

        db.close();

        Log.d("getAllGroupsByWifibridge()", wifibridgeGroups.toString());

        return wifibridgeGroups;
    }

    /**
     * Returns how many rows changed, where 0 means no row had this bridge id and group number.
     * Because the id and group serve both as the key and as the new values, only the name can
     * actually change.
     */
    public int updateWifiBridgeGroup(WifiBridgeGroup wifibridgeGroup) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("wifibridge_id", wifibridgeGroup.wifibridgeId);
        values.put("wifibridge_group", wifibridgeGroup.group);
        values.put("name", wifibridgeGroup.name);

        int rowCount = db.update("table_wifibridge_group", values, " wifibridge_id = ? AND wifibridge_group = ?", new String[]{String.valueOf(wifibridgeGroup.wifibridgeId), String.valueOf(wifibridgeGroup.group)});

        db.close();

        Log.d("updateWifiBridgeGroup()", wifibridgeGroup.toString());

        return rowCount;
    }

    /**
     * Removes the row keyed by the object's bridge id and group number; when no row matches,
     * delete changes nothing and no error is raised.
     */
    public void deleteWifiBridgeGroup(WifiBridgeGroup wifibridgeGroup) {
        SQLiteDatabase db = this.getWritableDatabase();

        db.delete("table_wifibridge_group", "wifibridge_id = ? AND wifibridge_group = ?", new String[]{String.valueOf(wifibridgeGroup.wifibridgeId), String.valueOf(wifibridgeGroup.group)});

        db.close();

        Log.d("deleteWifiBridgeGroup", wifibridgeGroup.toString());
    }
}
