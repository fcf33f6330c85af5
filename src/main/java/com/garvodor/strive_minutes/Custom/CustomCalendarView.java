package com.garvodor.strive_minutes.Custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvodor.strive_minutes.Adapter.MyGridAdapter;
import com.garvodor.strive_minutes.Model.Events;
import com.garvodor.strive_minutes.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Month view of the statistics screen: the month's name above a 7-column grid (R.id.cal_grid)
 * filled by MyGridAdapter, which marks the days found in the events list.
 */
public class CustomCalendarView extends LinearLayout {
    // Six weeks always cover a month, whatever weekday it starts on.
    private static final int MAX_CALENDAR_DAYS = 42;

    Context context;
    TextView mMonthText;
    GridView mGridView;
    Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
    SimpleDateFormat monthFormat = new SimpleDateFormat("MMMM yyyy", Locale.ENGLISH);
    List<Date> dates = new ArrayList<>();
    List<Events> eventsList = new ArrayList<>();

    public CustomCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.custom_calendar_view, this);
        mMonthText = findViewById(R.id.cal_month_text);
        mGridView = findViewById(R.id.cal_grid);
        setUpCalendar();
    }

    public void setData(List<Events> events) {
        eventsList = events;
        setUpCalendar();
    }

    public void prevMonth() {
        calendar.add(Calendar.MONTH, -1);
        setUpCalendar();
    }

    public void nextMonth() {
        calendar.add(Calendar.MONTH, 1);
        setUpCalendar();
    }

    /**
     * Lists the 42 days from the Sunday on or before the 1st of the shown month; the adapter hides
     * the days of the neighbouring months.
     */
    private void setUpCalendar() {
        mMonthText.setText(monthFormat.format(calendar.getTime()));
        dates = new ArrayList<>();
        Calendar monthCalendar = (Calendar) calendar.clone();
        monthCalendar.set(Calendar.DAY_OF_MONTH, 1);
        monthCalendar.add(Calendar.DAY_OF_MONTH, -(monthCalendar.get(Calendar.DAY_OF_WEEK) - 1));
        while (dates.size() < MAX_CALENDAR_DAYS) {
            dates.add(monthCalendar.getTime());
            monthCalendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        mGridView.setAdapter(new MyGridAdapter(context, dates, calendar, eventsList));
    }
}
