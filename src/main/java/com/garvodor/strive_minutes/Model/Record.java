package com.garvodor.strive_minutes.Model;

/**
 * One meditation session as stored under records/<uid>. The database writes it through the
 * getters and reads it back into the fields through the no-argument constructor, so property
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

    public long getDuration() {
        return duration;
    }

    public String getDateString() {
        return dateString;
    }

    public String getDurationString() {
        return durationString;
    }

    public String getStartTimeString() {
        return startTimeString;
    }

    public boolean isSyncToGoogleFit() {
        return syncToGoogleFit;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
