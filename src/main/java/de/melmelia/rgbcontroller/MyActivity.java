/*
 * Main screen: a toolbar with a navigation drawer that lists known Wi-Fi bridges plus fixed action
 * entries, and a tab pager of control fragments. While resumed, it listens for the
 * bridge-discovery broadcast, starts a bridge search and registers with the bridge change
 * observer; onPause undoes both registrations. Bridge changes, whether from discovery or from the
 * manual add dialog, rebuild the drawer list from the database and redraw home-screen widgets. On
 * creation it can also deactivate a timer named in the launching intent. It then starts the
 * background task service and may ask for a donation until the user answers once.
 */
package de.melmelia.rgbcontroller;

import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import de.melmelia.rgbcontroller.adapter.NavigationDrawerAdapter;
import de.melmelia.rgbcontroller.adapter.NavigationItem;
import de.melmelia.rgbcontroller.adapter.NavigationItemDevice;
import de.melmelia.rgbcontroller.adapter.NavigationItemHeader;
import de.melmelia.rgbcontroller.adapter.TabsPagerAdapter;
import de.melmelia.rgbcontroller.adapter.TimerItem;
import de.melmelia.rgbcontroller.adapter.WifiBridgeGroup;
import de.melmelia.rgbcontroller.adapter.WifibridgeChangeObserver;
import de.melmelia.rgbcontroller.database.ItemNotFoundException;
import de.melmelia.rgbcontroller.database.TimerSQLiteHelper;
import de.melmelia.rgbcontroller.database.WifiBridgeSQLiteHelper;
import de.melmelia.rgbcontroller.database.WifibridgeGroupSQLiteHelper;
import de.melmelia.rgbcontroller.donate.DonationActivity;
import de.melmelia.rgbcontroller.lightmode.LightModeActivity;
import de.melmelia.rgbcontroller.network.CommunicationService;
import de.melmelia.rgbcontroller.network.WifiBridge;
import de.melmelia.rgbcontroller.service.TaskService;
import de.melmelia.rgbcontroller.settings.SettingsActivity;
import org.apache.commons.validator.routines.DomainValidator;
import org.apache.commons.validator.routines.InetAddressValidator;
import de.melmelia.rgbcontroller.util.MyTracker;
import de.melmelia.rgbcontroller.view.SlidingTabLayout;
import de.melmelia.rgbcontroller.widget.GroupAppWidgetProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as its own drawer click listener, page change listener and bridge change listener, so all
 * of these callbacks act on this instance's fields.
 */
public class MyActivity extends ActionBarActivity implements AdapterView.OnItemClickListener, ViewPager.OnPageChangeListener, WifibridgeChangeObserver.OnWifiBridgeChangeListener {
    private ViewPager viewPager;
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * Drawer entries in display order. onItemClick indexes into this list by row position, so it
     * must hold the same entries the adapter shows. Until generateNavigationList replaces it, it
     * holds only the devices header.
     */
    private ArrayList<NavigationItem> navigationList = new ArrayList<NavigationItem>();
    private NavigationDrawerAdapter navigationDrawerAdapter;
    /**
     * Handles the discovery result broadcast. It notifies bridge observers (while resumed this
     * includes onWifibridgeChange here), rebuilds the drawer, then reports whether an active
     * bridge is stored.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (CommunicationService.NOTIFICATION.equals(intent.getAction())) {
                WifibridgeChangeObserver wifibridgeChangeObserver = WifibridgeChangeObserver.getInstance();
                wifibridgeChangeObserver.notifyObservers();
                generateNavigationList(getApplicationContext());
                // run() is called directly, so the worker runs synchronously inside onReceive on
                // the main thread, using the bridge list read from the database at that moment.
                new DevicesDiscoveredWorker(new WifiBridgeSQLiteHelper(context).getAllWifiBridge()).run();
            }
        }
    };
    /**
     * Key under which the donation prompt's answered version is stored; showDonateDialogAD
     * compares the value with 23.
     */
    public static final String KEY_PREF_LAST_VERSION = "LastVersion";

    /**
     * Name of the private preferences file that holds the donation prompt state.
     */
    public static final String PREFS_DONATE_DIALOG = "DonationDialog";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initialise the tracker before the layout is set
        ((RGBApplication) getApplication()).getTracker();
        setContentView(R.layout.myactivity_main);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        ListView mDrawerList = (ListView) findViewById(R.id.left_drawer);
        // A lone header keeps the drawer from being empty until the first bridge change or
        // discovery broadcast rebuilds the full list.
        navigationList.add(new NavigationItemHeader(getString(R.string.devices_header), R.drawable.ic_action_action_settings_input_antenna));
        navigationDrawerAdapter = new NavigationDrawerAdapter(this, navigationList);
        mDrawerList.setAdapter(navigationDrawerAdapter);
        mDrawerList.setOnItemClickListener(this);
        // The toggle ties the drawer to the toolbar's home button. onPostCreate syncs its state,
        // and onOptionsItemSelected lets it consume home taps.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
        mDrawerLayout.setDrawerListener(mDrawerToggle);

        TabsPagerAdapter tabsPagerAdapter = new TabsPagerAdapter(this, getSupportFragmentManager());
        viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(tabsPagerAdapter);
        viewPager.setOnPageChangeListener(this);

        SlidingTabLayout slidingTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
        slidingTabLayout.setViewPager(viewPager);

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // When launched with cancel_alarm, the activity switches to tab 2 (the timer tab in
        // onPageSelected's order). It marks the timer with id timerItemID inactive in the database
        // and cancels it in the controller. A missing extra gives id 0, and a timer that is not
        // found is only logged.
        if (getIntent().getBooleanExtra("cancel_alarm", false)) {
            TimerController timerController = new TimerController(getApplicationContext());
            viewPager.setCurrentItem(2);
            TimerSQLiteHelper timerSQLiteHelper = new TimerSQLiteHelper(getApplicationContext());
            try {
                TimerItem timerItem = timerSQLiteHelper.getTimer(getIntent().getIntExtra("timerItemID", 0));
                timerItem.active = false;
                timerSQLiteHelper.updateTimer(timerItem);
                timerController.cancelTimer(true, timerItem);
            } catch (ItemNotFoundException e) {
                Log.e("MyActivity", "Timer not found", e);
            }
        }

        // Runs on every creation. Calling startService on a service that is already running
        // delivers the intent again rather than creating a second instance.
        Intent intent = new Intent(this, TaskService.class);
        startService(intent);
        showDonateDialogAD();
    }

    /**
     * Shows a non-cancelable donation prompt while the stored version is below 23 (0 when nothing
     * is stored yet). Either button stores 23, so after one answer the prompt stops appearing. If
     * the activity is left without an answer, the prompt shows again on the next creation.
     */
    private void showDonateDialogAD() {
        final SharedPreferences sharedPreferences = getSharedPreferences(PREFS_DONATE_DIALOG, MODE_PRIVATE);

        int lastVersion = sharedPreferences.getInt(KEY_PREF_LAST_VERSION, 0);
        if (lastVersion < 23) {

            LayoutInflater inflater = LayoutInflater.from(this);
            View dialoglayout = inflater.inflate(R.layout.donate_dialog, null);

            new AlertDialog.Builder(this)
                    .setTitle(R.string.donate_dialog_header)
                    .setPositiveButton(R.string.donate_dialog_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Intent intent = new Intent(MyActivity.this, DonationActivity.class);
                            MyActivity.this.startActivity(intent);
                            sharedPreferences.edit().putInt(KEY_PREF_LAST_VERSION, 23).commit();
                        }
                    })
                    .setNegativeButton(R.string.donate_dialog_no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            sharedPreferences.edit().putInt(KEY_PREF_LAST_VERSION, 23).commit();
                        }
                    })
                    .setView(dialoglayout)
                    .setCancelable(false)
                    .create()
                    .show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is registered before the search starts so that the search's result
        // broadcast can reach this activity. onPause unregisters it, so this call and that one
        // must stay paired.
        registerReceiver(receiver, new IntentFilter(CommunicationService.NOTIFICATION));
        CommunicationService.findWifiBridges(this);
        WifibridgeChangeObserver wifibridgeChangeObserver = WifibridgeChangeObserver.getInstance();
        // Observer membership lasts only while the activity is resumed. Bridge changes made while
        // it is paused do not rebuild this drawer or redraw widgets from here.
        wifibridgeChangeObserver.addObserver(this);
    }

    @Override
    protected void onPause() {
        unregisterReceiver(receiver);
        WifibridgeChangeObserver wifibridgeChangeObserver = WifibridgeChangeObserver.getInstance();
        wifibridgeChangeObserver.deleteObserver(this);
        super.onPause();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the drawer indicator with the drawer's restored open or closed state. This runs
        // after any saved state has been restored.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A home button tap is handled by the toggle, which opens or closes the drawer; other
        // items fall through to the default handling.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {
    }

    /**
     * Reports each tab selection as a user-action event. The labels assume the pager order
     * controls, white controls, timers, presets; any other position is reported as unknown.
     */
    @Override
    public void onPageSelected(int i) {
        String label;
        switch (i) {
            case 0:
                label = "ControllFragment";
                break;
            case 1:
                label = "WhiteControllFragment";
                break;
            case 2:
                label = "TimerFragment";
                break;
            case 3:
                label = "PresetsFragment";
                break;
            default:
                label = "unknown";
                break;
        }
        ((RGBApplication) getApplication()).sendEvent(MyTracker.CATEGORY_USERACTION, MyTracker.ACTION_SELECT, label,-100);
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }

    /**
     * Called by WifibridgeChangeObserver while this activity is resumed. It redraws every placed
     * group widget, then rebuilds the drawer list from the database.
     */
    @Override
    public void onWifibridgeChange() {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
        ComponentName thisAppWidget = new ComponentName(getApplicationContext().getPackageName(), GroupAppWidgetProvider.class.getName());
        // The array is empty when no group widgets are placed, in which case only the drawer is
        // rebuilt.
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidget);
        final int N = appWidgetIds.length;
        for (int i = 0; i < N; ++i) {
            int appWidgetId = appWidgetIds[i];
            GroupAppWidgetProvider.updateAppWidget(getApplicationContext(), appWidgetManager, appWidgetId);
        }
        generateNavigationList(getApplicationContext());
    }

    /**
     * Only header entries carry actions. Device entries, and headers whose action matches none of
     * the five checked here, do nothing. The size check ignores row positions past the current
     * list.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        if (navigationList.size() > i) {
            NavigationItem navigationItem = navigationList.get(i);
            Log.d("MyActivity", "Click on: " + navigationItem.text);
            if (navigationItem instanceof NavigationItemHeader) {
                NavigationItemHeader navigationItemHeader = (NavigationItemHeader) navigationItem;
                if (NavigationItem.ClickAction.OPEN_LIGHTMODE.equals(navigationItemHeader.getAction())) {
                    Intent intent = new Intent(this, LightModeActivity.class);
                    startActivity(intent);
                } else if (NavigationItem.ClickAction.OPEN_DONATION.equals(navigationItemHeader.getAction())) {
                    Intent intent = new Intent(this, DonationActivity.class);
                    startActivity(intent);
                } else if (NavigationItem.ClickAction.ADD_DEVICE.equals(navigationItemHeader.getAction())) {
                    showAddDeviceDialog();
                } else if (NavigationItem.ClickAction.OPEN_ABOUT.equals(navigationItemHeader.getAction())) {
                    Intent intent = new Intent(this, AboutActivity.class);
                    startActivity(intent);
                } else if (NavigationItem.ClickAction.OPEN_SETTINGS.equals(navigationItemHeader.getAction())) {
                    Intent intent = new Intent(this, SettingsActivity.class);
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * Rebuilds the drawer from the bridge table. It adds the devices header, then each bridge
     * (first making sure the bridge has group rows 1 to 4, each named by its number), then the
     * add-device, light mode, donation, settings and about entries. The field and the adapter end
     * up holding the same new list, so click positions match the rows shown.
     */
    private void generateNavigationList(Context context) {
        WifiBridgeSQLiteHelper helper = new WifiBridgeSQLiteHelper(context);
        List<WifiBridge> devices = helper.getAllWifiBridge();
        WifibridgeGroupSQLiteHelper wifibridgeGroupSQLiteHelper = new WifibridgeGroupSQLiteHelper(context);
        ArrayList<NavigationItem> navigationList_help = new ArrayList<NavigationItem>();
        navigationList_help.add(new NavigationItemHeader(getString(R.string.devices_header), R.drawable.ic_action_action_settings_input_antenna));

        for (int i = 0; i < devices.size(); i++) {
            for (int j = 1; j <= 4; j++) {
                WifiBridgeGroup new_wifiBridgeGroup = new WifiBridgeGroup(devices.get(i).id, j, "" + j);
                // A group row is inserted only when this lookup returns null. For example, a new
                // bridge with id 7 gets groups (7,1,"1") through (7,4,"4") on its first rebuild,
                // and later rebuilds leave those rows unchanged.
                WifiBridgeGroup wifiBridgeGroup = wifibridgeGroupSQLiteHelper.getWifiBridgeGroup(new_wifiBridgeGroup);
                if (wifiBridgeGroup == null) {
                    wifibridgeGroupSQLiteHelper.addWifiBridgeGroup(new_wifiBridgeGroup);
                }
            }
            navigationList_help.add(new NavigationItemDevice(devices.get(i)));
        }

        NavigationItemHeader add_device = new NavigationItemHeader(getString(R.string.navigation_add_device), R.drawable.ic_action_content_add);
        add_device.setClickAction(NavigationItem.ClickAction.ADD_DEVICE);
        navigationList_help.add(add_device);

        // From here on, navigationList and navigationList_help are the same object. The entries
        // added below therefore also reach the list handed to the adapter.
        navigationList = navigationList_help;
        NavigationItemHeader lightmode = new NavigationItemHeader(getString(R.string.navigation_create_lightmode), R.drawable.ic_action_av_playlist_add);
        lightmode.setClickAction(NavigationItem.ClickAction.OPEN_LIGHTMODE);
        navigationList.add(lightmode);

        NavigationItemHeader donate = new NavigationItemHeader(getString(R.string.donate_title), R.drawable.ic_money);
        donate.setClickAction(NavigationItem.ClickAction.OPEN_DONATION);
        navigationList.add(donate);

        NavigationItemHeader settings = new NavigationItemHeader(getString(R.string.setting_title), R.drawable.ic_action_action_settings);
        settings.setClickAction(NavigationItem.ClickAction.OPEN_SETTINGS);
        navigationList.add(settings);

        NavigationItemHeader about = new NavigationItemHeader(getString(R.string.about_title), R.drawable.ic_action_action_help);
        about.setClickAction(NavigationItem.ClickAction.OPEN_ABOUT);
        navigationList.add(about);

        // The adapter is null only if this runs before onCreate has created it; the new list is
        // then kept only in the field.
        if (navigationDrawerAdapter != null) {
            navigationDrawerAdapter.set_list(navigationList_help);
            navigationDrawerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Runs after a discovery broadcast. It refreshes the drawer and shows a toast saying whether
     * any bridge in the given list is marked active; when one is, it also sends the total bridge
     * count as a stats event.
     */
    private class DevicesDiscoveredWorker implements Runnable {
        private final List<WifiBridge> _devices;

        public DevicesDiscoveredWorker(List<WifiBridge> devices) {
            _devices = devices;
        }

        @Override
        public void run() {
            navigationDrawerAdapter.notifyDataSetChanged();
            boolean active_device_found = false;
            // The search stops at the first active bridge, since a single one decides which toast
            // is shown.
            for (WifiBridge wifiBridge :
                    _devices) {
                if (wifiBridge.active) {
                    active_device_found = true;
                    break;
                }
            }
            if (active_device_found) {
                MyTracker.getTracker(getApplicationContext()).sendEvent(MyTracker.CATEGORY_STATS, MyTracker.ACTION_BRIDGE_COUNT, _devices.size() + "");
                Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.wifi_bridge_found), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.wifi_bridge_not_found), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Dialog for adding a bridge by hand. The positive button's listener is replaced after show(),
     * because getButton returns null before then. With this listener a tap validates the fields
     * first, and the dialog closes only when every field is valid instead of on every tap.
     */
    private void showAddDeviceDialog() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialog_layout = inflater.inflate(R.layout.wifibridge_add_dialog, null);
        final EditText name = (EditText) dialog_layout.findViewById(R.id.editText_name);
        final EditText host_name = (EditText) dialog_layout.findViewById(R.id.editText_host_name);
        final EditText port = (EditText) dialog_layout.findViewById(R.id.editText_port);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialog_layout);
        builder.setTitle(getString(R.string.dialog_add_wifibridge_header));
        builder.setPositiveButton(R.string.dialog_action_add, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setNegativeButton(R.string.dialog_action_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        final AlertDialog dialog = builder.create();

        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The port must parse as an int. The host must be non-empty and be either a valid
                // domain name or a valid IP address. Each failing field gets its own error, so
                // both fields can be flagged on the same tap.
                boolean insert = true;
                try {
                    Integer.parseInt(port.getText().toString());
                } catch (Exception e) {
                    port.setError(getString(R.string.dialog_alert_no_valid_port));
                    insert = false;
                }


                if (host_name.getText().toString().isEmpty()) {
                    host_name.setError(getString(R.string.dialog_alert_no_valid_address));
                    insert = false;
                } else if (!DomainValidator.getInstance().isValid(host_name.getText().toString()) &&
                        !InetAddressValidator.getInstance().isValid(host_name.getText().toString())){
                    host_name.setError(getString(R.string.dialog_alert_no_valid_address));
                    insert = false;
                }
                if (insert) {
                    WifiBridge wifiBridge = new WifiBridge();
                    wifiBridge.manual = true;
                    wifiBridge.active = true;
                    wifiBridge.name = name.getText().toString();
                    wifiBridge.ip_address = host_name.getText().toString();
                    // The current time in hex fills mac_address; for example, 1700000000000 ms
                    // gives 18bcfe56800.
                    wifiBridge.mac_address = Long.toHexString(System.currentTimeMillis());
                    // Parsing again cannot throw here, because insert is true only when the
                    // earlier parse succeeded.
                    wifiBridge.port = Integer.parseInt(port.getText().toString());
                    WifiBridgeSQLiteHelper wifiBridgeSQLiteHelper = new WifiBridgeSQLiteHelper(getApplicationContext());
                    wifiBridgeSQLiteHelper.addWifiBridge(wifiBridge);
                    dialog.dismiss();
                }
                // Observers are notified after every tap, valid or not. After a successful insert
                // this rebuilds the drawer and widgets so the new bridge appears.
                WifibridgeChangeObserver wifibridgeChangeObserver = WifibridgeChangeObserver.getInstance();
                wifibridgeChangeObserver.notifyObservers();
            }
        });
    }
}
