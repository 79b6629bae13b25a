/*
 * Relays OpenTok session callbacks to the rest of the app as local broadcasts whose action strings
 * match the callback names, through one lazily created shared instance. Sessions are looked up by
 * session id in two maps. Sessions in the call-session map get their connection and stream stored
 * on the matching entity instead of a broadcast. For other sessions, events from the device's own
 * connection are filtered out. Signals and peer departures are broadcast only for the session
 * whose id equals currentSessionId. A reconnecting flag, set and cleared by the reconnection
 * callbacks, decides whether a disconnect during reconnection triggers a teardown broadcast.
 */
package com.tallevan.sehatkahani.session;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.tallevan.sehatkahani.SehatKahaniApplication;
import com.tallevan.sehatkahani.entities.chat.CallSessionEntiity;
import com.tallevan.sehatkahani.tasks.Logger;
import com.opentok.android.Connection;
import com.opentok.android.OpentokError;
import com.opentok.android.Session;
import com.opentok.android.Stream;

import app.util.NetworkUtils;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.HashMap;
import java.util.List;

public final class CallSessionManager implements Session.SessionListener, Session.SignalListener,
                                                 Session.ConnectionListener, Session.ReconnectionListener
{
    private static CallSessionManager instance;
    private HashMap<String, Session> sessions;
    /**
     * Looked up by session id in the callbacks, and by the given id in getCallSession. A session
     * present here has its connection and stream stored on the entity rather than broadcast.
     */
    private HashMap<String, CallSessionEntiity> callSessions;
    /**
     * Id of the only session whose signals and destroyed connections are broadcast; signals from
     * other sessions are dropped.
     */
    private String currentSessionId;
    private Handler handler;
    private List<Runnable> pendingTasks;

    /**
     * True between onReconnecting and onReconnected; onDisconnected reads it and clears it.
     */
    private boolean reconnecting;

    private CallSessionManager()
    {

    }

    public static CallSessionManager getInstance()
    {
        if ( instance == null ) {
            instance = new CallSessionManager();
        }

        return instance;
    }

    /**
     * Compares connection ids. It returns false when the session, its local connection or the
     * given connection is missing, so a signal with no sender connection counts as not mine.
     */
    private boolean isOwnConnection(Session session, Connection connection)
    {
        if ( session == null || session.getConnection() == null || connection == null ) {
            return false;
        }

        return session.getConnection().getConnectionId().equals(connection.getConnectionId());
    }

    /**
     * Ignores null. Otherwise it disconnects and then sends the onDisconnected broadcast at once,
     * without waiting for the SDK's own onDisconnected callback.
     */
    public void disconnectSession(Session session)
    {
        if ( session == null ) {
            return;
        }

        session.disconnect();
        Intent intent = new Intent("onDisconnected");
        LocalBroadcastManager.getInstance(SehatKahaniApplication.getInstance()).sendBroadcast(intent);
    }

    /**
     * Returns null both when no map exists and when the id has no entry.
     */
    public CallSessionEntiity getCallSession(String primaryConsultChatID)
    {
        if ( callSessions == null ) {
            return null;
        }

        return callSessions.get(primaryConsultChatID);
    }

    public Session getSession(String sessionId)
    {
        if ( sessions == null ) {
            return null;
        }

        return sessions.get(sessionId);
    }

    @Override
    public void onConnected(Session session)
    {
        // Connecting to a session tracked as a call session raises no broadcast.
        if ( callSessions != null && callSessions.containsKey(session.getSessionId()) ) {
            return;
        }
        Intent intent = new Intent("onConnected");
        LocalBroadcastManager.getInstance(SehatKahaniApplication.getInstance()).sendBroadcast(intent);
    }

    /**
     * Removes each queued runnable from the handler, and does nothing when either the handler or
     * the list is absent. The list itself keeps its entries.
     */
    public void cancelPendingTasks()
    {
        if ( handler != null && pendingTasks != null ) {
            for ( Runnable runnable : pendingTasks ) {
                handler.removeCallbacks(runnable);
            }
        }
    }

    @Override
    public void onStreamDropped(Session session, Stream stream)
    {

    }

    @Override
    public void onError(Session session, OpentokError opentokError)
    {

    }

    @Override
    public void onConnectionCreated(Session session, Connection connection)
    {
        // For a tracked call session, the new connection replaces the stored one and no broadcast
        // is sent.
        if ( callSessions != null && callSessions.containsKey(session.getSessionId()) ) {
            callSessions.get(session.getSessionId()).setConnection(connection);
            return;
        }

        // Ignore our own connection
        Session ses = getSession(session.getSessionId());
        // Besides our own connection, the event is also dropped when the session is not in the
        // sessions map, has no local connection yet, or the new connection has no id.
        if ( ses == null ||
            ses.getConnection() == null ||
             connection.getConnectionId() == null ||
             connection.getConnectionId().equals(ses.getConnection().getConnectionId()) ) {
            return;
        }

        Intent intent = new Intent("onConnectionCreated");
        LocalBroadcastManager.getInstance(SehatKahaniApplication.getInstance()).sendBroadcast(intent);
    }

    @Override
    public void onConnectionDestroyed(Session session, Connection connection)
    {
        // Skipped entirely while the device reports no network.
        if ( !NetworkUtils.isNetworkAvailable(SehatKahaniApplication.getInstance()) ) {
            return;
        }

        if (getSession(session.getSessionId()) == null) {
            return;
        }

        if (connection.getConnectionId().equals(getSession(session.getSessionId()).getConnection().getConnectionId())) {
            return;
        }

        // For the current session, a peer leaving is broadcast. For any other registered session,
        // the whole session is disconnected instead.
        if ( !TextUtils.isEmpty(currentSessionId) && this.currentSessionId.equals(session.getSessionId()) ) {
            Intent intent = new Intent("onConnectionDestroyed");
            LocalBroadcastManager.getInstance(SehatKahaniApplication.getInstance()).sendBroadcast(intent);
        } else {
            session.disconnect();
        }
    }

    @Override
    public void onDisconnected(Session session)
    {
        Logger.getInstance().logInfo("Session", "EXPERT CHAT  onDisconnected" + session.getSessionId());
        // Only a disconnect that arrives between onReconnecting and onReconnected is acted on. The
        // flag is cleared first, then disconnectSession sends the onDisconnected broadcast.
        // Exceptions from that call are printed and swallowed.
        if (reconnecting) {
            reconnecting = false;
            try {
                disconnectSession(session);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onReconnected(Session session)
    {
        Logger.getInstance().logInfo("Session", "onReconnected");
        this.reconnecting = false;
    }

    @Override
    public void onReconnecting(Session session)
    {
        Logger.getInstance().logInfo("Session", "onReconnecting");
        this.reconnecting = true;
    }

    @Override
    public void onSignalReceived(Session session, String type, String data, Connection connection)
    {
        // Extras carry type and data as received, plus isMyMessage, which is true when the sender
        // connection is this device's own.
        if ( !TextUtils.isEmpty(currentSessionId) && this.currentSessionId.equals(session.getSessionId()) ) {
            Intent intent = new Intent("onSignalReceived");
            intent.putExtra("type", type);
            intent.putExtra("data", data);
            intent.putExtra("isMyMessage", isOwnConnection(session, connection));

            LocalBroadcastManager.getInstance(SehatKahaniApplication.getInstance()).sendBroadcast(intent);
        }
    }

    @Override
    public void onStreamReceived(Session session, Stream stream)
    {
        // Streams on untracked sessions are ignored.
        if ( callSessions != null && callSessions.containsKey(session.getSessionId()) ) {
            callSessions.get(session.getSessionId()).setStream(stream);
        }
    }
}
