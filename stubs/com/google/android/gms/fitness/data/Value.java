// Stand-in for Google Fit's Value: one field's value in a data point.
package com.google.android.gms.fitness.data;

public final class Value {

    private String activity;

    Value() {
    }

    public void setActivity(String activity) {
        this.activity = activity;
    }
}
