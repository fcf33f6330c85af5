// Stand-in for Google Fit's DataDeleteRequest: which data types (and whether sessions) to delete in an interval.
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class DataDeleteRequest {

    private final long startMillis, endMillis;
    private final List<DataType> dataTypes;
    private final boolean deleteAllSessions;

    private DataDeleteRequest(Builder b) {
        startMillis = b.startMillis;
        endMillis = b.endMillis;
        dataTypes = Collections.unmodifiableList(new ArrayList<>(b.dataTypes));
        deleteAllSessions = b.deleteAllSessions;
    }

    public long getStartTime(TimeUnit unit) {
        return unit.convert(startMillis, TimeUnit.MILLISECONDS);
    }

    public long getEndTime(TimeUnit unit) {
        return unit.convert(endMillis, TimeUnit.MILLISECONDS);
    }

    public List<DataType> getDataTypes() {
        return dataTypes;
    }

    public boolean deleteAllSessions() {
        return deleteAllSessions;
    }

    public static class Builder {

        private long startMillis, endMillis;
        private final List<DataType> dataTypes = new ArrayList<>();
        private boolean deleteAllSessions;

        public Builder setTimeInterval(long startTime, long endTime, TimeUnit unit) {
            startMillis = unit.toMillis(startTime);
            endMillis = unit.toMillis(endTime);
            return this;
        }

        public Builder addDataType(DataType dataType) {
            dataTypes.add(dataType);
            return this;
        }

        public Builder deleteAllSessions() {
            deleteAllSessions = true;
            return this;
        }

        /**
         * Nothing is checked here; Google Fit's build() throws without a valid time interval, or
         * when no data type, data source or session deletion was requested.
         */
        public DataDeleteRequest build() {
            return new DataDeleteRequest(this);
        }
    }
}
