// Stand-in for the app's REST backend, which can't be had here. Test-only code.
package stubs.backend;

import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Voice and video calls: {@code chat/init} starts a call in a consultation's chat session,
 * {@code chat/call/{consultationId}} answers the consultation's latest call message in the form of
 * the push that announces it, and {@code chat/{chatSessionId}/messages/{messageId}} returns one
 * message. Call messages (types 2-13) are kept in the consultation's chat (ConsultationRoutes),
 * which also stores the replies the app posts to {@code chat/{chatSessionId}/messages}.
 */
final class CallRoutes implements BackendServer.Routes {
    private final BackendServer server;

    /** The OpenTok token handed to the callee of each call, by call message id. */
    private final Map<Long, String> calleeTokens = new LinkedHashMap<>();

    CallRoutes(BackendServer server) {
        this.server = server;
    }

    @Override
    public BackendServer.Ok route(Request r, String key) {
        String[] p = r.path.split("/");
        if (key.equals("POST chat/init")) return init(r);
        if (r.method.equals("GET") && p.length == 3 && p[0].equals("chat") && p[1].equals("call")) {
            return callStatus(r, longOf(p[2]));
        }
        if (r.method.equals("GET") && p.length == 4 && p[0].equals("chat") && p[2].equals("messages")) {
            return message(r, longOf(p[1]), longOf(p[3]));
        }
        return null;
    }

    private ConsultationRoutes consultations() {
        return server.area(ConsultationRoutes.class);
    }

    /** Starts a call: stores the request message (6 voice, 7 video) and hands out the session. */
    private BackendServer.Ok init(Request r) {
        BackendState.Account me = server.requireUser(r);
        ConsultationRoutes.Consultation c = consultations().find(longOf(r.param("consultationId")));
        if (!c.involves(me.id())) throw ApiError.notAuthorized();
        if (!"Active".equals(c.status)) throw ApiError.badRequest("Consultation is not active");
        long type = longOf(r.param("messageTypeId"));
        if (type != 6 && type != 7) throw ApiError.badRequest("messageTypeId must be 6 or 7");
        Map<String, String> fields = new LinkedHashMap<>();
        fields.put("message", type == 6 ? "Voice call" : "Video call");
        fields.put("messageTypeId", String.valueOf(type));
        JsonObject message = consultations().addMessage(me, c, fields, null);
        synchronized (this) {
            calleeTokens.put(message.get("id").getAsLong(), newToken());
        }

        JsonObject session = new JsonObject();
        session.addProperty("sessionId", c.externalSessionId);
        session.addProperty("token", newToken());
        session.addProperty("chatSessionId", c.chatSessionId);
        BackendState.Account other = server.state().byId(String.valueOf(me.id() == c.patientId ? c.doctorId : c.patientId));
        JsonObject otherUser = new JsonObject();
        otherUser.addProperty("id", String.valueOf(other.id()));
        otherUser.addProperty("firstName", other.firstName());
        otherUser.addProperty("lastName", other.lastName());
        otherUser.addProperty("photo", photoOf(other));
        otherUser.addProperty("displayName", (other.firstName() + " " + other.lastName()).trim());
        JsonObject data = new JsonObject();
        data.add("session", session);
        data.add("message", message);
        data.add("otherUser", otherUser);
        return new BackendServer.Ok("Call started", data);
    }

    /**
     * The consultation's latest call message (types 2-13), as the push that announced it carries
     * it: mTId, cId, csId, mId, uId (sender), token and tsId (to join the call), csFor, msg, user.
     */
    private BackendServer.Ok callStatus(Request r, long consultationId) {
        BackendState.Account me = server.requireUser(r);
        ConsultationRoutes consultations = consultations();
        ConsultationRoutes.Consultation c = consultations.find(consultationId);
        if (!c.involves(me.id())) throw ApiError.notAuthorized();
        JsonObject last = null;
        synchronized (consultations) {
            for (JsonObject m : c.messages) {
                long type = m.get("messageTypeId").getAsLong();
                if (type >= 2 && type <= 13) last = m.deepCopy();
            }
        }
        if (last == null) return new BackendServer.Ok("No call", new JsonObject());
        long type = last.get("messageTypeId").getAsLong();
        long id = last.get("id").getAsLong();
        JsonObject user = last.getAsJsonObject("user");
        String name = user.get("displayName").getAsString();
        JsonObject pushUser = new JsonObject();
        pushUser.addProperty("fn", user.get("firstName").getAsString());
        pushUser.addProperty("ln", user.get("lastName").getAsString());
        pushUser.addProperty("dn", name);
        pushUser.addProperty("pu", user.has("pictureUrl") ? user.get("pictureUrl").getAsString() : "");
        JsonObject data = new JsonObject();
        data.addProperty("type", "message");
        data.addProperty("title", name);
        data.addProperty("body", last.get("message").getAsString());
        data.addProperty("mTId", type);
        data.addProperty("cId", c.id);
        data.addProperty("csId", c.chatSessionId);
        data.addProperty("mId", id);
        data.addProperty("uId", last.get("userId").getAsString());
        synchronized (this) {
            data.addProperty("token", calleeTokens.getOrDefault(id, ""));
        }
        data.addProperty("tsId", c.externalSessionId);
        data.addProperty("csFor", type % 2 == 0 ? "voice" : "video");
        data.addProperty("msg", last.get("message").getAsString());
        data.addProperty("msgTime", last.get("messageTime").getAsLong());
        data.addProperty("dur", last.has("duration") ? last.get("duration").getAsString() : "");
        data.add("user", pushUser);
        return new BackendServer.Ok("Success", data);
    }

    private BackendServer.Ok message(Request r, long chatSessionId, long messageId) {
        BackendState.Account me = server.requireUser(r);
        ConsultationRoutes consultations = consultations();
        ConsultationRoutes.Consultation c = consultations.byChatSession(chatSessionId);
        if (!c.involves(me.id())) throw ApiError.notAuthorized();
        synchronized (consultations) {
            for (JsonObject m : c.messages) {
                if (m.get("id").getAsLong() == messageId) return new BackendServer.Ok("Success", m.deepCopy());
            }
        }
        throw ApiError.notFound("Message not found");
    }

    private String photoOf(BackendState.Account a) {
        JsonObject profile = server.state().profileOf(a);
        return profile != null && profile.has("photo") && profile.get("photo").isJsonPrimitive()
                ? profile.get("photo").getAsString() : "";
    }

    private static String newToken() {
        return "T1==" + UUID.randomUUID();
    }

    private static long longOf(String s) {
        Long n = BackendState.toLong(s);
        if (n == null) throw ApiError.badRequest("Not a number: " + s);
        return n;
    }
}
