// Stand-in for Google Fit's Field: names one value of a data point.
package com.google.android.gms.fitness.data;

public final class Field {

    public static final Field FIELD_ACTIVITY = new Field();

    private Field() {
    }
}
