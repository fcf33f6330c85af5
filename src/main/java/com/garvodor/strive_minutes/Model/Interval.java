package com.garvodor.strive_minutes.Model;

/**
 * One typed ("unequal") chime row of IntervalSelectionActivity: the minute entered, whether the
 * row is editable, and the generated view id by which the row is found again.
 */
public class Interval {
    private int minute;
    private boolean isEditable;
    private int id;

    public Interval(int minute, boolean isEditable, int id) {
        this.minute = minute;
        this.isEditable = isEditable;
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
