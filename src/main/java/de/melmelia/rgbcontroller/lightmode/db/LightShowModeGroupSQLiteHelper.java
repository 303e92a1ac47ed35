/*
 * Stores the assignments of a light-show mode to a wifi-bridge group in the LIGHTSHOW_MODE_GROUP
 * table. Each row keeps the mode's id plus the bridge id and group number. Every reader turns a
 * row into a LightShowModeGroup by resolving the mode through LightShowModeSQLiteHelper and the
 * group through WifibridgeGroupSQLiteHelper. This means one read opens further helpers and
 * database handles while its own cursor is still open. The writers only store the three key
 * columns taken from the object's nested references.
 */
package de.melmelia.rgbcontroller.lightmode.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import de.melmelia.rgbcontroller.adapter.WifiBridgeGroup;
import de.melmelia.rgbcontroller.database.SQLiteHelper;
import de.melmelia.rgbcontroller.database.WifibridgeGroupSQLiteHelper;
import de.melmelia.rgbcontroller.lightmode.item.LightShowModeGroup;

import java.util.LinkedList;

public class LightShowModeGroupSQLiteHelper extends SQLiteHelper
{
	/**
	 * Used by the two single-row queries; the list query selects all columns, and rows are read by
	 * column name either way.
	 */
	private static final String[] COLUMNS_LIGHTSHOW_MODE_GROUP = { "id", "lightshow_mode_id", "wifibridge_id", "wifibridge_group" };
	/**
	 * Kept so the readers can create the nested mode and bridge-group helpers for each row they
	 * resolve.
	 */
	private final Context context;

	public LightShowModeGroupSQLiteHelper(Context context)
	{
		super(context);
		this.context = context;
	}

	/**
	 * Inserts a row and returns the id that sqlite_sequence reports for the table, or -1 when it
	 * has no entry. Both lightShowMode and wifiBridgeGroup must be set, because their fields are
	 * read directly.
	 */
	public int addLightShowModeGroup(LightShowModeGroup lightShowModeGroup)
	{
		Log.d("addLightShowModeGroup", lightShowModeGroup.toString());

		// Get access to the database
		SQLiteDatabase db = this.getWritableDatabase();

		// Add data to insert to key-value pair
		ContentValues values = new ContentValues();
		// Only the mode's id is stored, not the mode itself; a read rebuilds the full object from
		// this id.
		values.put("lightshow_mode_id", lightShowModeGroup.lightShowMode.id);
		values.put("wifibridge_id", lightShowModeGroup.wifiBridgeGroup.wifibridgeId);
		values.put("wifibridge_group", lightShowModeGroup.wifiBridgeGroup.group);

		// Insert values
		db.insert("LIGHTSHOW_MODE_GROUP", null, values);

		// Get last id
		Cursor cursor = db.rawQuery("SELECT seq FROM sqlite_sequence WHERE name='LIGHTSHOW_MODE_GROUP'", null);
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
	 * Returns the row with this primary key, with both references resolved, or null when no row
	 * matches.
	 */
	public LightShowModeGroup getLightShowModeGroup(int id)
	{
		// Get access to the database
		SQLiteDatabase db = this.getReadableDatabase();

		// Build search query
		Cursor cursor = db.query("LIGHTSHOW_MODE_GROUP", // a. table
				COLUMNS_LIGHTSHOW_MODE_GROUP, // b. column names
				" id = ?", // c. selections
				new String[]{String.valueOf(id)}, // d. selections args
				null, // e. group by
				null, // f. having
				null, // g. order by
				null); // h. limit

		// Execute query
		LightShowModeGroup lightShowModeGroup = null;
		if(cursor != null)
		{
			if(cursor.moveToFirst())
			{
				lightShowModeGroup = new LightShowModeGroup();

				lightShowModeGroup.id = cursor.getInt(cursor.getColumnIndex("id"));

				// A new helper is made for each resolution. It opens and closes its own database
				// handle, separate from the one this method is still holding.
				LightShowModeSQLiteHelper lightShowModeSQLiteHelper = new LightShowModeSQLiteHelper(context);
				lightShowModeGroup.lightShowMode = lightShowModeSQLiteHelper.getLightShowMode(cursor.getInt(cursor.getColumnIndex("lightshow_mode_id")));

				WifibridgeGroupSQLiteHelper wifibridgeGroupSQLiteHelper = new WifibridgeGroupSQLiteHelper(context);
				// This temporary group carries only the stored bridge id and group number as a
				// lookup key. It is then replaced by whatever getWifiBridgeGroup returns for it.
				WifiBridgeGroup wifiBridgeGroup = new WifiBridgeGroup(cursor.getInt(cursor.getColumnIndex("wifibridge_id")), cursor.getInt(cursor.getColumnIndex("wifibridge_group")), "");
				lightShowModeGroup.wifiBridgeGroup = wifibridgeGroupSQLiteHelper.getWifiBridgeGroup(wifiBridgeGroup);

				Log.d("getLightShowModeGroup(" + id + ")", lightShowModeGroup.toString());
			}
		}

		// Close cursor
		if(cursor != null)
		{
			cursor.close();
		}

		// Close database
		db.close();

		return lightShowModeGroup;
	}

	/**
	 * Looks up a row by its mode id, bridge id and group number, the same three values the writers
	 * store. It lets a caller find whether an assignment already exists without knowing its id. It
	 * returns null when nothing matches, and the first row when several do.
	 */
	public LightShowModeGroup getLightShowModeGroup(LightShowModeGroup searchGroup)
	{
		// Get access to the database
		SQLiteDatabase db = this.getReadableDatabase();

		// Build search query
		Cursor cursor = db.query("LIGHTSHOW_MODE_GROUP", // a. table
				COLUMNS_LIGHTSHOW_MODE_GROUP, // b. column names
				" lightshow_mode_id = ? AND wifibridge_id = ? AND wifibridge_group = ? ", // c. selections
				new String[]{String.valueOf(searchGroup.lightShowMode.id), String.valueOf(searchGroup.wifiBridgeGroup.wifibridgeId), String.valueOf(searchGroup.wifiBridgeGroup.group) }, // d. selections args
				null, // e. group by
				null, // f. having
				null, // g. order by
				null); // h. limit

		// Execute query
		LightShowModeGroup lightShowModeGroup = null;
		if(cursor != null)
		{
			if(cursor.moveToFirst())
			{
				lightShowModeGroup = new LightShowModeGroup();

				lightShowModeGroup.id = cursor.getInt(cursor.getColumnIndex("id"));

				LightShowModeSQLiteHelper lightShowModeSQLiteHelper = new LightShowModeSQLiteHelper(context);
				lightShowModeGroup.lightShowMode = lightShowModeSQLiteHelper.getLightShowMode(cursor.getInt(cursor.getColumnIndex("lightshow_mode_id")));

				WifibridgeGroupSQLiteHelper wifibridgeGroupSQLiteHelper = new WifibridgeGroupSQLiteHelper(context);
				WifiBridgeGroup wifiBridgeGroup = new WifiBridgeGroup(cursor.getInt(cursor.getColumnIndex("wifibridge_id")), cursor.getInt(cursor.getColumnIndex("wifibridge_group")), "");
				lightShowModeGroup.wifiBridgeGroup = wifibridgeGroupSQLiteHelper.getWifiBridgeGroup(wifiBridgeGroup);

				Log.d("getLightShowModeGroup(" + searchGroup + ")", lightShowModeGroup.toString());
			}
		}

		// Close cursor
		if(cursor != null)
		{
			cursor.close();
		}

		// Close database
		db.close();

		return lightShowModeGroup;
	}

	/**
	 * Returns all groups assigned to one light-show mode, or an empty list when there are none.
	 * Each row costs two further lookups, so the work grows with the number of assignments.
	 */
	public LinkedList<LightShowModeGroup> getLightShowModeGroups(int lightShow_mode_id)
	{
		LinkedList<LightShowModeGroup> lightShowTargets = new LinkedList<LightShowModeGroup>();

		// build command
		String query = "SELECT * FROM " + TABLE_LIGHTSHOW_MODE_GROUP + " WHERE " + COL_LIGHTSHOW_MODE_ID + " = '" + lightShow_mode_id + "'";

		// Get access to the database
		SQLiteDatabase db = this.getReadableDatabase();

		// execute
		Cursor cursor = db.rawQuery(query, null);

		if(cursor != null)
		{
			while(cursor.moveToNext())
			{
				LightShowModeGroup lightShowModeGroup = new LightShowModeGroup();

				lightShowModeGroup.id = cursor.getInt(cursor.getColumnIndex("id"));

				// Helpers are created anew on each pass of the loop, so every row's mode and group
				// are looked up independently, even when rows share the same mode.
				LightShowModeSQLiteHelper lightShowModeSQLiteHelper = new LightShowModeSQLiteHelper(context);
				lightShowModeGroup.lightShowMode = lightShowModeSQLiteHelper.getLightShowMode(cursor.getInt(cursor.getColumnIndex("lightshow_mode_id")));

				WifibridgeGroupSQLiteHelper wifibridgeGroupSQLiteHelper = new WifibridgeGroupSQLiteHelper(context);
				WifiBridgeGroup wifiBridgeGroup = new WifiBridgeGroup(cursor.getInt(cursor.getColumnIndex("wifibridge_id")), cursor.getInt(cursor.getColumnIndex("wifibridge_group")), "");
				lightShowModeGroup.wifiBridgeGroup = wifibridgeGroupSQLiteHelper.getWifiBridgeGroup(wifiBridgeGroup);

				lightShowTargets.add(lightShowModeGroup);
			}
		}

		// Close cursor
		if(cursor != null)
		{
			cursor.close();
		}

		// Close database
		db.close();

		Log.d("getLightShowModeGroups(" + lightShow_mode_id + ")", lightShowTargets.toString());
		return lightShowTargets;
	}

	/**
	 * Rewrites the three key columns for the row matching the object's id and returns how many
	 * rows changed; 0 means no such id.
	 */
	public int updateLightShowModeGroup(LightShowModeGroup lightShowModeGroup)
	{
		// Get access to the database
		SQLiteDatabase db = this.getWritableDatabase();

		// Add data to insert to key-value pair
		ContentValues values = new ContentValues();
		values.put("lightshow_mode_id", lightShowModeGroup.lightShowMode.id);
		values.put("wifibridge_id", lightShowModeGroup.wifiBridgeGroup.wifibridgeId);
		values.put("wifibridge_group", lightShowModeGroup.wifiBridgeGroup.group);

		// Select id and update lightShowModeGroup
		int count = db.update("LIGHTSHOW_MODE_GROUP", // a. table
				values, // b. key/value -> keys = column names/ values = column values
				"id = ?", // c. selections
				new String[]{String.valueOf(lightShowModeGroup.id)}); // d. selection args

		// Close database
		db.close();

		Log.d("updateLightShowModeGroup", lightShowModeGroup.toString());
		return count;
	}

	/**
	 * Deletes only the assignment row; the light-show mode and the bridge group it refers to are
	 * left untouched.
	 */
	public void deleteLightShowModeGroup(LightShowModeGroup lightShowModeGroup)
	{
		// Get access to the database
		SQLiteDatabase db = this.getWritableDatabase();

		// Delete item
		db.delete("LIGHTSHOW_MODE_GROUP", "id = ?", new String[]{ String.valueOf(lightShowModeGroup.id) });

		// Close database
		db.close();

		Log.d("deleteLightShowModeGroup", lightShowModeGroup.toString());
	}

}
