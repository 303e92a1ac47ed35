/*
 * Backs a settings list in which each row shows a layout's tab title, an "active" checkbox and
 * up/down buttons. Every row's click handlers write their change straight to the database through
 * one shared LayoutSQLiteHelper, then tell the optional LayoutOrderChanged listener. Moving a row
 * swaps its order value with the layout whose order is one lower or one higher, looked up in the
 * database rather than in the adapter's list. The adapter never re-sorts or redraws its own list;
 * a caller must supply a new list through setList and refresh the view.
 */
package de.melmelia.rgbcontroller.settings.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import de.melmelia.rgbcontroller.R;
import de.melmelia.rgbcontroller.adapter.TabsPagerAdapter;
import de.melmelia.rgbcontroller.database.LayoutSQLiteHelper;
import de.melmelia.rgbcontroller.settings.Layout;
import de.melmelia.rgbcontroller.settings.view.LayoutOrderViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ListAdapterLayoutOrder extends BaseAdapter {

    Context context;
    /**
     * Rows in display order as supplied; getView and getCount read it by position only.
     */
    List<Layout> layouts;
    /**
     * Created in the constructor and used by every row's click handlers for both lookups and
     * updates.
     */
    private LayoutSQLiteHelper layoutSQLiteHelper;
    private LayoutOrderChanged listener;

    public ListAdapterLayoutOrder(Context context, List<Layout> layouts) {
        super();
        this.context = context;
        this.layouts = layouts;
        layoutSQLiteHelper = new LayoutSQLiteHelper(context);
    }

    /**
     * Keeps a copy, so later edits to the caller's list do not show here; it does not call
     * notifyDataSetChanged itself.
     */
    public void setList(List<Layout> layouts) {
        this.layouts = new ArrayList<Layout>(layouts);
    }

    @Override
    public int getCount() {
        return this.layouts.size();
    }

    @Override
    public Object getItem(int position) {
        return layouts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Layout layout = layouts.get(position);

        // A new row is inflated on every call and convertView is ignored, so each row also gets
        // its own new view holder.
        View view = LayoutInflater.from(context).inflate(
                R.layout.layoutorder_list_item, null, false);

        LayoutOrderViewHolder viewHolder = new LayoutOrderViewHolder();
        viewHolder.text = (TextView) view.findViewById(R.id.name);
        viewHolder.active = (CheckBox) view.findViewById(R.id.checkBox);
        viewHolder.active.setChecked(layout.active);

        viewHolder.buttonUp = (Button) view.findViewById(R.id.buttonUp);
        viewHolder.buttonDown = (Button) view.findViewById(R.id.buttonDown);

        viewHolder.active.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checkbox has already toggled when onClick runs, so isChecked gives the new
                // state, which is saved at once.
                layout.active = ((CheckBox) v).isChecked();
                layoutSQLiteHelper.updateLayout(layout);
                if (listener != null)
                    listener.onLayoutChanged();
            }
        });

        // The row title comes from TabsPagerAdapter.tabs, looked up by the layout's id rather than
        // by list position.
        viewHolder.text.setText(TabsPagerAdapter.tabs.get(layout.id));

        viewHolder.buttonUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps with the layout just above. For example, a layout at order 3 finds the one
                // at order 2, which becomes 3, and this one becomes 2. If no layout has order 2,
                // nothing is written.
                Layout layoutUpper = layoutSQLiteHelper.getLayoutByOrder(layout.order - 1);
                if (layoutUpper != null) {
                    layoutUpper.order = layoutUpper.order + 1;
                    layoutSQLiteHelper.updateLayout(layoutUpper);

                    layout.order = layout.order - 1;
                    layoutSQLiteHelper.updateLayout(layout);
                    if (listener != null)
                        listener.onLayoutChanged();
                }
            }
        });
        viewHolder.buttonDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirror of the up move: a layout at order 2 finds the one at order 3, which
                // becomes 2, and this one becomes 3.
                Layout layoutLower = layoutSQLiteHelper.getLayoutByOrder(layout.order + 1);
                if (layoutLower != null) {
                    layoutLower.order = layoutLower.order - 1;
                    layoutSQLiteHelper.updateLayout(layoutLower);

                    layout.order = layout.order + 1;
                    layoutSQLiteHelper.updateLayout(layout);
                    if (listener != null)
                        listener.onLayoutChanged();
                }
            }
        });

        view.setTag(viewHolder);

        // Order 1 is the top row, so it gets no up button; INVISIBLE keeps the button's space so
        // rows stay aligned.
        if (layout.order == 1)
            viewHolder.buttonUp.setVisibility(View.INVISIBLE);
        else
            viewHolder.buttonUp.setVisibility(View.VISIBLE);

        // The bottom row is found by asking the database for the highest order each time a row is
        // drawn.
        if (layout.order == layoutSQLiteHelper.getMaxOrder())
            viewHolder.buttonDown.setVisibility(View.INVISIBLE);
        else
            viewHolder.buttonDown.setVisibility(View.VISIBLE);

        return view;
    }

    public void setListener(LayoutOrderChanged l) {
        listener = l;
    }

    public interface LayoutOrderChanged {
        void onLayoutChanged();
    }
}
