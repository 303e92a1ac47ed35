package de.melmelia.rgbcontroller.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import de.melmelia.rgbcontroller.adapter.TimerGroupItem;

import java.util.LinkedList;
import java.util.List;

/**
 * Stores the (timer, bridge group) pairs of a timer. Rows have no id of their own and are
 * addressed by the pair, which the table keeps unique.
 */
public class TimerGroupSQLiteHelper extends SQLiteHelper {

    /**
     * Order matters: reads take timer_id from index 0 and the group from index 1.
     */
    private static final String[] COLUMNS = {COL_TIMER_ID, COL_WIFIBRIDGEGROUP };

    public TimerGroupSQLiteHelper(Context context) {
        super(context);
    }

    public void addTimerGroup(TimerGroupItem timerGroupItem) {
        //for logging
        Log.d("addTimerGroupItem", timerGroupItem.toString());

        // 1. get reference to writable DB
        SQLiteDatabase db = this.getWritableDatabase();

        // 2. create ContentValues to add key "column"/value
        ContentValues values = new ContentValues();
        // Adding a pair that already exists replaces it through the table's ON CONFLICT REPLACE,
        // so no duplicate appears. A failed insert is not reported to the caller.
        values.put(COL_TIMER_ID, timerGroupItem.timer_id);
        values.put(COL_WIFIBRIDGEGROUP, timerGroupItem.group);

        // 3. insert
        db.insert(TABLE_TIMER_GROUP, // table
                null, //nullColumnHack
                values); // key/value -> keys = column names/ values = column values

        // 4. close
        db.close();
    }




    public TimerGroupItem getTimerGroup(int timer_id, int group) {

        // 1. get reference to readable DB
        SQLiteDatabase db = this.getReadableDatabase();

        // 2. build query
        Cursor cursor =
                db.query(TABLE_TIMER_GROUP, // a. table
                        COLUMNS, // b. column names
                        " "+COL_TIMER_ID+" = ? AND "+ COL_WIFIBRIDGEGROUP +" = ?", // c. selections
                        new String[] { String.valueOf(timer_id), String.valueOf(group) }, // d. selections args
                        null, // e. group by
                        null, // f. having
                        null, // g. order by
                        null); // h. limit

        // Stays null when the pair is not stored.
        TimerGroupItem timerGroupItem = null;

        // 3. get item
        if (cursor != null && cursor.moveToFirst()) {
            timerGroupItem = new TimerGroupItem();

            // Values are read as text and parsed, so both columns must hold integer values.
            timerGroupItem.timer_id = Integer.parseInt(cursor.getString(0));
            timerGroupItem.group = Integer.parseInt(cursor.getString(1));

            //log
            Log.d("getTimerGroup("+timer_id+")", timerGroupItem.toString());
        }

        if ( cursor!=null ) cursor.close ();
        // Each call closes the database it opened. The cursor is closed first because it reads
        // through that connection.
        db.close ();

        // 5. return item
        return timerGroupItem;
    }

    // Get All items
    public List<TimerGroupItem> getAllTimerGroup() {

        // An empty table yields an empty list, never null.
        List<TimerGroupItem> timers = new LinkedList<TimerGroupItem>();

        // 1. build the query
        String query = "SELECT * FROM " + TABLE_TIMER_GROUP;

        // 2. get reference to writable DB
        SQLiteDatabase db = this.getWritableDatabase();
        // SELECT * relies on the table's column order (timer_id, then group) matching the indexes
        // read below.
        Cursor cursor = db.rawQuery(query, null);

        // 3. go over each row, build item and add it to list
        if ( cursor!=null && cursor.moveToFirst ()) {
            do {
                TimerGroupItem timerGroupItem = new TimerGroupItem();

                timerGroupItem.timer_id     = Integer.parseInt(cursor.getString(0));
                timerGroupItem.group        = Integer.parseInt(cursor.getString(1));

                // Add item to items
                timers.add(timerGroupItem);
            } while (cursor.moveToNext());
        }

        if ( cursor!=null ) cursor.close ();
        db.close ();

        Log.d("getAllTimerGroup()", timers.toString());

        // return items
        return timers;
    }

    // Get All items
    public List<TimerGroupItem> getAllTimerGroupByTimerID ( int timerID ) {

        List<TimerGroupItem> items = new LinkedList<TimerGroupItem>();

        // 1. build the query
        String query = "SELECT * FROM " + TABLE_TIMER_GROUP
                + " WHERE "+COL_TIMER_ID+" = " + timerID;

        // 2. get reference to writable DB
        SQLiteDatabase db = this.getWritableDatabase();
        // The id is an int, so the concatenated clause stays a numeric comparison.
        Cursor cursor = db.rawQuery(query, null);

        // 3. go over each row, build item and add it to list
        if ( cursor!=null && cursor.moveToFirst ()) {
            do {
                TimerGroupItem item = new TimerGroupItem();

                item.timer_id     = Integer.parseInt(cursor.getString(0));
                item.group        = Integer.parseInt(cursor.getString(1));

                // Add item to items
                items.add(item);
            } while (cursor.moveToNext());
        }

        if ( cursor!=null ) cursor.close ();
        db.close ();

        Log.d("getAllTimerGroupByTimerID()", items.toString());

        // return items
        return items;
    }

    // Updating single item
    public int updateTimerGroup(TimerGroupItem oldTimerGroupItem, TimerGroupItem timerGroupItem) {

        // 1. get reference to writable DB
        SQLiteDatabase db = this.getWritableDatabase();

        // 2. create ContentValues to add key "column"/value
        ContentValues values = new ContentValues();

        // The row is found by the old pair and rewritten to the new one. If the new pair already
        // exists in another row, the table's replace rule drops that row, so pairs stay unique.
        values.put(COL_TIMER_ID,        timerGroupItem.timer_id);
        values.put(COL_WIFIBRIDGEGROUP, timerGroupItem.group);

        // 3. updating row
        int i = db.update(TABLE_TIMER_GROUP, //table
                values, // column/value
                COL_TIMER_ID +" = ? AND "+ COL_WIFIBRIDGEGROUP +" = ?", // selections
                new String[] { String.valueOf(oldTimerGroupItem.timer_id), String.valueOf(oldTimerGroupItem.group)  }); //selection args

        // 4. close
        db.close();

        Log.d("updateTimerGroup()", timerGroupItem.toString());

        // Number of rows changed: 0 when the old pair was not stored, otherwise 1.
        return i;
    }

    // Deleting single item
    public void deleteTimerGroup(TimerGroupItem timerGroupItem) {

        // 1. get reference to writable DB
        SQLiteDatabase db = this.getWritableDatabase();

        // 2. delete
        db.delete(TABLE_TIMER_GROUP,
                COL_TIMER_ID +" = ? AND "+ COL_WIFIBRIDGEGROUP +" = ?",
                new String[]{ String.valueOf(timerGroupItem.timer_id), String.valueOf(timerGroupItem.group)  });

        // 3. close
        db.close();

        Log.d("deleteTimerGroup()", timerGroupItem.toString());
    }


}
