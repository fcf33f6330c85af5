package com.garvodor.strive_minutes.Model;

/**
 * One day on the weekly graph: its running index, the date label ("dd.MM.yy"), the minutes
 * meditated that day and a start time within that day.
 */
public class GraphRecord {
    private int index;
    private String date;
    private int minutes;
    private long startTime;

    public GraphRecord(int index, String date, int minutes, long startTime) {
        this.index = index;
        this.date = date;
        this.minutes = minutes;
        this.startTime = startTime;
    }

    public String getDate() {
        return date;
    }

    public int getMinutes() {
        return minutes;
    }

    // Several sessions on one day are summed into the same point.
    public void setMinutes(int minutes) {
        this.minutes = minutes;
    }

    public long getStartTime() {
        return startTime;
    }
}
