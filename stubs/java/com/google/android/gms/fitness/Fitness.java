// Stand-in for Google Fit (play-services-fitness, Fitness): clients that accept what the app sends,
// keep it in RECEIVED and answer with a completed Task; no Google Fit service is reached.
package com.google.android.gms.fitness;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.request.SessionInsertRequest;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

public class Fitness {
    /** Everything handed to the clients, in order: SessionInsertRequests, subscribed DataTypes, DataSets. */
    public static final List<Object> RECEIVED = new ArrayList<Object>();

    public static SessionsClient getSessionsClient(Activity activity, GoogleSignInAccount account) {
        return new SessionsClient();
    }

    public static RecordingClient getRecordingClient(Activity activity, GoogleSignInAccount account) {
        return new RecordingClient();
    }

    public static HistoryClient getHistoryClient(Activity activity, GoogleSignInAccount account) {
        return new HistoryClient();
    }

    private static Task<Void> accept(Object item) {
        RECEIVED.add(item);
        return Tasks.forResult(null);
    }

    public static class SessionsClient {
        public Task<Void> insertSession(SessionInsertRequest request) {
            return accept(request);
        }
    }

    public static class RecordingClient {
        public Task<Void> subscribe(DataType dataType) {
            return accept(dataType);
        }
    }

    public static class HistoryClient {
        public Task<Void> insertData(DataSet dataSet) {
            return accept(dataSet);
        }
    }
}
