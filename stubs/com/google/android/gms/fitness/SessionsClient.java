// Stand-in for Google Fit's SessionsClient: stores a session and its data in the in-process Fit store.
package com.google.android.gms.fitness;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.request.SessionInsertRequest;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

public class SessionsClient {

    private final GoogleSignInAccount account;

    SessionsClient(GoogleSignInAccount account) {
        this.account = account;
    }

    public Task<Void> insertSession(SessionInsertRequest request) {
        List<DataType> types = new ArrayList<>();
        for (DataSet set : request.getDataSets()) {
            types.add(set.getDataType());
        }
        Exception denied = Fitness.checkWriteAccess(account, types);
        if (denied != null) {
            return Tasks.forException(denied);
        }
        Fitness store = Fitness.store();
        synchronized (store) {
            store.sessions.add(request.getSession());
            for (DataSet set : request.getDataSets()) {
                store.dataPoints.addAll(set.getDataPoints());
            }
        }
        // The task is already complete, where Google Fit's completes only after the insert reaches
        // the service.
        return Tasks.forResult(null);
    }
}
