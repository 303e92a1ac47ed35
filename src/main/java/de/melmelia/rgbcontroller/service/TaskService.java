/*
 * Runs fade requests in the background. The static startAction helpers broadcast a TASK_ACTION
 * intent locally, and the receiver registered in onCreate turns it into a Message. sendMessage
 * then queues that Message on a handler bound to its own background HandlerThread. Requests
 * broadcast while the service is not created reach no receiver and are lost. The receiver always
 * passes bridge id -1, so requests differ only by group.
 */
package de.melmelia.rgbcontroller.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

public class TaskService extends Service {

    private static final String EXTRA_GROUP = "de.melmelia.rgbcontroller.service.extra.GROUP";
    private static final String EXTRA_DURATION = "de.melmelia.rgbcontroller.service.extra.DURATION";

    private static final String EXTRA_ACTION = "de.melmelia.rgbcontroller.service.extra.ACTION";

    /**
     * Values of EXTRA_ACTION that pick between the two fades; the receiver ignores any other
     * value.
     */
    private static final String ACTION_FADEOFF = "de.melmelia.rgbcontroller.service.action.FADEOFF";
    private static final String ACTION_FADEON = "de.melmelia.rgbcontroller.service.action.FADEON";

    /**
     * Single broadcast action used for every request; the filter in onCreate matches only this.
     */
    private static final String TASK_ACTION = "de.melmelia.rgbcontroller.service.TaskService.TASK_ACTION";

    private TaskReceiver taskReceiver;

    private TaskServiceHandler serviceHandler;

    private class TaskReceiver extends BroadcastReceiver {

        public TaskReceiver() {

        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Missing extras fall back to group 0 and duration 0, which makes the fade send its
            // steps with no pause.
            if (TASK_ACTION.equals(intent.getAction())) {
                final String action = intent.getStringExtra(EXTRA_ACTION);

                if (ACTION_FADEON.equals(action)) {
                    final byte group = intent.getByteExtra(EXTRA_GROUP, (byte) 0);
                    final int duration = intent.getIntExtra(EXTRA_DURATION, 0);
                    TaskService.this.sendMessage(TaskServiceHandler.MESSAGE_FADEON, -1, group, duration);
                } else if (ACTION_FADEOFF.equals(action)) {
                    final byte group = intent.getByteExtra(EXTRA_GROUP, (byte) 0);
                    final int duration = intent.getIntExtra(EXTRA_DURATION, 0);
                    TaskService.this.sendMessage(TaskServiceHandler.MESSAGE_FADEOFF, -1, group, duration);
                }
            }
        }
    }

    /**
     * Only broadcasts the request; nothing happens unless the service is already created and its
     * receiver registered.
     */
    public static void startActionFadeOn(Context context, byte group, int duration) {
        Intent intent = new Intent();
        intent.setAction(TASK_ACTION);
        intent.putExtra(EXTRA_GROUP, group);
        intent.putExtra(EXTRA_ACTION, ACTION_FADEON);
        intent.putExtra(EXTRA_DURATION, duration);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void startActionFadeOff(Context context, byte group, int duration) {
        Intent intent = new Intent();
        intent.setAction(TASK_ACTION);
        intent.putExtra(EXTRA_GROUP, group);
        intent.putExtra(EXTRA_ACTION, ACTION_FADEOFF);
        intent.putExtra(EXTRA_DURATION, duration);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public TaskService() {
    }

    /**
     * Binding is not supported; clients reach the service only through the local broadcasts.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("TaskService","Creating TaskService");
        taskReceiver = new TaskReceiver();
        // Registered here and removed in onDestroy, so the receiver lives exactly as long as the
        // service.
        IntentFilter filter = new IntentFilter(TASK_ACTION);
        LocalBroadcastManager.getInstance(this).registerReceiver(taskReceiver, filter);

        // Dedicated background-priority thread, so handleMessage runs off the main thread where
        // local broadcasts are delivered.
        HandlerThread handlerThread = new HandlerThread("TaskServiceHandler", Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();

        Looper serviceLooper = handlerThread.getLooper();
        serviceHandler = new TaskServiceHandler(serviceLooper,this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("TaskService","Destroying TaskService");
        LocalBroadcastManager.getInstance(this).unregisterReceiver(taskReceiver);
        // quit drops messages still queued, so requests not yet handled are discarded.
        serviceHandler.getLooper().quit();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Asks the system to recreate the service after it is killed; the start intent itself
        // carries nothing used here.
        return START_STICKY;
    }

    /**
     * Packs the request into a BridgeGroupContainer as msg.obj, with the action code in arg1,
     * which are the two fields TaskServiceHandler reads. It must be called after onCreate, since
     * serviceHandler is set there.
     */
    public void sendMessage(int messageAction, int wifibridgeid, byte group, int duration) {
        Message msg = serviceHandler.obtainMessage();
        msg.arg1 = messageAction;
        BridgeGroupContainer bgc = new BridgeGroupContainer();
        bgc.duration = duration;
        bgc.group = group;
        bgc.wifibridgeid = wifibridgeid;
        msg.obj = bgc;
        serviceHandler.sendMessage(msg);
    }
}
