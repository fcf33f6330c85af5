// Stand-in for Google Fit's FitnessOptions: the data types and access an app asks the account for.
package com.google.android.gms.fitness;

import com.google.android.gms.fitness.data.DataType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FitnessOptions {

    public static final int ACCESS_WRITE = 1;

    private final List<String> scopes;

    private FitnessOptions(List<String> scopes) {
        this.scopes = Collections.unmodifiableList(scopes);
    }

    public static Builder builder() {
        return new Builder();
    }

    // One "<data type name>:<access>" entry per requested type.
    public List<String> getImpliedScopes() {
        return scopes;
    }

    public static class Builder {

        private final List<String> scopes = new ArrayList<>();

        private Builder() {
        }

        public Builder addDataType(DataType type, int access) {
            scopes.add(type.getName() + ":" + access);
            return this;
        }

        public FitnessOptions build() {
            return new FitnessOptions(new ArrayList<>(scopes));
        }
    }
}
