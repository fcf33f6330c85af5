/*
 * Mutable holder for app-wide settings: interval count and mode, theme, session and preparation
 * durations, sound, vibration and screen flags, sync, journal, rating and feedback flags, the
 * interval list kept as one string, and a time zone string. An instance is either built all at
 * once through the nineteen-argument constructor or created empty, starting at 0, false and null,
 * and filled through setters. Every field has a getter and a setter, and no value is validated or
 * derived from another.
 */
package com.garvodor.strive_minutes.Model;

//To store the user setting and use throughout the app.
public class UserSettings {
    /**
     * Fields are package-private, so code in this package can change them without using the
     * setters.
     */
    int no_of_intervals;
    boolean is_unequal_interval;
    boolean is_amoled_theme;

    /**
     * This class fixes no unit for the durations; it stores whatever integers callers pass, zero
     * or negative included.
     */
    int duration; //store current duration
    boolean is_alert_third; //store if third is enable or not
    boolean ringer;
    boolean is_interval;
    boolean is_newbie;
    boolean is_google_fit_sync_allowed;
    boolean first_install;
    int interval_total_duration;
    /**
     * The interval list is one string; this class neither splits nor checks it, so its format is
     * set by whoever writes and reads it.
     */
    String list_intervals;
    boolean is_vibrate;
    int prep_duration; //store current prep duration
    boolean is_screen_on;
    boolean is_user_rated_app;
    boolean is_user_given_feedback;
    boolean is_journal;
    /**
     * The time zone is plain text and is never parsed here.
     */
    String time_zone;


    //No-argument constructor
    public UserSettings() {
    }

    /**
     * Parameters follow the field declaration order; many are neighbouring booleans or ints, so a
     * swapped argument compiles and stores the wrong setting.
     */
    public UserSettings(int no_of_intervals, boolean is_unequal_interval, boolean is_amoled_theme, int duration, boolean is_alert_third, boolean ringer, boolean is_interval, boolean is_newbie, boolean is_google_fit_sync_allowed, boolean first_install, int interval_total_duration, String list_intervals, boolean is_vibrate, int prep_duration, boolean is_screen_on, boolean is_user_rated_app, boolean is_user_given_feedback, boolean is_journal, String time_zone) {
        this.no_of_intervals = no_of_intervals;
        this.is_unequal_interval = is_unequal_interval;
        this.is_amoled_theme = is_amoled_theme;
        this.duration = duration;
        this.is_alert_third = is_alert_third;
        this.ringer = ringer;
        this.is_interval = is_interval;
        this.is_newbie = is_newbie;
        this.is_google_fit_sync_allowed = is_google_fit_sync_allowed;
        this.first_install = first_install;
        this.interval_total_duration = interval_total_duration;
        this.list_intervals = list_intervals;
        this.is_vibrate = is_vibrate;
        this.prep_duration = prep_duration;
        this.is_screen_on = is_screen_on;
        this.is_user_rated_app = is_user_rated_app;
        this.is_user_given_feedback = is_user_given_feedback;
        this.is_journal = is_journal;
        this.time_zone = time_zone;
    }


    /**
     * Independent of list_intervals; setting one leaves the other unchanged.
     */
    public int getNo_of_intervals() {
        return no_of_intervals;
    }

    public void setNo_of_intervals(int no_of_intervals) {
        this.no_of_intervals = no_of_intervals;
    }

    /**
     * Boolean getters are named isIs_ plus the rest of the field name, while setters keep the
     * whole field name after set, as in setIs_unequal_interval.
     */
    public boolean isIs_unequal_interval() {
        return is_unequal_interval;
    }

    public void setIs_unequal_interval(boolean is_unequal_interval) {
        this.is_unequal_interval = is_unequal_interval;
    }

    public boolean isIs_amoled_theme() {
        return is_amoled_theme;
    }

    public void setIs_amoled_theme(boolean is_amoled_theme) {
        this.is_amoled_theme = is_amoled_theme;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public boolean isIs_alert_third() {
        return is_alert_third;
    }

    public void setIs_alert_third(boolean is_alert_third) {
        this.is_alert_third = is_alert_third;
    }

    public boolean isRinger() {
        return ringer;
    }

    public void setRinger(boolean ringer) {
        this.ringer = ringer;
    }

    public boolean isIs_interval() {
        return is_interval;
    }

    public void setIs_interval(boolean is_interval) {
        this.is_interval = is_interval;
    }

    public boolean isIs_newbie() {
        return is_newbie;
    }

    public int getPrep_duration() {
        return prep_duration;
    }

    public void setPrep_duration(int prep_duration) {
        this.prep_duration = prep_duration;
    }

    public void setIs_newbie(boolean is_newbie) {
        this.is_newbie = is_newbie;
    }

    public boolean isIs_google_fit_sync_allowed() {
        return is_google_fit_sync_allowed;
    }

    public void setIs_google_fit_sync_allowed(boolean is_google_fit_sync_allowed) {
        this.is_google_fit_sync_allowed = is_google_fit_sync_allowed;
    }

    /**
     * A plain flag; nothing here flips it after it is read, so callers must call setFirst_install
     * themselves.
     */
    public boolean isFirst_install() {
        return first_install;
    }

    public void setFirst_install(boolean first_install) {
        this.first_install = first_install;
    }

    /**
     * Kept apart from duration and from the interval list; no setter recomputes it when either
     * changes, so callers must keep it in step.
     */
    public int getInterval_total_duration() {
        return interval_total_duration;
    }

    public void setInterval_total_duration(int interval_total_duration) {
        this.interval_total_duration = interval_total_duration;
    }

    public String getList_intervals() {
        return list_intervals;
    }

    public void setList_intervals(String list_intervals) {
        this.list_intervals = list_intervals;
    }

    public boolean isIs_vibrate() {
        return is_vibrate;
    }

    public void setIs_vibrate(boolean is_vibrate) {
        this.is_vibrate = is_vibrate;
    }

    public boolean isIs_user_rated_app() {
        return is_user_rated_app;
    }

    public void setIs_user_rated_app(boolean is_user_rated_app) {
        this.is_user_rated_app = is_user_rated_app;
    }

    public boolean isIs_user_given_feedback() {
        return is_user_given_feedback;
    }

    public void setIs_user_given_feedback(boolean is_user_given_feedback) {
        this.is_user_given_feedback = is_user_given_feedback;
    }

    public boolean isIs_screen_on() {
        return is_screen_on;
    }

    public void setIs_screen_on(boolean is_screen_on) {
        this.is_screen_on = is_screen_on;
    }

    public boolean isIs_journal() {
        return is_journal;
    }

    public void setIs_journal(boolean is_journal) {
        this.is_journal = is_journal;
    }

    public String getTime_zone() {
        return time_zone;
    }

    public void setTime_zone(String time_zone) {
        this.time_zone = time_zone;
    }
}
