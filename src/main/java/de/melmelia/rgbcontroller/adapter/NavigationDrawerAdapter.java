/*
 * Supplies the rows of a navigation list from a list of NavigationItem objects, where each item
 * builds its own row view on first use and rebinds a recycled row otherwise. Items that are
 * NavigationItemDevice get view type 1 and all others get type 0, so a recycled row is only handed
 * to an item of the same kind.
 */
package de.melmelia.rgbcontroller.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public class NavigationDrawerAdapter extends BaseAdapter {

    private final Context _context;
    /**
     * set_list swaps this reference without calling notifyDataSetChanged, so a list already on
     * screen redraws only when notified elsewhere.
     */
    private ArrayList<NavigationItem> navigationItems;

    public NavigationDrawerAdapter(Context context, ArrayList<NavigationItem> navigationItems) {
        _context = context;
        this.navigationItems = navigationItems;
    }

    public void set_list(ArrayList<NavigationItem> navigationItems) {
        this.navigationItems = navigationItems;
    }

    @Override
    public int getCount() {
        return navigationItems.size();
    }

    @Override
    public Object getItem(int position) {
        return navigationItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return navigationItems.get(position) instanceof NavigationItemDevice ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NavigationItem navigationItem = navigationItems.get(position);
        if (convertView == null) {
            return navigationItem.setup(_context);
        }
        // a recycled row of the same type: bind it again instead of inflating a new one
        navigationItem.bindView(_context, convertView);
        return convertView;
    }
}
