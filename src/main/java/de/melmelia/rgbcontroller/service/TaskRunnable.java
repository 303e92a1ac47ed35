/*
 * Runs a subclass's runner() on a newly started thread, then tells an optional listener that this
 * task is done; subclasses supply the work and their own equality.
 */
package de.melmelia.rgbcontroller.service;

abstract class TaskRunnable implements Runnable {

    private OnTaskFinishedListener listener;

    private Thread executer;

    protected TaskRunnable(OnTaskFinishedListener onTaskFinishedListener) {
        listener = onTaskFinishedListener;
    }

    @Override
    public void run() {
        runner();

        // Runs on the worker thread once runner() returns; it is not reached if runner() throws.
        if (listener != null) listener.onTaskFinished(this);

    }

    public void execute() {
        executer = new Thread(this);
        executer.start();
    }

    public Thread getExecuter() {
        return executer;
    }

    public boolean shouldOverride() {
        return false;
    }

    public abstract void runner();

    @Override
    public abstract boolean equals(Object o);

    public interface OnTaskFinishedListener {
        void onTaskFinished(TaskRunnable runnable);
    }

}
