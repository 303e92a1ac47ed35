/*
 * Spinner adapter that wraps each LightShow in a TimerLightShow and shows its name field in a
 * single TextView inflated from the given layout resource. The closed spinner and its drop-down
 * list use the same view code. Rows are recycled through a holder kept in each view's tag.
 */
package de.melmelia.rgbcontroller.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.melmelia.rgbcontroller.lightmode.item.LightShow;
import de.melmelia.rgbcontroller.view.TimerModeSpinnerViewHolder;

import java.util.List;

public class SpinnerArrayAdapterTimerMode extends ArrayAdapter<TimerLightShow> {

    /**
     * Layout inflated for each new row; its root must be a TextView, because getDropDownView casts
     * the inflated view to one.
     */
    private final int resource;

    public SpinnerArrayAdapterTimerMode(Context context, int resource) {
        super(context, resource);
        this.resource = resource;
    }

    /**
     * Overloads rather than overrides ArrayAdapter.addAll, since it takes LightShow instead of
     * TimerLightShow. It appends one wrapper per show in list order, keeps duplicates and does not
     * clear earlier items.
     */
    public void addAll(List<LightShow> lightShows) {
        for (LightShow lightShow : lightShows) {
            add(new TimerLightShow(lightShow));
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getDropDownView(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        final TimerModeSpinnerViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
            holder = new TimerModeSpinnerViewHolder();
            // The holder only caches this cast; a recycled view gets the holder back from its tag.
            holder.textView = (TextView) convertView;
            convertView.setTag(holder);
        } else {
            holder = (TimerModeSpinnerViewHolder) convertView.getTag();
        }
        holder.textView.setText(getItem(position).name);
        return convertView;
    }
}
