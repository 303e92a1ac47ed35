/*
 * Schedules per-timer alarms with AlarmManager and, on each firing, drives LED groups through a
 * wifi bridge according to the timer's stored mode. setWakeupTimer resets a per-timer step counter
 * in shared preferences and arms either a single alarm or a repeating one. onReceive reads that
 * counter, loads the timer and its groups from SQLite, and sends wake-up, sleep, disco or
 * light-show commands. It then advances the counter and, after the last step or for single alarms,
 * asks TimerController for the next run. cancelWakeup resets the counter and removes the alarm by
 * rebuilding a matching PendingIntent.
 */
package de.melmelia.rgbcontroller.controller;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import de.melmelia.rgbcontroller.AlarmManagerBroadcastReceiver;
import de.melmelia.rgbcontroller.TimerController;
import de.melmelia.rgbcontroller.adapter.TimerGroupItem;
import de.melmelia.rgbcontroller.adapter.TimerItem;
import de.melmelia.rgbcontroller.database.ItemNotFoundException;
import de.melmelia.rgbcontroller.database.TimerGroupSQLiteHelper;
import de.melmelia.rgbcontroller.database.TimerSQLiteHelper;
import de.melmelia.rgbcontroller.lightmode.service.LightShowService;
import de.melmelia.rgbcontroller.network.CommunicationService;
import de.melmelia.rgbcontroller.network.LEDController;
import de.melmelia.rgbcontroller.util.MyTracker;

import java.util.Calendar;
import java.util.List;

public class AlarmController  {


	/**
	 * Action set on every alarm intent built here; together with the receiver class and the timer
	 * id as request code it identifies one timer's alarm.
	 */
	public static final String ALARM_ACTION = "de.melmelia.rgbcontroller.controller.AlarmController.ALARM_ACTION";
	public static final String TIMERITEMID = "timerItemID";
	public static final String CANCEL = "cancle";
	/**
	 * Preference key prefix; the timer id is appended, so timer 7 keeps its step under
	 * "timer_item_wakeup_step_7".
	 */
	public static final String PREF_TIMER_ITEM_WAKEUP_STEP_PREFIX = "timer_item_wakeup_step_";
	private static final  String PREFS_WAKEUP_STEP = "shared_prefs_wakeup_step";
	private static final String TAG = "AlarmController";
	/**
	 * Shared, mutable step count: it sets how many steps a wake-up or sleep ramp has, the repeat
	 * interval in setWakeupTimer and the color and brightness slope, so changing it changes all
	 * three at once.
	 */
	public static double count_wakeup_steps = 25;




	public AlarmController() {

	}

	public void onReceive(Context context, Intent intent) {


		SharedPreferences sharedPref = context.getSharedPreferences(
				PREFS_WAKEUP_STEP, Context.MODE_PRIVATE);

		// A missing id extra falls back to 0, so such an intent reads and writes the counter of
		// timer id 0.
		int wakeup_step = sharedPref.getInt(PREF_TIMER_ITEM_WAKEUP_STEP_PREFIX + intent.getIntExtra(TIMERITEMID,0), 0);


        TimerSQLiteHelper timerSQLiteHelper = new TimerSQLiteHelper(context);
        try {
            // If the lookup throws ItemNotFoundException the catch below only logs it, so nothing
            // is sent, the step is not advanced and no next alarm is set.
            TimerItem timerItem = timerSQLiteHelper.getTimer(intent.getIntExtra(TIMERITEMID,0));
            TimerGroupSQLiteHelper timerGroupSQLiteHelper = new TimerGroupSQLiteHelper(context);
            List<TimerGroupItem> timerGroupItemList = timerGroupSQLiteHelper.getAllTimerGroupByTimerID(timerItem.id);


            Log.d(TAG,"Alarm ID: "+intent.getIntExtra(TIMERITEMID,0)+" Step: "+wakeup_step);
            // Only TIMERMODE timers use the step ramp and disco programs; any other mode type goes
            // to the light show branch, but the step bookkeeping below runs for both.
            if(TimerItem.TimerModeType.TIMERMODE.equals(timerItem.timerMode_type)) {
                // Step 0 is the first firing after setWakeupTimer reset the counter; it sends no
                // color, only a tracking event, so a ramp with 25 steps takes 26 firings (steps 0
                // to 25).
                if (wakeup_step > 0){
                    // timerMode is an ordinal index into TimerMode.values(); a value outside the
                    // enum range throws ArrayIndexOutOfBoundsException.
                    if (TimerItem.TimerMode.WAKEUP.equals(TimerItem.TimerMode.values()[timerItem.timerMode])){
                        controllWakeup(context,wakeup_step,timerGroupItemList,timerItem.wifibridge_id);
                    }
                    else if (TimerItem.TimerMode.SLEEPTIMER.equals(TimerItem.TimerMode.values()[timerItem.timerMode])){
                        controllSleepMode(context,wakeup_step,timerGroupItemList,timerItem.wifibridge_id);
                    }
                }else{
                    MyTracker.getTracker(context).sendEvent(MyTracker.CATEGORY_TIMER,MyTracker.ACTION_USE,"TimerStep0");
                }

                // Disco programs are checked regardless of the step, so a disco timer sends on its
                // first firing at step 0; program N is passed on as mode number N.
                if (TimerItem.TimerMode.DISCO_PROGRAM_1.equals(TimerItem.TimerMode.values()[timerItem.timerMode])){
                    controllDisco(context,timerGroupItemList,timerItem.wifibridge_id,1);
                }else if (TimerItem.TimerMode.DISCO_PROGRAM_2.equals(TimerItem.TimerMode.values()[timerItem.timerMode])){
                    controllDisco(context,timerGroupItemList,timerItem.wifibridge_id,2);
                }else if (TimerItem.TimerMode.DISCO_PROGRAM_3.equals(TimerItem.TimerMode.values()[timerItem.timerMode])){
                    controllDisco(context,timerGroupItemList,timerItem.wifibridge_id,3);
                }else if (TimerItem.TimerMode.DISCO_PROGRAM_4.equals(TimerItem.TimerMode.values()[timerItem.timerMode])){
                    controllDisco(context,timerGroupItemList,timerItem.wifibridge_id,4);
                }else if (TimerItem.TimerMode.DISCO_PROGRAM_5.equals(TimerItem.TimerMode.values()[timerItem.timerMode])){
                    controllDisco(context,timerGroupItemList,timerItem.wifibridge_id,5);
                }else if (TimerItem.TimerMode.DISCO_PROGRAM_6.equals(TimerItem.TimerMode.values()[timerItem.timerMode])){
                    controllDisco(context,timerGroupItemList,timerItem.wifibridge_id,6);
                }else if (TimerItem.TimerMode.DISCO_PROGRAM_7.equals(TimerItem.TimerMode.values()[timerItem.timerMode])){
                    controllDisco(context,timerGroupItemList,timerItem.wifibridge_id,7);
                }else if (TimerItem.TimerMode.DISCO_PROGRAM_8.equals(TimerItem.TimerMode.values()[timerItem.timerMode])){
                    controllDisco(context,timerGroupItemList,timerItem.wifibridge_id,8);
                }else if (TimerItem.TimerMode.DISCO_PROGRAM_9.equals(TimerItem.TimerMode.values()[timerItem.timerMode])){
                    controllDisco(context,timerGroupItemList,timerItem.wifibridge_id,9);
                }
            }else{
                // Uses the timer's lightShow_id; group and bridge settings are not used on this
                // path.
                LightShowService.startStopLightshow(context,timerItem.lightShow_id);
            }

            CommunicationService.findWifiBridges(context);


            SharedPreferences.Editor editor = sharedPref.edit();
            // After the last step (step >= 25) the counter wraps to 0, otherwise it grows by one;
            // commit writes synchronously so the next firing reads the new value.
            editor.putInt(PREF_TIMER_ITEM_WAKEUP_STEP_PREFIX + intent.getIntExtra(TIMERITEMID,0), wakeup_step >= count_wakeup_steps ? 0 : wakeup_step+1);
            editor.commit();

            // a single alarm (disco, light show) fires once: its next day is set at once
            if (wakeup_step >= count_wakeup_steps || !isRepeating(timerItem)){
                TimerController timerController = new TimerController(context);

                // A null result is handled as no further run: the timer is stored as inactive and
                // its alarm cancelled; otherwise it is set again through TimerController.
                TimerItem calculated_timerItem = timerController.calculateTimer(false,timerItem);
                Log.d(TAG,"Calculate next Timer timerItem:"+timerItem.calendar.getTimeInMillis()+" - NOW:"+ Calendar.getInstance().getTimeInMillis());
                if(calculated_timerItem == null){
                    timerItem.active = false;
                    timerSQLiteHelper.updateTimer(timerItem);
                    timerController.cancelTimer(false,timerItem);
                }else
                timerController.setTimer(timerItem);
            }
        } catch (ItemNotFoundException e) {
            Log.e(TAG,"Error in OnReceive",e);
        }
	}



	public void cancelWakeup(Context context,TimerItem timerItem) {
        // Delegates by id, so both overloads reset the same counter and cancel the same alarm.
        cancelWakeup(context,timerItem.id );


	}

    public void cancelWakeup(Context context,int timerItem_id) {
        SharedPreferences sharedPref = context.getSharedPreferences(
                PREFS_WAKEUP_STEP, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPref.edit();
        // Resetting the step makes a later reschedule start its ramp from step 0 instead of where
        // the cancelled run stopped.
        editor.putInt(PREF_TIMER_ITEM_WAKEUP_STEP_PREFIX + timerItem_id, 0);
        editor.commit();


        Intent intent = new Intent(context, AlarmManagerBroadcastReceiver.class);
        intent.setAction(ALARM_ACTION);
        // PendingIntent matching ignores extras, so this intent still matches the one from
        // setWakeupTimer by action, component and request code, and am.cancel removes that alarm.
        intent.putExtra(CANCEL,Boolean.TRUE);
        intent.putExtra(TIMERITEMID,timerItem_id);
        // The request code is the timer id, giving each timer its own PendingIntent; two timers
        // never share an alarm slot.
        PendingIntent pi = PendingIntent.getBroadcast(context, timerItem_id, intent,0);
        AlarmManager am =
                (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(pi);
        Log.d(TAG,"Alarm ID: "+timerItem_id+" canceled");
        MyTracker.getTracker(context).sendEvent(MyTracker.CATEGORY_TIMER,MyTracker.ACTION_USE,"TimerCancel");
    }

	public void setWakeupTimer(Context context,TimerItem timerItem) {
        Log.d(TAG,"ID:"+timerItem.id+" Set: "+timerItem.calendar.getTime().toString());
        SharedPreferences sharedPref = context.getSharedPreferences(
                PREFS_WAKEUP_STEP, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPref.edit();
        // Each new schedule restarts the counter at 0, so onReceive's first firing is the step-0
        // pass.
        editor.putInt(PREF_TIMER_ITEM_WAKEUP_STEP_PREFIX + timerItem.id, 0);
        editor.commit();

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent i = new Intent(context, AlarmManagerBroadcastReceiver.class);
        i.setAction(ALARM_ACTION);
        i.putExtra(TIMERITEMID,timerItem.id);
        // Flags 0 with the timer id as request code; cancelWakeup builds the same match to cancel
        // it.
        PendingIntent pi = PendingIntent.getBroadcast(context, timerItem.id, i, 0);

        if (!isRepeating(timerItem)) {
            Log.d(TAG,"SET Single Timer");
            am.set(AlarmManager.RTC_WAKEUP, timerItem.calendar.getTimeInMillis(), pi);
            MyTracker.getTracker(context).sendEvent(MyTracker.CATEGORY_TIMER,MyTracker.ACTION_USE,"SetSingleTimer");
        }else {
            Log.d(TAG,"SET Repeating Timer");
            // wakeup duration in minutes, split into count_wakeup_steps intervals
            double repeat = timerItem.wakeupduration/count_wakeup_steps;
            // Interval in ms is wakeupduration/25 minutes: 25 gives 1.0 min = 60000 ms, 30 gives
            // 1.2 min = 72000 ms; the first firing is at the timer's calendar time.
            am.setRepeating(AlarmManager.RTC_WAKEUP, timerItem.calendar.getTimeInMillis(),
                (int)(1000 * repeat * 60), pi);
            MyTracker.getTracker(context).sendEvent(MyTracker.CATEGORY_TIMER,MyTracker.ACTION_USE,"SetRepeatTimer");
        }
	}

	// wake-up and sleep timers repeat once per step; the other modes fire a single alarm
	private static boolean isRepeating(TimerItem timerItem) {
		// Uses timerMode alone, not timerMode_type, to decide between a single and a repeating
		// alarm.
		TimerItem.TimerMode timerMode = TimerItem.TimerMode.values()[timerItem.timerMode];
		return TimerItem.TimerMode.WAKEUP.equals(timerMode) || TimerItem.TimerMode.SLEEPTIMER.equals(timerMode);
	}

	public void controllWakeup(Context context, int wakeup_step, List<TimerGroupItem> timerGroupItems, int wifibridge_id){

		// Brightness climbs by one per step from 3 at step 1 to 27 at step 25, since 25/25 = 1 and
		// 2 is added.
		int brightness = (int)((25/count_wakeup_steps)*wakeup_step) + 2;
		// colorstep is (int)(5.12 * step): step 1 gives 5 and color 11; step 3 gives 15 and color
		// 1; step 4 gives 20 and color 235; step 25 gives 128 and color 127. The byte casts below
		// keep the low eight bits, so 235 is sent as -21.
		int colorstep = (int)((128/count_wakeup_steps)*wakeup_step);
		int color = 0;

		if(colorstep > 0 && colorstep <= 15)  {
            color = 16 - colorstep;
        } else if (colorstep > 15){
            color = 255 - colorstep;
        }

        // With no groups linked to the timer, group 1 is the default target; group numbers other
        // than 1 to 4 are skipped by the switch.
        if (timerGroupItems.isEmpty()){
            CommunicationService.sendColor(context,
                    wifibridge_id, LEDController.GROUP_1_ALL_ON, (byte) color, (byte) brightness);
        }else{
            for (TimerGroupItem timerGroupItem:timerGroupItems){
                switch (timerGroupItem.group){
                    case 1: CommunicationService.sendColor(context,
                            wifibridge_id, LEDController.GROUP_1_ALL_ON, (byte) color, (byte) brightness);break;
                    case 2: CommunicationService.sendColor(context,
                            wifibridge_id,LEDController.GROUP_2_ALL_ON, (byte) color, (byte) brightness);break;
                    case 3: CommunicationService.sendColor(context,
                            wifibridge_id,LEDController.GROUP_3_ALL_ON, (byte) color, (byte) brightness);break;
                    case 4: CommunicationService.sendColor(context,
                            wifibridge_id,LEDController.GROUP_4_ALL_ON, (byte) color, (byte) brightness);break;

                }
            }
        }
    }

	public void controllSleepMode(Context context, int wakeup_step, List<TimerGroupItem> timerGroupItems, int wifibridge_id){
		// Inverts the step so the sleep ramp runs the wake-up math backwards: step 1 becomes 24,
		// giving brightness 26, colorstep 122 and color 133.
		wakeup_step = (int)count_wakeup_steps - wakeup_step;
		int brightness = (int)((25/count_wakeup_steps)*wakeup_step) + 2;
		int colorstep = (int)((128/count_wakeup_steps)*wakeup_step);
		int color = 0;

		if(colorstep > 0 && colorstep <= 15)  {
			color = 16 - colorstep;
		} else if (colorstep > 15){
			color = 255 - colorstep;
		}

        if (timerGroupItems.isEmpty()){

                // At step 25 the inverted step is 0, so instead of a color with brightness 2 the
                // group is switched off, ending the sleep ramp dark.
                if(wakeup_step > 0) {
                    CommunicationService.sendColor(context,
                            wifibridge_id,
                            LEDController.GROUP_1_ALL_ON, (byte) color, (byte) brightness);
                }else{
                    CommunicationService.sendMessage(context,
                            wifibridge_id,
                            LEDController.GROUP_1_ALL_OFF);
                }

        }else{
            for (TimerGroupItem timerGroupItem:timerGroupItems){

                // Same group mapping as in controllWakeup: groups 1 to 4 each get their ON color
                // or OFF message, other numbers send nothing.
                switch (timerGroupItem.group){
                    case 1:
                        if(wakeup_step > 0) {
                        CommunicationService.sendColor(context,
                                wifibridge_id, LEDController.GROUP_1_ALL_ON, (byte) color, (byte) brightness);
                        }else{
                            CommunicationService.sendMessage(context,
                                    wifibridge_id, LEDController.GROUP_1_ALL_OFF);
                        }
                    break;
                    case 2:
                        if(wakeup_step > 0) {
                        CommunicationService.sendColor(context,
                                wifibridge_id,LEDController.GROUP_2_ALL_ON, (byte) color, (byte) brightness);
                        }else{
                            CommunicationService.sendMessage(context,
                                    wifibridge_id, LEDController.GROUP_2_ALL_OFF);
                        }                    break;
                    case 3:
                        if(wakeup_step > 0) {
                            CommunicationService.sendColor(context,
                                    wifibridge_id,LEDController.GROUP_3_ALL_ON, (byte) color, (byte) brightness);
                        }else{
                            CommunicationService.sendMessage(context,
                                    wifibridge_id, LEDController.GROUP_3_ALL_OFF);
                        }                    break;
                    case 4:
                        if(wakeup_step > 0) {
                            CommunicationService.sendColor(context,
                                    wifibridge_id,LEDController.GROUP_4_ALL_ON, (byte) color, (byte) brightness);
                        }else{
                            CommunicationService.sendMessage(context,
                                    wifibridge_id, LEDController.GROUP_4_ALL_OFF);
                        }
                    break;

                }


            }
        }

	}

    /**
     * mode is the disco program number 1 to 9 chosen in onReceive and is passed to every target
     * group unchanged.
     */
    private void controllDisco(Context context, List<TimerGroupItem> timerGroupItems, int wifibridge_id,int mode){
        if (!timerGroupItems.isEmpty()){

            for (TimerGroupItem timerGroupItem:timerGroupItems){
                switch (timerGroupItem.group){
                    case 1:
                            CommunicationService.sendDisco(context,
                                    wifibridge_id, LEDController.GROUP_1_ALL_ON,mode);
                        break;
                    case 2:
                            CommunicationService.sendDisco(context,
                                    wifibridge_id,LEDController.GROUP_2_ALL_ON,mode);
                        break;
                    case 3:
                            CommunicationService.sendDisco(context,
                                    wifibridge_id,LEDController.GROUP_3_ALL_ON,mode);
                        break;
                    case 4:
                            CommunicationService.sendDisco(context,
                                    wifibridge_id,LEDController.GROUP_4_ALL_ON,mode);
                        break;

                }

            }
        }else{
            // With no linked groups the program goes to group 1 only, matching the default in the
            // wake-up and sleep paths.
            CommunicationService.sendDisco(context,
                    wifibridge_id, LEDController.GROUP_1_ALL_ON,mode);
        }
    }


}
