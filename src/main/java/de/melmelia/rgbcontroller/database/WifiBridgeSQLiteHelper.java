/*
 * Stores and loads WifiBridge records in the "wifibridge" table, with one public method each for
 * insert, lookup, listing, update and delete. Each method opens its own database through the
 * inherited helper, runs a single statement, then closes cursor and database before returning. So
 * no connection or cursor outlives a call, and the methods can be called in any order. Flags are
 * written as booleans and read back by testing the stored integer for 1. The only state the
 * methods share is the COLUMNS projection used by the two single-row lookups.
 */
package de.melmelia.rgbcontroller.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import de.melmelia.rgbcontroller.network.WifiBridge;

import java.util.LinkedList;
import java.util.List;

public class WifiBridgeSQLiteHelper extends SQLiteHelper{

    /**
     * Order matters here because the single-row lookups read the first four entries by position (0
     * id, 1 ip_address, 2 mac_address, 3 name), while the later columns are fetched by name.
     */
    private static final String[] COLUMNS = {"id", "ip_address", "mac_address", "name", "selected", "active", "compatibility_mode_2", "col_manual", "col_port"};

    public WifiBridgeSQLiteHelper(Context context){
        super(context);
    }

    /**
     * Inserts a new row from the bridge's fields; id is not put, so the row's id comes from the
     * table, and the passed object's id field is neither used nor updated.
     */
    public void addWifiBridge(WifiBridge wifiBridge){
        Log.d("addWifiBridge", wifiBridge.toString());

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put("ip_address", wifiBridge.ip_address);
        values.put("mac_address", wifiBridge.mac_address);
        values.put("name", wifiBridge.name);
        // Flags go in as Boolean values; every reader treats a stored 1 as true and any other
        // value as false.
        values.put("selected", wifiBridge.selected);
        values.put("active", wifiBridge.active);
        values.put("compatibility_mode_2", wifiBridge.compatibillity_mode_2);
        values.put("col_manual", wifiBridge.manual);
        values.put("col_port", wifiBridge.port);

        // The return value of insert, the new row id or -1 on failure, is discarded, so a failed
        // insert goes unnoticed by the caller.
        db.insert("wifibridge", null, values);

        // Closing here means each call opens its own database handle, and nothing returned by this
        // class keeps a link to it.
        db.close();
    }

    /**
     * Returns the row whose id matches, or null when none does; the id is bound as a string
     * argument, so 7 becomes "7".
     */
    public WifiBridge getWifiBridgeById(int id){
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query(
                "wifibridge",
                COLUMNS,
                " id = ?",
                new String[] { String.valueOf(id) },
                null,
                null,
                null,
                null);
        WifiBridge wifiBridge = null;
        // moveToFirst is false on an empty result, which leaves wifiBridge null.
        if (cursor != null && cursor.moveToFirst()) {

            wifiBridge = new WifiBridge();
            // The id is read as text and parsed, so a null or non-numeric id would throw here.
            wifiBridge.id = Integer.parseInt(cursor.getString( 0 ));
            wifiBridge.ip_address = cursor.getString( 1 );
            wifiBridge.mac_address = cursor.getString( 2 );
            wifiBridge.name = cursor.getString( 3 );
            wifiBridge.selected = (cursor.getInt(cursor.getColumnIndex("selected")) == 1);
            wifiBridge.active = (cursor.getInt(cursor.getColumnIndex("active")) == 1);
            wifiBridge.compatibillity_mode_2 = (cursor.getInt(cursor.getColumnIndex("compatibility_mode_2")) == 1);
            wifiBridge.manual = (cursor.getInt(cursor.getColumnIndex("col_manual")) == 1);
            wifiBridge.port = cursor.getInt(cursor.getColumnIndex("col_port"));

            Log.d("getWifiBridge(" + id + ")", wifiBridge.toString());
        }
        if(cursor != null)
            cursor.close();

        db.close();
        return wifiBridge;
    }

    /**
     * Same mapping as getWifiBridgeById but matched on mac_address; if several rows share the
     * address, only the first row the query yields is returned.
     */
    public WifiBridge getWifiBridgeByMac(String mac_address){
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query(
                "wifibridge",
                COLUMNS,
                " mac_address = ?",
                new String[] { mac_address },
                null,
                null,
                null,
                null);
        WifiBridge wifiBridge = null;
        if (cursor != null && cursor.moveToFirst()) {

            wifiBridge = new WifiBridge();
            wifiBridge.id = Integer.parseInt(cursor.getString( 0 ));
            wifiBridge.ip_address = cursor.getString( 1 );
            wifiBridge.mac_address = cursor.getString( 2 );
            wifiBridge.name = cursor.getString( 3 );
            wifiBridge.selected = (cursor.getInt(cursor.getColumnIndex("selected")) == 1);
            wifiBridge.active = (cursor.getInt(cursor.getColumnIndex("active")) == 1);
            wifiBridge.compatibillity_mode_2 = (cursor.getInt(cursor.getColumnIndex("compatibility_mode_2")) == 1);
            wifiBridge.manual = (cursor.getInt(cursor.getColumnIndex("col_manual")) == 1);
            wifiBridge.port = cursor.getInt(cursor.getColumnIndex("col_port"));

            Log.d("getWifiBridge(" + mac_address + ")", wifiBridge.toString());
        }
        if(cursor != null)
            cursor.close();

        db.close();
        return wifiBridge;
    }

    /**
     * Returns every row as a new list, which is empty when the table is empty; columns are looked
     * up by name, so this does not depend on the table's column order.
     */
    public List<WifiBridge> getAllWifiBridge(){
        List<WifiBridge> wifiBridges = new LinkedList<>();

        String query = "SELECT * FROM wifibridge";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, null);

        WifiBridge wifiBridge;

        if(cursor != null){
            // A fresh cursor sits before the first row, so moveToNext alone visits each row
            // exactly once.
            while(cursor.moveToNext()){
                wifiBridge = new WifiBridge();
                wifiBridge.id = Integer.parseInt(cursor.getString(cursor.getColumnIndex("id")));
                wifiBridge.ip_address = cursor.getString(cursor.getColumnIndex("ip_address"));
                wifiBridge.mac_address = cursor.getString(cursor.getColumnIndex("mac_address"));
                wifiBridge.name = cursor.getString(cursor.getColumnIndex("name"));
                wifiBridge.selected = (cursor.getInt(cursor.getColumnIndex("selected")) == 1);
                wifiBridge.active = (cursor.getInt(cursor.getColumnIndex("active")) == 1);
                wifiBridge.compatibillity_mode_2 = (cursor.getInt(cursor.getColumnIndex("compatibility_mode_2")) == 1);
                wifiBridge.manual = (cursor.getInt(cursor.getColumnIndex("col_manual")) == 1);
                wifiBridge.port = cursor.getInt(cursor.getColumnIndex("col_port"));

                wifiBridges.add(wifiBridge);
            }
        }
        if(cursor != null)
            cursor.close();

        db.close();

        Log.d("getAllWifiBridge()", wifiBridges.toString());

        return wifiBridges;
    }

    /**
     * Returns only rows whose active column equals 1, that is, those saved with active true; the
     * list is empty when there are none.
     */
    public List<WifiBridge> getAllActiveWifiBridge(){
        List<WifiBridge> wifiBridges = new LinkedList<>();

        String query = "SELECT * FROM wifibridge WHERE active = 1";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);

        WifiBridge wifiBridge;

        // moveToFirst guards the do-while so that its body never runs on an empty cursor.
        if(cursor != null && cursor.moveToFirst()){
            do {
                wifiBridge = new WifiBridge();
                wifiBridge.id = Integer.parseInt(cursor.getString( cursor.getColumnIndex( "id" ) ));
                wifiBridge.ip_address = cursor.getString( cursor.getColumnIndex( "ip_address" ) );
                wifiBridge.mac_address = cursor.getString( cursor.getColumnIndex( "mac_address" ) );
                wifiBridge.name = cursor.getString( cursor.getColumnIndex( "name" ) );
                wifiBridge.selected = ( cursor.getInt( cursor.getColumnIndex( "selected" ) ) == 1 );
                wifiBridge.active = ( cursor.getInt( cursor.getColumnIndex( "active" ) ) == 1 );
                wifiBridge.compatibillity_mode_2 = ( cursor.getInt( cursor.getColumnIndex( "compatibility_mode_2" ) ) == 1 );
                wifiBridge.manual = ( cursor.getInt( cursor.getColumnIndex( "col_manual" ) ) == 1 );
                wifiBridge.port = cursor.getInt( cursor.getColumnIndex( "col_port" ) );

                wifiBridges.add(wifiBridge);
            } while(cursor.moveToNext());
        }
        if(cursor != null)
            cursor.close();

        db.close();

        Log.d("getAllActiveWifiBridge()", wifiBridges.toString());

        return wifiBridges;
    }

    /**
     * Overwrites every stored column of the row with this bridge's id, which itself is not
     * changed, and returns the number of rows changed: 0 when no row has that id.
     */
    public int updateWifiBridge(WifiBridge wifiBridge){
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put("ip_address", wifiBridge.ip_address);
        values.put("mac_address", wifiBridge.mac_address);
        values.put("name", wifiBridge.name);
        values.put("selected", wifiBridge.selected);
        values.put("active", wifiBridge.active);
        values.put("compatibility_mode_2", wifiBridge.compatibillity_mode_2);
        values.put("col_manual", wifiBridge.manual);
        values.put("col_port", wifiBridge.port);

        int i = db.update(
                "wifibridge",
                values,
                "id = ?",
                new String[] { String.valueOf(wifiBridge.id)});

        db.close();

        Log.d("updateWifiBridge()", wifiBridge.toString());

        return i;
    }

    /**
     * Removes the row matching the bridge's id; the other fields are ignored, and an unknown id
     * deletes nothing.
     */
    public void deleteWifiBridge(WifiBridge wifiBridge){
        SQLiteDatabase db = this.getWritableDatabase();

        db.delete(
                "wifibridge",
                "id = ?",
                new String[] {String.valueOf(wifiBridge.id)});

        db.close();

        Log.d("deleteWifiBridge", wifiBridge.toString());
    }
}
