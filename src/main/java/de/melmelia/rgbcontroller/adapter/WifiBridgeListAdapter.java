/*
 * Shows WifiBridge entries as checkbox rows for an Android ListView, with the bridge id as item
 * id. Checking a row writes into that bridge's selected field and forwards the change to the
 * optional listener. setSelected changes the same field by id from outside, and the next bind
 * copies it into the checkbox.
 */
package de.melmelia.rgbcontroller.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import de.melmelia.rgbcontroller.R;
import de.melmelia.rgbcontroller.network.WifiBridge;
import de.melmelia.rgbcontroller.view.WifiBridgeViewHolder;

import java.util.ArrayList;
import java.util.List;

public class WifiBridgeListAdapter extends BaseAdapter {

    private Context _context;
    private List<WifiBridge> wifiBridges = new ArrayList<>();
    private OnCheckedChangedListener listener;

    public interface OnCheckedChangedListener {
        void OnCheckedChanged(WifiBridge wifiBridge, boolean checked);
    }


    public WifiBridgeListAdapter(Context c) {
        this._context = c;
    }


    /**
     * Keeps a reference to the given list, not a copy, so selection changes land in the caller's
     * objects.
     */
    public void setList(List<WifiBridge> wifiBridges) {
        this.wifiBridges = wifiBridges;
    }

    @Override
    public int getCount() {
        return wifiBridges.size();
    }

    @Override
    public Object getItem(int i) {
        return wifiBridges.get(i);
    }

    @Override
    public long getItemId(int i) {
        return wifiBridges.get(i).id;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View ret;
        final WifiBridge wifiBridge = (WifiBridge) getItem(i);
        WifiBridgeViewHolder viewHolder;

        // Inflates a new row unless the recycled view's holder refers to the same bridge object.
        // This keeps the captured wifiBridge in the change listener matched to the row.
        if (view == null || ((WifiBridgeViewHolder) view.getTag()).wifiBridge != wifiBridge) {
            ret = LayoutInflater.from(_context).inflate(R.layout.wifibridge_list_item, null, false);
            viewHolder = new WifiBridgeViewHolder();
            viewHolder.wifiBridge = wifiBridge;
            viewHolder.checkBox = (CheckBox) ret.findViewById(R.id.checkBox);
            viewHolder.textView = (TextView) ret.findViewById(R.id.textView_name);

            // OnCheckedChangeListener also fires on programmatic setChecked when the state
            // changes. So the bind below can notify the listener, for example after setSelected
            // changed a bridge that is still shown.
            viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    wifiBridge.selected = isChecked;

                    if (listener != null)
                        listener.OnCheckedChanged(wifiBridge, isChecked);
                }
            });

            ret.setTag(viewHolder);
        } else {
            ret = view;
            viewHolder = (WifiBridgeViewHolder) view.getTag();
        }

        viewHolder.checkBox.setChecked(wifiBridge.selected);
        viewHolder.textView.setText(wifiBridge.getName());

        return ret;
    }

    public void setListener(OnCheckedChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Updates only the first bridge with a matching id and leaves the rows untouched. The checkbox
     * shows the new value when getView next binds that row.
     */
    public void setSelected(boolean selected, int wifibridge_id){
        for(WifiBridge wifiBridge : wifiBridges){
            if(wifiBridge.id == wifibridge_id){
                wifiBridge.selected = selected;
                break;
            }
        }
    }
}
