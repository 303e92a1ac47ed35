/*
 * Runs the app as a whole under Robolectric with native graphics. It points Wi-Fi at this machine,
 * starts MyActivity, runs its services and waits for bridge discovery, prints the tab titles and
 * drawer entries, presses All on, and saves the drawn screen as target/launch.png. Nothing is
 * asserted; the output is printed for a person to read.
 */
package de.melmelia.rgbcontroller;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import de.melmelia.rgbcontroller.adapter.NavigationItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start: on Android the system starts MyActivity; here Robolectric is the host.
 * Run with the Wi-Fi bridge stand-in (stubs/bridge) running: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void start() throws Exception {
        AndroidHost.pointWifiAtThisMachine();
        MyActivity activity = Robolectric.buildActivity(MyActivity.class).setup().get();
        AndroidHost.runStartedServices();
        // Joins the discovery threads, then runs the services they started, so that the bridges
        // they found are known before the drawer is read.
        AndroidHost.awaitDiscovery();

        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            System.out.println("Tab: " + pager.getAdapter().getPageTitle(i));
        }
        ListAdapter drawer = ((ListView) activity.findViewById(R.id.left_drawer)).getAdapter();
        for (int i = 0; i < drawer.getCount(); i++) {
            // Each drawer entry is a NavigationItem, and its text field is printed.
            System.out.println("Drawer: " + ((NavigationItem) drawer.getItem(i)).text);
        }

        System.out.println("Pressing All on");
        activity.findViewById(R.id.imageButtonAllOn).performClick();
        AndroidHost.runStartedServices();
        // Sleeps 500 ms so that work begun off the main thread by the click can run before the
        // screen is drawn.
        Thread.sleep(500);

        View screen = activity.getWindow().getDecorView();
        // An ARGB_8888 bitmap the size of the decor view, which setup() has already laid out.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative, so the file lands under target in the working directory;
        // try-with-resources closes the stream even if compress throws.
        try (OutputStream out = new FileOutputStream("target/launch.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved as target/launch.png");
    }
}
