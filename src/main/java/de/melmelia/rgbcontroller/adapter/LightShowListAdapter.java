/*
 * Supplies the rows of a light show list. getView inflates lightshow_list_item only when no
 * recycled view is passed in, and keeps the row's widgets in a LightShowListViewHolder stored as
 * the view's tag. Each call then fills the status icon, name and edit button from the LightShow at
 * that position. The edit button opens LightShowDetailsActivity with the show's id under
 * EXTRA_LIGHTSHOW_ID.
 */
package de.melmelia.rgbcontroller.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import de.melmelia.rgbcontroller.R;
import de.melmelia.rgbcontroller.lightmode.LightShowDetailsActivity;
import de.melmelia.rgbcontroller.lightmode.item.LightShow;
import de.melmelia.rgbcontroller.view.LightShowListViewHolder;

import java.util.LinkedList;

public class LightShowListAdapter extends BaseAdapter  {
	
	Context _context;
	LinkedList<LightShow> lightShows;
	
	public LightShowListAdapter(Context context) {
		lightShows = new LinkedList<>();
		_context = context;
	}
	
	/**
	 * Keeps the caller's list object itself, so later addLightShow or clearList calls change that
	 * same list.
	 */
	public void setList(LinkedList<LightShow> list){
		this.lightShows = list;
	}
	
	public void addLightShow(LightShow lightshow){
		lightShows.add(lightshow);
	}
	
	
	public void clearList(){
		lightShows.clear();
	}
	
	@Override
	public int getCount() {
		return lightShows.size();
	}
	
	@Override
	public Object getItem(int position) {
		return lightShows.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		// Row ids come straight from the light show, so every entry with id -1 reports the same
		// row id.
		return lightShows.get(position).id;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final LightShowListViewHolder holder;
		final LightShow lightShow = lightShows.get(position);
		
		View view = convertView;
		if (view == null) {
			LayoutInflater mInflater = LayoutInflater.from(_context);
			view = mInflater.inflate(R.layout.lightshow_list_item, null, false);
			holder = new LightShowListViewHolder();
			holder.image = (ImageView) view.findViewById(R.id.imageView_status);
			holder.name = (TextView) view.findViewById(R.id.textView_name);
			holder.edit_image = (ImageButton) view.findViewById(R.id.imageButton_edit);
			view.setTag(holder);
		}
		else {
			holder = (LightShowListViewHolder) view.getTag();
		}
		// bound on every call so recycled rows open the light show they currently show
		holder.edit_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(_context, LightShowDetailsActivity.class);
				intent.putExtra("EXTRA_LIGHTSHOW_ID", lightShow.id);
				_context.startActivity(intent);
			}
		});
		
		// A running show offers a stop icon and a stopped one offers a play icon.
		if (lightShow.isRunning) {
			holder.image.setImageResource(R.drawable.ic_action_av_stop);
		}
		else {
			holder.image.setImageResource(R.drawable.ic_action_av_play_arrow);
		}
		holder.name.setText(lightShow.name);
		// Id -1 marks an entry that shows only its name. The else branch restores visibility
		// because a recycled row may have been hidden for such an entry earlier.
		if(lightShow.id == -1){
			holder.image.setVisibility(View.GONE);
			holder.edit_image.setVisibility(View.GONE);
		}else{
			holder.image.setVisibility(View.VISIBLE);
			holder.edit_image.setVisibility(View.VISIBLE);
		}
		
		return view;
	}
}
