package com.garvodor.strive_minutes.Model;

/**
 * One meditation session as stored under records/<uid>. The database writes it through the
 * getters and reads it back through the no-argument constructor and the setters, so property
 * names must stay equal to the field names ("syncToGoogleFit" is also written directly).
 */
public class Record {
    private long startTime; //session start in ms
    private long duration; //session length in ms
    private String dateString;
    private String durationString;
    private String startTimeString;
    private boolean syncToGoogleFit;
    private String id; //database key, set by readers

    //No-argument constructor for the database
    public Record() {
    }

    public Record(long startTime, long duration, String dateString, String durationString, String startTimeString) {
        this.startTime = startTime;
        this.duration = duration;
        this.dateString = dateString;
        this.durationString = durationString;
        this.startTimeString = startTimeString;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getDateString() {
        return dateString;
    }

    public void setDateString(String dateString) {
        this.dateString = dateString;
    }

    public String getDurationString() {
        return durationString;
    }

    public void setDurationString(String durationString) {
        this.durationString = durationString;
    }

    public String getStartTimeString() {
        return startTimeString;
    }

    public void setStartTimeString(String startTimeString) {
        this.startTimeString = startTimeString;
    }

    public boolean isSyncToGoogleFit() {
        return syncToGoogleFit;
    }

    public void setSyncToGoogleFit(boolean syncToGoogleFit) {
        this.syncToGoogleFit = syncToGoogleFit;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
