/*
 * Holds the seven days of the week as fixed shared instances. Each one pairs a label with a
 * weekday image-button view id, the matching java.util.Calendar day constant and a string resource
 * for its localized name. The constants are meant to be used as is, though the public constructor
 * and fields allow other instances and changes.
 */
package de.melmelia.rgbcontroller.adapter;

import java.util.Calendar;

import de.melmelia.rgbcontroller.R;

public class Weekday {
    public String name;
    /**
     * View id of the weekday image button in a timer item, not a running number.
     */
    public int id;
    /**
     * Holds a Calendar day constant, so SUNDAY is 1 and SATURDAY is 7.
     */
    public int day_of_week;
    public int string_translation_id;

    public static final Weekday SUNDAY = new Weekday("SUNDAY", R.id.timer_item_imageButton_weekday_sunday, Calendar.SUNDAY, R.string.calendar_sunday);
    public static final Weekday MONDAY = new Weekday("MONDAY", R.id.timer_item_imageButton_weekday_monday, Calendar.MONDAY, R.string.calendar_monday);
    public static final Weekday TUESDAY = new Weekday("TUESDAY ", R.id.timer_item_imageButton_weekday_tuesday, Calendar.TUESDAY, R.string.calendar_tuesday);
    public static final Weekday WEDNESDAY = new Weekday("WEDNESDAY ", R.id.timer_item_imageButton_weekday_wednesday, Calendar.WEDNESDAY, R.string.calendar_wednesday);
    public static final Weekday THURSDAY = new Weekday("THURSDAY ", R.id.timer_item_imageButton_weekday_thursday, Calendar.THURSDAY, R.string.calendar_thursday);
    public static final Weekday FRIDAY = new Weekday("FRIDAY ", R.id.timer_item_imageButton_weekday_friday, Calendar.FRIDAY, R.string.calendar_friday);
    public static final Weekday SATURDAY = new Weekday("SATURDAY ", R.id.timer_item_imageButton_weekday_saturday, Calendar.SATURDAY, R.string.calendar_saturday);

    public Weekday(String name, int id, int day_of_week, int string_translation) {
        this.name = name;
        this.id = id;
        this.day_of_week = day_of_week;
        this.string_translation_id = string_translation;
    }
}
