/*
 * Turns a stored timer into its next concrete alarm time and keeps the wakeup, an ongoing
 * notification and a toast in step with it. calculateTimer reads the timer's weekday rows and
 * moves its calendar onto the next matching day. setTimer takes that result, registers the wakeup
 * through AlarmController, refreshes the notification and reports the time left. cancelTimer
 * unregisters a wakeup and then refreshes the notification as well. Either way, the notification
 * is rebuilt from the earliest active timer in the database.
 */
package de.melmelia.rgbcontroller;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import de.melmelia.rgbcontroller.adapter.TimerItem;
import de.melmelia.rgbcontroller.adapter.TimerWeekdayItem;
import de.melmelia.rgbcontroller.controller.AlarmController;
import de.melmelia.rgbcontroller.database.TimerSQLiteHelper;
import de.melmelia.rgbcontroller.database.TimerWeekdaysSQLiteHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class TimerController {

    /**
     * Source of database helpers, strings, toasts, activity starts and system services for every
     * method here.
     */
    private final Context _context;

    public TimerController(Context context) {
        super();
        _context = context;
    }

    /**
     * Moves timerItem.calendar to the next time its hour and minute fall on one of its selected
     * weekdays, and returns the same mutated object. Weekday numbers follow Calendar.DAY_OF_WEEK
     * (Sunday 1 to Saturday 7), so days that have already passed are shifted by 7 and the smallest
     * value is the next occurrence. With no weekday rows, add_next_day true gives today, or
     * tomorrow if the time has passed; false returns null.
     */
    public TimerItem calculateTimer(boolean add_next_day, TimerItem timerItem) {

        TimerWeekdaysSQLiteHelper timerWeekdaysSQLiteHelper = new TimerWeekdaysSQLiteHelper(_context);
        List<TimerWeekdayItem> timerWeekdayItems = timerWeekdaysSQLiteHelper.getAllTimerWeekdayByTimerID(timerItem.id);

        Calendar now = Calendar.getInstance();

        int day_of_week = now.get(Calendar.DAY_OF_WEEK);
        // Rebases the stored time onto today's date while keeping hour and minute, so that only a
        // whole-day offset has to be added below.
        timerItem.calendar.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        // Zeroes the seconds so the alarm lands on the start of its minute.
        timerItem.calendar.set(Calendar.SECOND, 0);
        // Today's weekday only counts if the time is still ahead; otherwise it becomes next week's
        // day, e.g. Wednesday 4 becomes 11. These shifts change only the in-memory list.
        if (now.after(timerItem.calendar)) {
            for (TimerWeekdayItem timerWeekdayItem : timerWeekdayItems) {
                if (timerWeekdayItem.weekday == day_of_week) {
                    timerWeekdayItem.weekday += 7;
                }
            }
        }

        // Days earlier in the week belong to next week. Example: today is Wednesday (4) and the
        // time has passed, so rows Monday 2 and Wednesday 4 become 9 and 11; Monday wins and 9 - 4
        // = 5 days are added.
        for (TimerWeekdayItem timerWeekdayItem : timerWeekdayItems) {
            if (timerWeekdayItem.weekday < day_of_week) {
                timerWeekdayItem.weekday += 7;
            }
        }

        TimerWeekdayItem nextTimer = null;
        for (TimerWeekdayItem timerWeekdayItem : timerWeekdayItems) {
            if (nextTimer == null) {
                nextTimer = timerWeekdayItem;
                continue;
            }
            // Keeps the smallest shifted value; on a tie the later row wins, but the offset is the
            // same.
            if (nextTimer.weekday >= timerWeekdayItem.weekday) {
                nextTimer = timerWeekdayItem;
            }
        }
        if (nextTimer == null) {
            if (add_next_day) {
                if (now.after(timerItem.calendar)) {
                    // Adding on DAY_OF_WEEK moves the date by whole days and rolls over month and
                    // year.
                    timerItem.calendar.add(Calendar.DAY_OF_WEEK, 1);
                }
            } else {
                timerItem = null;
            }
        } else {
            timerItem.calendar.add(Calendar.DAY_OF_WEEK, nextTimer.weekday - day_of_week);
        }
        return timerItem;
    }

    /**
     * Expects a non-null, already calculated timer. Cancels its wakeup before registering the new
     * time, then refreshes the notification and toasts the remaining time.
     */
    public void setTimer(TimerItem timerItem) {
        AlarmController alarm = new AlarmController();
        Context context = _context.getApplicationContext();
        alarm.cancelWakeup(context, timerItem);
        alarm.setWakeupTimer(context, timerItem);

        createNotification();

        Calendar now = Calendar.getInstance();
        long diffTime = timerItem.calendar.getTimeInMillis() - now.getTimeInMillis();
        // Splits the difference into days, hours of the day and minutes of the hour, with one
        // minute added to round up. Example: 90,061,000 ms (1 d 1 h 1 min 1 s) gives 1 day, 1
        // hour, 2 minutes. Day or hour parts that are zero are left out of the text.
        long diffDays = diffTime / (1000 * 60 * 60 * 24);
        long diffHours = (diffTime / (1000 * 60 * 60)) % 24;
        long diffMinutes = (diffTime / (1000 * 60)) % 60 + 1;
        String timerString = "";
        if (diffDays > 0) {
            timerString += diffDays + " " + _context.getString(R.string.toast_days) + ", ";
        }
        if (diffHours > 0) {
            timerString += diffHours + " " + _context.getString(R.string.toast_hours) + ", ";
        }
        if (diffMinutes > 0) {
            timerString += diffMinutes + " " + _context.getString(R.string.toast_minutes) + " ";
        }
        Toast.makeText(_context.getApplicationContext(), _context.getString(R.string.toast_alarm_starts) + " " + timerString,
                Toast.LENGTH_SHORT).show();

    }

    /**
     * Picks the active timer with the earliest stored calendar across all timers in the database,
     * not just the one being changed. It shows one notification for that timer, or none when no
     * timer is active.
     */
    private void createNotification() {
        TimerSQLiteHelper timerSQLiteHelper = new TimerSQLiteHelper(_context);
        List<TimerItem> timers = timerSQLiteHelper.getAllTimer();
        TimerItem nextTimer = null;
        for (TimerItem timer : timers) {
            if (timer.active) {
                if (nextTimer == null) {
                    nextTimer = timer;
                    continue;
                }
                if (nextTimer.calendar.after(timer.calendar)) {
                    nextTimer = timer;
                }
            }
        }
        // Clears the old notification first, so that deactivating the last timer leaves none
        // behind.
        cancelNotification();
        if (nextTimer != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());

            Intent app_intent = new Intent(_context.getApplicationContext(), MyActivity.class);
            app_intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Both PendingIntents target the same activity and differ only in extras, which
            // PendingIntent matching ignores. Distinct request codes 1 and 0 keep
            // FLAG_CANCEL_CURRENT on one from cancelling the other.
            PendingIntent contentIntent = PendingIntent.getActivity(_context.getApplicationContext(), 1, app_intent,
                    PendingIntent.FLAG_CANCEL_CURRENT);
            Intent timerIntent = new Intent(_context, MyActivity.class);
            timerIntent.putExtra("cancel_alarm", true);
            timerIntent.putExtra("timerItemID", nextTimer.id);
            timerIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent cancelIntent = PendingIntent.getActivity(_context.getApplicationContext(), 0, timerIntent,
                    PendingIntent.FLAG_CANCEL_CURRENT);
            final Notification notification = new Notification.Builder(_context)
                    .setContentTitle("RGBWakeup")
                    .setContentText(_context.getString(R.string.notification_wakeup_starts) + " " + sdf.format(nextTimer.calendar.getTime()))
                    .setSmallIcon(R.drawable.ic_notification_icon)
                    .setContentIntent(contentIntent)
                    .setAutoCancel(false)
                    .addAction(R.drawable.ic_action_cancel, _context.getString(R.string.notification_deacticate), cancelIntent)
                    .build();


            // The ongoing and no-clear flags keep the notification from being swiped away or
            // removed by clear-all.
            notification.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;


            NotificationManager notifyManager = (NotificationManager) _context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            // Id 0 is reused, so each call replaces the previous notification.
            notifyManager.notify(0, notification);

        }
    }

    /**
     * Unregisters the timer's wakeup without touching its active flag or database row; callers
     * update those. The notification is rebuilt last from the database, so it shows the next
     * remaining active timer.
     */
    public void cancelTimer(boolean startMainActivity, TimerItem timerItem) {
        AlarmController alarm = new AlarmController();
        alarm.cancelWakeup(_context, timerItem);

        Toast.makeText(_context, _context.getString(R.string.toast_alarm_canceled),
                Toast.LENGTH_LONG).show();

        if (startMainActivity) {
            Intent intent = new Intent(_context, MyActivity.class);
            // NEW_TASK is required to start an activity from a context that is not an activity.
            // CLEAR_TOP returns to an existing MyActivity instead of stacking another one.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            _context.startActivity(intent);
        }

        createNotification();
    }

    private void cancelNotification() {
        NotificationManager notifyManager = (NotificationManager) _context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // cancelAll removes every notification this app has posted, not only id 0.
        notifyManager.cancelAll();
    }
}
