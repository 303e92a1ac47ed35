/*
 * Builds the pages of a fragment pager from stored layout records. The constructor fills the
 * static tabs map with five titles keyed by layout ids 0 to 4. init then makes sure each id has a
 * row in LayoutSQLiteHelper and adds missing ones as active. Finally it numbers the active layouts
 * 0, 1, 2 and so on, in the order getAllLayouts returns them. getItem, getCount and getPageTitle
 * map a pager position through that numbering to a layout id, which picks both the fragment and
 * the title.
 */
package de.melmelia.rgbcontroller.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import de.melmelia.rgbcontroller.R;
import de.melmelia.rgbcontroller.database.LayoutSQLiteHelper;
import de.melmelia.rgbcontroller.fragment.ControllFragment;
import de.melmelia.rgbcontroller.fragment.LightshowFragment;
import de.melmelia.rgbcontroller.fragment.PresetsFragment;
import de.melmelia.rgbcontroller.fragment.TimerFragment;
import de.melmelia.rgbcontroller.fragment.WhiteControllFragment;
import de.melmelia.rgbcontroller.settings.Layout;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class TabsPagerAdapter extends FragmentPagerAdapter {
	
    /**
     * Static and replaced by each constructor call, so every instance reads the titles set by the
     * latest one.
     */
    public static SortedMap<Integer, String> tabs;
    private Context context;
    /**
     * Keys are consecutive pager positions from 0 and values the active layouts; getCount is its
     * size.
     */
    private final SortedMap<Integer, Layout> activeLayoutOrdering;
    LayoutSQLiteHelper layoutSQLiteHelper;
    
    public TabsPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.context = context;
        activeLayoutOrdering = new TreeMap<>();
        
        tabs = new TreeMap<>();
        tabs.put(0, context.getString(R.string.tab_control));
        tabs.put(1, context.getString(R.string.tab_white));
        tabs.put(2, context.getString(R.string.tab_alarm));
        tabs.put(3, context.getString(R.string.tab_preset));
        tabs.put(4, context.getString(R.string.tab_lightshow));
        init();
    }

    public void init(){
        layoutSQLiteHelper = new LayoutSQLiteHelper(context);
        List<Layout> layoutList = layoutSQLiteHelper.getAllLayouts();
        boolean reread = false;
        // add a layout entry for every tab that is not stored yet
        for (Iterator<Map.Entry<Integer, String>> it = tabs.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<Integer, String> pair = it.next();
            // Matching uses contains with a Layout built from the id alone, so it depends on
            // Layout's equals.
            if(!layoutList.contains(new Layout(pair.getKey()))){
                reread = true;
                // getMaxOrder is queried again for each missing tab, and the new entry is stored
                // as active.
                layoutSQLiteHelper.addLayout(new Layout(pair.getKey(), layoutSQLiteHelper.getMaxOrder() + 1, true));
            }
        }
        // Reloading only after an insert lets the new rows appear in layoutList and keeps their
        // stored order.
        if(reread){
            layoutList = layoutSQLiteHelper.getAllLayouts();
        }
        activeLayoutOrdering.clear();
        // Example: with ids 0 to 4 loaded and id 1 inactive, positions 0 to 3 map to ids 0, 2, 3
        // and 4, so position 1 shows TimerFragment under the tab_alarm title.
        int i = 0;
        for (Layout layout : layoutList) {
            if(layout.active){
                activeLayoutOrdering.put(i, layout);
                i++;
            }
        }
    }
    
    @Override
    public Fragment getItem(int position) {
    	if(activeLayoutOrdering != null) {
    		for (Iterator<Map.Entry<Integer, Layout>> it = activeLayoutOrdering.entrySet().iterator(); it.hasNext(); ) {
    			Map.Entry<Integer, Layout> pair = it.next();
    			if(pair.getKey() == position){
    				Layout layout = pair.getValue();
    				// Ids outside 0 to 4 match no case, and because positions are unique the
    				// method then returns null.
    				switch (layout.id){
    					case 0:
    						return new ControllFragment();
    					case 1:
    						return new WhiteControllFragment();
    					case 2:
    						return new TimerFragment();
    					case 3:
    						return new PresetsFragment();
    					case 4:
    						return new LightshowFragment();
    				}
    			}
    		}
    	}
    	return null;
    }

    @Override
    public int getCount() {
        return activeLayoutOrdering.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
    	if(activeLayoutOrdering != null) {
    		for (Iterator<Map.Entry<Integer, Layout>> it = activeLayoutOrdering.entrySet().iterator(); it.hasNext(); ) {
    			Map.Entry<Integer, Layout> pair = it.next();
    			if(pair.getKey() == position){
    				Layout layout = pair.getValue();
    				return tabs.get(layout.id);
    			}
    		}
    	}
        // A position with no active layout gets the literal title "NULL".
        return "NULL";
    }
}
