/*
 * Keeps one MyTracker for the whole app, created on first use, and forwards screen views and
 * events to it.
 */
package de.melmelia.rgbcontroller;

import android.app.Application;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import de.melmelia.rgbcontroller.util.MyTracker;

public class RGBApplication extends Application {
    private MyTracker tracker;


    /**
     * Synchronized so that concurrent first calls create the tracker only once; later calls return
     * the cached field.
     */
    synchronized MyTracker getTracker() {
        if (tracker == null) {
            tracker = MyTracker.getTracker(this);
        }
        return tracker;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    public void sendScreenView(String screenName) {
        getTracker().sendScreenView(screenName);
    }


    public void sendEvent(@NonNull String category, @NonNull String action, @Nullable String label, long eventValue) {
        getTracker().sendEvent(category, action, label, eventValue);
    }

    /**
     * Passes the fixed value -100 as the event value when the caller gives none.
     */
    public void sendEvent(@NonNull String category, @NonNull String action, @Nullable String label) {
        sendEvent(category, action, label, -100);
    }
}
