/*
 * Screen for editing one light show: it loads the show by the id in the intent extras, shows its
 * name in a text field and lists the light show modes stored for it. If no stored show matches the
 * id, a blank show is inserted and used instead. The floating add button inserts a new mode linked
 * to the show, then reloads the list. Leaving through back or up sets an OK result carrying
 * "result" 1. onDestroy sends a local "loadList" broadcast and saves the edited name.
 */
package de.melmelia.rgbcontroller.lightmode;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.getbase.floatingactionbutton.AddFloatingActionButton;

import de.melmelia.rgbcontroller.R;
import de.melmelia.rgbcontroller.lightmode.adapter.ListAdapterLightShowTarget;
import de.melmelia.rgbcontroller.lightmode.db.LightShowModeSQLiteHelper;
import de.melmelia.rgbcontroller.lightmode.db.LightShowSQLiteHelper;
import de.melmelia.rgbcontroller.lightmode.item.LightMode;
import de.melmelia.rgbcontroller.lightmode.item.LightShow;
import de.melmelia.rgbcontroller.lightmode.item.LightShowMode;

/**
 * details screen for light shows
 *
 */
public class LightShowDetailsActivity extends ActionBarActivity implements View.OnClickListener {
    private EditText editText_name;
    private ListAdapterLightShowTarget listAdapterLightShowTarget;
    /**
     * The show being edited. It is assigned in onCreate only when the intent has extras, and
     * loadList, onClick and onDestroy all read it.
     */
    private LightShow lightShow;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lightshow_details);

        // Enable actionbar and up button
        Toolbar toolbar = (Toolbar) findViewById(R.id.lightshow_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        AddFloatingActionButton trigger_add = (AddFloatingActionButton) findViewById(R.id.lightmode_add);
        trigger_add.setOnClickListener(this);
        editText_name = (EditText) findViewById(R.id.editText_name);

        ListView listView = (ListView)findViewById(R.id.listView_lightShowTarget);
        listAdapterLightShowTarget = new ListAdapterLightShowTarget(this);
        listView.setAdapter(listAdapterLightShowTarget);


        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Bundle.getInt returns 0 when the key is absent.
            int lightshow_id = extras.getInt("EXTRA_LIGHTSHOW_ID");
            LightShowSQLiteHelper lightShowSQLiteHelper = new LightShowSQLiteHelper(this);
            lightShow = lightShowSQLiteHelper.getLightShow(lightshow_id);
            // When the lookup finds nothing, a blank show is inserted and a local copy takes the
            // returned id, so later mode inserts and the update in onDestroy refer to that new
            // row.
            if (lightShow == null) {
                lightshow_id = lightShowSQLiteHelper.addLightShow(new LightShow());
                lightShow = new LightShow();
                lightShow.id = lightshow_id;
            } else {
                editText_name.setText(lightShow.name);
            }
            loadList();
        }
    }

    /**
     * Fetches the modes stored under the current show's id, hands them to the adapter and notifies
     * it so the list redraws.
     */
    private void loadList(){
        LightShowModeSQLiteHelper lightShowModeSQLiteHelper = new LightShowModeSQLiteHelper(this);
        listAdapterLightShowTarget.setList(lightShowModeSQLiteHelper.getLightShowModes(lightShow.id));
        listAdapterLightShowTarget.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        // Sets the same result as the up button in onOptionsItemSelected, so the caller receives
        // RESULT_OK whichever way the user leaves.
        Intent returnIntent = new Intent();
        returnIntent.putExtra("result", 1);
        setResult(RESULT_OK, returnIntent);
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle up button
        if (item.getItemId() == android.R.id.home) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("result", 1);
            setResult(RESULT_OK, returnIntent);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onClick(View v) {
        // Each click stores a new mode pairing this show with a fresh LightMode. The list is then
        // reloaded so the new row appears.
        LightShowMode lightShowMode = new LightShowMode();
        lightShowMode.lightShow = lightShow;
        lightShowMode.lightMode = new LightMode();
        LightShowModeSQLiteHelper lightShowModeSQLiteHelper = new LightShowModeSQLiteHelper(this);

        lightShowModeSQLiteHelper.addLightShowMode(lightShowMode);
        loadList();
    }

    @Override
    protected void onDestroy() {
        // Sends the local "loadList" broadcast, then writes the text from the name field back to
        // the stored show, so the name is saved whenever the activity is destroyed.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("loadList"));
        lightShow.name = editText_name.getText().toString();
        LightShowSQLiteHelper lightShowSQLiteHelper = new LightShowSQLiteHelper(this);
        lightShowSQLiteHelper.updateLightShow(lightShow);
        super.onDestroy();
    }
}
