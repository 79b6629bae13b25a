// Stands in for the OpenTok Android SDK (com.opentok.android), which isn't served.
package com.opentok.android;

import java.util.Date;
import java.util.UUID;

/**
 * One client's connection to a session.
 */
public class Connection {
    private final String connectionId;
    private final Date creationTime;

    Connection() {
        this.connectionId = UUID.randomUUID().toString();
        this.creationTime = new Date();
    }

    public String getConnectionId() {
        return connectionId;
    }

    public Date getCreationTime() {
        return creationTime;
    }
}
