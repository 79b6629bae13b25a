// Stands in for the OpenTok Android SDK (com.opentok.android), which isn't served.
package com.opentok.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A client's view of one session. Instead of the OpenTok servers, every Session object of the
 * same session id in this process joins one in-process room: connections, published streams and
 * signals go between them. Every listener callback is delivered on the main looper, and all state
 * changes happen there too, in call order.
 */
public class Session {

    public interface SessionListener {
        void onConnected(Session session);

        void onDisconnected(Session session);

        void onStreamReceived(Session session, Stream stream);

        void onStreamDropped(Session session, Stream stream);

        void onError(Session session, OpentokError exception);
    }

    public interface SignalListener {
        void onSignalReceived(Session session, String type, String data, Connection connection);
    }

    public interface ConnectionListener {
        void onConnectionCreated(Session session, Connection connection);

        void onConnectionDestroyed(Session session, Connection connection);
    }

    public interface ReconnectionListener {
        void onReconnecting(Session session);

        void onReconnected(Session session);
    }

    public static class Builder {
        private final Context context;
        /**
         * The API key is stored but never read. In the OpenTok SDK the servers check the key
         * together with the session id and token; here it has no effect on connecting.
         */
        private final String apiKey;
        private final String sessionId;

        public Builder(Context context, String apiKey, String sessionId) {
            this.context = context;
            this.apiKey = apiKey;
            this.sessionId = sessionId;
        }

        public Session build() {
            return new Session(context, apiKey, sessionId);
        }
    }

    /** The connected sessions of each session id; touched only on the main looper. */
    private static final Map<String, List<Session>> ROOMS = new HashMap<>();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final Context context;
    private final String apiKey;
    private final String sessionId;
    private volatile SessionListener sessionListener;
    private volatile SignalListener signalListener;
    private volatile ConnectionListener connectionListener;
    private volatile ReconnectionListener reconnectionListener;
    private volatile Connection connection;
    private final List<PublisherKit> publishers = new ArrayList<>();
    private final List<SubscriberKit> subscribers = new ArrayList<>();

    private Session(Context context, String apiKey, String sessionId) {
        this.context = context;
        this.apiKey = apiKey;
        this.sessionId = sessionId;
    }

    public String getSessionId() {
        return sessionId;
    }

    /**
     * This client's own connection; null while not connected.
     */
    public Connection getConnection() {
        return connection;
    }

    public void setSessionListener(SessionListener listener) {
        this.sessionListener = listener;
    }

    public void setSignalListener(SignalListener listener) {
        this.signalListener = listener;
    }

    public void setConnectionListener(ConnectionListener listener) {
        this.connectionListener = listener;
    }

    /**
     * The listener is only stored: nothing in this stub calls onReconnecting or onReconnected. The
     * OpenTok SDK calls them when the network drops and the client tries to rejoin, so code
     * relying on them is never exercised here.
     */
    public void setReconnectionListener(ReconnectionListener listener) {
        this.reconnectionListener = listener;
    }

    /**
     * Joins the room of this session id. This session then hears onConnected, one
     * onConnectionCreated per client already there and one onStreamReceived per stream already
     * published; the clients already there hear onConnectionCreated for this one.
     */
    public void connect(final String token) {
        MAIN.post(() -> {
            if (connection != null) {
                return;
            }
            if (TextUtils.isEmpty(sessionId)) {
                reportError(OpentokError.ErrorCode.InvalidSessionId, "Invalid session id");
                return;
            }
            // Any non-empty token is accepted, and it is never checked against the session id or
            // API key. The OpenTok SDK has its servers validate the token and reports
            // AuthorizationFailure for a bad one, so tests here cannot reach that path with a
            // non-empty token.
            if (TextUtils.isEmpty(token)) {
                reportError(OpentokError.ErrorCode.AuthorizationFailure, "Invalid token");
                return;
            }
            List<Session> room = ROOMS.get(sessionId);
            if (room == null) {
                room = new ArrayList<>();
                ROOMS.put(sessionId, room);
            }
            List<Session> others = new ArrayList<>(room);
            connection = new Connection();
            room.add(this);

            SessionListener listener = sessionListener;
            if (listener != null) {
                listener.onConnected(this);
            }
            for (Session other : others) {
                ConnectionListener own = connectionListener;
                if (own != null && other.connection != null) {
                    own.onConnectionCreated(this, other.connection);
                }
                ConnectionListener theirs = other.connectionListener;
                if (theirs != null && connection != null) {
                    theirs.onConnectionCreated(other, connection);
                }
            }
            for (Session other : others) {
                for (PublisherKit publisher : new ArrayList<>(other.publishers)) {
                    SessionListener current = sessionListener;
                    if (current != null && publisher.stream != null) {
                        current.onStreamReceived(this, publisher.stream);
                    }
                }
            }
        });
    }

    /**
     * Leaves the room: this client's streams are dropped for the others, they hear
     * onConnectionDestroyed, and this session hears onDisconnected.
     */
    public void disconnect() {
        MAIN.post(() -> {
            final Connection own = connection;
            if (own == null) {
                return;
            }
            for (PublisherKit publisher : new ArrayList<>(publishers)) {
                removeStream(publisher);
            }
            for (SubscriberKit subscriber : new ArrayList<>(subscribers)) {
                subscriber.session = null;
            }
            subscribers.clear();
            List<Session> room = ROOMS.get(sessionId);
            if (room != null) {
                room.remove(this);
                if (room.isEmpty()) {
                    ROOMS.remove(sessionId);
                }
            }
            connection = null;
            if (room != null) {
                for (Session other : new ArrayList<>(room)) {
                    ConnectionListener theirs = other.connectionListener;
                    if (theirs != null) {
                        theirs.onConnectionDestroyed(other, own);
                    }
                }
            }
            SessionListener listener = sessionListener;
            if (listener != null) {
                listener.onDisconnected(this);
            }
        });
    }

    /**
     * Publishes a stream for the publisher: its listener hears onStreamCreated and the other
     * clients onStreamReceived. Publishing a publisher that already has a stream does nothing.
     */
    public void publish(final PublisherKit publisher) {
        MAIN.post(() -> {
            if (publisher == null || publisher.stream != null) {
                return;
            }
            if (connection == null) {
                PublisherKit.PublisherListener listener = publisher.publisherListener;
                if (listener != null) {
                    listener.onError(publisher, new OpentokError(OpentokError.Domain.PublisherErrorDomain,
                            OpentokError.ErrorCode.SessionStateFailed, "Session is not connected"));
                }
                return;
            }
            Stream stream = new Stream(publisher.publishAudio, publisher.publishVideo);
            publisher.session = this;
            publisher.stream = stream;
            publishers.add(publisher);
            PublisherKit.PublisherListener listener = publisher.publisherListener;
            if (listener != null) {
                listener.onStreamCreated(publisher, stream);
            }
            for (Session other : othersInRoom()) {
                SessionListener theirs = other.sessionListener;
                if (theirs != null) {
                    theirs.onStreamReceived(other, stream);
                }
            }
        });
    }

    public void unpublish(final PublisherKit publisher) {
        MAIN.post(() -> {
            if (publisher != null && publishers.contains(publisher)) {
                removeStream(publisher);
            }
        });
    }

    /**
     * Subscribes to a stream still published in this room; the subscriber's listener then hears
     * onConnected.
     */
    public void subscribe(final SubscriberKit subscriber) {
        MAIN.post(() -> {
            if (subscriber == null || subscribers.contains(subscriber)) {
                return;
            }
            if (connection == null || !isPublishedInRoom(subscriber.stream)) {
                SubscriberKit.SubscriberListener listener = subscriber.subscriberListener;
                if (listener != null) {
                    listener.onError(subscriber, new OpentokError(OpentokError.Domain.SubscriberErrorDomain,
                            OpentokError.ErrorCode.SessionStateFailed,
                            connection == null ? "Session is not connected" : "Stream is no longer published"));
                }
                return;
            }
            subscriber.session = this;
            subscribers.add(subscriber);
            SubscriberKit.SubscriberListener listener = subscriber.subscriberListener;
            if (listener != null) {
                listener.onConnected(subscriber);
            }
        });
    }

    public void unsubscribe(final SubscriberKit subscriber) {
        MAIN.post(() -> {
            if (subscriber != null && subscribers.remove(subscriber)) {
                subscriber.session = null;
            }
        });
    }

    /**
     * Sends a signal to every client connected to the session, this one included.
     */
    public void sendSignal(final String type, final String data) {
        // Neither the type nor the data is checked for length or content before delivery. The
        // OpenTok SDK limits the size of signal data and type, so a signal that works here may be
        // rejected by the real service.
        MAIN.post(() -> {
            final Connection own = connection;
            if (own == null) {
                reportError(OpentokError.ErrorCode.SessionStateFailed, "Session is not connected");
                return;
            }
            List<Session> room = ROOMS.get(sessionId);
            if (room == null) {
                return;
            }
            for (Session member : new ArrayList<>(room)) {
                SignalListener listener = member.signalListener;
                if (listener != null) {
                    listener.onSignalReceived(member, type, data, own);
                }
            }
        });
    }

    /** Called on the main looper: drops the publisher's stream for everyone. */
    private void removeStream(PublisherKit publisher) {
        publishers.remove(publisher);
        Stream stream = publisher.stream;
        publisher.stream = null;
        publisher.session = null;
        if (stream == null) {
            return;
        }
        PublisherKit.PublisherListener listener = publisher.publisherListener;
        if (listener != null) {
            listener.onStreamDestroyed(publisher, stream);
        }
        for (Session other : othersInRoom()) {
            for (SubscriberKit subscriber : new ArrayList<>(other.subscribers)) {
                if (subscriber.stream == stream) {
                    other.subscribers.remove(subscriber);
                    subscriber.session = null;
                }
            }
            SessionListener theirs = other.sessionListener;
            if (theirs != null) {
                theirs.onStreamDropped(other, stream);
            }
        }
    }

    /** Tells the subscribers of a stream that its publisher turned video off or on. */
    void notifyVideoChanged(final Stream stream, final boolean enabled) {
        MAIN.post(() -> {
            for (Session other : othersInRoom()) {
                for (SubscriberKit subscriber : new ArrayList<>(other.subscribers)) {
                    SubscriberKit.VideoListener listener = subscriber.videoListener;
                    if (subscriber.stream == stream && listener != null) {
                        if (enabled) {
                            listener.onVideoEnabled(subscriber, "publishVideo");
                        } else {
                            listener.onVideoDisabled(subscriber, "publishVideo");
                        }
                    }
                }
            }
        });
    }

    private boolean isPublishedInRoom(Stream stream) {
        List<Session> room = ROOMS.get(sessionId);
        if (room == null || stream == null) {
            return false;
        }
        for (Session member : room) {
            for (PublisherKit publisher : member.publishers) {
                if (publisher.stream == stream) {
                    return true;
                }
            }
        }
        return false;
    }

    private List<Session> othersInRoom() {
        List<Session> others = new ArrayList<>();
        List<Session> room = ROOMS.get(sessionId);
        if (room != null) {
            for (Session member : room) {
                if (member != this) {
                    others.add(member);
                }
            }
        }
        return others;
    }

    private void reportError(OpentokError.ErrorCode code, String message) {
        SessionListener listener = sessionListener;
        if (listener != null) {
            listener.onError(this, new OpentokError(OpentokError.Domain.SessionErrorDomain, code, message));
        }
    }
}
