/*
 * Loads the modes stored for one light show and wraps each in a LightShowModeRunner, then starts,
 * stops and polls them as a group. The show's isRunning flag follows them: it is set on start,
 * cleared on stop and recomputed from the runners by checkRunningTasks.
 */
package de.melmelia.rgbcontroller.lightmode.service;

import android.content.Context;

import de.melmelia.rgbcontroller.adapter.WifiBridgeGroup;
import de.melmelia.rgbcontroller.lightmode.db.LightShowModeSQLiteHelper;
import de.melmelia.rgbcontroller.lightmode.item.LightShow;
import de.melmelia.rgbcontroller.lightmode.item.LightShowMode;

import java.util.LinkedList;

class LightShowModeController 
{
	public LightShow lightShow;	
	public LinkedList<LightShowModeRunner> lightShowModeRunners = new LinkedList<LightShowModeRunner>();

	public LightShowModeController(LightShowController lightModeController, Context _context, LightShow lightShow)
	{
		this.lightShow = lightShow;
		LightShowModeSQLiteHelper lightShowModeSQLiteHelper = new LightShowModeSQLiteHelper(_context);
		// Modes are looked up by lightShow.id. If none exist, the runner list stays empty, so
		// start marks the show running until the next checkRunningTasks clears it.
		LinkedList<LightShowMode> lightShowModes = lightShowModeSQLiteHelper.getLightShowModes(lightShow.id);
		for (LightShowMode lightShowMode : lightShowModes) 
		{
			lightShowModeRunners.add(new LightShowModeRunner(lightModeController, _context, lightShowMode));
		}
	}

	public void checkRunningTasks() 
	{
		// Cleared first so the flag ends true only if at least one runner reports running.
		lightShow.isRunning = false;
		for (LightShowModeRunner lightShowModeRunner : lightShowModeRunners) 
		{
			if (lightShowModeRunner.isRunning())
			{
				lightShow.isRunning = true;
			}
		}
	}

	public void start() {
		lightShow.isRunning = true;
		for (LightShowModeRunner lightShowModeRunner : lightShowModeRunners) {
			lightShowModeRunner.start();
		}
	}

	public void stop() 
	{
		for (LightShowModeRunner lightShowModeRunner : lightShowModeRunners) 
		{
			lightShowModeRunner.stopRunner();
		}
		lightShow.isRunning = false;
	}
	
	public LinkedList<WifiBridgeGroup> getWifiBridgeGroups()
	{
		LinkedList<WifiBridgeGroup> wifiBridgeGroups = new LinkedList<WifiBridgeGroup>();
		for (LightShowModeRunner lightShowModeRunner : lightShowModeRunners) 
		{
			// Lists are concatenated without removing duplicates, so a group used by two runners
			// appears twice.
			wifiBridgeGroups.addAll(lightShowModeRunner.wifiBridgeGroups);
		}
		return wifiBridgeGroups;
	}
	
	public void removeWifiBridgeGroup(WifiBridgeGroup wifiBridgeGroup)
	{
		for (LightShowModeRunner lightShowModeRunner : lightShowModeRunners) 
		{
			// Each runner holding the group loses one occurrence of it, not just the first runner
			// found.
			if (lightShowModeRunner.wifiBridgeGroups.contains(wifiBridgeGroup))
			{
				lightShowModeRunner.wifiBridgeGroups.remove(wifiBridgeGroup);
			}
		}
	}
}
