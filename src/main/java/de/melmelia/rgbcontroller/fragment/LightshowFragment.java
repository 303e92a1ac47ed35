/*
 * Lists stored light shows and lets the user start or stop one by tapping, add one through the
 * floating button, or edit or delete one from a long-press popup. loadList is the one refresh
 * path, reached on resume, after a delete, on a local "loadList" broadcast, and on the service's
 * status broadcast. With no shows stored it shows a single placeholder row with id -1. If no light
 * modes exist either, it also hides the add button and blocks adding. longclickItem_id carries the
 * pressed row's id from the long click to the chosen menu action.
 */
package de.melmelia.rgbcontroller.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.getbase.floatingactionbutton.AddFloatingActionButton;

import de.melmelia.rgbcontroller.R;
import de.melmelia.rgbcontroller.adapter.LightShowListAdapter;
import de.melmelia.rgbcontroller.lightmode.LightShowDetailsActivity;
import de.melmelia.rgbcontroller.lightmode.db.LightModeSQLiteHelper;
import de.melmelia.rgbcontroller.lightmode.db.LightShowModeGroupSQLiteHelper;
import de.melmelia.rgbcontroller.lightmode.db.LightShowModeSQLiteHelper;
import de.melmelia.rgbcontroller.lightmode.db.LightShowSQLiteHelper;
import de.melmelia.rgbcontroller.lightmode.item.LightMode;
import de.melmelia.rgbcontroller.lightmode.item.LightShow;
import de.melmelia.rgbcontroller.lightmode.item.LightShowMode;
import de.melmelia.rgbcontroller.lightmode.item.LightShowModeGroup;
import de.melmelia.rgbcontroller.lightmode.service.LightShowService;
import de.melmelia.rgbcontroller.util.MyTracker;

import java.util.LinkedList;
import java.util.List;

public class LightshowFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, PopupMenu.OnMenuItemClickListener {
    private Context _context;
    private ListView listView_lightmodes;
    private LightShowListAdapter lightShowListAdapter;
    private AddFloatingActionButton lightmode_add;
    /**
     * Written by loadList: true when shows or modes exist. It gates the add button's click.
     */
    private boolean is_lightmode_available;
    /**
     * 0 means no row is pending; it is set on long click and reset after a delete.
     */
    private int longclickItem_id = 0;

    /**
     * Registered from onCreateView to onDestroyView, so unlike the receiver below it also
     * refreshes while paused.
     */
    private BroadcastReceiver mUpdateUIReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadList();
        }
    };

    /**
     * Registered only between onResume and onPause, and checks the action again before reloading.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (LightShowService.NOTIFICATION_CHECK_STATUS.equals(action)) {
                loadList();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        ViewGroup viewGroup = (ViewGroup) inflater.inflate(R.layout.fragment_lightmode, container, false);
        _context = viewGroup.getContext();

        lightmode_add = (AddFloatingActionButton) viewGroup.findViewById(R.id.lightmode_add);
        lightmode_add.setOnClickListener(this);
        listView_lightmodes = (ListView)viewGroup.findViewById(R.id.listView_lightmodes);
        lightShowListAdapter = new LightShowListAdapter(_context);
        listView_lightmodes.setAdapter(lightShowListAdapter);
        listView_lightmodes.setOnItemClickListener(this);
        listView_lightmodes.setOnItemLongClickListener(this);
        // Registered through the activity's LocalBroadcastManager and removed in onDestroyView, so
        // each view creation registers it once.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mUpdateUIReceiver,new IntentFilter("loadList"));
        return viewGroup;
    }

    private void loadList() {
        // Visibility is restored first because an earlier call may have hidden the button.
        lightmode_add.setVisibility(View.VISIBLE);
        LightShowSQLiteHelper lightShowSQLiteHelper = new LightShowSQLiteHelper(_context);
        List<LightShow> lightShows = lightShowSQLiteHelper.getLightShows();
        if ( lightShows.size() > 0) {
            is_lightmode_available = true;
            // The fetched shows replace the adapter's whole content.
            lightShowListAdapter.setList(lightShowSQLiteHelper.getLightShows());
        } else {
            LightModeSQLiteHelper lightModeSQLiteHelper = new LightModeSQLiteHelper(_context);
            List<LightMode> lightModes = lightModeSQLiteHelper.getLightModes();
            if ( lightModes.size() > 0) {
                is_lightmode_available = true;
                lightShowListAdapter.clearList();
                // The placeholder gets id -1 so that onItemClick skips it.
                lightShowListAdapter.addLightShow(new LightShow(-1, getString(R.string.no_lightshow), false));
            } else {
                is_lightmode_available = false;
                lightShowListAdapter.clearList();
                lightShowListAdapter.addLightShow(new LightShow(-1, getString(R.string.no_lightshow_no_lightmode), false));
                // With neither shows nor modes there is nothing to build a show from, so adding is
                // hidden here and also blocked in onClick.
                lightmode_add.setVisibility(View.GONE);
            }
        }
        // Runs after every branch so the list view redraws whichever content was set.
        lightShowListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The receiver is registered before checkStatus, and loadList also runs directly, so the
        // list is current even if no broadcast arrives.
        _context.registerReceiver(receiver, new IntentFilter(LightShowService.NOTIFICATION_CHECK_STATUS));
        LightShowService.checkStatus(_context);
        loadList();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Must match the registration in onResume; unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        _context.unregisterReceiver(receiver);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mUpdateUIReceiver);
    }

    @Override
    public void onClick(View v) {
        if ( is_lightmode_available) {
            MyTracker.getTracker(getActivity()).sendEvent(MyTracker.CATEGORY_LIGHTSHOW, MyTracker.ACTION_LIGHTSHOW_ADD, "Lightshow Added");
            Intent intent = new Intent(_context, LightShowDetailsActivity.class);
            // Passes 0 as the show id, whereas editItem passes the id of a stored show.
            intent.putExtra("EXTRA_LIGHTSHOW_ID", 0);
            startActivity(intent);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent.equals(listView_lightmodes)) {
             LightShow lightShow = (LightShow)lightShowListAdapter.getItem(position);
             // Null items and the -1 placeholder are ignored; any other tap toggles that show
             // through startStopLightshow.
             if ( lightShow != null && lightShow.id != -1) {
                 LightShowService.startStopLightshow(_context, lightShow.id);
                 MyTracker.getTracker(getActivity()).sendEvent(MyTracker.CATEGORY_LIGHTSHOW, MyTracker.ACTION_LIGHTSHOW_START, "Lightshow Started");
             }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter's long row id is narrowed to int. For -1, false is returned, so no popup
        // opens and the press is not consumed.
        longclickItem_id = (int) id;
        if (longclickItem_id != -1) {
            PopupMenu popup = new PopupMenu(_context, view);
            popup.setOnMenuItemClickListener(this);
            popup.inflate(R.menu.edit_delete);
            popup.show();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // Item ids come from R.menu.edit_delete; unknown items return false.
        switch (menuItem.getItemId()) {
            case R.id.menu_edit:
                editItem(menuItem);
                return true;
            case R.id.menu_delete:
                deleteItem(menuItem);
                return true;
            default:
                return false;
        }
    }

    /**
     * Deletes children before parents: each mode's groups, then the mode, then the show. Null
     * lists are skipped. If no show has the stored id, nothing is deleted, but the id is still
     * reset, the event still sent and the list reloaded.
     */
    private void deleteItem(MenuItem menuItem) {
        LightShowSQLiteHelper lightShowSQLiteHelper = new LightShowSQLiteHelper(_context);
        LightShow lightShow = lightShowSQLiteHelper.getLightShow(longclickItem_id);
        if (lightShow != null) {
            LightShowModeSQLiteHelper lightShowModeSQLiteHelper = new LightShowModeSQLiteHelper(_context);
            LightShowModeGroupSQLiteHelper lightShowModeGroupSQLiteHelper = new LightShowModeGroupSQLiteHelper(_context);
            LinkedList<LightShowMode> lightShowModes = lightShowModeSQLiteHelper.getLightShowModes(lightShow.id);
            if ( lightShowModes != null) {
                for (LightShowMode lightShowMode : lightShowModes) {
                    LinkedList<LightShowModeGroup> lightShowModeGroups = lightShowModeGroupSQLiteHelper.getLightShowModeGroups(lightShowMode.id);
                    if (lightShowModeGroups != null) {
                        for (LightShowModeGroup lightShowModeGroup : lightShowModeGroups) {
                            lightShowModeGroupSQLiteHelper.deleteLightShowModeGroup(lightShowModeGroup);
                        }
                    }
                    lightShowModeSQLiteHelper.deleteLightShowMode(lightShowMode);
                }
            }
            lightShowSQLiteHelper.deleteLightShow(lightShow);
        }
        longclickItem_id = 0;
        MyTracker.getTracker(getActivity()).sendEvent(MyTracker.CATEGORY_LIGHTSHOW, MyTracker.ACTION_LIGHTSHOW_DELETE, "Lightshow Deleted");
        loadList();
    }

    private void editItem(MenuItem menuItem) {
        LightShowSQLiteHelper lightShowSQLiteHelper = new LightShowSQLiteHelper(_context);
        // Unlike deleteItem, this leaves longclickItem_id unchanged.
        LightShow lightShow = lightShowSQLiteHelper.getLightShow(longclickItem_id);
        if (lightShow != null) {
            Intent intent = new Intent(_context, LightShowDetailsActivity.class);
            intent.putExtra("EXTRA_LIGHTSHOW_ID", lightShow.id);
            startActivity(intent);
        }
    }
}
