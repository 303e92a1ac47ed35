/*
 * Defines the app's SQLite schema and creates or migrates it through Android's SQLiteOpenHelper.
 * onCreate builds every table at once for a new database file, while onUpgrade applies
 * version-gated ALTER TABLE and CREATE TABLE steps to an older file. Table and column name
 * constants are public so subclasses such as the timer-group helper build their queries with the
 * same names the schema uses. Every subclass passes the same database name and version, so
 * whichever helper opens the file first triggers creation or upgrade.
 */
package de.melmelia.rgbcontroller.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public abstract class SQLiteHelper extends SQLiteOpenHelper {


    /**
     * When an older database file is opened, SQLiteOpenHelper calls onUpgrade with the stored
     * version and this number. Raising it needs a matching "oldVersion < N" block in onUpgrade and
     * the same change in the CREATE strings, or new and upgraded installs end up with different
     * schemas.
     */
    private static final int DATABASE_VERSION = 14;
    /**
     * All subclasses pass this name, so they share one database file.
     */
    private static final String DATABASE_NAME = "RGBControllerDB";

    public static final String TABLE_TIMER = "timer";
    public static final String TABLE_TIMER_WEEKDAY = "timer_weekday";
    public static final String TABLE_TIMER_GROUP = "timer_group";
    public static final String TABLE_WIFIBRIDGE = "wifibridge";
    /**
     * These strings are the stored table names, not labels. onUpgrade never renames a table, so
     * changing one makes the code address a table that existing database files lack.
     */
    public static final String TABLE_WIFIBRIDGE_GROUP = "table_wifibridge_group";
    public static final String TABLE_LIGHTMODE = "LIGHTMODE";
    public static final String TABLE_LIGHTMODE_ITEM = "LIGHTMODE_ITEM";
    public static final String TABLE_LIGHTSHOW = "LIGHTSHOW";
    public static final String TABLE_LIGHTSHOW_MODE = "LIGHTSHOW_MODE";
    public static final String TABLE_LIGHTSHOW_MODE_GROUP = "LIGHTSHOW_MODE_GROUP";
    public static final String TABLE_LAYOUT = "LAYOUTS";

    /**
     * Primary-key column name reused by several tables.
     */
    public static final String COL_ID           = "id";
    public static final String COL_TIME         = "time";
    public static final String COL_TIMERMODE    = "timermode";
    public static final String COL_NAME         = "name";
    public static final String COL_ACTIVE       = "active";
    public static final String COL_REPEAT       = "repeat";
    public static final String COL_WAKEUPDURATION  = "wakeupduration";
    public static final String COL_WEEKDAY         = "weekday";

    public static final String COL_WIFIBRIDGEID    = "wifibridge_id";
    public static final String COL_WIFIBRIDGEGROUP = "wifibridge_group";

    public static final String COL_IPADDRESS    = "ip_address";
    public static final String COL_MACADDRESS   = "mac_address";
    public static final String COL_SELECTED     = "selected";
    public static final String COL_COMPATIBILLITY_2  = "compatibility_mode_2";

    public static final String COL_TIMERMODE_TYPE = "timermode_type";
    public static final String COL_TIMER_ID = "timer_id";
    public static final String COL_LIGHTSHOW_ID = "lightshow_id";
    public static final String COL_LIGHTSHOW_MODE_ID = "lightshow_mode_id";
    public static final String COL_LIGHTMODE_ID             = "lightmode_id";
    public static final String COL_LIGHTMODE_NAME           = "lightmode_name";
    public static final String COL_LIGHTMODE_LOOP           = "lightmode_loop";
    public static final String COL_LIGHTMODE_BRIGHTNESS     = "lightmode_brightness";
    public static final String COL_LIGHTMODE_COLOR          = "lightmode_color";
    public static final String COL_LIGHTMODE_WAIT_TIME      = "lightmode_wait_time";
    public static final String COL_LIGHTMODE_FADE_TIME      = "lightmode_fade_time";
    public static final String COL_LIGHTMODE_WHITE          = "lightmode_white";
    public static final String COL_LIGHTMODE_OFF            = "lightmode_off";
    public static final String COL_LIGHTMODE_NEXTID         = "lightmode_next_id";
    public static final String COL_LIGHTSHOW_IS_RUNNING     = "lightshow_running";
    public static final String COL_MANUAL = "col_manual";
    public static final String COL_PORT = "col_port";
    public static final String COL_ORDER = "col_order";

    /**
     * Timer rows are the parent side for timer_weekday and timer_group, which reference the id
     * column here.
     */
    private static final String CREATE_TABLE_TIMER =
            "CREATE TABLE " + TABLE_TIMER + " ( "+
                    COL_ID                  + " INTEGER PRIMARY KEY AUTOINCREMENT, "+
                    COL_NAME                  + " TEXT, "+
                    COL_TIME                  + " TEXT, "+
                    COL_ACTIVE                + " INT, "+
                    COL_REPEAT                + " INT, "+
                    COL_WAKEUPDURATION        + " TEXT, "+
                    COL_TIMERMODE             + " INT DEFAULT 0, "+
                    COL_WIFIBRIDGEID          + " INT DEFAULT 0,"+
                    COL_LIGHTSHOW_ID          + " INT DEFAULT 0,"+
                    COL_TIMERMODE_TYPE        + " INT DEFAULT 0)";

    /**
     * Holds one row per (timer, weekday) pair. With ON CONFLICT REPLACE, inserting a pair that
     * already exists replaces that row instead of failing, so adding the same weekday twice leaves
     * one row. SQLite applies the cascade delete only while foreign-key enforcement is on for the
     * connection.
     */
    private static final String CREATE_TABLE_TIMER_WEEKDAY =
            "CREATE TABLE " + TABLE_TIMER_WEEKDAY + " ( "+
                    COL_TIMER_ID + " INT , "+
                    COL_WEEKDAY + " INT , UNIQUE(" + COL_TIMER_ID + ", " + COL_WEEKDAY +
                            ") ON CONFLICT REPLACE, FOREIGN KEY(" + COL_TIMER_ID +
                            ") REFERENCES "+TABLE_TIMER+"(" + COL_ID + ") ON DELETE CASCADE ) ;";

    /**
     * mac_address is UNIQUE with no conflict clause, so inserting a second bridge with the same
     * MAC fails and SQLiteDatabase.insert returns -1. SQLite's UNIQUE still allows several rows
     * whose MAC is NULL.
     */
    private static final String CREATE_TABLE_WIFIBRIDGE =
            "CREATE TABLE " + TABLE_WIFIBRIDGE + " ( "+
                    COL_ID                  + " INTEGER PRIMARY KEY AUTOINCREMENT, "+
                    COL_IPADDRESS           + " TEXT ,"+
                    COL_MACADDRESS          + " TEXT UNIQUE,"+
                    COL_NAME                + " TEXT ,"+
                    COL_SELECTED            + " INT, "+
                    COL_ACTIVE              + " INT, "+
                    COL_COMPATIBILLITY_2    + " INT, "+
                    COL_MANUAL              + " INT, "+
                    COL_PORT                + " INT   ) ;";

    /**
     * Column order matters. TimerGroupSQLiteHelper reads "SELECT *" by position, taking timer_id
     * as column 0 and the group as column 1.
     */
    private static final String CREATE_TABLE_TIMER_GROUP =
            "CREATE TABLE " + TABLE_TIMER_GROUP + " ( "+
                    COL_TIMER_ID + " INT , "+
                    COL_WIFIBRIDGEGROUP + " INT , UNIQUE(" + COL_TIMER_ID + ", " + COL_WIFIBRIDGEGROUP +
                            ") ON CONFLICT REPLACE, FOREIGN KEY(" + COL_TIMER_ID +
                            ") REFERENCES "+TABLE_TIMER+"(" + COL_ID + ") ON DELETE CASCADE ) ;";

    /**
     * Each (bridge id, group) pair appears at most once, and re-inserting a pair replaces its
     * name. Group rows are removed with their bridge through the cascade.
     */
    private static final String CREATE_TABLE_WIFIBRIDGE_GROUP =
            "CREATE TABLE " + TABLE_WIFIBRIDGE_GROUP + " ( "+
                    COL_WIFIBRIDGEID + " INT , "+
                    COL_WIFIBRIDGEGROUP + " INT , "+
                    COL_NAME + " TEXT , "+
                    " UNIQUE(" + COL_WIFIBRIDGEID + ", " + COL_WIFIBRIDGEGROUP +
                     ") ON CONFLICT REPLACE, FOREIGN KEY(" + COL_WIFIBRIDGEID +
                    ") REFERENCES "+TABLE_WIFIBRIDGE+"(" + COL_ID + ") ON DELETE CASCADE ) ;";

    private static final String CREATE_TABLE_LIGHTMODE =
            "CREATE TABLE " + TABLE_LIGHTMODE + " ( "+
                    COL_ID                  + " INTEGER PRIMARY KEY AUTOINCREMENT, "+
                    COL_LIGHTMODE_NAME      + " TEXT, "+
                    COL_LIGHTMODE_LOOP      + " INT,"+
                    COL_LIGHTMODE_NEXTID    + " INT )";

    /**
     * Items point to their LIGHTMODE row only by the value in lightmode_id. No foreign key ties
     * them together, so deleting a mode does not remove its items at the database level.
     */
    private static final String CREATE_TABLE_LIGHTMODE_ITEM =
            "CREATE TABLE " + TABLE_LIGHTMODE_ITEM + " ( "+
                    COL_ID                      + " INTEGER PRIMARY KEY AUTOINCREMENT, "+
                    COL_LIGHTMODE_NEXTID        + " INT, "+
                    COL_LIGHTMODE_ID            + " INT, "+
                    COL_LIGHTMODE_COLOR         + " INT, "+
                    COL_LIGHTMODE_BRIGHTNESS    + " INT, "+
                    COL_LIGHTMODE_WAIT_TIME     + " INT, "+
                    COL_LIGHTMODE_FADE_TIME     + " INT,"+
                    COL_LIGHTMODE_WHITE         + " INT,"+
                    COL_LIGHTMODE_OFF           + " INT)";

    private static final String CREATE_TABLE_LIGHTSHOW =
            "CREATE TABLE " + TABLE_LIGHTSHOW + " ( "+
                    COL_ID                      + " INTEGER PRIMARY KEY AUTOINCREMENT, "+
                    COL_LIGHTMODE_NAME          + " INT, "+
                    COL_LIGHTSHOW_IS_RUNNING    + " INT )";

    /**
     * Join table linking a light show to the light modes it contains.
     */
    private static final String CREATE_TABLE_LIGHTSHOW_MODE =
            "CREATE TABLE " + TABLE_LIGHTSHOW_MODE + " ( "+
                    COL_ID                      + " INTEGER PRIMARY KEY AUTOINCREMENT, "+
                    COL_LIGHTSHOW_ID            + " INT, "+
                    COL_LIGHTMODE_ID            + " INT )";

    /**
     * For each show-mode entry, stores which bridge and group it targets.
     */
    private static final String CREATE_TABLE_LIGHTSHOW_MODE_GROUP =
            "CREATE TABLE " + TABLE_LIGHTSHOW_MODE_GROUP + " ( "+
                    COL_ID                      + " INTEGER PRIMARY KEY AUTOINCREMENT, "+
                    COL_LIGHTSHOW_MODE_ID       + " INT, "+
                    COL_WIFIBRIDGEID            + " INT, "+
                    COL_WIFIBRIDGEGROUP         + " INT )";


    /**
     * Without AUTOINCREMENT, a new id is one more than the current largest, so the id of a deleted
     * top row can be handed out again.
     */
    private static final String CREATE_TABLE_LAYOUT =
            "CREATE TABLE " + TABLE_LAYOUT + " ( "+
                    COL_ID              + " INTEGER PRIMARY KEY, "+
                    COL_ORDER           + " INT, "+
                    COL_ACTIVE          + " INT )";


    /**
     * Nothing is opened here. SQLiteOpenHelper opens the file, and runs onCreate or onUpgrade, on
     * the first getReadableDatabase or getWritableDatabase call.
     */
    public SQLiteHelper ( Context context ) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs only when no database file exists and must produce the latest schema directly;
     * onUpgrade is not called afterwards for that file.
     */
    @Override
    public void onCreate ( SQLiteDatabase db ) {
        // Referenced tables are created before the tables whose foreign keys point at them.
        db.execSQL ( CREATE_TABLE_TIMER );
        db.execSQL ( CREATE_TABLE_TIMER_WEEKDAY );
        db.execSQL ( CREATE_TABLE_WIFIBRIDGE );
        db.execSQL ( CREATE_TABLE_TIMER_GROUP );
        db.execSQL ( CREATE_TABLE_WIFIBRIDGE_GROUP );
        db.execSQL ( CREATE_TABLE_LIGHTMODE );
        db.execSQL ( CREATE_TABLE_LIGHTMODE_ITEM );
        db.execSQL ( CREATE_TABLE_LIGHTSHOW );
        db.execSQL ( CREATE_TABLE_LIGHTSHOW_MODE );
        db.execSQL ( CREATE_TABLE_LIGHTSHOW_MODE_GROUP );
        db.execSQL ( CREATE_TABLE_LAYOUT );
    }

    /**
     * The blocks are cumulative and run in ascending order. For example, oldVersion 9 skips the <7
     * and <8 blocks and then runs <10, <11, <12, <13 and <14, bringing the file to version 14. Any
     * version with no block of its own needs no schema change here.
     */
    @Override
    public void onUpgrade ( SQLiteDatabase db, int oldVersion, int newVersion ) {

        if ( oldVersion < 7 ){
            db.execSQL ( "ALTER TABLE " + TABLE_WIFIBRIDGE + " ADD COLUMN " + COL_COMPATIBILLITY_2 + " INT ;" );
        }

        if ( oldVersion < 8 ){
            // Rows that exist during this upgrade receive timermode 10, whereas CREATE_TABLE_TIMER
            // gives new databases a default of 0.
            db.execSQL ( "ALTER TABLE " + TABLE_TIMER + " ADD COLUMN " + COL_TIMERMODE + " INT DEFAULT 10;" );
            db.execSQL ( "ALTER TABLE " + TABLE_TIMER + " ADD COLUMN " + COL_WIFIBRIDGEID + " INT DEFAULT 0;" );
            // Plain CREATE TABLE, with no IF NOT EXISTS, works here because files older than
            // version 8 never had this table.
            db.execSQL ( CREATE_TABLE_TIMER_GROUP );
        }

        if ( oldVersion < 10 ){
            db.execSQL ( CREATE_TABLE_WIFIBRIDGE_GROUP );
        }

        if ( oldVersion < 11 ){
            db.execSQL ( "ALTER TABLE " + TABLE_WIFIBRIDGE + " ADD COLUMN " + COL_MANUAL + " INT DEFAULT 0;" );
            db.execSQL ( "ALTER TABLE " + TABLE_WIFIBRIDGE + " ADD COLUMN " + COL_PORT + " INT DEFAULT 0;" );
        }

        if ( oldVersion < 12 ){
            // Adds all five light-mode and light-show tables in one step for files older than
            // version 12.
            db.execSQL ( CREATE_TABLE_LIGHTMODE );
            db.execSQL ( CREATE_TABLE_LIGHTMODE_ITEM );
            db.execSQL ( CREATE_TABLE_LIGHTSHOW );
            db.execSQL ( CREATE_TABLE_LIGHTSHOW_MODE );
            db.execSQL ( CREATE_TABLE_LIGHTSHOW_MODE_GROUP );
        }

        if ( oldVersion < 13 ){
            db.execSQL ( "ALTER TABLE " + TABLE_TIMER + " ADD COLUMN " + COL_LIGHTSHOW_ID + " INT DEFAULT 0;" );
            db.execSQL ( "ALTER TABLE " + TABLE_TIMER + " ADD COLUMN " + COL_TIMERMODE_TYPE + " TEXT DEFAULT 0;" );
        }

        if ( oldVersion < 14 ) {
            // Only files older than version 14 lack the layout table, so this runs at most once
            // per file.
            db.execSQL(CREATE_TABLE_LAYOUT);
        }
    }
}
