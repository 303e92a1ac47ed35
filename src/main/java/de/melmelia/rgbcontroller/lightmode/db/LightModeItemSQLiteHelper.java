/*
 * Stores and reads the individual steps of a light mode in the LIGHTMODE_ITEM table. Each step row
 * carries a colour, brightness, wait and fade times, two boolean flags, the id of its owning light
 * mode and the id of the next step. Steps are chained through lightmode_next_id, so callers walk a
 * mode by following nextid from the first step or search backwards with getLightModePreviousItem.
 * LightModeSQLiteHelper resolves a mode's first step through getLightModeStepItem. Each public
 * method opens its own database handle and closes it before returning, so calls may be made in any
 * order.
 */
package de.melmelia.rgbcontroller.lightmode.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import de.melmelia.rgbcontroller.database.SQLiteHelper;
import de.melmelia.rgbcontroller.lightmode.item.LightModeStepItem;

import java.util.LinkedList;

public class LightModeItemSQLiteHelper extends SQLiteHelper
{
	/**
	 * Projection for the two single-row queries; the list query uses SELECT * instead, and all
	 * three read columns by name through getColumnIndex, so the order of this array does not
	 * matter.
	 */
	private static final String[] COLUMNS_LIGHTMODE_ITEM =
			{ "id", "lightmode_next_id", "lightmode_id", "lightmode_color", "lightmode_brightness", "lightmode_wait_time", "lightmode_fade_time", "lightmode_white", "lightmode_off" };

	public LightModeItemSQLiteHelper(Context context)
	{
		super(context);
	}

	/**
	 * Inserts a new step and returns the id the table's AUTOINCREMENT counter reports afterwards.
	 * The item's own id field is not written, because the database assigns it, and the item object
	 * is not updated, so callers must take the returned value.
	 */
	public int addLightModeStepItem(LightModeStepItem lightModeStepItem)
	{
		Log.d("addLightModeStepItem", lightModeStepItem.toString());

		// Get access to the database
		SQLiteDatabase db = this.getWritableDatabase();

		// Add data to insert to key-value pair
		ContentValues values = new ContentValues();
		// The chain link is stored as given, so a caller inserting steps in order must already
		// know the next step's id or update this row later.
		values.put("lightmode_next_id", lightModeStepItem.nextid);
		values.put("lightmode_id", lightModeStepItem.lightmode_id);
		values.put("lightmode_color", lightModeStepItem.color);
		values.put("lightmode_brightness", lightModeStepItem.brightness);
		values.put("lightmode_wait_time", lightModeStepItem.wait_time);
		values.put("lightmode_fade_time", lightModeStepItem.fade_time);
		// ContentValues stores booleans as integer 1 or 0, which is why the readers below turn
		// these two columns back into booleans with == 1.
		values.put("lightmode_white", lightModeStepItem.white);
		values.put("lightmode_off", lightModeStepItem.off);

		// Insert values
		db.insert("LIGHTMODE_ITEM", null, values);

		// Get last id
		Cursor cursor = db.rawQuery("SELECT seq FROM sqlite_sequence WHERE name='LIGHTMODE_ITEM'", null);
		// Stays -1 when sqlite_sequence has no row for this table.
		int last_id = -1;
		if(cursor != null)
		{
			while(cursor.moveToNext())
			{
				last_id = cursor.getInt(0);
			}
			cursor.close();
		}

		// Close database
		db.close();

		return last_id;
	}

	/**
	 * Returns the step with this primary key, or null when no row matches. For example,
	 * LightModeSQLiteHelper stores 0 as its first-step id when a mode has none, and this call then
	 * returns null because auto-assigned ids are positive.
	 */
	public LightModeStepItem getLightModeStepItem(int id)
	{
		// Get access to the database
		SQLiteDatabase db = this.getReadableDatabase();

		// Build search query
		Cursor cursor = db.query("LIGHTMODE_ITEM", // a. table
				COLUMNS_LIGHTMODE_ITEM, // b. column names
				" id = ?", // c. selections
				new String[]{String.valueOf(id)}, // d. selections args
				null, // e. group by
				null, // f. having
				null, // g. order by
				null); // h. limit

		// Execute query
		LightModeStepItem lightModeStepItem = null;
		if(cursor != null)
		{
			if(cursor.moveToFirst())
			{
				lightModeStepItem = new LightModeStepItem();
				lightModeStepItem.id = cursor.getInt(cursor.getColumnIndex("id"));
				lightModeStepItem.nextid = cursor.getInt(cursor.getColumnIndex("lightmode_next_id"));
				lightModeStepItem.lightmode_id = cursor.getInt(cursor.getColumnIndex("lightmode_id"));
				lightModeStepItem.color = cursor.getInt(cursor.getColumnIndex("lightmode_color"));
				lightModeStepItem.brightness = cursor.getInt(cursor.getColumnIndex("lightmode_brightness"));
				lightModeStepItem.wait_time = cursor.getInt(cursor.getColumnIndex("lightmode_wait_time"));
				lightModeStepItem.fade_time = cursor.getInt(cursor.getColumnIndex("lightmode_fade_time"));
				lightModeStepItem.white = cursor.getInt(cursor.getColumnIndex("lightmode_white")) == 1;
				lightModeStepItem.off = cursor.getInt(cursor.getColumnIndex("lightmode_off")) == 1;

				Log.d("getLightModeStepItem(" + id + ")", lightModeStepItem.toString());
			}
		}

		// Close cursor
		if(cursor != null)
		{
			cursor.close();
		}

		// Close database
		db.close();

		return lightModeStepItem;
	}

	/**
	 * Finds the step that points to the given id, which is its predecessor in the chain. For
	 * example, if step 7 has nextid 12, then getLightModePreviousItem(12) returns step 7, and a
	 * first step yields null.
	 */
	public LightModeStepItem getLightModePreviousItem(int id)
	{
		// Get access to the database
		SQLiteDatabase db = this.getReadableDatabase();

		// Build search query
		Cursor cursor = db.query("LIGHTMODE_ITEM", // a. table
				COLUMNS_LIGHTMODE_ITEM, // b. column names
				" lightmode_next_id = ?", // c. selections
				new String[]{String.valueOf(id)}, // d. selections args
				null, // e. group by
				null, // f. having
				null, // g. order by
				null); // h. limit

		// Execute query
		LightModeStepItem lightModeStepItem = null;
		if(cursor != null)
		{
			// If several rows point to the same id, only the first row the cursor returns is used.
			if(cursor.moveToFirst())
			{
				lightModeStepItem = new LightModeStepItem();
				lightModeStepItem.id = cursor.getInt(cursor.getColumnIndex("id"));
				lightModeStepItem.nextid = cursor.getInt(cursor.getColumnIndex("lightmode_next_id"));
				lightModeStepItem.lightmode_id = cursor.getInt(cursor.getColumnIndex("lightmode_id"));
				lightModeStepItem.color = cursor.getInt(cursor.getColumnIndex("lightmode_color"));
				lightModeStepItem.brightness = cursor.getInt(cursor.getColumnIndex("lightmode_brightness"));
				lightModeStepItem.wait_time = cursor.getInt(cursor.getColumnIndex("lightmode_wait_time"));
				lightModeStepItem.fade_time = cursor.getInt(cursor.getColumnIndex("lightmode_fade_time"));
				lightModeStepItem.white = cursor.getInt(cursor.getColumnIndex("lightmode_white")) == 1;
				lightModeStepItem.off = cursor.getInt(cursor.getColumnIndex("lightmode_off")) == 1;

				Log.d("getLightModeStepItem(" + id + ")", lightModeStepItem.toString());
			}
		}

		// Close cursor
		if(cursor != null)
		{
			cursor.close();
		}

		// Close database
		db.close();

		return lightModeStepItem;
	}

	/**
	 * Returns every step of one light mode, or an empty list when it has none. There is no ORDER
	 * BY, so the list is not in chain order, and callers that need the sequence must follow
	 * nextid.
	 */
	public LinkedList<LightModeStepItem> getLightModeStepItemByLightmode(int lightmode_id)
	{
		LinkedList<LightModeStepItem> lightModeItemList = new LinkedList<LightModeStepItem>();

		// build command
		String query = "SELECT * FROM " + TABLE_LIGHTMODE_ITEM + " WHERE " + COL_LIGHTMODE_ID + " = " + lightmode_id;

		// Get access to the database
		SQLiteDatabase db = this.getReadableDatabase();

		// execute
		Cursor cursor = db.rawQuery(query, null);

		if(cursor != null)
		{
			while(cursor.moveToNext())
			{
				LightModeStepItem lightModeItem = new LightModeStepItem();

				lightModeItem.id = cursor.getInt(cursor.getColumnIndex("id"));
				lightModeItem.nextid = cursor.getInt(cursor.getColumnIndex("lightmode_next_id"));
				lightModeItem.lightmode_id = cursor.getInt(cursor.getColumnIndex("lightmode_id"));
				lightModeItem.color = cursor.getInt(cursor.getColumnIndex("lightmode_color"));
				lightModeItem.brightness = cursor.getInt(cursor.getColumnIndex("lightmode_brightness"));
				lightModeItem.wait_time = cursor.getInt(cursor.getColumnIndex("lightmode_wait_time"));
				lightModeItem.fade_time = cursor.getInt(cursor.getColumnIndex("lightmode_fade_time"));
				lightModeItem.white = cursor.getInt(cursor.getColumnIndex("lightmode_white")) == 1;
				lightModeItem.off = cursor.getInt(cursor.getColumnIndex("lightmode_off")) == 1;

				lightModeItemList.add(lightModeItem);
			}
		}

		// Close cursor
		if(cursor != null)
		{
			cursor.close();
		}

		// Close database
		db.close();

		Log.d("getLightModeStepItemByLightmode( " + lightmode_id + " )", lightModeItemList.toString());
		return lightModeItemList;
	}

	/**
	 * Rewrites every column except id for the row whose id matches the item, and returns the
	 * number of rows changed, which is 0 if the id is not present.
	 */
	public int updateLightModeStepItem(LightModeStepItem lightModeStepItem)
	{
		// Get access to the database
		SQLiteDatabase db = this.getWritableDatabase();

		// Add data to insert to key-value pair
		ContentValues values = new ContentValues();
		values.put("lightmode_next_id", lightModeStepItem.nextid);
		values.put("lightmode_id", lightModeStepItem.lightmode_id);
		values.put("lightmode_color", lightModeStepItem.color);
		values.put("lightmode_brightness", lightModeStepItem.brightness);
		values.put("lightmode_wait_time", lightModeStepItem.wait_time);
		values.put("lightmode_fade_time", lightModeStepItem.fade_time);
		values.put("lightmode_white", lightModeStepItem.white);
		values.put("lightmode_off", lightModeStepItem.off);

		// Select id and update lightModeStepItem
		int count = db.update("LIGHTMODE_ITEM", // a. table
				values, // b. key/value -> keys = column names/ values = column values
				"id = ?", // c. selections
				new String[]{String.valueOf(lightModeStepItem.id)}); // d. selection args

		// Close database
		db.close();

		Log.d("updateLightModeStepItem()", lightModeStepItem.toString());
		return count;
	}

	/**
	 * Removes only this row. Any step whose lightmode_next_id holds this id keeps that value
	 * unless the caller updates it too.
	 */
	public void deleteLightModeStepItem(LightModeStepItem lightModeStepItem)
	{
		// Get access to the database
		SQLiteDatabase db = this.getWritableDatabase();

		// Delete item
		db.delete("LIGHTMODE_ITEM", "id = ?", new String[]{String.valueOf(lightModeStepItem.id)});

		// Close database
		db.close();

		Log.d("deleteLightModeStepItem", lightModeStepItem.toString());
	}

}
