package com.garvodor.strive_minutes.Model;

import java.io.Serializable;

/**
 * A journal entry as stored under journals/<uid>, keyed by the id of the record it belongs to.
 * Serializable so it can travel in an Intent extra. SettingActivity writes the children
 * "dateText", "timeText" and "journalText" directly, so the field names must stay as they are.
 */
public class JournalItem implements Serializable {
    private String id;
    private String dateText;
    private String timeText;
    private String durationText;
    private long duration; //in ms
    private long startTime; //in ms
    private String journalText;

    //No-argument constructor for the database
    public JournalItem() {
    }

    public JournalItem(String id, String dateText, String timeText, String durationText, long duration, long startTime, String journalText) {
        this.id = id;
        this.dateText = dateText;
        this.timeText = timeText;
        this.durationText = durationText;
        this.duration = duration;
        this.startTime = startTime;
        this.journalText = journalText;
    }

    public String getId() {
        return id;
    }

    public String getDateText() {
        return dateText;
    }

    public String getTimeText() {
        return timeText;
    }

    public String getDurationText() {
        return durationText;
    }

    public long getDuration() {
        return duration;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getJournalText() {
        return journalText;
    }

    public void setJournalText(String journalText) {
        this.journalText = journalText;
    }
}
