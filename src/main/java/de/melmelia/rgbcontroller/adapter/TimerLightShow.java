/*
 * Timer choice that holds either a built-in TimerMode with a display name, or a LightShow whose
 * name is copied at construction.
 */
package de.melmelia.rgbcontroller.adapter;

import de.melmelia.rgbcontroller.lightmode.item.LightShow;

public class TimerLightShow {
	
	public TimerItem.TimerMode timerMode;
	public String name;
	public LightShow lightShow;
	
	public TimerLightShow(final TimerItem.TimerMode timerMode, final String name) {
		this.timerMode = timerMode;
		this.name = name;
	}
	
	public TimerLightShow(final LightShow lightShow) {
		this.lightShow = lightShow;
		this.name = lightShow.name;
	}
	
	@Override
	public boolean equals(Object obj) {
		// Compares on whichever field the other object leaves null: a light-show entry is matched
		// by lightShow, and a mode entry by timerMode.
		if (obj instanceof TimerLightShow) {
			if (((TimerLightShow) obj).timerMode == null) {
				if (((TimerLightShow) obj).lightShow.equals(lightShow)) {
					return true;
				}
			}
		}
		if (obj instanceof TimerLightShow) {
			if (((TimerLightShow) obj).lightShow == null) {
				if (((TimerLightShow) obj).timerMode.equals(timerMode)) {
					return true;
				}
			}
		}
		return false;
	}
	
	@Override
	public int hashCode() {
		// Hashes the same field that equals compares, so a mode entry hashes by its mode and a
		// light-show entry by its show.
		return timerMode == null ? lightShow.hashCode() : timerMode.hashCode();
	}
}
