// Stand-in for Google Fit: sessions and data points kept in the process, reached through its clients.
package com.google.android.gms.fitness;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Session;

import java.util.ArrayList;
import java.util.List;

public class Fitness {

    static Fitness instance;

    /**
     * Sessions and points live only in this process and are shared by every account, unlike Google
     * Fit, which keeps each account's data on its servers across restarts.
     */
    final List<Session> sessions = new ArrayList<>();
    final List<DataPoint> dataPoints = new ArrayList<>();

    private Fitness() {
    }

    static synchronized Fitness store() {
        if (instance == null) {
            instance = new Fitness();
        }
        return instance;
    }

    public static SessionsClient getSessionsClient(Context context, GoogleSignInAccount account) {
        return new SessionsClient(account);
    }

    public static HistoryClient getHistoryClient(Context context, GoogleSignInAccount account) {
        return new HistoryClient(account);
    }

    // Null when the account was granted write access to all the types, else the error Fit gives.
    static Exception checkWriteAccess(GoogleSignInAccount account, List<DataType> types) {
        FitnessOptions.Builder options = FitnessOptions.builder();
        for (DataType type : types) {
            options.addDataType(type, FitnessOptions.ACCESS_WRITE);
        }
        return GoogleSignIn.hasPermissions(account, options.build()) ? null
                : new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED, "Writing to Google Fit was not allowed"));
    }
}
