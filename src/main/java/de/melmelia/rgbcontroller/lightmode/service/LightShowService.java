package de.melmelia.rgbcontroller.lightmode.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class LightShowService extends IntentService implements LightShowController.LightModeListener{
    private static final String ACTION_START_STOP_LIGHTSHOW = "de.melmelia.rgbcontroller.lightmode.service.action.START_STOP_LIGHTSHOW";
    private static final String ACTION_CHECK_STATUS = "de.melmelia.rgbcontroller.lightmode.service.action.CHECK_STATUS";

    private static final String EXTRA_PARAM1 = "de.melmelia.rgbcontroller.lightmode.service.extra.PARAM1";
    public static final String NOTIFICATION_CHECK_STATUS = "de.melmelia.rgbcontroller.lightmode.service.notification.CHECK_STATUS";

    /**
     * Starts this service to start or stop the given light show. If
     * the service is already performing a task this action will be queued.
     *
     * @see IntentService
     */
    public static void startStopLightshow(Context context, int lightshow_id) 
    {
        Intent intent = new Intent(context, LightShowService.class);
        intent.setAction(ACTION_START_STOP_LIGHTSHOW);
        intent.putExtra(EXTRA_PARAM1, lightshow_id);
        context.startService(intent);
    }
   

    /**
     * Starts this service to check the status of the light shows. If
     * the service is already performing a task this action will be queued.
     *
     * @see IntentService
     */
    public static void checkStatus(Context context) 
    {
        Intent intent = new Intent(context, LightShowService.class);
        intent.setAction(ACTION_CHECK_STATUS);
        context.startService(intent);
    }


    public LightShowService() 
    {
        super("LightModeService");
    }

    @Override
    protected void onHandleIntent(Intent intent) 
    {
        if (intent != null) 
        {
        	LightShowController lightModeController = LightShowController.getInstance(this);
        	lightModeController.setListener(this);
            
        	final String action = intent.getAction();
            if (ACTION_START_STOP_LIGHTSHOW.equals(action))
            {
                final int lightshow_id = intent.getIntExtra(EXTRA_PARAM1, 0);
                lightModeController.startStopLightshow(lightshow_id);
            } 
            else if (ACTION_CHECK_STATUS.equals(action)) 
            {            
            	lightModeController.checkRunningTasks();
            }    
        }
    }

	@Override
	public void onStatusUpdated() 
	{
		Intent i = new Intent(NOTIFICATION_CHECK_STATUS);
		sendBroadcast(i);
	}
}
