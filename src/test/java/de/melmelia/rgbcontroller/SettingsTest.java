/*
 * Checks that the tab layout stored through LayoutSQLiteHelper decides which tabs MyActivity shows
 * and in what order. One test edits the layout in SettingsActivity's list and then launches the
 * main activity again. The other test writes layout rows directly and reads back the pager adapter
 * and the stored orders.
 */
package de.melmelia.rgbcontroller;

import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import de.melmelia.rgbcontroller.database.LayoutSQLiteHelper;
import de.melmelia.rgbcontroller.fragment.ControllFragment;
import de.melmelia.rgbcontroller.fragment.LightshowFragment;
import de.melmelia.rgbcontroller.fragment.PresetsFragment;
import de.melmelia.rgbcontroller.settings.Layout;
import de.melmelia.rgbcontroller.settings.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Each call builds a fresh activity, so it reads whatever layout is stored at that moment.
     */
    private static MyActivity startMain() {
        // paused, so that it leaves the static WifibridgeChangeObserver
        return Robolectric.buildActivity(MyActivity.class).setup().pause().get();
    }

    private static String tabs(MyActivity activity) {
        ViewGroup strip = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.sliding_tabs)).getChildAt(0);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < strip.getChildCount(); i++) {
            titles.append(i == 0 ? "" : ",").append(((TextView) strip.getChildAt(i)).getText());
        }
        return titles.toString();
    }

    private static void click(ListView list, int row, int id) {
        // Lets the list lay out its rows first, because getChildAt only returns views that have
        // been laid out.
        shadowOf(Looper.getMainLooper()).idle();
        list.getChildAt(row).findViewById(id).performClick();
    }

    @Test
    public void reorderingAndHidingTabsInSettingsChangesTheTabsShown() {
        assertEquals("Control,White,Timer,Presets,Light show", tabs(startMain()));

        ListView list = (ListView) Robolectric.buildActivity(SettingsActivity.class).setup().get().findViewById(R.id.listView);
        // Down on row 0 moves Control below White. The checkbox on the new row 0 then hides White.
        click(list, 0, R.id.buttonDown);
        click(list, 0, R.id.checkBox);
        // Up on row 4 moves Light show above Presets, which gives Control, Timer, Light show,
        // Presets with White hidden.
        click(list, 4, R.id.buttonUp);

        assertEquals("Control,Timer,Light show,Presets", tabs(startMain()));
    }

    @Test
    public void aTabNotStoredYetIsAddedActiveAfterTheStoredOnes() {
        // Stores four of the five tabs; tab 4 gets no stored row.
        LayoutSQLiteHelper layouts = new LayoutSQLiteHelper(RuntimeEnvironment.getApplication());
        layouts.addLayout(new Layout(3, 1, true));
        layouts.addLayout(new Layout(1, 2, false));
        layouts.addLayout(new Layout(0, 3, true));
        layouts.addLayout(new Layout(2, 4, false));

        ViewPager pager = (ViewPager) startMain().findViewById(R.id.pager);
        FragmentPagerAdapter adapter = (FragmentPagerAdapter) pager.getAdapter();
        // Only the stored tabs 3 and 0 plus the unstored tab 4 show, in stored order. Tab 4 is
        // added active with order 5, one past the highest stored order 4.
        assertEquals(3, adapter.getCount());
        assertTrue(adapter.getItem(0) instanceof PresetsFragment);
        assertTrue(adapter.getItem(1) instanceof ControllFragment);
        assertTrue(adapter.getItem(2) instanceof LightshowFragment);
        assertEquals("Light show", adapter.getPageTitle(2));
        assertEquals(5, layouts.getLayoutById(4).order);
    }
}
