/*
 * Stores links between a timer id and a weekday number in the "timer_weekday" table, one row per
 * pair. These rows have no id of their own, so the pair (timer_id, weekday) selects a row for
 * lookup, update and delete. As with the timer helper, each method opens a database handle, does
 * one operation and closes it. The readers decode rows by column position, timer_id at 0 and
 * weekday at 1, both parsed from text.
 */
package de.melmelia.rgbcontroller.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import de.melmelia.rgbcontroller.adapter.TimerWeekdayItem;

import java.util.LinkedList;
import java.util.List;

public class TimerWeekdaysSQLiteHelper extends SQLiteHelper {

    /**
     * The order matters: getTimerWeekday reads position 0 as timer_id and position 1 as weekday
     * from this projection.
     */
    private static final String[] COLUMNS_TIMER_WEEKDAY = {"timer_id", "weekday"};

    public TimerWeekdaysSQLiteHelper(Context context){
        super(context);
    }

    public void addTimerWeekday(TimerWeekdayItem timerWeekdayItem){
        Log.d("addTimerWeekday", timerWeekdayItem.toString());

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put("timer_id", timerWeekdayItem.timer_id);
        values.put("weekday", timerWeekdayItem.weekday);

        db.insert("timer_weekday", null, values);

        db.close();
    }

    /**
     * Returns null when no row has both values, instead of throwing as the timer helper's getTimer
     * does.
     */
    public TimerWeekdayItem getTimerWeekday(int timer_id, int weekday){
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query(
                "timer_weekday",
                COLUMNS_TIMER_WEEKDAY,
                " timer_id = ? AND weekday = ?",
                new String[] { String.valueOf(timer_id), String.valueOf(weekday) },
                null,
                null,
                null,
                null);
        TimerWeekdayItem timerWeekdayItem = null;
        if (cursor != null && cursor.moveToFirst()) {

            timerWeekdayItem = new TimerWeekdayItem();
            // Positions 0 and 1 refer to the projection above, not to the table's own column
            // order.
            timerWeekdayItem.timer_id = Integer.parseInt(cursor.getString( 0 ));
            timerWeekdayItem.weekday = Integer.parseInt(cursor.getString( 1 ));

            Log.d("getTimerWeekday(" + timer_id + ")", timerWeekdayItem.toString());
        }
        if(cursor != null)
            cursor.close();

        db.close();
        return timerWeekdayItem;
    }

    public List<TimerWeekdayItem> getAllTimerWeekday(){
        List<TimerWeekdayItem> timerWeekdayItems = new LinkedList<>();

        String query = "SELECT * FROM timer_weekday";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);

        TimerWeekdayItem timerWeekdayItem;

        // moveToFirst guards the do-while, so an empty table skips the body and returns an empty
        // list.
        if(cursor != null && cursor.moveToFirst()){
            do {
                timerWeekdayItem = new TimerWeekdayItem();
                // With SELECT * the positions follow the table's column order, so this assumes
                // timer_id is first and weekday second.
                timerWeekdayItem.timer_id = Integer.parseInt(cursor.getString( 0 ));
                timerWeekdayItem.weekday = Integer.parseInt(cursor.getString( 1 ));
                timerWeekdayItems.add(timerWeekdayItem);
            } while(cursor.moveToNext());
        }
        if(cursor != null)
            cursor.close();

        db.close();

        Log.d("getAllTimerWeekday()", timerWeekdayItems.toString());

        return timerWeekdayItems;
    }

    public List<TimerWeekdayItem> getAllTimerWeekdayByTimerID(int timerID){
        List<TimerWeekdayItem> timerWeekdayItems = new LinkedList<>();

        // The int is concatenated into the SQL, so timerID 3 yields "SELECT * FROM timer_weekday
        // WHERE timer_id = 3".
        String query = "SELECT * FROM timer_weekday WHERE timer_id = " + timerID;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);

        TimerWeekdayItem timerWeekdayItem;

        if(cursor != null && cursor.moveToFirst()){
            do {
                timerWeekdayItem = new TimerWeekdayItem();
                timerWeekdayItem.timer_id = Integer.parseInt(cursor.getString( 0 ));
                timerWeekdayItem.weekday = Integer.parseInt(cursor.getString( 1 ));
                timerWeekdayItems.add(timerWeekdayItem);
            } while(cursor.moveToNext());
        }
        if(cursor != null)
            cursor.close();

        db.close();

        Log.d("getAllTimerWeekdayByTimerID()", timerWeekdayItems.toString());

        return timerWeekdayItems;
    }

    /**
     * The old item's pair finds the row and the new item's values replace both columns; for
     * example old (3, 2) and new (3, 5) moves timer 3 from weekday 2 to weekday 5. Returns how
     * many rows changed, 0 if the old pair is absent.
     */
    public int updateTimerWeekday(TimerWeekdayItem oldTimerWeekdayItem, TimerWeekdayItem timerWeekdayItem){
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put("timer_id", timerWeekdayItem.timer_id);
        values.put("weekday", timerWeekdayItem.weekday);

        int i = db.update(
                "timer_weekday",
                values,
                "timer_id = ? AND weekday = ?",
                new String[] {String.valueOf(oldTimerWeekdayItem.timer_id), String.valueOf(oldTimerWeekdayItem.weekday)});

        db.close();

        Log.d("updateTimerWeekday()", timerWeekdayItem.toString());

        return i;
    }


    /**
     * Every row matching both values is removed; addTimerWeekday makes no lookup before inserting,
     * so any duplicate rows of the pair go together.
     */
    public void deleteTimerWeekday(TimerWeekdayItem timerWeekdayItem){
        SQLiteDatabase db = this.getWritableDatabase();

        db.delete(
                "timer_weekday",
                "timer_id = ? AND weekday = ?",
                new String[] {String.valueOf(timerWeekdayItem.timer_id), String.valueOf(timerWeekdayItem.weekday)});

        db.close();

        Log.d("deleteTimerWeekday()", timerWeekdayItem.toString());
    }
}
