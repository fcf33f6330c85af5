/*
 * Serializable data holder for one reminder: an id, a title, hour and minute, one text value per
 * weekday from Monday to Sunday, and an active flag, all kept as strings. Every field is set by
 * the twelve-argument constructor and can be read or replaced through its own getter and setter;
 * nothing is checked or converted.
 */
package com.garvodor.strive_minutes.Model;

import java.io.Serializable;

/**
 *Holds a reminder's title, time, selected days and active flag.
 * */
public class Reminder implements Serializable {
    /**
     * Fields are package-private, so classes in this package can read and write them directly
     * without going through the setters.
     */
    String reminder_id;
    String title;
    String hour;
    String min;
    /**
     * Each weekday is a string, not a boolean; this class puts no rule on which value marks a day
     * as selected.
     */
    String monday_day;
    String tuesday_day;
    String wednesday_day;
    String thursday_day;
    String friday_day;
    String saturday_day;
    String sunday_day;
    /**
     * Also a string; nothing here parses it, so callers decide how it is compared.
     */
    String active_flag;

    /**
     * Arguments are positional and all of type String, so swapping two, such as hour and min or
     * two weekdays, compiles and quietly stores the wrong value; keep calls in exactly this order.
     */
    public Reminder(String reminder_id, String title, String hour, String min, String monday_day, String tuesday_day, String wednesday_day, String thursday_day, String friday_day, String saturday_day, String sunday_day, String active_flag) {
        this.reminder_id = reminder_id;
        this.title = title;
        this.hour = hour;
        this.min = min;
        this.monday_day = monday_day;
        this.tuesday_day = tuesday_day;
        this.wednesday_day = wednesday_day;
        this.thursday_day = thursday_day;
        this.friday_day = friday_day;
        this.saturday_day = saturday_day;
        this.sunday_day = sunday_day;
        this.active_flag = active_flag;
    }

    public String getReminder_id() {
        return reminder_id;
    }

    public void setReminder_id(String reminder_id) {
        this.reminder_id = reminder_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getHour() {
        return hour;
    }

    public void setHour(String hour) {
        this.hour = hour;
    }

    public String getMin() {
        return min;
    }

    public void setMin(String min) {
        this.min = min;
    }

    public String getMonday_day() {
        return monday_day;
    }

    public void setMonday_day(String monday_day) {
        this.monday_day = monday_day;
    }

    public String getTuesday_day() {
        return tuesday_day;
    }

    public void setTuesday_day(String tuesday_day) {
        this.tuesday_day = tuesday_day;
    }

    public String getWednesday_day() {
        return wednesday_day;
    }

    public void setWednesday_day(String wednesday_day) {
        this.wednesday_day = wednesday_day;
    }

    public String getThursday_day() {
        return thursday_day;
    }

    public void setThursday_day(String thursday_day) {
        this.thursday_day = thursday_day;
    }

    public String getFriday_day() {
        return friday_day;
    }

    public void setFriday_day(String friday_day) {
        this.friday_day = friday_day;
    }

    public String getSaturday_day() {
        return saturday_day;
    }

    public void setSaturday_day(String saturday_day) {
        this.saturday_day = saturday_day;
    }

    public String getSunday_day() {
        return sunday_day;
    }

    public void setSunday_day(String sunday_day) {
        this.sunday_day = sunday_day;
    }

    public String getActive_flag() {
        return active_flag;
    }

    public void setActive_flag(String active_flag) {
        this.active_flag = active_flag;
    }
}
