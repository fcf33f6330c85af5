/*
 * Fills a calendar grid with one cell per Date and marks the days that have events. getView
 * formats each date as a "dd MM yyyy" string, wraps it in an Events object and looks it up in the
 * events list. A match's type picks a start, middle, end or single background, with AMOLED
 * variants. Days outside the month and year in currentDate are greyed and hidden. The adapter
 * reads the dates list rather than ArrayAdapter's own storage, which stays empty.
 */
package com.garvodor.strive_minutes.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garvodor.strive_minutes.Model.Events;
import com.garvodor.strive_minutes.R;
import com.garvodor.strive_minutes.Util.ResTheme;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MyGridAdapter extends ArrayAdapter {

    List<Date> dates;
    Calendar currentDate;
    LayoutInflater inflater;
    List<Events> events;
    ResTheme resTheme;
    /**
     * The pattern gives a two-digit day, a two-digit month and a four-digit year separated by
     * spaces. A lookup string must match the one stored in Events exactly.
     */
    DateFormat dateFormat = new SimpleDateFormat("dd MM yyyy");

    public MyGridAdapter(@NonNull Context context, List<Date> dates, Calendar currentDate, List<Events> events ) {
        // No items go to the superclass, so getCount, getItem and getPosition are overridden below
        // to read the dates list.
        super(context, R.layout.calendar_cell_layout);
        this.dates = dates;
        this.currentDate = currentDate;
        this.events = events;
        inflater = LayoutInflater.from(context);
        resTheme = ResTheme.getInstance(context);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        Date monthDate = dates.get(position);
        Calendar dateCalendar = Calendar.getInstance();
        dateCalendar.setTime(monthDate);
        int dayNumber = dateCalendar.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH counts from zero, so one is added here and for currentMonth. The
        // comparison below is unaffected either way.
        int displayMonth = dateCalendar.get(Calendar.MONTH) +1;
        int displayYear = dateCalendar.get(Calendar.YEAR);
        int currentMonth = currentDate.get(Calendar.MONTH) + 1;
        int currentYear = currentDate.get(Calendar.YEAR);

        if(convertView == null) {
            convertView = inflater.inflate(R.layout.calendar_cell_layout , parent, false);
        }

        // The plain theme colour is set before any event check, so a reused cell loses an event
        // background left from an earlier day.
        convertView.setBackgroundColor(getContext().getResources().getColor(resTheme.getColor()));

        String date = dateFormat.format(monthDate);
        // The lookup works only if Events equality matches an instance built from the date string
        // alone. contains and indexOf both rely on it.
        Events checkForEvent = new Events(date);

        if(events.contains(checkForEvent)){
            int index = events.indexOf(checkForEvent);
            int value = events.get(index).getType();

            if(resTheme.checkForAmoled()) {
                // Types 1 to 4 map to start, middle, end and single backgrounds. Any other value
                // keeps the plain colour set above.
                switch (value) {
                    case 1:
                        convertView.setBackground(getContext().getDrawable(R.drawable.ic_cal_amld_start));
                        break;
                    case 2:
                        convertView.setBackground(getContext().getDrawable(R.drawable.ic_cal_amld_mid));
                        break;
                    case 3:
                        convertView.setBackground(getContext().getDrawable(R.drawable.ic_cal_amld_end));
                        break;
                    case 4:
                        convertView.setBackground(getContext().getDrawable(R.drawable.ic_cal_amld_single));
                        break;
                }
            }
            else{
                switch (value) {
                    case 1:
                        convertView.setBackground(getContext().getDrawable(R.drawable.ic_cal_start));
                        break;
                    case 2:
                        convertView.setBackground(getContext().getDrawable(R.drawable.ic_cal_mid));
                        break;
                    case 3:
                        convertView.setBackground(getContext().getDrawable(R.drawable.ic_cal_end));
                        break;
                    case 4:
                        convertView.setBackground(getContext().getDrawable(R.drawable.ic_cal_single));
                        break;
                }
            }
        }

        TextView dayNum = (TextView) convertView.findViewById(R.id.calendar_day);

        // Days that fall outside the shown month and year are greyed and removed from layout with
        // GONE; a reused cell is made visible again for a day of the shown month.
        if(displayMonth == currentMonth && displayYear == currentYear) {
            dayNum.setTextColor(getContext().getResources().getColor(R.color.colorWhite));
            convertView.setVisibility(View.VISIBLE);
        }
        else {
            dayNum.setTextColor(getContext().getResources().getColor(R.color.warm_grey));
            convertView.setVisibility(View.GONE);
        }

        dayNum.setText(String.valueOf(dayNumber));
        return convertView;
    }

    @Override
    public int getCount() {
        return dates.size();
    }

    @Override
    public int getPosition(@Nullable Object item) {
        // Returns -1 when the item is not one of the grid's dates.
        return dates.indexOf(item);
    }

    @Nullable
    @Override
    public Object getItem(int position) {
        return dates.get(position);
    }
}
