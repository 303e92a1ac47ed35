/*
 * Turns queued fade messages into FadeOnOffRunnable tasks on the service's background looper and
 * tracks started tasks in runPool until each reports finished. A request matching a pooled task by
 * group and bridge id has two outcomes. When shouldOverride allows, it interrupts that task and
 * starts alongside it; otherwise it is dropped.
 */
package de.melmelia.rgbcontroller.service;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;

class TaskServiceHandler extends Handler implements TaskRunnable.OnTaskFinishedListener {

    static final int MESSAGE_FADEOFF = 1;
    static final int MESSAGE_FADEON = 2;

    private TaskService taskService;

    private ArrayList<TaskRunnable> runPool = new ArrayList<>();

    public TaskServiceHandler(Looper looper, TaskService taskService) {
        super(looper);
        this.taskService = taskService;
    }

    @Override
    public void handleMessage(Message msg) {
        // arg1 holds the action code set by TaskService.sendMessage; unknown codes leave runnable
        // null and the message is ignored.
        int val = msg.arg1;
        TaskRunnable runnable = null;
        Log.d("TaskService", "Value: " + val);

        if (val == MESSAGE_FADEOFF) {
            BridgeGroupContainer bgc = (BridgeGroupContainer) msg.obj;
            runnable = new FadeOnOffRunnable(this, taskService, bgc.wifibridgeid, bgc.group, bgc.duration, false);
        } else if (val == MESSAGE_FADEON) {
            BridgeGroupContainer bgc = (BridgeGroupContainer) msg.obj;
            runnable = new FadeOnOffRunnable(this, taskService, bgc.wifibridgeid, bgc.group, bgc.duration, true);
        }

        // Start the new job and add it to the pool
        if (runnable != null) {

            if (taskAlreadyRunning(runnable)) {
                if (runnable.shouldOverride()) {
                    // The interrupted task stays in runPool until it calls onTaskFinished, so the
                    // pool briefly holds both.
                    killSimilarTask(runnable);
                    runPool.add(runnable);
                    Log.d("TaskServiceHandler","Pool Size: " + runPool.size());
                    runnable.execute();
                }
            } else {
                runPool.add(runnable);
                runnable.execute();
            }
        }
    }

    public boolean taskAlreadyRunning(TaskRunnable taskRunnable) {
        for (TaskRunnable tr : runPool) {
            if (tr.equals(taskRunnable)) return true;
        }
        return false;
    }

    public void killSimilarTask(TaskRunnable taskRunnable) {
        for (TaskRunnable tr : runPool) {
            if (tr.equals(taskRunnable)) {
                // Interrupts the executer of every matching task, not just the first one found.
                tr.getExecuter().interrupt();
            }
        }
    }

    @Override
    public void onTaskFinished(TaskRunnable runnable) {
        // Removal uses equals, so it takes out the first pooled task with the same group and
        // bridge id.
        runPool.remove(runnable);
    }
}
