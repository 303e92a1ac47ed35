package de.melmelia.rgbcontroller;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.HashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The part of Android that Robolectric leaves to its caller: the Wi-Fi's DHCP info and running the
 * services that the app starts. Shared by the start (Launch) and the tests.
 */
public final class AndroidHost {
    /**
     * One service per class, reused across calls as Android keeps a started service alive. They
     * belong to servicesOwner's application.
     */
    private static final Map<Class<?>, Service> services = new HashMap<>();
    private static Application servicesOwner;

    private AndroidHost() {
    }

    /** Points the Wi-Fi at this machine, so that the discovery broadcast goes to 127.0.0.1. */
    public static void pointWifiAtThisMachine() {
        DhcpInfo dhcpInfo = new DhcpInfo();
        dhcpInfo.ipAddress = 0x0100007f;
        // With every netmask bit set, the broadcast address (ip | ~netmask) is the address itself.
        dhcpInfo.netmask = 0xffffffff;
        WifiManager wifiManager = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifiManager).setDhcpInfo(dhcpInfo);
    }

    /** Runs each started service intent as Android would, creating each service once, until none is left. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void runStartedServices() {
        Application application = RuntimeEnvironment.getApplication();
        if (servicesOwner != application) {
            // the services of an earlier test's application end with it
            for (Service service : services.values()) {
                service.onDestroy();
            }
            services.clear();
            servicesOwner = application;
        }
        // Idle first so that start requests posted to the main looper are queued before the queue
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        while ((intent = shadowOf(application).getNextStartedService()) != null) {
            Class cls;
            try {
                cls = Class.forName(intent.getComponent().getClassName());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            Service service = services.get(cls);
            // An IntentService's work is run by calling its protected onHandleIntent directly, on
            // this thread.
            boolean intentService = IntentService.class.isAssignableFrom(cls);
            if (service == null) {
                service = (Service) (intentService ? Robolectric.buildIntentService(cls, intent).create().get()
                        : Robolectric.buildService(cls, intent).create().get());
                services.put(cls, service);
            }
            if (intentService) {
                ReflectionHelpers.callInstanceMethod(service, "onHandleIntent", ClassParameter.from(Intent.class, intent));
            } else {
                // Every intent is started with flags 0 and start id 1.
                service.onStartCommand(intent, 0, 1);
            }
            // A handled intent may start further services, and the loop takes them up in turn.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Waits for the running bridge discoveries to end, then runs what they started. */
    public static void awaitDiscovery() throws InterruptedException {
        // Threads are matched by simple class name. A discovery thread started after this scan is
        // not awaited.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if ("DiscoveryController".equals(thread.getClass().getSimpleName())) {
                thread.join();
            }
        }
        runStartedServices();
    }
}
