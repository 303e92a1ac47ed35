/*
 * Shows a list of WifiBridgeGroup entries as checkbox rows for an Android ListView. The caller
 * fills the list through setList, addItem or addList. getView builds or reuses a row per entry. A
 * tap on the row's name or checkbox writes the new state into the entry's selected field and
 * forwards it to the optional listener. So the entries themselves carry the selection, and later
 * binds restore it from them.
 */
package de.melmelia.rgbcontroller.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import de.melmelia.rgbcontroller.R;
import de.melmelia.rgbcontroller.view.WifiBridgeGroupViewHolder;

import java.util.LinkedList;
import java.util.List;

public class WifiBridgeGroupListAdapter extends BaseAdapter {

    Context _context;
    List<WifiBridgeGroup> wifiBridgeGroupList = new LinkedList<>();
    private OnCheckedChangedListener listener;

    public interface OnCheckedChangedListener {
        void OnCheckedChanged(WifiBridgeGroup wifiBridgeGroup, boolean checked);
    }


    public WifiBridgeGroupListAdapter(Context c) {
        this._context = c;
    }


    /**
     * Stores the given list itself, so the later add and remove calls change the caller's list
     * too.
     */
    public void setList(List<WifiBridgeGroup> wifiBridgeGroups) {
        this.wifiBridgeGroupList = wifiBridgeGroups;
    }

    public void addItem(WifiBridgeGroup wifiBridgeGroup) {
        // Stores a new WifiBridgeGroup built from the argument, not the argument itself.
        // removeItem and contains only find it again if WifiBridgeGroup equality matches the
        // stored object.
        wifiBridgeGroupList.add(new WifiBridgeGroup(wifiBridgeGroup));
    }

    public void addList(List<WifiBridgeGroup> wifiBridgeGroups) {
        wifiBridgeGroupList.addAll(wifiBridgeGroups);
    }

    public void removeItem(WifiBridgeGroup wifiBridgeGroup) {
        wifiBridgeGroupList.remove(wifiBridgeGroup);
    }

    public boolean contains(WifiBridgeGroup wifiBridgeGroup){
        return wifiBridgeGroupList.contains(wifiBridgeGroup);
    }

    @Override
    public int getCount() {
        return wifiBridgeGroupList.size();
    }

    @Override
    public Object getItem(int i) {
        return wifiBridgeGroupList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so item ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View ret;
        final WifiBridgeGroup wifiBridgeGroup = (WifiBridgeGroup) getItem(i);
        WifiBridgeGroupViewHolder viewHolder;

        // A recycled view is reused only when its holder refers to this exact group object, by
        // identity. Otherwise a fresh row is inflated, so the click listeners below never capture
        // the wrong group.
        if (view == null || ((WifiBridgeGroupViewHolder) view.getTag()).wifiBridgeGroup != wifiBridgeGroup) {
            ret = LayoutInflater.from(_context).inflate(R.layout.wifibridgegroup_list_item, null, false);
            viewHolder = new WifiBridgeGroupViewHolder();
            viewHolder.wifiBridgeGroup = wifiBridgeGroup;
            viewHolder.checkBox = (CheckBox) ret.findViewById(R.id.checkBox);
            viewHolder.name = (TextView) ret.findViewById(R.id.textView_name);

            final WifiBridgeGroupViewHolder holder = viewHolder;

            viewHolder.name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap on the label flips the checkbox by hand. Then, as in the checkbox
                    // handler, the new state is copied into the model and reported.
                    holder.checkBox.setChecked(!holder.checkBox.isChecked());
                    wifiBridgeGroup.selected = holder.checkBox.isChecked();

                    if (listener != null)
                        listener.OnCheckedChanged(wifiBridgeGroup, holder.checkBox.isChecked());
                }
            });

            viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The checkbox has already toggled itself when onClick runs, so isChecked
                    // gives the new state.
                    wifiBridgeGroup.selected = holder.checkBox.isChecked();

                    if (listener != null)
                        listener.OnCheckedChanged(wifiBridgeGroup, holder.checkBox.isChecked());
                }
            });

            ret.setTag(viewHolder);

        } else {
            ret = view;
            viewHolder = (WifiBridgeGroupViewHolder) view.getTag();
        }

        // setChecked does not fire the OnClickListeners above, so binding the stored state never
        // notifies the listener.
        viewHolder.checkBox.setChecked(wifiBridgeGroup.selected);
        viewHolder.name.setText(wifiBridgeGroup.getName());

        return ret;
    }

    public void setListener(OnCheckedChangedListener listener) {
        this.listener = listener;
    }
}
