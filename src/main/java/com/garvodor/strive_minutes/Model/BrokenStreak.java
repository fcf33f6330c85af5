/*
 * Immutable holder pairing a broken flag, a day count kept as text and an integer position, each
 * fixed once by the constructor and readable only through getters.
 */
package com.garvodor.strive_minutes.Model;

/**
 * This class is to store metrics for broken Streak
 * */
public class BrokenStreak {
    private boolean isBroken;
    private String days;
    private int position;

    public BrokenStreak(boolean isBroken, String days, int position) {
        this.isBroken=isBroken;
        this.days=days;
        this.position=position;
    }

    public boolean isBroken() {
        return isBroken;
    }

    public String getDays() {
        return days;
    }

    public int getPosition() {
        return position;
    }
}
