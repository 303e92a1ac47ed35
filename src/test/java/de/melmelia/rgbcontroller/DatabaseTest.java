/*
 * Robolectric tests of the app's SQLite helpers. The first writes a database by hand at schema
 * version 6, under the file name the helpers open, then opens it through the helpers and checks
 * the kept rows, the defaults of the later columns and the full list of tables. The second checks
 * that updating a timer's weekday or group row replaces the old key with the new one.
 */
package de.melmelia.rgbcontroller;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import de.melmelia.rgbcontroller.adapter.TimerGroupItem;
import de.melmelia.rgbcontroller.adapter.TimerItem;
import de.melmelia.rgbcontroller.adapter.TimerWeekdayItem;
import de.melmelia.rgbcontroller.database.TimerGroupSQLiteHelper;
import de.melmelia.rgbcontroller.database.TimerSQLiteHelper;
import de.melmelia.rgbcontroller.database.TimerWeekdaysSQLiteHelper;
import de.melmelia.rgbcontroller.database.WifiBridgeSQLiteHelper;
import de.melmelia.rgbcontroller.network.WifiBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    @Test
    public void upgradeFromVersion6KeepsTheRowsAndAddsTheLaterColumnsAndTables() {
        Context context = RuntimeEnvironment.getApplication();
        // The helpers open this same file name, so the first helper below finds this hand-made
        // version-6 database and upgrades it instead of creating a new one.
        File file = context.getDatabasePath("RGBControllerDB");
        // The databases directory may not exist yet in a fresh Robolectric application, and
        // openOrCreateDatabase needs it.
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("CREATE TABLE timer ( id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, time TEXT, active INT, repeat INT, wakeupduration TEXT)");
        old.execSQL("CREATE TABLE timer_weekday ( timer_id INT , weekday INT , UNIQUE(timer_id, weekday) ON CONFLICT REPLACE,"
                + " FOREIGN KEY(timer_id) REFERENCES timer(id) ON DELETE CASCADE ) ;");
        old.execSQL("CREATE TABLE wifibridge ( id INTEGER PRIMARY KEY AUTOINCREMENT, ip_address TEXT , mac_address TEXT UNIQUE,"
                + " name TEXT , selected INT, active INT ) ;");
        old.execSQL("INSERT INTO wifibridge (ip_address, mac_address, name, selected, active) VALUES ('127.0.0.1', 'ACCF23A1B2C3', 'Hall', 1, 1)");
        old.execSQL("INSERT INTO timer (name, time, active, repeat, wakeupduration) VALUES ('Morning', '1420095600000', 1, 1, '20')");
        // Stores schema version 6 in the file; closing it before any helper opens it makes the
        // helper run its upgrade from version 6.
        old.setVersion(6);
        old.close();

        List<WifiBridge> bridges = new WifiBridgeSQLiteHelper(context).getAllWifiBridge();
        assertEquals(1, bridges.size());
        WifiBridge bridge = bridges.get(0);
        // The name, MAC and selected flag from the old row survive, while the columns added after
        // version 6 read back as false and 0.
        assertEquals("Hall ACCF23A1B2C3 selected=true compat=false manual=false port=0", bridge.name + " " + bridge.mac_address
                + " selected=" + bridge.selected + " compat=" + bridge.compatibillity_mode_2 + " manual=" + bridge.manual + " port=" + bridge.port);

        List<TimerItem> timers = new TimerSQLiteHelper(context).getAllTimer();
        assertEquals(1, timers.size());
        TimerItem timer = timers.get(0);
        // The time and wake-up duration survive the upgrade; mode 10, bridge 0, show 0 and
        // TIMERMODE are what a pre-existing timer reads back as in the columns added later.
        assertEquals("Morning 1420095600000 20 mode=10 bridge=0 show=0 TIMERMODE", timer.name + " " + timer.calendar.getTimeInMillis()
                + " " + timer.wakeupduration + " mode=" + timer.timerMode + " bridge=" + timer.wifibridge_id + " show=" + timer.lightShow_id
                + " " + timer.timerMode_type);

        StringBuilder tables = new StringBuilder();
        // Lists every table except Android's and SQLite's bookkeeping tables, ordered by name so
        // the result can be compared as one string.
        try (Cursor cursor = new TimerSQLiteHelper(context).getReadableDatabase().rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'"
                + " AND name NOT IN ('android_metadata', 'sqlite_sequence') ORDER BY name", null)) {
            while (cursor.moveToNext()) {
                tables.append(cursor.getString(0)).append(' ');
            }
        }
        // Under SQLite's default binary ordering, uppercase names sort before lowercase ones,
        // which puts LAYOUTS and LIGHTSHOW_MODE_GROUP ahead of table_wifibridge_group.
        assertEquals("LAYOUTS LIGHTMODE LIGHTMODE_ITEM LIGHTSHOW LIGHTSHOW_MODE LIGHTSHOW_MODE_GROUP table_wifibridge_group timer"
                + " timer_group timer_weekday wifibridge ", tables.toString());
    }

    @Test
    public void updatingATimersWeekdayOrGroupMovesItsRow() {
        Context context = RuntimeEnvironment.getApplication();
        TimerWeekdaysSQLiteHelper weekdays = new TimerWeekdaysSQLiteHelper(context);
        weekdays.addTimerWeekday(new TimerWeekdayItem(1, 2));
        // The update returns the number of changed rows, here one, as the (1, 2) row becomes (1,
        // 5).
        assertEquals(1, weekdays.updateTimerWeekday(new TimerWeekdayItem(1, 2), new TimerWeekdayItem(1, 5)));
        assertEquals("[TimerWeekdayItem{timer_id=1, weekday=5}]", weekdays.getAllTimerWeekdayByTimerID(1).toString());

        TimerGroupSQLiteHelper groups = new TimerGroupSQLiteHelper(context);
        groups.addTimerGroup(new TimerGroupItem(1, 1));
        assertEquals(1, groups.updateTimerGroup(new TimerGroupItem(1, 1), new TimerGroupItem(1, 3)));
        // The old key (1, 1) is gone, not kept beside the new (1, 3).
        assertNull(groups.getTimerGroup(1, 1));
        assertEquals(3, groups.getTimerGroup(1, 3).group);
    }
}
