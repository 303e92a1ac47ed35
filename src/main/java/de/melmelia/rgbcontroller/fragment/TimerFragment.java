/*
 * Timer list screen that loads the saved timers from the timer database into an expandable list,
 * one group per timer, and collapses the other groups whenever one expands. The add button saves a
 * new timer, reloads the whole list into the adapter, then expands and scrolls to the last group,
 * and onResume collapses every group.
 */
package de.melmelia.rgbcontroller.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageButton;

import de.melmelia.rgbcontroller.R;
import de.melmelia.rgbcontroller.adapter.ExpandableListAdapterTimer;
import de.melmelia.rgbcontroller.adapter.TimerItem;
import de.melmelia.rgbcontroller.database.TimerSQLiteHelper;
import de.melmelia.rgbcontroller.util.MyTracker;

import java.util.List;

public class TimerFragment extends Fragment {

    ExpandableListAdapterTimer listAdapter;
    ExpandableListView expListView;
    /**
     * Starts as the list the adapter was created with. The add handler replaces it with a fresh
     * query result and passes that list to the adapter.
     */
    List<TimerItem> listDataHeader;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ViewGroup viewGroup = (ViewGroup) inflater.inflate(
                R.layout.timer, container, false);

        expListView = (ExpandableListView) viewGroup.findViewById(R.id.timer_expandableListView);
        TimerSQLiteHelper timerSQLiteHelper = new TimerSQLiteHelper(getActivity());
        listDataHeader = timerSQLiteHelper.getAllTimer();
        listAdapter = new ExpandableListAdapterTimer(viewGroup.getContext(), listDataHeader);

        expListView.setAdapter(listAdapter);
        expListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // Collapses every group except the one just expanded, so only one timer is open at
                // a time.
                int cnt = listAdapter.getGroupCount();

                for (int i = 0; i < cnt; i++) {
                    if (i != groupPosition)
                        expListView.collapseGroup(i);
                }
            }
        });

        ImageButton timer_imageButton_add = (ImageButton) viewGroup.findViewById(R.id.timer_imageButton_add);
        timer_imageButton_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimerItem timerItem = new TimerItem(-1);

                TimerSQLiteHelper timerSQLiteHelper = new TimerSQLiteHelper(getActivity());
                // The timer is saved before the reload, so the reloaded list includes it.
                // notifyDataSetChanged then makes the list redraw from the new data.
                timerSQLiteHelper.addTimer(timerItem);

                listDataHeader = timerSQLiteHelper.getAllTimer();
                listAdapter.set_list(listDataHeader);
                listAdapter.notifyDataSetChanged();

                int cnt = listAdapter.getGroupCount();

                for (int i = 0; i < cnt; i++) {
                    expListView.collapseGroup(i);
                }
                // Opens the last group of the reloaded list after the loop above has closed all
                // the others.
                expListView.expandGroup(listAdapter.getGroupCount() - 1);
                // Posted to the view's message queue, so the selection runs only after the list
                // has processed the data change and the expansion.
                expListView.post(new Runnable() {
                                     @Override
                                     public void run() {
                                         // Select the last row so it will scroll into view...
                                         expListView.setSelection(expListView.getCount());
                                     }
                                 }
                );


                MyTracker.getTracker(getActivity()).sendEvent(MyTracker.CATEGORY_TIMER, MyTracker.ACTION_CLICK, "NewTimerAdded");
            }
        });

        return viewGroup;
    }


    @Override
    public void onResume() {
        // Collapses all groups each time the screen returns, so it reopens with every timer
        // closed.
        int cnt = listAdapter.getGroupCount();

        for (int i = 0; i < cnt; i++) {
            expListView.collapseGroup(i);
        }

        super.onResume();
    }
}
