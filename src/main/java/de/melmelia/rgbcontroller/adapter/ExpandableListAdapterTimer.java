/*
 * Backs an expandable list of timers. Each group row shows a timer's time, active switch and day
 * label, and its single child row edits weekdays, light mode, wakeup duration, Wi-Fi bridge and
 * groups. Both rows work on the same TimerItem from the shared list, and every edit is written
 * straight to the database through the SQLite helpers. Changes to time, activation or weekdays go
 * through TimerController, which recalculates and reschedules the alarm; deactivating or deleting
 * cancels it instead.
 */
package de.melmelia.rgbcontroller.adapter;

import android.app.TimePickerDialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import de.melmelia.rgbcontroller.R;
import de.melmelia.rgbcontroller.TimerController;
import de.melmelia.rgbcontroller.database.TimerGroupSQLiteHelper;
import de.melmelia.rgbcontroller.database.TimerSQLiteHelper;
import de.melmelia.rgbcontroller.database.TimerWeekdaysSQLiteHelper;
import de.melmelia.rgbcontroller.database.WifiBridgeSQLiteHelper;
import de.melmelia.rgbcontroller.lightmode.db.LightShowSQLiteHelper;
import de.melmelia.rgbcontroller.lightmode.item.LightShow;
import de.melmelia.rgbcontroller.network.WifiBridge;
import de.melmelia.rgbcontroller.util.MyTracker;

import java.util.Calendar;
import java.util.List;

public class ExpandableListAdapterTimer extends BaseExpandableListAdapter {

    private final Context _context;
    /**
     * Sunday-first order of the seven weekday buttons and labels. Each Weekday supplies the view
     * id, the Calendar day number and the label string used below.
     */
    private final Weekday[] weekdays = {
            Weekday.SUNDAY,
            Weekday.MONDAY,
            Weekday.TUESDAY,
            Weekday.WEDNESDAY,
            Weekday.THURSDAY,
            Weekday.FRIDAY,
            Weekday.SATURDAY};

    /**
     * One entry per group; group and child rows both index into it, and it is replaced with a
     * fresh query after a delete.
     */
    private List<TimerItem> _listTimerHeader;

    public ExpandableListAdapterTimer(Context context, List<TimerItem> listTimerHeader) {

        _context = context;
        this._listTimerHeader = listTimerHeader;
    }

    /**
     * Replaces the list without notifying, so the caller must call notifyDataSetChanged afterwards
     * for the view to redraw.
     */
    public void set_list(List<TimerItem> _listTimerHeader) {
        this._listTimerHeader = _listTimerHeader;
    }


    @Override
    public int getGroupCount() {
        return this._listTimerHeader.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every timer has exactly one child, its editor panel.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this._listTimerHeader.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        // The child is the timer itself, so childPosition is ignored.
        return this._listTimerHeader.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are list positions, which shift when a timer is deleted; hasStableIds reports false
        // to match.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView,
                             final ViewGroup parent) {

        final TimerItem timerItem = (TimerItem) getGroup(groupPosition);

        View view = convertView;
        // Recycled rows are reused, and each widget below is rebound so that values from the
        // previous timer are overwritten.
        if (view == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = infalInflater.inflate(R.layout.timer_group, null);
        }

        final Switch active_switch = (Switch) view.findViewById(R.id.timer_group_switch_active);
        final TextView time = (TextView) view.findViewById(R.id.timer_group_textview_time);
        // Zero-padded 24-hour time; for example, 7:05 shows as 07:05.
        time.setText(String.format("%02d:%02d", timerItem.calendar.get(Calendar.HOUR_OF_DAY), timerItem.calendar.get(Calendar.MINUTE)));

        time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimePickerDialog timePickerDialog = new TimePickerDialog(_context, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        Calendar calendar = Calendar.getInstance();
                        // Places the picked hour and minute on today's date; calculateTimer then
                        // moves it to the right day and zeroes the seconds.
                        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), hourOfDay, minute);
                        timerItem.calendar = calendar;
                        // If the switch was off, this fires its listener, which saves and
                        // schedules the timer with the new calendar already in place. The steps
                        // below then save and schedule once more.
                        active_switch.setChecked(true);

                        TimerSQLiteHelper timerSQLiteHelper = new TimerSQLiteHelper(_context);
                        timerSQLiteHelper.updateTimer(timerItem);

                        TimerController timerController = new TimerController(_context);
                        // Passing true means a timer with no weekdays still gets the next
                        // occurrence of its time instead of null.
                        timerController.setTimer(timerController.calculateTimer(true, timerItem));

                        ExpandableListAdapterTimer.this.notifyDataSetChanged();
                    }
                }, Calendar.getInstance().get(Calendar.HOUR_OF_DAY), Calendar.getInstance().get(Calendar.MINUTE), true);

                // Opens at the timer's stored time rather than the current time passed to the
                // constructor.
                timePickerDialog.updateTime(timerItem.calendar.get(Calendar.HOUR_OF_DAY), timerItem.calendar.get(Calendar.MINUTE));

                timePickerDialog.show();
                // Casts the parent to ExpandableListView, so this adapter works only inside one;
                // it expands this timer's editor while the picker is open.
                ExpandableListView mExpandableListView = (ExpandableListView) parent;
                mExpandableListView.expandGroup(groupPosition);
            }
        });

        // a recycled view still carries the listener of its previous timer
        active_switch.setOnCheckedChangeListener(null);
        active_switch.setChecked(timerItem.active);
        // Both branches save the new active flag before calling TimerController, so the
        // notification rebuilt from the database already sees the new state.
        active_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    timerItem.active = true;
                    TimerSQLiteHelper timerSQLiteHelper = new TimerSQLiteHelper(_context);
                    timerSQLiteHelper.updateTimer(timerItem);

                    TimerController timerController = new TimerController(_context);
                    timerController.setTimer(timerController.calculateTimer(true, timerItem));
                } else {
                    timerItem.active = false;
                    TimerSQLiteHelper timerSQLiteHelper = new TimerSQLiteHelper(_context);
                    timerSQLiteHelper.updateTimer(timerItem);
                    TimerController timerController = new TimerController(_context);
                    timerController.cancelTimer(false, timerItem);
                }
                // Redraws so the day label follows the calendar that calculateTimer changed on
                // this same object.
                ExpandableListAdapterTimer.this.notifyDataSetChanged();
            }
        });

        TextView textview_weekday = (TextView) view.findViewById(R.id.timer_group_textview_weekday);
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);

        // Compares only the day of year against today and tomorrow; any other date falls back to
        // the weekday name.
        if (timerItem.calendar.get(Calendar.DAY_OF_YEAR) == Calendar.getInstance().get(Calendar.DAY_OF_YEAR)) {
            textview_weekday.setText(_context.getString(R.string.timer_today));
        } else if (timerItem.calendar.get(Calendar.DAY_OF_YEAR) == tomorrow.get(Calendar.DAY_OF_YEAR)) {
            textview_weekday.setText(_context.getString(R.string.timer_tomorrow));
        } else {
            int day_of_week = timerItem.calendar.get(Calendar.DAY_OF_WEEK);
            // Finds the Weekday whose day number matches and sets its label by resource id.
            for (Weekday weekday : weekdays) {
                if (weekday.day_of_week == day_of_week) {
                    textview_weekday.setText(weekday.string_translation_id);
                }
            }
        }
        return view;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        // The same TimerItem object as the group row, so edits made here show there after a
        // redraw.
        final TimerItem timerItem = (TimerItem) getChild(groupPosition, childPosition);

        final TimerSQLiteHelper timerSQLiteHelper = new TimerSQLiteHelper(_context);

        final TimerWeekdaysSQLiteHelper timerWeekdaysSQLiteHelper = new TimerWeekdaysSQLiteHelper(_context);
        // Loaded once per bind; the weekday and group buttons below take their initial selection
        // from these lists.
        final List<TimerWeekdayItem> llWeekdays = timerWeekdaysSQLiteHelper.getAllTimerWeekdayByTimerID(timerItem.id);

        final TimerGroupSQLiteHelper timerGroupSQLiteHelper = new TimerGroupSQLiteHelper(_context);
        final List<TimerGroupItem> llGroups = timerGroupSQLiteHelper.getAllTimerGroupByTimerID(timerItem.id);


        final WifiBridgeSQLiteHelper wifiBridgeSQLiteHelper = new WifiBridgeSQLiteHelper(_context);
        final List<WifiBridge> llWifiBridges = wifiBridgeSQLiteHelper.getAllWifiBridge();


        LayoutInflater infalInflater = (LayoutInflater) this._context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        // Inflates a fresh view on every call and ignores convertView, so the listeners attached
        // below never belong to another timer.
        View view = infalInflater.inflate(R.layout.timer_item, null);

        final Spinner spinnerWifibridge = (Spinner) view.findViewById(R.id.spinner_timer_item_wifibridges);
        final ArrayAdapter<WifiBridge> adapter_wifiBridges = new SpinnerArrayAdapterWifiBridge(_context, android.R.layout.simple_spinner_dropdown_item, llWifiBridges);
        final EditText editText = (EditText) view.findViewById(R.id.editTextWakeupduration);
        final TableLayout table_groups = (TableLayout) view.findViewById(R.id.table_groups);

        final Spinner spinnerTimerMode = (Spinner) view.findViewById(R.id.spinnertimerMode);
        final SpinnerArrayAdapterTimerMode spinnerArrayAdapterTimerMode = new SpinnerArrayAdapterTimerMode(_context,
                android.R.layout.simple_spinner_dropdown_item);

        // The first entries pair the timerModes string array with TimerMode constants by index, so
        // the array must not be longer than the enum. Saved light shows are appended after them.
        for (int i = 0; i < _context.getResources().getStringArray(R.array.timerModes).length; i++) {
            spinnerArrayAdapterTimerMode.add(new TimerLightShow(TimerItem.TimerMode.values()[i],
                    _context.getResources().getStringArray(R.array.timerModes)[i]));
        }

        spinnerArrayAdapterTimerMode.addAll(new LightShowSQLiteHelper(_context).getLightShows());
        spinnerTimerMode.setAdapter(spinnerArrayAdapterTimerMode);
        spinnerTimerMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                TimerLightShow timerLightShow = spinnerArrayAdapterTimerMode.getItem(position);

                // A non-null timerMode marks a built-in mode; otherwise the entry is a light show.
                // Bridge, groups and duration apply only to built-in modes; for light shows they
                // are hidden with INVISIBLE, which keeps their space.
                if (timerLightShow.timerMode != null) {
                    timerItem.timerMode_type = TimerItem.TimerModeType.TIMERMODE;
                    timerItem.timerMode = timerLightShow.timerMode.ordinal();
                    spinnerWifibridge.setVisibility(View.VISIBLE);
                    table_groups.setVisibility(View.VISIBLE);
                    editText.setVisibility(View.VISIBLE);
                } else {
                    timerItem.timerMode_type = TimerItem.TimerModeType.LIGHTSHOW;
                    timerItem.lightShow_id = timerLightShow.lightShow.id;
                    spinnerWifibridge.setVisibility(View.INVISIBLE);
                    table_groups.setVisibility(View.INVISIBLE);
                    editText.setVisibility(View.INVISIBLE);
                }
                // Writes every selection, including the initial one that the spinner reports to
                // this listener.
                timerSQLiteHelper.updateTimer(timerItem);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // getPosition matches with equals, and the probes built here carry only the light show id
        // or only the mode. They are found only if TimerLightShow.equals compares on that field; a
        // miss gives -1.
        if (TimerItem.TimerModeType.LIGHTSHOW.equals(timerItem.timerMode_type)) {
            spinnerTimerMode.setSelection(spinnerArrayAdapterTimerMode.getPosition(new TimerLightShow(new LightShow(timerItem.lightShow_id, null, false))));
        } else {
            // timerMode is stored as the enum ordinal and is turned back into the constant here.
            spinnerTimerMode.setSelection(spinnerArrayAdapterTimerMode.getPosition(new TimerLightShow(TimerItem.TimerMode.values()[timerItem.timerMode], null)));
        }

        // Filled before the watcher is added, so the initial text does not cause a database write.
        editText.setText("" + timerItem.wakeupduration);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Saves on every keystroke: typing 15 writes 1 and then 15, and an empty field is
                // stored as 0.
                if (s.length() > 0) {
                    timerItem.wakeupduration = Integer.parseInt(s.toString());
                } else {
                    timerItem.wakeupduration = 0;
                }
                timerSQLiteHelper.updateTimer(timerItem);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        spinnerWifibridge.setAdapter(adapter_wifiBridges);
        spinnerWifibridge.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stores the id of the chosen bridge, not its position.
                timerItem.wifibridge_id = adapter_wifiBridges.getItem(position).id;
                timerSQLiteHelper.updateTimer(timerItem);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Restores the saved bridge by equals against the object loaded by its id; the listener
        // set above also receives this selection.
        int position = adapter_wifiBridges.getPosition(wifiBridgeSQLiteHelper.getWifiBridgeById(timerItem.wifibridge_id));
        spinnerWifibridge.setSelection(position);


        final ImageButton timer_item_imageButton_delete = (ImageButton) view.findViewById(R.id.timer_item_imageButton_delete);
        timer_item_imageButton_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes the timer and its group rows before cancelTimer, so the notification
                // rebuilt there no longer considers this timer.
                TimerSQLiteHelper timerSQLiteHelper = new TimerSQLiteHelper(_context);
                timerSQLiteHelper.deleteTimer(timerItem);

                for (TimerGroupItem group : timerGroupSQLiteHelper.getAllTimerGroupByTimerID(timerItem.id)) {
                    timerGroupSQLiteHelper.deleteTimerGroup(group);
                }

                TimerController timerController = new TimerController(_context);
                timerController.cancelTimer(false, timerItem);

                // Replaces the list with a fresh query so group positions match the remaining
                // timers.
                _listTimerHeader = timerSQLiteHelper.getAllTimer();
                notifyDataSetChanged();
                MyTracker.getTracker(_context).sendEvent(MyTracker.CATEGORY_TIMER, MyTracker.ACTION_CLICK, "TimerDeleted");
            }

        });

        for (final Weekday weekday : weekdays) {
            final ImageButton imageButton_weekday = (ImageButton) view.findViewById(weekday.id);
            // contains depends on TimerWeekdayItem equality for this timer id and day number.
            if (llWeekdays.contains(new TimerWeekdayItem(timerItem.id, weekday.day_of_week))) {
                imageButton_weekday.setSelected(true);
            }

            imageButton_weekday.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button's selected state is flipped first, and the database row is then
                    // added or removed to match it.
                    imageButton_weekday.setSelected(!imageButton_weekday.isSelected());
                    if (imageButton_weekday.isSelected()) {


                        timerWeekdaysSQLiteHelper.addTimerWeekday(new TimerWeekdayItem(timerItem.id, weekday.day_of_week));
                        TimerController timerController = new TimerController(_context);
                        // Either branch reschedules from the updated weekday rows; once the last
                        // weekday is removed, calculateTimer falls back to the next occurrence of
                        // the time.
                        timerController.setTimer(timerController.calculateTimer(true, timerItem));

                    } else {

                        timerWeekdaysSQLiteHelper.deleteTimerWeekday(new TimerWeekdayItem(timerItem.id, weekday.day_of_week));
                        TimerController timerController = new TimerController(_context);
                        timerController.setTimer(timerController.calculateTimer(true, timerItem));

                    }
                }
            });
        }

        // The four buttons map to group numbers 1 to 4 through index plus one.
        final int[] groups = {R.id.imageButton_group1, R.id.imageButton_group2, R.id.imageButton_group3, R.id.imageButton_group4};
        for (int i = 0; i < groups.length; i++) {
            final ImageButton imageButton_group = (ImageButton) view.findViewById(groups[i]);
            if (llGroups.contains(new TimerGroupItem(timerItem.id, i + 1))) {
                imageButton_group.setSelected(true);
            }
            // A copy of the loop index, because the anonymous listener can only capture
            // effectively final locals.
            final int finalI = i;
            imageButton_group.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imageButton_group.setSelected(!imageButton_group.isSelected());
                    // Group changes only update the database; no alarm is rescheduled.
                    if (imageButton_group.isSelected()) {
                        timerGroupSQLiteHelper.addTimerGroup(new TimerGroupItem(timerItem.id, finalI + 1));
                    } else {
                        timerGroupSQLiteHelper.deleteTimerGroup(new TimerGroupItem(timerItem.id, finalI + 1));
                    }
                }
            });
        }
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // The child row itself is not selectable; its buttons, spinners and field take the input.
        return false;
    }

}
