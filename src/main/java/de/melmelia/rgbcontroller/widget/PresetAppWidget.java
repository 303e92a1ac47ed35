/*
 * Turns taps on a home-screen widget into LED commands. updateAppWidget builds the preset layout
 * and binds each of its 19 buttons to a broadcast whose action string names that button. The
 * broadcast comes back to onReceive, which logs a tracker event, matches the action against the
 * constants and calls CommunicationService to send a color, white or a brightness level. The
 * brightness level is kept in private shared preferences between taps. The brightness buttons step
 * it within 2 to 27, and any other preset button resets it to 27.
 */
package de.melmelia.rgbcontroller.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.RemoteViews;

import de.melmelia.rgbcontroller.R;
import de.melmelia.rgbcontroller.network.CommunicationService;
import de.melmelia.rgbcontroller.network.LEDController;
import de.melmelia.rgbcontroller.util.MyTracker;

public class PresetAppWidget extends MainAppWidgetProvider {
    /**
     * Preferences file holding the last brightness sent. It uses one key with no widget id, so
     * every placed copy of this widget shares the same value.
     */
    public static final String PREFS_WIDGETS = "shared_prefs_widgets";
    /**
     * Preference key for the stored level, read and rewritten on every broadcast onReceive gets.
     */
    public static final String BRIGHTNESS = "brightness";

    /**
     * Each constant is both the broadcast action bound to one button and the string onReceive
     * compares against. All of them share the prefix tested before saving, so a new preset needs
     * that prefix to reset brightness.
     */
    public static final String PRESET_CLICK_ACTION_RED = "de.melmelia.rgbcontroller.widget.PRESET_CLICK_ACTION_RED";
    public static final String PRESET_CLICK_ACTION_ORANGE = "de.melmelia.rgbcontroller.widget.PRESET_CLICK_ACTION_ORANGE";
    public static final String PRESET_CLICK_ACTION_YELLOW_ORANGE = "de.melmelia.rgbcontroller.widget.PRESET_CLICK_ACTION_YELLOW_ORANGE";
    public static final String PRESET_CLICK_ACTION_YELLOW = "de.melmelia.rgbcontroller.widget.PRESET_CLICK_ACTION_YELLOW";
    public static final String PRESET_CLICK_ACTION_LIME = "de.melmelia.rgbcontroller.widget.PRESET_CLICK_ACTION_LIME";
    public static final String PRESET_CLICK_ACTION_GREEN = "de.melmelia.rgbcontroller.widget.PRESET_CLICK_ACTION_GREEN";
    public static final String PRESET_CLICK_ACTION_SEAFOAM_GREEN = "de.melmelia.rgbcontroller.widget.PRESET_CLICK_ACTION_SEAFOAM_GREEN";
    public static final String PRESET_CLICK_ACTION_MINT = "de.melmelia.rgbcontroller.widget.PRESET_CLICK_ACTION_MINT";
    public static final String PRESET_CLICK_ACTION_AQUA = "de.melmelia.rgbcontroller.widget.PRESET_CLICK_ACTION_AQUA";
    public static final String PRESET_CLICK_ACTION_BABY_BLUE = "de.melmelia.rgbcontroller.widget.PRESET_CLICK_ACTION_BABY_BLUE";
    public static final String PRESET_CLICK_ACTION_BLUE = "de.melmelia.rgbcontroller.widget.PRESET_CLICK_ACTION_BLUE";
    public static final String PRESET_CLICK_ACTION_VIOLETT = "de.melmelia.rgbcontroller.widget.PRESET_CLICK_ACTION_VIOLETT";
    public static final String PRESET_CLICK_ACTION_LAVENDAR = "de.melmelia.rgbcontroller.widget.PRESET_CLICK_ACTION_LAVENDAR";
    public static final String PRESET_CLICK_ACTION_LILAC = "de.melmelia.rgbcontroller.widget.PRESET_CLICK_ACTION_LILAC";
    public static final String PRESET_CLICK_ACTION_FUCSINA = "de.melmelia.rgbcontroller.widget.PRESET_CLICK_ACTION_FUCSINA";
    public static final String PRESET_CLICK_ACTION_PINK = "de.melmelia.rgbcontroller.widget.PRESET_CLICK_ACTION_PINK";
    public static final String PRESET_CLICK_ACTION_WHITE = "de.melmelia.rgbcontroller.widget.PRESET_CLICK_ACTION_WHITE";
    public static final String PRESET_CLICK_ACTION_BRIGHTNESS_UP = "de.melmelia.rgbcontroller.widget.PRESET_CLICK_ACTION_BRIGHTNESS_UP";
    public static final String PRESET_CLICK_ACTION_BRIGHTNESS_DOWN = "de.melmelia.rgbcontroller.widget.PRESET_CLICK_ACTION_BRIGHTNESS_DOWN";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Opened on every broadcast, not only on clicks, because the stored value is written back
        // at the end whatever the action.
        final SharedPreferences prefs = context.getSharedPreferences(PresetAppWidget.PREFS_WIDGETS, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        // With nothing stored yet, the level starts at 27, the top of the range the brightness
        // buttons allow.
        int brightness = prefs.getInt(BRIGHTNESS, 27);

        // Send event
        MyTracker.getTracker(context).sendEvent(MyTracker.CATEGORY_WIDGET, MyTracker.ACTION_CLICK, intent.getAction());

        // The order here must match the if-chain below: index 0 is red and index 15 is pink.
        // Reordering entries would make buttons send a different color than their action names.
        final byte[] colors = {
                LEDController.COLOR_RED,
                LEDController.COLOR_ORANGE,
                LEDController.COLOR_YELLOW_ORANGE,
                LEDController.COLOR_YELLOW,
                LEDController.COLOR_LIME,
                LEDController.COLOR_GREEN,
                LEDController.COLOR_SEAFOAM_GREEN,
                LEDController.COLOR_MINT,
                LEDController.COLOR_AQUA,
                LEDController.COLOR_BABY_BLUE,
                LEDController.COLOR_BLUE,
                LEDController.COLOR_VIOLET,
                LEDController.COLOR_LAVENDER,
                LEDController.COLOR_LILAC,
                LEDController.COLOR_FUSIA,
                LEDController.COLOR_PINK
        };

        // Only one branch can match. Actions not in this chain, such as the widget framework's own
        // broadcasts, send no command but still reach the save and super call below.
        if (intent.getAction().equals(PRESET_CLICK_ACTION_RED)) {
            CommunicationService.sendColor(context, colors[0]);
        } else if (intent.getAction().equals(PRESET_CLICK_ACTION_ORANGE)) {
            CommunicationService.sendColor(context, colors[1]);
        } else if (intent.getAction().equals(PRESET_CLICK_ACTION_YELLOW_ORANGE)) {
            CommunicationService.sendColor(context, colors[2]);
        } else if (intent.getAction().equals(PRESET_CLICK_ACTION_YELLOW)) {
            CommunicationService.sendColor(context, colors[3]);
        } else if (intent.getAction().equals(PRESET_CLICK_ACTION_LIME)) {
            CommunicationService.sendColor(context, colors[4]);
        } else if (intent.getAction().equals(PRESET_CLICK_ACTION_GREEN)) {
            CommunicationService.sendColor(context, colors[5]);
        } else if (intent.getAction().equals(PRESET_CLICK_ACTION_SEAFOAM_GREEN)) {
            CommunicationService.sendColor(context, colors[6]);
        } else if (intent.getAction().equals(PRESET_CLICK_ACTION_MINT)) {
            CommunicationService.sendColor(context, colors[7]);
        } else if (intent.getAction().equals(PRESET_CLICK_ACTION_AQUA)) {
            CommunicationService.sendColor(context, colors[8]);
        } else if (intent.getAction().equals(PRESET_CLICK_ACTION_BABY_BLUE)) {
            CommunicationService.sendColor(context, colors[9]);
        } else if (intent.getAction().equals(PRESET_CLICK_ACTION_BLUE)) {
            CommunicationService.sendColor(context, colors[10]);
        } else if (intent.getAction().equals(PRESET_CLICK_ACTION_VIOLETT)) {
            CommunicationService.sendColor(context, colors[11]);
        } else if (intent.getAction().equals(PRESET_CLICK_ACTION_LAVENDAR)) {
            CommunicationService.sendColor(context, colors[12]);
        } else if (intent.getAction().equals(PRESET_CLICK_ACTION_LILAC)) {
            CommunicationService.sendColor(context, colors[13]);
        } else if (intent.getAction().equals(PRESET_CLICK_ACTION_FUCSINA)) {
            CommunicationService.sendColor(context, colors[14]);
        } else if (intent.getAction().equals(PRESET_CLICK_ACTION_PINK)) {
            CommunicationService.sendColor(context, colors[15]);
        } else if (intent.getAction().equals(PRESET_CLICK_ACTION_WHITE)) {
            // White has no entry in the color table and uses its own send call, so no index is
            // involved.
            CommunicationService.sendWhite(context);
        } else if (intent.getAction().equals(PRESET_CLICK_ACTION_BRIGHTNESS_UP)) {
            // Capped at 27: a stored 26 becomes 27, and a stored 27 stays 27 and is sent again.
            if (brightness < 27) {
                brightness++;
            }

            // The cast cannot lose data, since the level stays between 2 and 27.
            CommunicationService.sendBrightness(context, (byte)brightness);
        } else if (intent.getAction().equals(PRESET_CLICK_ACTION_BRIGHTNESS_DOWN)) {
            // Floored at 2: a stored 3 becomes 2, and a stored 2 stays 2 and is resent.
            if (brightness > 2) {
                brightness--;
            }

            CommunicationService.sendBrightness(context, (byte)brightness);
        }

        // Every color or white tap resets the stored level to 27, so the next brightness-down tap
        // sends 26. The two brightness actions keep their stepped value. Actions without this
        // prefix leave the stored value as it was.
        if (intent.getAction().startsWith("de.melmelia.rgbcontroller.widget.PRESET_CLICK_ACTION_") && !intent.getAction().equals(PRESET_CLICK_ACTION_BRIGHTNESS_UP) && !intent.getAction().equals(PRESET_CLICK_ACTION_BRIGHTNESS_DOWN)) {
            // Only the stored value changes here. No brightness command is sent with the color.
            brightness = 27;
        }

        // Written back even when unchanged, so the value is stored for every broadcast.
        editor.putInt(BRIGHTNESS, brightness);
        // commit writes synchronously before returning, so the next tap reads the updated level.
        editor.commit();

        // Every intent, preset clicks included, is passed to the base provider only after the
        // level is saved.
        super.onReceive(context, intent);
    }

    /**
     * Rebinds the click handlers of every listed widget instance, because each instance's
     * RemoteViews must carry the pending intents.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // There may be multiple widgets active, so update all of them
        for (int appWidgetId : appWidgetIds) {
            updateAppWidget(context, appWidgetManager, appWidgetId);
        }
    }

    /**
     * Builds a fresh RemoteViews for one widget id and pushes it to the manager. Buttons bound
     * nowhere else would not react to taps.
     */
    static void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
                                int appWidgetId) {

        // Construct the RemoteViews object
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.preset_app_widget);

        // One binding per button. A button whose id is in the layout but missing here stays inert,
        // and an action constant left unbound is never received.
        views.setOnClickPendingIntent(R.id.imageButton_preset_red, buildIntent(context, PRESET_CLICK_ACTION_RED));
        views.setOnClickPendingIntent(R.id.imageButton_preset_orange, buildIntent(context, PRESET_CLICK_ACTION_ORANGE));
        views.setOnClickPendingIntent(R.id.imageButton_preset_yellow_orange, buildIntent(context, PRESET_CLICK_ACTION_YELLOW_ORANGE));
        views.setOnClickPendingIntent(R.id.imageButton_preset_yellow, buildIntent(context, PRESET_CLICK_ACTION_YELLOW));
        views.setOnClickPendingIntent(R.id.imageButton_preset_lime, buildIntent(context, PRESET_CLICK_ACTION_LIME));
        views.setOnClickPendingIntent(R.id.imageButton_preset_green, buildIntent(context, PRESET_CLICK_ACTION_GREEN));
        views.setOnClickPendingIntent(R.id.imageButton_preset_seafoam_green, buildIntent(context, PRESET_CLICK_ACTION_SEAFOAM_GREEN));
        views.setOnClickPendingIntent(R.id.imageButton_preset_mint, buildIntent(context, PRESET_CLICK_ACTION_MINT));
        views.setOnClickPendingIntent(R.id.imageButton_preset_aqua, buildIntent(context, PRESET_CLICK_ACTION_AQUA));
        views.setOnClickPendingIntent(R.id.imageButton_preset_baby_blue, buildIntent(context, PRESET_CLICK_ACTION_BABY_BLUE));
        views.setOnClickPendingIntent(R.id.imageButton_preset_blue, buildIntent(context, PRESET_CLICK_ACTION_BLUE));
        views.setOnClickPendingIntent(R.id.imageButton_preset_violett, buildIntent(context, PRESET_CLICK_ACTION_VIOLETT));
        views.setOnClickPendingIntent(R.id.imageButton_preset_lavendar, buildIntent(context, PRESET_CLICK_ACTION_LAVENDAR));
        views.setOnClickPendingIntent(R.id.imageButton_preset_lilac, buildIntent(context, PRESET_CLICK_ACTION_LILAC));
        views.setOnClickPendingIntent(R.id.imageButton_preset_fucsina, buildIntent(context, PRESET_CLICK_ACTION_FUCSINA));
        views.setOnClickPendingIntent(R.id.imageButton_preset_pink, buildIntent(context, PRESET_CLICK_ACTION_PINK));
        views.setOnClickPendingIntent(R.id.imageButton_preset_white, buildIntent(context, PRESET_CLICK_ACTION_WHITE));
        views.setOnClickPendingIntent(R.id.imageButton_preset_brightness_up, buildIntent(context, PRESET_CLICK_ACTION_BRIGHTNESS_UP));
        views.setOnClickPendingIntent(R.id.imageButton_preset_brightness_down, buildIntent(context, PRESET_CLICK_ACTION_BRIGHTNESS_DOWN));

        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    /**
     * Builds an explicit broadcast aimed at this class, so taps come back to onReceive.
     */
    private static PendingIntent buildIntent(final Context context, final String action) {
        // Every button passes request code 0. Their PendingIntents stay distinct because the
        // action strings differ.
        final Intent intent = new Intent(context, PresetAppWidget.class);
        intent.setAction(action);
        // FLAG_UPDATE_CURRENT reuses a matching existing PendingIntent and updates its extras,
        // which are empty here.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * The framework calls this when the first instance of this widget is placed. The base class
     * runs first, then the add event is logged with a fixed label.
     */
    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        MyTracker.getTracker(context).sendEvent(MyTracker.CATEGORY_WIDGET, MyTracker.ACTION_ADDTOHOMESCREEN, "PresetWidget");
    }

    /**
     * The framework calls this after the last instance is removed. Like onEnabled, it runs the
     * base class first and then logs the removal under the same label.
     */
    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        MyTracker.getTracker(context).sendEvent(MyTracker.CATEGORY_WIDGET, MyTracker.ACTION_REMOVEFROMHOMESCREEN, "PresetWidget");
    }
}
