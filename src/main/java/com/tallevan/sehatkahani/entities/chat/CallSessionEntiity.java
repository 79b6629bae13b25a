/*
 * Holds the OpenTok Session, Stream and Connection for one call. The constructor sets only the
 * session; the stream and connection stay null until their setters run.
 */
package com.tallevan.sehatkahani.entities.chat;

import com.opentok.android.Session;
import com.opentok.android.Stream;

public class CallSessionEntiity {
    Session session;
    Stream stream;
    com.opentok.android.Connection connection;

    /**
     * Stores the given session reference; stream and connection are left null here.
     */
    public CallSessionEntiity(Session mSession) {
        this.session = mSession;
    }

    public com.opentok.android.Connection getConnection() {
        return connection;
    }

    public Session getSession() {
        return session;
    }

    public Stream getStream() {
        return stream;
    }

    public void setConnection(com.opentok.android.Connection connection) {
        this.connection = connection;
    }

    public void setSession(Session session) {
        this.session = session;
    }

    public void setStream(Stream stream) {
        this.stream = stream;
    }

}
