/*
 * Value pair of a timer id and a weekday number, both 0 when built with no arguments; two items
 * are equal exactly when both fields match, so they can serve as keys in hash-based sets and maps.
 */
package de.melmelia.rgbcontroller.adapter;

public class TimerWeekdayItem {
    public int timer_id;
    public int weekday;

    public TimerWeekdayItem() {
        timer_id = 0;
        weekday = 0;
    }

    public TimerWeekdayItem(int timer_id, int weekday) {
        this.timer_id = timer_id;
        this.weekday = weekday;
    }

    @Override
    public boolean equals(Object t) {
        if (t instanceof TimerWeekdayItem)
            return (this.timer_id == ((TimerWeekdayItem) t).timer_id && this.weekday == ((TimerWeekdayItem) t).weekday);
        else
            return false;
    }

    @Override
    public int hashCode() {
        // Hashes the decimal text of the two fields joined together, so items that are equal by
        // the two fields always hash alike.
        return (Integer.toString(this.timer_id) + Integer.toString(this.weekday)).hashCode();
    }

    @Override
    public String toString() {
        return "TimerWeekdayItem{" +
                "timer_id=" + timer_id +
                ", weekday=" + weekday +
                '}';
    }
}
