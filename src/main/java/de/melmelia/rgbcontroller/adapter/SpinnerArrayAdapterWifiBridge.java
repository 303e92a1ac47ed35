/*
 * Spinner adapter over a list of WifiBridge objects. ArrayAdapter inflates and recycles the rows,
 * and each row's text is then replaced with the bridge's getName() instead of its toString().
 */
package de.melmelia.rgbcontroller.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.melmelia.rgbcontroller.network.WifiBridge;

import java.util.List;

public class SpinnerArrayAdapterWifiBridge extends ArrayAdapter<WifiBridge> {

    public SpinnerArrayAdapterWifiBridge(Context context, int resource, List<WifiBridge> wifiBridges) {
        super(context, resource, wifiBridges);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast holds only if the layout resource is a bare TextView. ArrayAdapter first fills
        // it with toString(), and setText then overwrites that.
        TextView textView = (TextView) super.getView(position, convertView, parent);
        textView.setText(getItem(position).getName());
        return textView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView textView = (TextView) super.getDropDownView(position, convertView, parent);
        textView.setText(getItem(position).getName());
        return textView;
    }
}
