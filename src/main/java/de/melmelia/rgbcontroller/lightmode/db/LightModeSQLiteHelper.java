package de.melmelia.rgbcontroller.lightmode.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import de.melmelia.rgbcontroller.database.SQLiteHelper;
import de.melmelia.rgbcontroller.lightmode.item.LightMode;

import java.util.LinkedList;

/**
 * Stores light modes in LIGHTMODE. A mode keeps only the id of its first step, and the steps are
 * loaded through LightModeItemSQLiteHelper.
 */
public class LightModeSQLiteHelper extends SQLiteHelper
{
	private static final String[] COLUMNS_LIGHTMODE = {"id", "lightmode_name", "lightmode_loop", "lightmode_next_id" };
	/**
	 * Kept so the step helper can be built while a mode row is being read.
	 */
	private final Context context;

	public LightModeSQLiteHelper(Context context)
	{
		super(context);
		this.context = context;
	}

	/**
	 * firstStep must already be stored, since only its id is written. Returns the seq stored for
	 * LIGHTMODE in sqlite_sequence, or -1 if that row is absent.
	 */
	public int addLightMode(LightMode lightMode)
	{
		Log.d("addLightMode", lightMode.toString());

		// Get access to the database
		SQLiteDatabase db = this.getWritableDatabase();

		// Add data to insert to key-value pair
		ContentValues values = new ContentValues();
		values.put("lightmode_name", lightMode.name);
		values.put("lightmode_loop", lightMode.loop);

		// 0 stands for no first step. On reading, the step lookup with 0 gives back null unless a
		// step row has id 0.
		if(lightMode.firstStep == null)
		{
			values.put("lightmode_next_id", 0);
		}
		else {
			values.put("lightmode_next_id", lightMode.firstStep.id);
		}

		// Insert values
		db.insert("LIGHTMODE", null, values);

		// Get last id
		Cursor cursor = db.rawQuery("SELECT seq FROM sqlite_sequence WHERE name='LIGHTMODE'", null);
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

	public LightMode getLightMode(int id)
	{
		// Get access to the database
		SQLiteDatabase db = this.getReadableDatabase();

		// Build search query
		Cursor cursor = db.query("LIGHTMODE", // a. table
										COLUMNS_LIGHTMODE, // b. column names
										" id = ?", // c. selections
										new String[]{ String.valueOf(id) }, // d. selections args
										null, // e. group by
										null, // f. having
										null, // g. order by
										null); // h. limit

		// Execute query
		LightMode lightMode = null;
		if(cursor != null)
		{
			if(cursor.moveToFirst())
			{
				lightMode = new LightMode();
				lightMode.id = cursor.getInt(cursor.getColumnIndex("id"));
				lightMode.name = cursor.getString(cursor.getColumnIndex("lightmode_name"));
				// loop is written through put(Boolean) as 1 or 0.
				lightMode.loop = cursor.getInt(cursor.getColumnIndex("lightmode_loop")) == 1;

				// Opens a second helper and runs its query while this cursor is still open.
				LightModeItemSQLiteHelper lightModeItemSQLiteHelper = new LightModeItemSQLiteHelper(context);
				lightMode.firstStep = lightModeItemSQLiteHelper.getLightModeStepItem(cursor.getInt(cursor.getColumnIndex("lightmode_next_id")));

				Log.d("getLightMode(" + id + ")", lightMode.toString());
			}
		}

		// Close cursor
		if(cursor != null)
		{
			cursor.close();
		}

		// Close database
		db.close();

		return lightMode;
	}

	/**
	 * Every mode row issues one more query, to load its first step.
	 */
	public LinkedList<LightMode> getLightModes()
	{
		LinkedList<LightMode> lightModeList = new LinkedList<LightMode>();

		// build command
		String query = "SELECT * FROM " + TABLE_LIGHTMODE;

		// Get access to the database
		SQLiteDatabase db = this.getReadableDatabase();

		// execute
		Cursor cursor = db.rawQuery(query, null);

		if(cursor != null)
		{
			while(cursor.moveToNext())
			{
				LightMode lightMode = new LightMode();

				lightMode.id = cursor.getInt(cursor.getColumnIndex("id"));
				lightMode.name = cursor.getString(cursor.getColumnIndex("lightmode_name"));
				lightMode.loop = cursor.getInt(cursor.getColumnIndex("lightmode_loop")) == 1;

				LightModeItemSQLiteHelper lightModeItemSQLiteHelper = new LightModeItemSQLiteHelper(context);
				lightMode.firstStep = lightModeItemSQLiteHelper.getLightModeStepItem(cursor.getInt(cursor.getColumnIndex("lightmode_next_id")));

				lightModeList.add(lightMode);
			}
		}

		// Close cursor
		if(cursor != null)
		{
			cursor.close();
		}

		// Close database
		db.close();

		Log.d("getLightModes()", lightModeList.toString());
		return lightModeList;
	}

	/**
	 * Encodes firstStep the same way as addLightMode. Returns the number of rows changed, which is
	 * 0 for an unknown id.
	 */
	public int updateLightMode(LightMode lightMode)
	{
		// Get access to the database
		SQLiteDatabase db = this.getWritableDatabase();

		// Add data to insert to key-value pair
		ContentValues values = new ContentValues();
		values.put("lightmode_name", lightMode.name);
		values.put("lightmode_loop", lightMode.loop);

		if(lightMode.firstStep == null)
		{
			values.put("lightmode_next_id", 0);
		}
		else {
			values.put("lightmode_next_id", lightMode.firstStep.id);
		}

		// Select id and update lightMode
		int count = db.update("LIGHTMODE", // a. table
				values, // b. key/value -> keys = column names/ values = column values
				"id = ?", // c. selections
				new String[]{ String.valueOf(lightMode.id) }); // d. selection args

		// Close database
		db.close();

		Log.d("updateLightMode()", lightMode.toString());
		return count;
	}

	/**
	 * Only the mode row is removed; its steps in LIGHTMODE_ITEM stay.
	 */
	public void deleteLightMode(LightMode lightMode)
	{
		// Get access to the database
		SQLiteDatabase db = this.getWritableDatabase();

		// Delete item
		db.delete("LIGHTMODE", "id = ?", new String[]{ String.valueOf(lightMode.id) });

		// Close database
		db.close();

		Log.d("deleteLightMode", lightMode.toString());
	}

}
