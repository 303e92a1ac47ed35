/*
 * Holds event category and action names for usage tracking and hands out one shared tracker
 * object. Both send methods and sendScreenView have empty bodies, so calling them has no effect.
 * The three-argument sendEvent forwards to the four-argument one.
 */
package de.melmelia.rgbcontroller.util;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class MyTracker {

    public static final String CATEGORY_USERACTION = "USERACTION";
    public static final String CATEGORY_USERACTION_PRESETS = "USERACTION_PRESETS";
    public static final String CATEGORY_TIMER = "TIMER";
    public static final String CATEGORY_LIGHTSHOW = "LIGHTSHOW";
    public static final String CATEGORY_WIDGET = "WIDGET";
    public static final String CATEGORY_DONATION = "DONATION";
    public static final String CATEGORY_STATS = "Stats";

    public static final String ACTION_USE = "USE";
    public static final String ACTION_SELECT = "SELECT";
    public static final String ACTION_CLICK = "CLICK";
    public static final String ACTION_DONATED = "DONATED";
    public static final String ACTION_LIGHTSHOW_START = "Lightshow Started";
    public static final String ACTION_LIGHTSHOW_ADD = "Lightshow Added";
    public static final String ACTION_LIGHTSHOW_DELETE = "Lightshow Deleted";
    public static final String ACTION_ADDTOHOMESCREEN = "AddToHomeScreen";
    public static final String ACTION_REMOVEFROMHOMESCREEN = "RemoveFromHomeScreen";
    public static final String ACTION_BRIDGE_COUNT = "BridgeCount";

    /**
     * Created on the first getTracker call and reused for every later call.
     */
    private static MyTracker instance = null;

    MyTracker() {
    }

    /**
     * synchronized means two threads calling at once still create only one instance; the context
     * argument is not used.
     */
    public static synchronized MyTracker getTracker(Context context) {
        if (instance == null) {
            instance = new MyTracker();
        }
        return instance;
    }

    public void sendScreenView(String screenName) {

    }

    public void sendEvent(@NonNull String category,
                          @NonNull String action,
                          @Nullable String label) {
        // When no value is given, -100 is passed as the event value.
        sendEvent(category, action, label, -100);
    }

    public void sendEvent(@NonNull String category,
                          @NonNull String action,
                          @Nullable String label,
                          long eventValue) {
    }
}
