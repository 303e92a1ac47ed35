/*
 * Stores Layout records (id, order and active flag) in the layout table of the inherited
 * SQLiteHelper database and reads them back. Every method opens its own database handle, runs one
 * insert, query, update or delete, then closes the cursor and the database, so calls need no
 * particular order and no connection outlives a call. Rows become Layout objects by reading
 * columns through getColumnIndex, with the stored integer flag mapped back to a boolean.
 */
package de.melmelia.rgbcontroller.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import de.melmelia.rgbcontroller.settings.Layout;

import java.util.LinkedList;
import java.util.List;

public class LayoutSQLiteHelper extends SQLiteHelper {

    /**
     * Projection for the single-row lookups; its column order does not matter because values are
     * read by column index lookup, not by position.
     */
    private static final String [ ] COLUMNS = {COL_ID, COL_ORDER, COL_ACTIVE};

    public LayoutSQLiteHelper ( Context context ) {
        super (context);
    }

    public void addLayout ( Layout layout ){

        Log.d ( "addLayout", layout.toString () );

        SQLiteDatabase db = this.getWritableDatabase ();

        ContentValues values = new ContentValues ();
        // The id comes from the caller and is stored as given, not generated here.
        values.put ( SQLiteHelper.COL_ID, layout.id );
        values.put ( SQLiteHelper.COL_ORDER, layout.order );
        // The boolean is stored as 1 or 0; the readers below treat only 1 as true.
        values.put ( SQLiteHelper.COL_ACTIVE, (layout.active?1:0) );

        // insert
        db.insert ( TABLE_LAYOUT, null, values );

        db.close ();
    }

    public Layout getLayoutById ( int id ){

        SQLiteDatabase db = this.getReadableDatabase ();

        Cursor cursor = db.query ( TABLE_LAYOUT,
                COLUMNS,
                " id = ?",
                new String[] { String.valueOf ( id ) },
                null,
                null,
                null,
                null );

        Layout layout = null;

        // moveToFirst fails on an empty result, leaving layout null; if several rows match, only
        // the first is used.
        if ( cursor != null && cursor.moveToFirst () ) {
            layout = new Layout ();
            layout.id             = cursor.getInt   ( cursor.getColumnIndex (COL_ID) );
            layout.order          = cursor.getInt   ( cursor.getColumnIndex (COL_ORDER) );
            layout.active         = cursor.getInt   ( cursor.getColumnIndex (COL_ACTIVE) ) == 1;

            Log.d ( "getLayout(" + id + ")", layout.toString() );
        }

        if ( cursor != null ) cursor.close ();
        db.close ();
        return layout;
    }

    public List<Layout> getAllLayouts () {
        // An empty table yields an empty list, never null.
        List<Layout> items = new LinkedList<Layout> ();
        // Ascending by order, so the list position follows the stored order values, e.g. rows with
        // orders 2, 0, 1 come back as 0, 1, 2.
        String query = "SELECT * FROM " + TABLE_LAYOUT + " ORDER BY " + COL_ORDER;

        SQLiteDatabase db = this.getReadableDatabase ();
        Cursor cursor = db.rawQuery ( query, null );

        if ( cursor != null ) {

            while ( cursor.moveToNext () ) {
                Layout item = new Layout ();

                item.id             = cursor.getInt   ( cursor.getColumnIndex (COL_ID) );
                item.order          = cursor.getInt   ( cursor.getColumnIndex (COL_ORDER) );
                item.active         = cursor.getInt   ( cursor.getColumnIndex (COL_ACTIVE) ) == 1;

                items.add ( item );
            }
        }

        if ( cursor != null ) cursor.close ();
        db.close ();

        Log.d ( "getAllLayouts()", items.toString () );

        return items;
    }

    public int getMaxOrder () {

        // An aggregate without GROUP BY always returns exactly one row, so LIMIT 1 does not change
        // the result.
        String query = "SELECT MAX(" + COL_ORDER + ") FROM " + TABLE_LAYOUT + " LIMIT 1";

        SQLiteDatabase db = this.getReadableDatabase ();
        Cursor cursor = db.rawQuery ( query, null );

        // Stays -1 only if no cursor or no row comes back.
        int max_order = -1;

        if ( cursor != null && cursor.moveToFirst () ) {
            max_order = cursor.getInt ( 0 );
            Log.d ( "getMaxOrder()", max_order+"" );
        }

        if ( cursor != null ) cursor.close ();
        db.close ();
        return max_order;
    }

    /**
     * Returns the number of rows changed: 0 when no row has layout.id, since id is the match key
     * and is not itself updated.
     */
    public int updateLayout ( Layout layout ) {
        SQLiteDatabase db = this.getWritableDatabase ();

        ContentValues values = new ContentValues ();
        values.put ( SQLiteHelper.COL_ORDER, layout.order );
        values.put ( SQLiteHelper.COL_ACTIVE, ( layout.active ? 1 : 0 ) );

        // update
        int i = db.update ( SQLiteHelper.TABLE_LAYOUT,
                values,
                COL_ID + " = ?",
                new String[] { String.valueOf ( layout.id ) } );

        db.close ();

        Log.d ( "updateLayout()", layout.toString() );

        return i;
    }

    /**
     * Deletes by id only; the order and active values of the passed Layout are ignored.
     */
    public void deleteLayout ( Layout layout ) {

        SQLiteDatabase db = this.getWritableDatabase ();

        // delete
        db.delete ( SQLiteHelper.TABLE_LAYOUT,
                SQLiteHelper.COL_ID + " = ?",
                new String[] { String.valueOf ( layout.id ) } );

        db.close ();

        Log.d ( "deleteLayout", layout.toString () );
    }

    public int countActive () {
        String query = "SELECT count(*) FROM " + TABLE_LAYOUT + " WHERE " + COL_ACTIVE + " = 1";

        SQLiteDatabase db = this.getReadableDatabase ();
        Cursor cursor = db.rawQuery ( query, null );

        // -1 signals no result; a table with no active rows gives 0.
        int count = -1;

        if ( cursor != null && cursor.moveToFirst () ) {
            count = cursor.getInt ( 0 );
            Log.d ( "countActive()", count+"" );
        }

        if ( cursor != null ) cursor.close ();
        db.close ();
        return count;
    }

    public Layout getLayoutByOrder ( int order ){

        SQLiteDatabase db = this.getReadableDatabase ();

        // Same row mapping as getLayoutById, but matched on the order value; null if no row has
        // it.
        Cursor cursor = db.query ( TABLE_LAYOUT,
                COLUMNS,
                " col_order = ?",
                new String[] { String.valueOf ( order ) },
                null,
                null,
                null,
                null );

        Layout layout = null;

        if ( cursor != null && cursor.moveToFirst() ) {
            layout = new Layout ();
            layout.id             = cursor.getInt   ( cursor.getColumnIndex (COL_ID) );
            layout.order          = cursor.getInt   ( cursor.getColumnIndex (COL_ORDER) );
            layout.active         = cursor.getInt   ( cursor.getColumnIndex (COL_ACTIVE) ) == 1;

            Log.d ( "getLayoutByOrder(" + order + ")", layout.toString() );
        }

        if ( cursor != null ) cursor.close ();
        db.close ();
        return layout;
    }
}
