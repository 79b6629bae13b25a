// Stand-in for the app's REST backend, which can't be had here. Test-only code.
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The notification centre: a notification is stored for the user an event concerns (the other
 * routes call {@link #notify}); users list theirs newest first and mark them all read up to a time.
 */
final class NotificationRoutes implements BackendServer.Routes {
    /** One stored notification of a user. */
    private static final class Note {
        final long userId;
        final String type, title, body;
        final long createdAt = System.currentTimeMillis();
        boolean read;

        Note(long userId, String type, String title, String body) {
            this.userId = userId;
            this.type = type;
            this.title = title;
            this.body = body;
        }
    }

    private final BackendServer server;
    private final List<Note> notes = new ArrayList<>();

    NotificationRoutes(BackendServer server) {
        this.server = server;
    }

    @Override
    public BackendServer.Ok route(Request r, String key) {
        switch (key) {
            case "GET notifications":
                return list(r);
            case "PUT notifications":
                return markRead(r);
            default:
                return null;
        }
    }

    /** Stores a notification of an event for the user it concerns (the push the server would send). */
    synchronized void notify(long userId, String type, String title, String body) {
        notes.add(new Note(userId, type, title, body));
    }

    /** As notify, for the patient of a consultation; nothing when the consultation is unknown. */
    void notifyPatientOf(long consultationId, String type, String title, String body) {
        long patientId;
        try {
            patientId = server.area(ConsultationRoutes.class).find(consultationId).patientId;
        } catch (ApiError unknown) {
            return;
        }
        notify(patientId, type, title, body);
    }

    /** The caller's unread notifications, for the envelope's meta.unreadCount; 0 without a valid token. */
    synchronized int unreadCount(Request r) {
        BackendState.Account me;
        try {
            me = server.requireUser(r);
        } catch (ApiError notSignedIn) {
            return 0;
        }
        int n = 0;
        for (Note note : notes) if (note.userId == me.id() && !note.read) n++;
        return n;
    }

    private synchronized BackendServer.Ok list(Request r) {
        BackendState.Account me = server.requireUser(r);
        Long offset = BackendState.toLong(r.param("offset"));
        Long limit = BackendState.toLong(r.param("limit"));
        boolean muted = Boolean.TRUE.equals(me.settings().get("muteNotifications"));
        JsonArray data = new JsonArray();
        int skipped = 0;
        for (int i = notes.size() - 1; i >= 0; i--) { // newest first
            Note note = notes.get(i);
            if (note.userId != me.id()) continue;
            if (offset != null && skipped++ < offset) continue;
            if (limit != null && data.size() >= limit) break;
            JsonObject n = new JsonObject();
            n.addProperty("type", note.type);
            n.addProperty("title", note.title);
            n.addProperty("body", note.body);
            n.addProperty("createdAt", note.createdAt);
            n.addProperty("muteNotifications", muted);
            JsonObject item = new JsonObject();
            item.add("notification", n);
            data.add(item);
        }
        return new BackendServer.Ok("Success", data);
    }

    /** Marks the caller's notifications created up to {@code datetime} (epoch ms) as read. */
    private synchronized BackendServer.Ok markRead(Request r) {
        BackendState.Account me = server.requireUser(r);
        Long until = BackendState.toLong(r.param("datetime"));
        if (until == null) throw ApiError.badRequest("datetime is required");
        for (Note note : notes) if (note.userId == me.id() && note.createdAt <= until) note.read = true;
        return new BackendServer.Ok("Notifications marked as read", null);
    }
}
