package com.garvodor.strive_minutes.Model;

/**
 * A calendar day with sessions. date uses the pattern "dd MM yyyy"; type marks its place in a
 * streak: 1 start, 2 middle, 3 end, 4 single day (0 = unset). Two Events are equal when their
 * dates are, whatever the type, so a day can be looked up with new Events(date).
 */
public class Events {
    private String date;
    private int type;

    public Events(String date) {
        this.date = date;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Events)) return false;
        Events other = (Events) o;
        return date == null ? other.date == null : date.equals(other.date);
    }

    @Override
    public int hashCode() {
        return date == null ? 0 : date.hashCode();
    }
}
