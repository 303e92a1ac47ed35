/*
 * Shows a settings screen whose toolbar carries a back arrow, above a list of all layouts read
 * from the database. When the list adapter reports a change, the activity reloads every layout
 * from the database and hands that list back to the adapter, so the rows follow what is stored.
 * Tapping the home arrow closes the screen.
 */
package de.melmelia.rgbcontroller.settings;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ListView;

import de.melmelia.rgbcontroller.R;
import de.melmelia.rgbcontroller.database.LayoutSQLiteHelper;
import de.melmelia.rgbcontroller.settings.adapter.ListAdapterLayoutOrder;

import java.util.List;

public class SettingsActivity extends ActionBarActivity {

    private ListAdapterLayoutOrder listAdapterLayoutOrder;
    private LayoutSQLiteHelper layoutSQLiteHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_settings);
        // The toolbar must be installed before getSupportActionBar() is used below.
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true); // Sets up the Back Button in the Action Bar

        getSupportActionBar().setTitle(R.string.setting_title);

        layoutSQLiteHelper = new LayoutSQLiteHelper(this.getApplicationContext());
        List<Layout> layoutList = layoutSQLiteHelper.getAllLayouts();

        listAdapterLayoutOrder = new ListAdapterLayoutOrder(this.getApplicationContext(), layoutList);
        ListView layoutlist = (ListView) findViewById(R.id.listView);
        layoutlist.setAdapter(listAdapterLayoutOrder);

        listAdapterLayoutOrder.setListener(new ListAdapterLayoutOrder.LayoutOrderChanged() {
            @Override
            public void onLayoutChanged() {
                // Re-reads the database rather than keeping the old list, so the rows show what is
                // now stored; notifyDataSetChanged then redraws them.
                listAdapterLayoutOrder.setList(layoutSQLiteHelper.getAllLayouts());
                listAdapterLayoutOrder.notifyDataSetChanged();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up/Home button
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
