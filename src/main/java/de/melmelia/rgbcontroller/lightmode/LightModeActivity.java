/*
 * Lists the stored light modes and lets the user create, open or delete them. onCreate wires the
 * toolbar, the add button and the list listeners, and onResume reloads every mode from the
 * database into the adapter each time the screen comes back. A tap opens the details screen with
 * the row id, while the add button first stores an empty mode and opens it by its new id. A long
 * press remembers the row id in longclickItem_id and shows a delete menu. Choosing delete removes
 * the mode's step items, then the mode, and reloads the list.
 */
package de.melmelia.rgbcontroller.lightmode;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.getbase.floatingactionbutton.AddFloatingActionButton;

import de.melmelia.rgbcontroller.R;
import de.melmelia.rgbcontroller.lightmode.adapter.LightModeListAdpater;
import de.melmelia.rgbcontroller.lightmode.db.LightModeItemSQLiteHelper;
import de.melmelia.rgbcontroller.lightmode.db.LightModeSQLiteHelper;
import de.melmelia.rgbcontroller.lightmode.item.LightMode;
import de.melmelia.rgbcontroller.lightmode.item.LightModeStepItem;

import java.util.LinkedList;

public class LightModeActivity extends ActionBarActivity implements View.OnClickListener, AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener, PopupMenu.OnMenuItemClickListener {
	
	private LightModeListAdpater listAdapter;
	private LinkedList<LightMode> itemList = new LinkedList<LightMode>();
	/**
	 * Id of the row last long-pressed. deleteItem reads it once the popup's delete entry is chosen
	 * and then resets it to 0.
	 */
	private int longclickItem_id = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lightmode);
        
        Toolbar toolbar = (Toolbar) findViewById(R.id.lightmode_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
        AddFloatingActionButton lightmode_add = (AddFloatingActionButton) findViewById(R.id.lightmode_add);
        lightmode_add.setOnClickListener(this);
        
        ListView lightmode_list = (ListView) findViewById(R.id.lightmode_list);
		listAdapter = new LightModeListAdpater(this, true);
		lightmode_list.setAdapter(listAdapter);
		lightmode_list.setOnItemLongClickListener(this);
		lightmode_list.setOnItemClickListener(this);
	}
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean rtn = true;
        switch (item.getItemId()) {
            // The toolbar's up arrow, enabled in onCreate, simply closes this screen.
            case android.R.id.home:
                finish();
                break;
            default:
            	rtn = super.onOptionsItemSelected(item);
        }
        return rtn;
    }
    
    @Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume lets modes added or edited in the details screen show up here
		// without further wiring.
		LightModeSQLiteHelper lightModeSQLiteHelper = new LightModeSQLiteHelper(this);
		itemList = lightModeSQLiteHelper.getLightModes();
		listAdapter.setList(itemList);
        listAdapter.notifyDataSetChanged();
	}

	/**
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {

		LightModeSQLiteHelper lightModeSQLiteHelper = new LightModeSQLiteHelper(this);
		// The empty mode is stored before the details screen starts, so that screen always
		// receives the id of an existing row.
		int lightmode_id = lightModeSQLiteHelper.addLightMode(new LightMode());
		Intent intent = new Intent(this, LightModeDetailsActivity.class);
		intent.putExtra("EXTRA_LIGHTMODE_ID", lightmode_id);
		startActivity(intent);
	}
	
	/**
	 * @see android.widget.AdapterView.OnItemLongClickListener#onItemLongClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// The popup callback gets no position or id, so the long-pressed row's id must be kept in
		// a field until the menu choice arrives.
		longclickItem_id = (int) id;
		PopupMenu popup = new PopupMenu(this, view);
	    popup.setOnMenuItemClickListener(this);
	    popup.inflate(R.menu.delete);
	    popup.show();
		// Returning true consumes the long press, so onItemClick does not also fire for it.
		return true;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, LightModeDetailsActivity.class);
		// The adapter's row id is narrowed to int, matching the int extra that onClick sends under
		// the same key.
		intent.putExtra("EXTRA_LIGHTMODE_ID", (int) id);
		startActivity(intent);
	}
    
	/**
	 * @see android.support.v7.widget.PopupMenu.OnMenuItemClickListener#onMenuItemClick(android.view.MenuItem)
	 */
	@Override
	public boolean onMenuItemClick(MenuItem menuItem) {
		boolean rtn = false;
		switch (menuItem.getItemId()) {
		// Only the delete entry is handled. Any other id returns false and is left to other
		// handlers.
		case R.id.menu_delete:
			deleteItem();
			rtn = true;
		}
		return rtn;
	} 
	
	private void deleteItem() {
		LightModeSQLiteHelper lightModeSQLiteHelper = new LightModeSQLiteHelper(getApplicationContext());
		LightMode lightMode = lightModeSQLiteHelper.getLightMode(longclickItem_id);
		// When no mode matches the remembered id, nothing is deleted, but the id is still reset
		// and the list reloaded.
		if(lightMode != null) {
			LightModeItemSQLiteHelper lightModeItemSQLiteHelper = new LightModeItemSQLiteHelper(getApplicationContext());
			LinkedList<LightModeStepItem> lightModeStepItems = lightModeItemSQLiteHelper.getLightModeStepItemByLightmode(lightMode.id);
			if(lightModeStepItems != null) {
				// Each step item of the mode is deleted one by one before the mode itself, so no
				// steps are left pointing at a removed mode.
				for (LightModeStepItem lightModeStepItem : lightModeStepItems) {
					lightModeItemSQLiteHelper.deleteLightModeStepItem(lightModeStepItem);
				}
			}
			lightModeSQLiteHelper.deleteLightMode(lightMode);
		}
		longclickItem_id = 0;
		// The list is fetched again rather than edited in place, so the adapter shows exactly what
		// remains in the database.
		itemList = lightModeSQLiteHelper.getLightModes();
		listAdapter.setList(itemList);
        listAdapter.notifyDataSetChanged();
	}
}
