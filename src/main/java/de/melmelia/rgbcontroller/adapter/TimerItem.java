/*
 * Holds the settings of one timer: when it fires, whether it repeats and on which weekdays, and
 * which bridge it targets. timerMode_type chooses whether it runs the TimerMode indexed by
 * timerMode or the light show given by lightShow_id.
 */
package de.melmelia.rgbcontroller.adapter;

import java.util.Calendar;
import java.util.LinkedHashMap;

/**
 * Diese Klasse ist ein Modellobjekt für die Timer.
 * Beinhaltet alles, um einen Timer zu realisieren
 */
public class TimerItem {
	public final int id;
	public String name;
	public Calendar calendar;
	public boolean active;
	public boolean repeat;
	public LinkedHashMap<String, Boolean> weekdays;
	public int wakeupduration;
	/**
	 * Index into TimerMode.values(); for example 9 is WAKEUP. toString needs it to be within 0 to
	 * 11.
	 */
	public int timerMode;
	public int wifibridge_id;
	public int lightShow_id;
	public TimerModeType timerMode_type;
	
	public enum TimerModeType {
		TIMERMODE, LIGHTSHOW
	}
	
	/**
	 * Defaults are an active, non-repeating timer set to the current time, with null weekdays, a
	 * wake-up duration of 30 and the first TimerMode.
	 */
	public TimerItem(final int id) {
		this.id = id;
		this.name = "";
		this.calendar = Calendar.getInstance();
		this.active = true;
		this.repeat = false;
		this.weekdays = null;
		this.wakeupduration = 30;
		this.timerMode = 0;
		this.wifibridge_id = 0;
		this.lightShow_id = 0;
		timerMode_type = TimerModeType.TIMERMODE;
	}
	
	public enum TimerMode {
		DISCO_PROGRAM_1, DISCO_PROGRAM_2, DISCO_PROGRAM_3, DISCO_PROGRAM_4, DISCO_PROGRAM_5, DISCO_PROGRAM_6, DISCO_PROGRAM_7, DISCO_PROGRAM_8, DISCO_PROGRAM_9, WAKEUP, SLEEPTIMER, NIGHTMODE
	}
	
	
	@Override
	public String toString() {
		return "TimerItem{" + "id=" + id + ", name='" + name + '\'' + ", calendar=" + calendar + ", active=" + active + ", repeat=" + repeat + ", weekdays=" + weekdays + ", wakeupduration=" + wakeupduration + ", timerMode=" + TimerMode.values()[timerMode].name() + ", wifibridge_id=" + wifibridge_id + ", lightShow_id=" + lightShow_id + ", timerMode_type=" + timerMode_type.name() + '}';
	}
}
