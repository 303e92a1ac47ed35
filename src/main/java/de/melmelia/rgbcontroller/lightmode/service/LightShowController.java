/*
 * Keeps one shared controller that starts and stops stored light shows and keeps their running
 * flags in the database in step with the live runners. startStopLightshow loads a show by id. If
 * the show is flagged running, its runner is stopped; otherwise a new runner is created, takes its
 * bridge groups from the other runners, and is started. checkRunningTasks refreshes the runners,
 * drops those whose show stopped, writes every show's flag back and notifies the listener. Both
 * methods synchronize on the shared instance.
 */
package de.melmelia.rgbcontroller.lightmode.service;

import android.content.Context;

import de.melmelia.rgbcontroller.adapter.WifiBridgeGroup;
import de.melmelia.rgbcontroller.lightmode.db.LightShowSQLiteHelper;
import de.melmelia.rgbcontroller.lightmode.item.LightShow;

import java.util.ArrayList;
import java.util.List;

class LightShowController {
	public static LightShowController _instance = new LightShowController();
	private final ArrayList<LightShowModeController> lightShowRunners;
	private Context _context;
	private LightModeListener listener;
	
	public interface LightModeListener {
        void onStatusUpdated();
    }
	
	/**
	 * Overwrites the stored context on every call, so database helpers and new runners use
	 * whichever context was passed last.
	 */
	public static synchronized LightShowController getInstance(Context context) {
		_instance._context = context;
		return _instance;
	}

	private LightShowController() {
		lightShowRunners = new ArrayList<LightShowModeController>();
	}
	
	public synchronized void startStopLightshow(int lightshow_id)
	{
		LightShowSQLiteHelper lightShowSQLiteHelper = new LightShowSQLiteHelper(_context);		
		LightShow lightShow = lightShowSQLiteHelper.getLightShow(lightshow_id);
		if (lightShow != null)
		{
			if (lightShow.isRunning)
			{
				LightShowModeController lightModeController = null;
				for (LightShowModeController lightShowRunner : lightShowRunners) 
				{
					if (lightShowRunner.lightShow.equals(lightShow))
					{
						lightModeController = lightShowRunner;
						break;
					}
				}
				
				if (lightModeController != null)
				{
					// The stopped runner stays in lightShowRunners until checkRunningTasks sees
					// its show as not running and removes it.
					lightModeController.stop();
				}
			}
			else
			{
				LightShowModeController lightModeController = new LightShowModeController(this, _context, lightShow);
				lightShowRunners.add(lightModeController);
				for (int i = 0; i < lightModeController.getWifiBridgeGroups().size(); i++) 
				{
					for (LightShowModeController lightShowRunner : lightShowRunners) 
					{
						if (!lightShowRunner.equals(lightModeController))
						{
							// Example: if show A drives group 2 and show B is started with group
							// 2, A loses group 2 before B starts.
							if (lightShowRunner.getWifiBridgeGroups().contains(lightModeController.getWifiBridgeGroups().get(i)))
							{
								//Remove group from old runner
								lightShowRunner.removeWifiBridgeGroup(lightModeController.getWifiBridgeGroups().get(i));
							}
						}
					}
				}
				lightModeController.start();
			}

		}
		
	}
	
	public synchronized void checkRunningTasks()
	{
		LightShowSQLiteHelper lightShowSQLiteHelper = new LightShowSQLiteHelper(_context);		
		List<LightShow> lightShows = lightShowSQLiteHelper.getLightShows();
		for (LightShow lightShow : lightShows) 
		{
			boolean isRunning = false;
			for (LightShowModeController lightModeController : lightShowRunners) 
			{
				lightModeController.checkRunningTasks();  //update runner status
				if (lightModeController.lightShow.equals(lightShow))
				{
					isRunning = lightModeController.lightShow.isRunning;
					if (!isRunning)
					{
						// Only break follows this removal, so the for-each iterator is never
						// advanced over the changed list.
						lightShowRunners.remove(lightModeController);
					}
					break;
				}
			}
			// Shows with no matching runner are stored as not running.
			lightShow.isRunning = isRunning;
			lightShowSQLiteHelper.updateLightShow(lightShow);
		}
	
		//Notify Activity
		if (listener != null)
		{
			listener.onStatusUpdated();
		}	
	}	

	public void setListener(LightModeListener listener) {
		this.listener = listener;
	}
}
