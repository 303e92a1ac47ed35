/*
 * Maps TimerItem objects to and from rows of the "timer" table, using database handles from the
 * inherited helper. Each public method opens its own handle, runs one insert, query, update or
 * delete, and closes the handle before returning, so no connection is held between calls. Writes
 * store each field directly, except the time, saved as epoch milliseconds, and the mode type,
 * saved as its enum ordinal. Reads reverse this, rebuilding a Calendar from the milliseconds,
 * booleans from 0/1 values and the enum from its ordinal. Rows are matched by the id column.
 */
package de.melmelia.rgbcontroller.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import de.melmelia.rgbcontroller.adapter.TimerItem;

import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

public class TimerSQLiteHelper extends SQLiteHelper {

    /**
     * Projection for getTimer; since every read looks columns up by name, the order here does not
     * affect how rows are decoded.
     */
    private static final String[] COLUMNS_TIMER = {"id", "name", "time", "active", "repeat", "wakeupduration", "timermode", "wifibridge_id", "lightshow_id", "timermode_type" };

    public TimerSQLiteHelper(Context context){
        super(context);
    }

    public void addTimer(TimerItem timerItem){
        Log.d("addTimer", timerItem.toString());

        SQLiteDatabase db = this.getWritableDatabase();

        // The id is not put, so a new row's id comes from the table definition rather than from
        // timerItem.id.
        ContentValues values = new ContentValues();

        values.put("name", timerItem.name);
        values.put("time", timerItem.calendar.getTimeInMillis());
        // A boolean goes in as a SQLite integer, which the readers turn back into true only when
        // it equals 1.
        values.put("active", timerItem.active);
        values.put("repeat", timerItem.repeat);
        values.put("wakeupduration", timerItem.wakeupduration);
        values.put("timermode", timerItem.timerMode);
        values.put("wifibridge_id", timerItem.wifibridge_id);
        values.put("lightshow_id", timerItem.lightShow_id);
        // Only the ordinal is stored, so reordering or inserting TimerModeType constants changes
        // the meaning of rows already saved.
        values.put("timermode_type", timerItem.timerMode_type.ordinal());

        db.insert("timer", null, values);

        db.close();
    }

    /**
     * Unlike the list and update methods, a missing row is reported by throwing
     * ItemNotFoundException rather than returning null.
     */
    public TimerItem getTimer(int id) throws ItemNotFoundException {
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query(
                "timer",
                COLUMNS_TIMER,
                " id = ?",
                new String[] { String.valueOf(id) },
                null,
                null,
                null,
                null);
        TimerItem timerItem = null;
        // Only the first matching row is used; timerItem stays null when the cursor is null or
        // empty.
        if (cursor != null && cursor.moveToFirst()) {

            timerItem = new TimerItem(Integer.parseInt(cursor.getString(cursor.getColumnIndex("id"))));
            timerItem.name = cursor.getString(cursor.getColumnIndex("name"));
            Calendar calendar = Calendar.getInstance();
            // The stored millisecond value is read back as text and parsed to a long;
            // Calendar.getInstance supplies the default zone, but the instant is fixed by the
            // millis.
            calendar.setTimeInMillis(Long.parseLong(cursor.getString(cursor.getColumnIndex("time"))));
            timerItem.calendar = calendar;
            timerItem.active = (cursor.getInt(cursor.getColumnIndex("active")) == 1);
            timerItem.repeat = (cursor.getInt(cursor.getColumnIndex("repeat")) == 1);
            timerItem.wakeupduration = Integer.parseInt(cursor.getString(cursor.getColumnIndex("wakeupduration")));
            timerItem.timerMode = cursor.getInt(cursor.getColumnIndex("timermode"));
            timerItem.wifibridge_id = cursor.getInt(cursor.getColumnIndex("wifibridge_id"));
            timerItem.lightShow_id = cursor.getInt(cursor.getColumnIndex("lightshow_id"));
            // The stored ordinal indexes values(), so 0 gives the first constant and 1 the second;
            // a number outside the enum's range throws ArrayIndexOutOfBoundsException.
            timerItem.timerMode_type = TimerItem.TimerModeType.values()[cursor.getInt(cursor.getColumnIndex("timermode_type"))];

            Log.d("getTimer(" + id + ")", timerItem.toString());
        }
        if(cursor != null)
            cursor.close();

        db.close();

        // Checked only after the cursor and database are closed, so the exception leaves no handle
        // open.
        if(timerItem == null)
            throw new ItemNotFoundException("Timer with Id :" + id + " not found in Database");

        return timerItem;
    }

    public List<TimerItem> getAllTimer(){
        List<TimerItem> timerItems = new LinkedList<>();

        String query = "SELECT * FROM timer";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, null);

        TimerItem timerItem;

        if(cursor != null){
            // A fresh cursor starts before the first row, so moveToNext visits each row once and
            // an empty table gives an empty list.
            while(cursor.moveToNext()){
                timerItem = new TimerItem(Integer.parseInt(cursor.getString(cursor.getColumnIndex("id"))));
                timerItem.name = cursor.getString(cursor.getColumnIndex("name"));
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(Long.parseLong(cursor.getString(cursor.getColumnIndex("time"))));
                timerItem.calendar = calendar;
                timerItem.active = (cursor.getInt(cursor.getColumnIndex("active")) == 1);
                timerItem.repeat = (cursor.getInt(cursor.getColumnIndex("repeat")) == 1);
                timerItem.wakeupduration = Integer.parseInt(cursor.getString(cursor.getColumnIndex("wakeupduration")));
                timerItem.timerMode = cursor.getInt(cursor.getColumnIndex("timermode"));
                timerItem.wifibridge_id = cursor.getInt(cursor.getColumnIndex("wifibridge_id"));
                timerItem.lightShow_id = cursor.getInt(cursor.getColumnIndex("lightshow_id"));
                timerItem.timerMode_type = TimerItem.TimerModeType.values()[cursor.getInt(cursor.getColumnIndex("timermode_type"))];
                timerItems.add(timerItem);
            }
        }
        if(cursor != null)
            cursor.close();

        db.close();

        Log.d("getAllTimer()", timerItems.toString());

        return timerItems;
    }

    public int updateTimer(TimerItem timerItem){
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put("name", timerItem.name);
        values.put("time", timerItem.calendar.getTimeInMillis());
        values.put("active", timerItem.active);
        values.put("repeat", timerItem.repeat);
        values.put("wakeupduration", timerItem.wakeupduration);
        values.put("timermode", timerItem.timerMode);
        values.put("wifibridge_id", timerItem.wifibridge_id);
        values.put("lightshow_id", timerItem.lightShow_id);
        values.put("timermode_type", timerItem.timerMode_type.ordinal());

        // Returns the number of rows changed: 1 when a row has this id, 0 when none does.
        int i = db.update(
                "timer",
                values,
                "id = ?",
                new String[] { String.valueOf(timerItem.id) });

        db.close();

        Log.d("updateTimer()", timerItem.toString());

        return i;
    }

    public void deleteTimer(TimerItem timerItem){
        SQLiteDatabase db = this.getWritableDatabase();

        // Only timerItem.id selects the row; the item's other fields are ignored.
        db.delete(
                "timer",
                "id = ?",
                new String[] {String.valueOf(timerItem.id)});

        db.close();

        Log.d("deleteTimer", timerItem.toString());
    }
}
