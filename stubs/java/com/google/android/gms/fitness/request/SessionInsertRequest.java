// Stand-in for Google Fit (SessionInsertRequest): the session to insert and its data sets.
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.Session;

import java.util.ArrayList;
import java.util.List;

public final class SessionInsertRequest {
    private final Session session;
    private final List<DataSet> dataSets;

    private SessionInsertRequest(Session session, List<DataSet> dataSets) {
        this.session = session;
        this.dataSets = dataSets;
    }

    public Session getSession() {
        return session;
    }

    public static final class Builder {
        private Session session;
        private final List<DataSet> dataSets = new ArrayList<DataSet>();

        /** A later call replaces the session set before. */
        public Builder setSession(Session session) {
            this.session = session;
            return this;
        }

        public Builder addDataSet(DataSet dataSet) {
            dataSets.add(dataSet);
            return this;
        }

        public SessionInsertRequest build() {
            return new SessionInsertRequest(session, dataSets);
        }
    }
}
