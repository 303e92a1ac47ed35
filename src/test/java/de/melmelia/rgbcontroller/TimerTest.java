/*
 * Robolectric tests for timers: setting one up on the timer tab, working out its next trigger
 * time, and running a wake-up timer step by step. Results are read from ShadowAlarmManager,
 * ShadowNotificationManager, the timer tables and the UDP commands that TestBridge sockets
 * receive. fire() stands in for the system: it sends an alarm's PendingIntent, then runs the
 * services the app started so their commands go out before the test asserts.
 */
package de.melmelia.rgbcontroller;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ExpandableListView;
import android.widget.Spinner;

import de.melmelia.rgbcontroller.adapter.TimerGroupItem;
import de.melmelia.rgbcontroller.adapter.TimerItem;
import de.melmelia.rgbcontroller.adapter.TimerWeekdayItem;
import de.melmelia.rgbcontroller.database.TimerGroupSQLiteHelper;
import de.melmelia.rgbcontroller.database.TimerSQLiteHelper;
import de.melmelia.rgbcontroller.database.TimerWeekdaysSQLiteHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.time.Duration;
import java.util.Calendar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TimerTest {
    /**
     * The buttons run Sunday to Saturday, so index DAY_OF_WEEK - 1 is that day's button, since
     * Calendar numbers days from Sunday = 1.
     */
    private static final int[] WEEKDAY_BUTTONS = {R.id.timer_item_imageButton_weekday_sunday,
            R.id.timer_item_imageButton_weekday_monday, R.id.timer_item_imageButton_weekday_tuesday,
            R.id.timer_item_imageButton_weekday_wednesday, R.id.timer_item_imageButton_weekday_thursday,
            R.id.timer_item_imageButton_weekday_friday, R.id.timer_item_imageButton_weekday_saturday};
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Shadows let the tests list the scheduled alarms and posted notifications and read their
     * trigger times, texts and intents.
     */
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
    private final TimerSQLiteHelper timers = new TimerSQLiteHelper(context);

    // Robolectric's default spinner calls the listener at once, even for setSelection(-1); Android selects on layout
    @Before
    public void realSpinners() {
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void fakeSpinners() {
        // Clears the property so later tests get Robolectric's default spinner again.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    private static void idle() {
        // Runs the main-looper work queued within the next 100 ms, such as list relayouts and
        // delayed posts, before the next action.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Seconds since the epoch of today + days at hour:minute. */
    private static long day(int days, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        // Days are added before the time is set, so day(2, 7, 30) means 07:30:00 two days ahead.
        // Dividing by 1000 drops the milliseconds left in the Calendar.
        calendar.add(Calendar.DAY_OF_YEAR, days);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        return calendar.getTimeInMillis() / 1000;
    }

    private TimerItem timer(int id, int hour, int minute) {
        TimerItem timer = new TimerItem(id);
        // Moves the timer 3 days into the past, so calculateTimer has to move it forward to the
        // right day.
        timer.calendar.add(Calendar.DAY_OF_YEAR, -3);
        timer.calendar.set(Calendar.HOUR_OF_DAY, hour);
        timer.calendar.set(Calendar.MINUTE, minute);
        return timer;
    }

    private static long seconds(TimerItem timer) {
        return timer.calendar.getTimeInMillis() / 1000;
    }

    private void fire(ScheduledAlarm alarm) throws Exception {
        // Delivers the alarm's PendingIntent as the system would at its trigger time.
        alarm.operation.send();
        AndroidHost.runStartedServices();
    }

    @Test
    public void discoTimerFromTheTimerTab() throws Exception {
        // A second bridge lets the test check that the timer sends only to the bridge it chose.
        TestBridge other = new TestBridge();
        TestBridge bridge = new TestBridge();
        MyActivity activity = Robolectric.buildActivity(MyActivity.class).setup().get();
        AndroidHost.runStartedServices();
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(2);
        idle();
        activity.findViewById(R.id.timer_imageButton_add).performClick();
        idle();
        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.timer_expandableListView);
        ((Spinner) list.findViewById(R.id.spinnertimerMode)).setSelection(2); // disco program 3
        ((Spinner) list.findViewById(R.id.spinner_timer_item_wifibridges)).setSelection(1); // the second bridge
        idle();
        // Picks group 2. Next comes the weekday button at index (DAY_OF_WEEK + 1) % 7, which is
        // two days on: a Friday (6) gives index 0, Sunday.
        list.findViewById(R.id.imageButton_group2).performClick();
        // the day after tomorrow
        list.findViewById(WEEKDAY_BUTTONS[(Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 1) % 7]).performClick();
        list.findViewById(R.id.timer_group_textview_time).performClick();
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 07:30 on the chosen day means the first alarm is day(2, 7, 30).
        dialog.updateTime(7, 30);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(day(2, 7, 30), alarms.peekNextScheduledAlarm().triggerAtTime / 1000);

        // Switching the timer off cancels its alarm and removes its notification. Switching it on
        // again brings both back.
        list.findViewById(R.id.timer_group_switch_active).performClick();
        idle();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertEquals(0, notifications.size());
        list.findViewById(R.id.timer_group_switch_active).performClick();
        idle();
        ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(day(2, 7, 30), alarm.triggerAtTime / 1000);
        assertEquals("Wake-up starts at 07:30",
                notifications.getNotification(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        fire(alarm);
        // Firing the alarm sends these seven commands to the second bridge and nothing to the
        // first.
        assertEquals("47 00, 40 40, 47 00, 4E 02, 4D 00, 4D 00, 4D 00", bridge.take(7));
        assertNull(other.receive(300));
        // a fired disco alarm is set again for its next chosen day
        assertEquals(day(2, 7, 30), alarms.peekNextScheduledAlarm().triggerAtTime / 1000);

        // The notification's first action carries an intent for MyActivity. Launching it
        // deactivates timer 1 and clears its alarm and notification.
        Intent deactivate = shadowOf(notifications.getNotification(0).actions[0].actionIntent).getSavedIntent();
        Robolectric.buildActivity(MyActivity.class, deactivate).setup();
        AndroidHost.runStartedServices();
        assertFalse(timers.getTimer(1).active);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertEquals(0, notifications.size());

        // Deleting the timer removes it from the database and from the expandable list.
        list.findViewById(R.id.timer_item_imageButton_delete).performClick();
        idle();
        assertTrue(timers.getAllTimer().isEmpty());
        assertEquals(0, list.getExpandableListAdapter().getGroupCount());
        bridge.close();
        other.close();
    }

    @Test
    public void calculateTimerPicksTheNextChosenDay() {
        TimerController controller = new TimerController(context);
        TimerWeekdaysSQLiteHelper weekdays = new TimerWeekdaysSQLiteHelper(context);
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        assertEquals(day(0, 23, 59), seconds(controller.calculateTimer(true, timer(1, 23, 59))));
        assertEquals(day(1, 0, 0), seconds(controller.calculateTimer(true, timer(1, 0, 0))));
        assertNull(controller.calculateTimer(false, timer(1, 0, 0)));

        weekdays.addTimerWeekday(new TimerWeekdayItem(2, today));
        assertEquals(day(0, 23, 59), seconds(controller.calculateTimer(false, timer(2, 23, 59))));
        // Today is the only day chosen and 00:00 has passed, so the next occurrence is a week
        // later.
        assertEquals(day(7, 0, 0), seconds(controller.calculateTimer(false, timer(2, 0, 0))));

        // today + 5 and today + 2: the nearer one wins
        weekdays.addTimerWeekday(new TimerWeekdayItem(3, (today + 4) % 7 + 1));
        // A 1-based weekday k days on is (today + k - 1) % 7 + 1. On a Monday (2) these lines give
        // 7 (Saturday, +5) and 4 (Wednesday, +2).
        weekdays.addTimerWeekday(new TimerWeekdayItem(3, (today + 1) % 7 + 1));
        assertEquals(day(2, 23, 59), seconds(controller.calculateTimer(true, timer(3, 23, 59))));
    }

    @Test
    public void wakeupTimerStartsAgainOnItsNextDay() throws Exception {
        TestBridge bridge = new TestBridge();
        TimerItem timer = timer(1, 0, 0);
        timer.timerMode = TimerItem.TimerMode.WAKEUP.ordinal();
        timer.wifibridge_id = bridge.wifiBridge.id;
        timers.addTimer(timer);
        new TimerWeekdaysSQLiteHelper(context).addTimerWeekday(
                new TimerWeekdayItem(1, Calendar.getInstance().get(Calendar.DAY_OF_WEEK)));
        // Timer 1 runs today and uses group 1 of the test bridge.
        new TimerGroupSQLiteHelper(context).addTimerGroup(new TimerGroupItem(1, 1));
        TimerController controller = new TimerController(context);
        controller.setTimer(controller.calculateTimer(true, timer));
        ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The wake-up alarm repeats every 72000 ms, so each firing is one step of the wake-up.
        assertEquals(72000, alarm.interval);

        // 26 firings run the whole wake-up. Only its first and last commands are asserted, as
        // prefix and suffix.
        for (int step = 0; step <= 25; step++) {
            fire(alarm);
        }
        String day1 = bridge.take(100);
        assertTrue(day1, day1.startsWith("45 00, 40 0B, 45 00, 4E 03,"));
        assertTrue(day1, day1.endsWith("45 00, 40 7F, 45 00, 4E 1B"));
        alarm = alarms.getNextScheduledAlarm();
        // Once the last step is done, the next alarm is a week away because today is the only
        // chosen day, and the stored step is back at 0.
        assertEquals(day(7, 0, 0), alarm.triggerAtTime / 1000);
        assertEquals(0, context.getSharedPreferences("shared_prefs_wakeup_step", Context.MODE_PRIVATE)
                .getInt("timer_item_wakeup_step_1", -1));

        fire(alarm);
        fire(alarm);
        // Firing again starts over with the first step's commands.
        assertEquals("45 00, 40 0B, 45 00, 4E 03", bridge.take(4));

        // as a sleep timer with no group it still goes to its own bridge only
        TestBridge other = new TestBridge();
        // Switches timer 1 to a sleep timer and removes its group.
        timer.timerMode = TimerItem.TimerMode.SLEEPTIMER.ordinal();
        timers.updateTimer(timer);
        new TimerGroupSQLiteHelper(context).deleteTimerGroup(new TimerGroupItem(1, 1));
        fire(alarm);
        // A different command sequence arrives, and again only at the timer's own bridge.
        assertEquals("45 00, 40 8A, 45 00, 4E 19", bridge.take(4));
        assertNull(other.receive(300));
        other.close();
        bridge.close();
    }
}
