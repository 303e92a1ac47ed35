package de.melmelia.rgbcontroller.lightmode.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.melmelia.rgbcontroller.R;
import de.melmelia.rgbcontroller.lightmode.item.LightMode;
import de.melmelia.rgbcontroller.lightmode.view.LightModeListViewHolder;

import java.util.LinkedList;
import java.util.List;

/**
 * Displays a list of light modes by name, optionally with an edit icon.
 */
public class LightModeListAdpater extends BaseAdapter {
	private final Context _context;
	private final boolean editable;
	private List<LightMode> items = new LinkedList<LightMode>();

	public LightModeListAdpater(Context context, boolean editable) {
		_context = context;
		this.editable = editable;
	}

	public void setList(LinkedList<LightMode> items) {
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
		LightModeListViewHolder holder = null;
		final LightMode lightMode = items.get(position);
		if (convertView == null) {
			view = LayoutInflater.from(_context).inflate(R.layout.lightmode_list_item, null, false);

			holder = new LightModeListViewHolder();
			holder.name = (TextView) view.findViewById(R.id.textView_name);
			holder.image_edit = (ImageView) view.findViewById(R.id.imageView_edit);
			view.setTag(holder);

		} else {
			holder = (LightModeListViewHolder) view.getTag();
		}

		if (lightMode.name.isEmpty())
			holder.name.setText("Undefined");
		else
			holder.name.setText(lightMode.name);

		if (editable)
			holder.image_edit.setVisibility(View.VISIBLE);
		else
			holder.image_edit.setVisibility(View.GONE);

		return view;
	}

	public int getPosition(LightMode data) {
		return items.indexOf(data);

	}
}
