// Stand-in for Google Fit's HistoryClient: deletes data (and sessions) of a time interval from the Fit store.
package com.google.android.gms.fitness;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.Session;
import com.google.android.gms.fitness.request.DataDeleteRequest;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Iterator;
import java.util.concurrent.TimeUnit;

/**
 * Only deletion is offered; Google Fit's HistoryClient also reads, inserts and updates data.
 */
public class HistoryClient {

    private final GoogleSignInAccount account;

    HistoryClient(GoogleSignInAccount account) {
        this.account = account;
    }

    // Removes the points of the request's data types, and with deleteAllSessions() the sessions,
    // that lie within the interval.
    public Task<Void> deleteData(DataDeleteRequest request) {
        Exception denied = Fitness.checkWriteAccess(account, request.getDataTypes());
        if (denied != null) {
            return Tasks.forException(denied);
        }
        TimeUnit ms = TimeUnit.MILLISECONDS;
        long start = request.getStartTime(ms), end = request.getEndTime(ms);
        Fitness store = Fitness.store();
        synchronized (store) {
            for (Iterator<DataPoint> it = store.dataPoints.iterator(); it.hasNext(); ) {
                DataPoint point = it.next();
                if (request.getDataTypes().contains(point.getDataType())
                        && point.getStartTime(ms) >= start && point.getEndTime(ms) <= end) {
                    it.remove();
                }
            }
            for (Iterator<Session> it = store.sessions.iterator(); it.hasNext(); ) {
                Session session = it.next();
                if (request.deleteAllSessions() && session.getStartTime(ms) >= start && session.getEndTime(ms) <= end) {
                    it.remove();
                }
            }
        }
        // The task is already complete when returned, where Google Fit's completes later, so the
        // deletion is seen at once.
        return Tasks.forResult(null);
    }
}
