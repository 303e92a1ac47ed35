/*
 * Plays one light show mode on a thread that drives a set of bridge groups step by step. Each pass
 * of the loop sends the current step to every group as off, as white with a brightness, or as a
 * color with a brightness. It then sleeps the step's wait time and loads the next step. When a
 * fade time is set, it sends interpolated hue and brightness frames toward the next step before
 * moving on. The loop ends when stopRunner clears the volatile flag, when no next step exists, or
 * when the group list is empty.
 */
package de.melmelia.rgbcontroller.lightmode.service;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;

import de.melmelia.rgbcontroller.adapter.WifiBridgeGroup;
import de.melmelia.rgbcontroller.lightmode.db.LightModeItemSQLiteHelper;
import de.melmelia.rgbcontroller.lightmode.db.LightShowModeGroupSQLiteHelper;
import de.melmelia.rgbcontroller.lightmode.item.LightModeStepItem;
import de.melmelia.rgbcontroller.lightmode.item.LightShowMode;
import de.melmelia.rgbcontroller.lightmode.item.LightShowModeGroup;
import de.melmelia.rgbcontroller.network.CommunicationService;
import de.melmelia.rgbcontroller.network.LEDController;

import java.util.LinkedList;
import java.util.concurrent.CopyOnWriteArrayList;

class LightShowModeRunner extends Thread {

	/**
	 * Copy-on-write, so other threads can remove groups while run iterates; each iteration sees
	 * the list as it was when that iteration began.
	 */
	public CopyOnWriteArrayList<WifiBridgeGroup> wifiBridgeGroups = new CopyOnWriteArrayList<WifiBridgeGroup>();
	private final Context _context;
	private volatile boolean isRunning = false;
	private final LightShowMode _lightShowMode;
	
	/**
	 * Stays null when the mode has no light mode, and run then ends on its first pass.
	 */
	private LightModeStepItem current_LightModeStepItem = null;
	private final LightShowController _lightModeController;
	/**
	 * These are fields because the fade helpers divide by fade_precision; run resets it to 35
	 * before every fade.
	 */
	private double fade_precision = 35;
	private double fade_precision_wait_time = 0;

	
	public LightShowModeRunner(LightShowController lightModeController, Context context, LightShowMode lightShowMode)
	{
		this._context = context;
		_lightShowMode = lightShowMode;
		_lightModeController = lightModeController;
		
		LightShowModeGroupSQLiteHelper lightShowModeGroupSQLiteHelper = new LightShowModeGroupSQLiteHelper(_context);
		LinkedList<LightShowModeGroup> lightShowModeGroups = lightShowModeGroupSQLiteHelper.getLightShowModeGroups(lightShowMode.id);
		for (LightShowModeGroup lightShowModeGroup : lightShowModeGroups) 
		{
			wifiBridgeGroups.add(lightShowModeGroup.wifiBridgeGroup);
		}
		
		if (lightShowMode.lightMode != null)
		{
			this.current_LightModeStepItem = lightShowMode.lightMode.firstStep;
		}		
	}
	
	public synchronized void run() 
	{
		//Start
		isRunning = true;
		// Runs after the flag is set, so the controller sees this runner as running when it
		// refreshes. A second refresh runs after the loop ends.
		_lightModeController.checkRunningTasks();
		
		while (isRunning) 
		{
			if (current_LightModeStepItem != null && !wifiBridgeGroups.isEmpty()) 
			{
				if (current_LightModeStepItem.off) 
				{
					for (WifiBridgeGroup wifiBridgeGroup : wifiBridgeGroups) 
					{
						CommunicationService.sendMessage(_context, wifiBridgeGroup.wifibridgeId, getByteOffByGroup(wifiBridgeGroup.group));
					}
				}
				else 
				{
					if (current_LightModeStepItem.white) 
					{
						for (WifiBridgeGroup wifiBridgeGroup : wifiBridgeGroups) 
						{
							byte brightness = calculateBrightness(current_LightModeStepItem.brightness);
							CommunicationService.sendWhite(_context, wifiBridgeGroup.wifibridgeId, getByteOnByGroup(wifiBridgeGroup.group), brightness);
						}
					}
					else 
					{
						for (WifiBridgeGroup wifiBridgeGroup : wifiBridgeGroups) 
						{
							byte brightness = calculateBrightness(current_LightModeStepItem.brightness);
							byte color = calculateColor(current_LightModeStepItem.color);
							CommunicationService.sendColor(_context, wifiBridgeGroup.wifibridgeId, getByteOnByGroup(wifiBridgeGroup.group), color, brightness);
						}
					}
				}
				
				// send blocking wait time
				if (current_LightModeStepItem.wait_time > 0) 
				{
					try {
						// wait_time is in seconds. An interrupt only prints a trace. A stopRunner
						// call made during this sleep takes effect afterwards: the fade loop is
						// skipped, the step advances and the while condition exits.
						Thread.sleep(current_LightModeStepItem.wait_time * 1000);
					} catch (InterruptedException e) 
					{
						e.printStackTrace();
					}
				}

				LightModeStepItem next = getNextStep(current_LightModeStepItem);

				if (next != null && current_LightModeStepItem.fade_time > 0)
				{
					fade_precision = 35;
					
					//Hue Step Time
					fade_precision_wait_time = current_LightModeStepItem.fade_time / fade_precision;
					
					while(fade_precision_wait_time < 1 && fade_precision > 5) // fewer steps until each step lasts at least one second, min. 5 steps
					{
						Log.d("LightShowModeRunner", "fade_precision_wait_time:" + fade_precision_wait_time + "| fade_precision:" +fade_precision);
						fade_precision--;
						fade_precision_wait_time = current_LightModeStepItem.fade_time / fade_precision;
					}
					
					Log.d("LightShowModeRunner", "fade_precision_wait_time:" + fade_precision_wait_time + "| fade_precision:" +fade_precision);

					
					// i runs from 0 to fade_precision − 1, so the last frame stops one step short
					// of the target. The next outer pass then sends the next step's exact values.
					for (int i = 0; i < fade_precision && isRunning; i++) 
					{
						if (current_LightModeStepItem.off) 
						{
							// From off, a white target takes the current step's color, and a
							// colored target gives its color to the current step. Either way only
							// brightness moves, and an off target only sleeps. These assignments
							// change the step objects themselves. The first step is the same
							// object on every loop, so a color written to it persists.
							if (next.white) 
							{
								next.color = current_LightModeStepItem.color; // Keep color
								byte color = calculateFadeColor(current_LightModeStepItem, next, i);
								byte brightness = calculateFadeBrightness(current_LightModeStepItem, next, i);
								for (WifiBridgeGroup wifiBridgeGroup : wifiBridgeGroups) 
								{
									CommunicationService.sendColor(_context, wifiBridgeGroup.wifibridgeId, getByteOnByGroup(wifiBridgeGroup.group), color, brightness);
								}
							}
							else if (!next.off) 
							{
								current_LightModeStepItem.color = next.color; // Keep color
								byte color =  calculateFadeColor(current_LightModeStepItem, next, i);
								byte brightness = calculateFadeBrightness(current_LightModeStepItem, next, i);
								for (WifiBridgeGroup wifiBridgeGroup : wifiBridgeGroups) 
								{
									CommunicationService.sendColor(_context, wifiBridgeGroup.wifibridgeId, getByteOnByGroup(wifiBridgeGroup.group), color, brightness);
								}
							}
						}
						else if (current_LightModeStepItem.white) 
						{
							// From white, white and off targets fade white brightness only. A
							// colored target starts its hue sweep at yellow's hue of 60°.
							if (next.off) 
							{
								byte brightness = calculateFadeBrightness(current_LightModeStepItem, next, i);
								for (WifiBridgeGroup wifiBridgeGroup : wifiBridgeGroups) 
								{
									CommunicationService.sendWhite(_context, wifiBridgeGroup.wifibridgeId, getByteOnByGroup(wifiBridgeGroup.group), brightness);
								}
							}
							else if (next.white) 
							{
								byte brightness = calculateFadeBrightness(current_LightModeStepItem, next, i);
								for (WifiBridgeGroup wifiBridgeGroup : wifiBridgeGroups) 
								{
									CommunicationService.sendWhite(_context, wifiBridgeGroup.wifibridgeId, getByteOnByGroup(wifiBridgeGroup.group), brightness);
								}
							}
							else 
							{		
								current_LightModeStepItem.color = Color.rgb(255, 255, 0); // yellow
								byte color = calculateFadeColor(current_LightModeStepItem, next, i);
								byte brightness = calculateFadeBrightness(current_LightModeStepItem, next, i);
								for (WifiBridgeGroup wifiBridgeGroup : wifiBridgeGroups) 
								{
									CommunicationService.sendColor(_context, wifiBridgeGroup.wifibridgeId, getByteOnByGroup(wifiBridgeGroup.group), color, brightness);
								}
							}
						}
						else 
						{
							// From a color, off and white targets keep the current hue while
							// brightness fades. A colored target fades hue and brightness
							// together.
							if (next.off) 
							{	
								byte color = calculateColor(current_LightModeStepItem.color);
								byte brightness = calculateFadeBrightness(current_LightModeStepItem, next, i);
								for (WifiBridgeGroup wifiBridgeGroup : wifiBridgeGroups) 
								{
									CommunicationService.sendColor(_context, wifiBridgeGroup.wifibridgeId, getByteOnByGroup(wifiBridgeGroup.group), color, brightness);
								}
							}
							else if (next.white) 
							{
								next.color = current_LightModeStepItem.color; // Keep color
								byte color =  calculateFadeColor(current_LightModeStepItem, next, i);
								byte brightness = calculateFadeBrightness(current_LightModeStepItem, next, i);
								for (WifiBridgeGroup wifiBridgeGroup : wifiBridgeGroups) 
								{
									CommunicationService.sendColor(_context, wifiBridgeGroup.wifibridgeId, getByteOnByGroup(wifiBridgeGroup.group), color, brightness);
								} 
							}
							else 
							{
								byte color = calculateFadeColor(current_LightModeStepItem, next, i);
								byte brightness = calculateFadeBrightness(current_LightModeStepItem, next, i);
								for (WifiBridgeGroup wifiBridgeGroup : wifiBridgeGroups) 
								{
									CommunicationService.sendColor(_context, wifiBridgeGroup.wifibridgeId, getByteOnByGroup(wifiBridgeGroup.group), color, brightness);
								}
							}
						}

						try 
						{
							Thread.sleep((long) (fade_precision_wait_time * 1000));
						} catch (InterruptedException e)
						{
							e.printStackTrace();
						}
					}
				}
				current_LightModeStepItem = next;
			}
			else
			{
				isRunning = false;
			}
		}
		
		_lightModeController.checkRunningTasks();
		Log.d("LightShowRunner", "Thread Stopped");
	}

	public void stopRunner() 
	{
		isRunning = false;
		// The thread sees the cleared flag only at its next check, so it may first finish a sleep
		// or a fade frame.
		_lightModeController.checkRunningTasks();
	}
	
	public boolean isRunning() 
	{
		return isRunning;
	}
	
	private byte calculateColor(int color)
	{
		float[] colors = new float[3];
		Color.colorToHSV(color, colors);
		
		// Scales hue 0–360 to a step of 0–255, then maps so the result falls as hue rises and
		// wraps at 176. For example, hue 0 gives 176, hue 100 gives 106, hue 200 gives 35 and hue
		// 300 gives 219. The byte cast keeps the low 8 bits.
		int colorstep = (int)((255.0 / 360) * colors[0]);
		int newColor = 0;

		if (colorstep >= 176 && colorstep <= 255)
		{
			//176=255; 186=245;...
			newColor = (255 - colorstep) + 176;
		}
		else if (colorstep < 176)
		{
			newColor = 176 - colorstep;
		}
		
		return (byte)newColor;
	}
	
	private byte calculateBrightness(int brightness)
	{
		// Brightness 0–255 becomes 2–27: 0 gives 2, 128 gives 2 + 12 = 14, and 255 gives 27.
		return (byte) (2 + (int)((25.0 / 255) * brightness));
	}

	private LightModeStepItem getNextStep(LightModeStepItem step) 
	{
		LightModeStepItem item = null; 
		// A nextid of 0 ends the chain. The method returns the first step when the mode loops and
		// null otherwise, which ends run. Later steps are read from the database on each visit.
		if (step.nextid == 0)
		{
			//Check repeat
			if (_lightShowMode.lightMode.loop)
			{
				item = _lightShowMode.lightMode.firstStep;
			}		
		}
		else
		{
			LightModeItemSQLiteHelper lightModeItemSQLiteHelper = new LightModeItemSQLiteHelper(_context);
			item = lightModeItemSQLiteHelper.getLightModeStepItem(step.nextid);
		}
		return item;
	}

	private byte calculateFadeBrightness(LightModeStepItem current, LightModeStepItem next, int i) 
	{
		// Maps brightness 10–255 onto 0–255, then moves linearly by i/fade_precision. Example: 255
		// to 10 over 10 frames at i = 5 gives 127.5, which truncates to 127, and
		// calculateBrightness turns that into 14.
		double normed_brightness_current = (current.brightness - 10.0) * 255.0 / 245.0;
		double normed_brightness_next = (next.brightness - 10.0) * 255.0 / 245.0;
		double brightness = normed_brightness_current - (normed_brightness_current - normed_brightness_next) / fade_precision * i;

		return calculateBrightness((int) brightness);
	}

	private byte calculateFadeColor(LightModeStepItem current, LightModeStepItem next, int i) 
	{
		float[] current_color = new float[3];
		Color.colorToHSV(current.color,	current_color);
	
		float[] next_color = new float[3];
		Color.colorToHSV(next.color, next_color);
		
		int nextHue = (int) next_color[0];
		
		int new_color;
		
		// Interpolates hue along the shorter way round the circle. Example: 350 to 10 over 10
		// frames rises by 2 per frame, so i = 5 gives 360 % 360 = 0. 10 to 350 falls to 0 after
		// 360 is added.
		if (current_color[0] > next_color[0])
		{
			if ((current_color[0] - next_color[0]) > (next_color[0] + 360 - current_color[0]))
			{
				new_color = ((int) (current_color[0] + ((next_color[0] + 360 - current_color[0]) / fade_precision) * i)%360);
			}
			else
			{
				new_color = (int) (current_color[0] - ((current_color[0] - next_color[0]) / fade_precision) * i);
			}
		}
		else
		{
			if ((next_color[0] - current_color[0]) < (current_color[0] + 360- next_color[0]))
			{
				new_color = (int) (current_color[0] + ((next_color[0] - current_color[0]) / fade_precision) * i);
			}
			else
			{
				new_color = (((int) (current_color[0] - ((current_color[0] + 360- next_color[0]) / fade_precision) * i)) + 360)%360;
			}
		}		
			
		// Uses the same hue-to-byte mapping as calculateColor.
		int colorstep = (int)((255.0 / 360) * new_color);
		int newColor = 0;

		if (colorstep >= 176 && colorstep <= 255)
		{
			//176=255; 186=245;...
			newColor = (255 - colorstep) + 176;
		}
		else if (colorstep < 176)
		{
			newColor = 176 - colorstep;
		}

		return (byte)newColor;
	}

	private byte getByteOffByGroup(int group) 
	{
		// Groups 1–4 map to their off command, and any other number yields 0. getByteOnByGroup
		// maps the on commands the same way.
		byte b = 0;

		if (1 == group)
		{
			b = LEDController.GROUP_1_ALL_OFF;
		}
		else if (2 == group)
		{
			b = LEDController.GROUP_2_ALL_OFF;
		}
		else if (3 == group)
		{
			b = LEDController.GROUP_3_ALL_OFF;
		}
		else if (4 == group)
		{
			b = LEDController.GROUP_4_ALL_OFF;
		}
		
		return b;
	}

	private byte getByteOnByGroup(int group) 
	{
		byte b = 0;
		
		if (1 == group)
		{
			b = LEDController.GROUP_1_ALL_ON;
		}
		else if (2 == group)
		{
			b = LEDController.GROUP_2_ALL_ON;
		}
		else if (3 == group)
		{
			b = LEDController.GROUP_3_ALL_ON;
		}
		else if (4 == group)
		{
			b = LEDController.GROUP_4_ALL_ON;
		}
		
		return b;
	}
}
