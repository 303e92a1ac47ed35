/*
 * Value pair of a timer id and a group number; two items are equal only when both fields match.
 */
package de.melmelia.rgbcontroller.adapter;

public class TimerGroupItem {
	public int timer_id;
	public int group;
	
	public TimerGroupItem() {
		this.timer_id = 0;
		this.group = 0;
	}
	
	public TimerGroupItem(int timer_id, int group) {
		this.timer_id = timer_id;
		this.group = group;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof TimerGroupItem) {
			if (this.timer_id == ((TimerGroupItem) obj).timer_id) {
				return (this.group == ((TimerGroupItem) obj).group);
			}
		}
		return false;
	}
	
	@Override
	public int hashCode() {
		// Hashes the two decimal numbers joined as text: timer 12 with group 3 gives "123", and so
		// does timer 1 with group 23.
		return (Integer.toString(this.timer_id).concat(Integer.toString(this.group))).hashCode();
	}
	
	@Override
	public String toString() {
		return "TimerGroupItem{" + "timer_id=" + timer_id + ", group=" + group + '}';
	}
}
