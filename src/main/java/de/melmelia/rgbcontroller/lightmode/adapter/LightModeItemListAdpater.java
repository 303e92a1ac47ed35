package de.melmelia.rgbcontroller.lightmode.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.melmelia.rgbcontroller.R;
import de.melmelia.rgbcontroller.lightmode.item.LightModeStepItem;
import de.melmelia.rgbcontroller.lightmode.view.LightModeItemListViewHolder;

import java.util.LinkedList;

/**
 * Displays the steps of a light mode with their color, wait time and fade
 * time.
 */
public class LightModeItemListAdpater extends BaseAdapter {
	private final Context _context;
	private LinkedList<LightModeStepItem> items = new LinkedList<LightModeStepItem>();

	public LightModeItemListAdpater(Context context) {
		_context = context;
	}

	public void setList(LinkedList<LightModeStepItem> items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return items.get(position).id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		LightModeItemListViewHolder holder = null;
		final LightModeStepItem lightModeStepItem = items.get(position);
		if (convertView == null) {
			view = LayoutInflater.from(_context).inflate(R.layout.lightmodeitem_list_item, null,
					false);

			holder = new LightModeItemListViewHolder();
			holder.image = (LinearLayout) view.findViewById(R.id.image_lightmodeitem_list_item);
			holder.wait_time = (TextView) view.findViewById(R.id.textView_duration);
			holder.fade_time = (TextView) view.findViewById(R.id.textView_fade);
			view.setTag(holder);

		} else {
			holder = (LightModeItemListViewHolder) view.getTag();
		}

		if (lightModeStepItem.off)
			holder.image.setBackgroundColor(Color.BLACK);
		else
			holder.image.setBackgroundColor(lightModeStepItem.color);
		holder.wait_time.setText(lightModeStepItem.getWait_time_String());
		holder.fade_time.setText(lightModeStepItem.getFade_time_String());

		return view;
	}
}
