// Stand-in for the app's REST backend, which can't be had here. Test-only code.
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Instant consultations (patient requests, doctor accepts), their chat and the patients' cases.
 * A consultation's chat is kept once and served the same to both participants.
 */
final class ConsultationRoutes implements BackendServer.Routes {
    /** Lookup ids of the consultation statuses, as the status object's id. */
    private static final List<String> STATUSES = Arrays.asList(
            "Pending", "Active", "Consulted", "Dropped", "Cancelled", "Rejected");

    /** One consultation between a patient and a doctor. */
    static final class Consultation {
        final long id, patientId, doctorId;
        final long parentId, appointmentId;
        final long createdAt = System.currentTimeMillis();
        String status = "Pending";
        String cancelReason, notes;
        long startTime, endTime;
        long chatSessionId;
        String externalSessionId;
        Long caseId;
        final List<JsonObject> messages = new ArrayList<>();

        Consultation(long id, long patientId, long doctorId, long parentId, long appointmentId) {
            this.id = id;
            this.patientId = patientId;
            this.doctorId = doctorId;
            this.parentId = parentId;
            this.appointmentId = appointmentId;
        }

        boolean involves(long userId) {
            return patientId == userId || doctorId == userId;
        }
    }

    /** A patient's case; consultations are attached to it. */
    private static final class Case {
        final long id, patientId, doctorId;
        final String caseNumber;
        String status = "Current";
        String remarks;

        Case(long id, long patientId, long doctorId) {
            this.id = id;
            this.patientId = patientId;
            this.doctorId = doctorId;
            this.caseNumber = "CASE-" + id;
        }
    }

    private static final Pattern STATUS_PATH = Pattern.compile("PUT consultations/(\\d+)/status");
    private static final Pattern UPDATE_PATH = Pattern.compile("PUT consultations/(\\d+)");
    private static final Pattern MESSAGES_PATH = Pattern.compile("POST chat/(\\d+)/messages");
    /** The detail of a past instant consultation is asked for as an appointment. */
    private static final Pattern INSTANT_DETAIL_PATH = Pattern.compile("GET appointments/(\\d+)");

    private final BackendServer server;
    private final Map<Long, Consultation> consultations = new LinkedHashMap<>();
    private final Map<Long, Case> cases = new LinkedHashMap<>();
    private long nextId = 1, nextChatSessionId = 1, nextMessageId = 1, nextCaseId = 1;

    ConsultationRoutes(BackendServer server) {
        this.server = server;
    }

    @Override
    public BackendServer.Ok route(Request r, String key) {
        switch (key) {
            case "POST consultations":
                return create(r);
            case "GET consultations":
                return list(r);
            case "GET consultations/active":
                return active(r);
            case "GET doctors/auto-route":
                return autoRoute(r);
            case "GET chat/history":
                return history(r);
            case "GET files/signedurl": {
                server.requireUser(r);
                String url = server.state().fileUrl(r.param("key"));
                if (url == null) throw ApiError.notFound("File not found");
                JsonObject data = new JsonObject();
                data.addProperty("message", url);
                return new BackendServer.Ok("Success", data);
            }
            case "POST cases/getCases":
                return getCases(r);
            case "POST cases":
                return attachCase(r);
            case "POST cases/update-status":
                return closeCase(r);
            default:
                break;
        }
        Matcher m = STATUS_PATH.matcher(key);
        if (m.matches()) return updateStatus(r, Long.parseLong(m.group(1)));
        m = UPDATE_PATH.matcher(key);
        if (m.matches()) return updateNotes(r, Long.parseLong(m.group(1)));
        m = MESSAGES_PATH.matcher(key);
        if (m.matches()) {
            BackendState.Account me = server.requireUser(r);
            Consultation c = byChatSession(Long.parseLong(m.group(1)));
            JsonObject message = addMessage(me, c, r.fields, r.files.isEmpty() ? null : r.files.values().iterator().next());
            return new BackendServer.Ok("Message sent", message);
        }
        m = INSTANT_DETAIL_PATH.matcher(key);
        if (m.matches() && "true".equals(r.param("instantConsultation"))) {
            BackendState.Account me = server.requireUser(r);
            Consultation c = find(Long.parseLong(m.group(1)));
            if (!c.involves(me.id())) throw ApiError.notFound("Consultation not found");
            return new BackendServer.Ok("Success", withPrescription(render(c), c, me));
        }
        return null;
    }

    // ---------------------------------------------------------------- for other routes (calls)

    /** The consultation with this id; 404 when there is none. */
    synchronized Consultation find(long id) {
        Consultation c = consultations.get(id);
        if (c == null) throw ApiError.notFound("Consultation not found");
        return c;
    }

    /** The consultation whose chat session has this id; 404 when there is none. */
    synchronized Consultation byChatSession(long chatSessionId) {
        for (Consultation c : consultations.values()) {
            if (c.chatSessionId == chatSessionId && chatSessionId != 0) return c;
        }
        throw ApiError.notFound("Chat session not found");
    }

    /**
     * Adds a message from a participant to the consultation's chat (fields: message,
     * messageTypeId, duration; an optional file is kept and its key becomes the message text).
     * Returns the stored message as chat/history serves it.
     */
    synchronized JsonObject addMessage(BackendState.Account from, Consultation c, Map<String, String> fields,
                                       Request.Part file) {
        if (!c.involves(from.id())) throw ApiError.notAuthorized();
        String text = fields.get("message");
        Long type = BackendState.toLong(fields.get("messageTypeId"));
        if (file != null && file.bytes.length > 0) text = server.state().storeChatFile(from.id(), file);
        if (type == null) throw ApiError.badRequest("messageTypeId is required");
        if ((type == 1 || type == 14) && (text == null || text.trim().isEmpty())) {
            throw ApiError.badRequest("message is required");
        }
        JsonObject m = new JsonObject();
        long now = System.currentTimeMillis();
        m.addProperty("id", nextMessageId++);
        m.addProperty("message", text == null ? "" : text);
        m.addProperty("messageTime", now);
        m.addProperty("userId", String.valueOf(from.id()));
        m.addProperty("status", 1);
        m.addProperty("messageTypeId", type);
        m.addProperty("createdAt", String.valueOf(now));
        m.addProperty("updatedAt", String.valueOf(now));
        m.addProperty("chatSessionId", c.chatSessionId);
        m.addProperty("consultationId", c.id);
        if (type == 14) m.addProperty("thumbnail", server.state().fileUrl(text));
        if (fields.get("duration") != null) m.addProperty("duration", fields.get("duration"));
        m.addProperty("isCallAvailable", false);
        JsonObject user = new JsonObject();
        user.addProperty("firstName", from.firstName());
        user.addProperty("lastName", from.lastName());
        user.addProperty("displayName", (from.firstName() + " " + from.lastName()).trim());
        m.add("user", user);
        c.messages.add(m);
        return m;
    }

    /** The consultation as the app reads it (status lookup, both participants, chat session). */
    /** Adds the consultation's prescription as this user may see it. */
    private JsonObject withPrescription(JsonObject o, Consultation c, BackendState.Account me) {
        JsonObject pr = server.area(AppointmentRoutes.class).prescription(c.id, me);
        if (pr != null) o.add("prescription", pr);
        return o;
    }

    synchronized JsonObject render(Consultation c) {
        JsonObject o = new JsonObject();
        o.addProperty("id", c.id);
        // An instant consultation has no appointment: the field is left out (null).
        if (c.appointmentId != 0) o.addProperty("appointmentId", c.appointmentId);
        o.addProperty("startTime", c.startTime == 0 ? c.createdAt : c.startTime);
        o.addProperty("endTime", c.endTime);
        if (c.notes != null) o.addProperty("notes", c.notes);
        if (c.cancelReason != null) o.addProperty("cancelReason", c.cancelReason);
        JsonObject status = new JsonObject();
        status.addProperty("id", 600 + STATUSES.indexOf(c.status));
        JsonArray details = new JsonArray();
        JsonObject value = new JsonObject();
        value.addProperty("value", c.status);
        details.add(value);
        status.add("lookupDetails", details);
        o.add("status", status);
        o.addProperty("consultationStatus", c.status);
        BackendState.Account patient = server.state().byId(String.valueOf(c.patientId));
        BackendState.Account doctor = server.state().byId(String.valueOf(c.doctorId));
        if (patient != null) {
            JsonObject p = server.state().profileOf(patient);
            o.add("patient", p);
            if (p != null && p.has("company") && p.get("company").isJsonObject()
                    && p.getAsJsonObject("company").has("id")) {
                o.add("companyId", p.getAsJsonObject("company").get("id"));
            }
        }
        if (doctor != null) o.add("doctor", server.state().profileOf(doctor));
        if (c.chatSessionId != 0) {
            JsonObject session = new JsonObject();
            session.addProperty("id", c.chatSessionId);
            session.addProperty("userId", String.valueOf(c.doctorId));
            session.addProperty("consultationId", c.id);
            session.addProperty("startTime", String.valueOf(c.startTime));
            session.addProperty("externalSessionId", c.externalSessionId);
            session.addProperty("status", "Active".equals(c.status) ? 1 : 0);
            o.add("chatSession", session);
        }
        if (c.caseId != null && cases.containsKey(c.caseId)) {
            Case k = cases.get(c.caseId);
            JsonObject detail = new JsonObject();
            detail.addProperty("id", k.id);
            detail.addProperty("caseId", String.valueOf(k.id));
            detail.addProperty("caseNo", k.caseNumber);
            detail.addProperty("consultationId", c.id);
            detail.addProperty("appointmentId", c.appointmentId);
            o.add("caseDetail", detail);
        }
        return o;
    }

    // ---------------------------------------------------------------- consultations

    private synchronized BackendServer.Ok create(Request r) {
        BackendState.Account me = server.requireUser(r);
        if (!BackendState.ROLE_PATIENT.equals(me.role())) {
            throw ApiError.badRequest("Only patients can request a consultation");
        }
        BackendState.Account doctor = server.state().byId(r.param("otherUserId"));
        if (doctor == null || !BackendState.ROLE_DOCTOR.equals(doctor.role())) {
            throw ApiError.notFound("Doctor not found");
        }
        Long parentId = BackendState.toLong(r.param("parentId"));
        Consultation parent = parentId == null ? null : find(parentId);
        if (parent != null) {
            if (parent.patientId != me.id()) throw ApiError.notAuthorized();
            // A re-routed request replaces the one that was dropped.
            if ("Pending".equals(parent.status)) parent.status = "Dropped";
        }
        for (Consultation c : consultations.values()) {
            if (c.patientId == me.id() && ("Pending".equals(c.status) || "Active".equals(c.status))) {
                throw ApiError.conflict("You already have a " + c.status.toLowerCase() + " consultation request");
            }
        }
        Long appointmentId = BackendState.toLong(r.param("appointmentId"));
        Consultation c = new Consultation(nextId++, me.id(), doctor.id(), parent == null ? 0 : parent.id,
                appointmentId == null ? 0 : appointmentId);
        consultations.put(c.id, c);
        server.area(NotificationRoutes.class).notify(doctor.id(), "consultationCreated", "New consultation request", me.firstName() + " " + me.lastName() + " has requested a consultation");
        return new BackendServer.Ok("Consultation request sent", null);
    }

    private synchronized BackendServer.Ok list(Request r) {
        BackendState.Account me = server.requireUser(r);
        String statusParam = r.param("status");
        List<String> wanted = statusParam == null ? null : Arrays.asList(statusParam.split(","));
        Long other = BackendState.toLong(r.param("userId"));
        List<Consultation> mine = new ArrayList<>();
        for (Consultation c : consultations.values()) {
            if (!c.involves(me.id())) continue;
            if (wanted != null && !wanted.contains(c.status)) continue;
            if (other != null && !c.involves(other)) continue;
            mine.add(0, c); // newest first
        }
        int offset = (int) (long) orDefault(BackendState.toLong(r.param("offset")), 0L);
        int limit = (int) (long) orDefault(BackendState.toLong(r.param("limit")), 20L);
        JsonArray data = new JsonArray();
        for (int i = offset; i < mine.size() && i < offset + limit; i++) {
            // A list shows the other party only (the app's row reads doctor, else patient).
            JsonObject o = render(mine.get(i));
            o.remove(mine.get(i).doctorId == me.id() ? "doctor" : "patient");
            data.add(o);
        }
        return new BackendServer.Ok("Success", data);
    }

    private BackendServer.Ok active(Request r) {
        BackendState.Account me = server.requireUser(r);
        Consultation active = null;
        synchronized (this) { // not held while the prescription is read: appointment routes lock the other way round
            for (Consultation c : consultations.values()) {
                if (c.involves(me.id()) && "Active".equals(c.status)) active = c;
            }
        }
        if (active != null) return new BackendServer.Ok("Success", withPrescription(render(active), active, me));
        return new BackendServer.Ok("No active consultation", null);
    }

    private synchronized BackendServer.Ok updateStatus(Request r, long id) {
        BackendState.Account me = server.requireUser(r);
        Consultation c = find(id);
        if (!c.involves(me.id())) throw ApiError.notAuthorized();
        String status = r.param("status");
        boolean doctor = c.doctorId == me.id();
        if ("Cancelled".equals(status) && !doctor && "Pending".equals(c.status)) {
            c.cancelReason = r.param("cancelReason");
        } else if (("Active".equals(status) || "Rejected".equals(status)) && doctor && "Pending".equals(c.status)) {
            if ("Active".equals(status)) {
                for (Consultation other : consultations.values()) {
                    if (other.doctorId == me.id() && "Active".equals(other.status)) {
                        throw ApiError.conflict("Finish your active consultation first");
                    }
                }
                c.startTime = System.currentTimeMillis();
                c.chatSessionId = nextChatSessionId++;
                c.externalSessionId = "stub-session-" + c.chatSessionId;
            }
        } else if (("Consulted".equals(status) || "Dropped".equals(status)) && "Active".equals(c.status)) {
            c.endTime = System.currentTimeMillis();
        } else {
            throw ApiError.badRequest("Cannot change a " + c.status + " consultation to " + status);
        }
        c.status = status;
        server.area(NotificationRoutes.class).notify(doctor ? c.patientId : c.doctorId, "consultationUpdated", "Consultation " + status.toLowerCase(), "Your consultation is now " + status.toLowerCase());
        return new BackendServer.Ok("Consultation " + status.toLowerCase(), null);
    }

    private synchronized BackendServer.Ok updateNotes(Request r, long id) {
        BackendState.Account me = server.requireUser(r);
        Consultation c = find(id);
        if (c.doctorId != me.id()) throw ApiError.notAuthorized();
        if (r.param("notes") == null) throw ApiError.badRequest("notes is required");
        boolean created = c.notes == null;
        c.notes = r.param("notes");
        return new BackendServer.Ok(created ? "Note created successfully" : "Note updated successfully", null);
    }

    /** Another doctor for a dropped request; parentId is the dropped consultation. */
    private synchronized BackendServer.Ok autoRoute(Request r) {
        BackendState.Account me = server.requireUser(r);
        Long id = BackendState.toLong(r.param("consultationId"));
        Consultation c = find(id == null ? -1 : id);
        if (c.patientId != me.id()) throw ApiError.notAuthorized();
        if (!"Pending".equals(c.status) && !"Dropped".equals(c.status)) {
            throw ApiError.badRequest("This request can no longer be re-routed");
        }
        for (BackendState.Account d : server.state().accountsWithProfile(BackendState.ROLE_DOCTOR)) {
            // A free doctor: online, taking instant consultations, in no active one, not yet asked for this request.
            if (!Boolean.TRUE.equals(d.online()) || !Boolean.TRUE.equals(d.settings().get("instantConsultation"))
                    || busy(d.id()) || asked(c, d.id())) continue;
            JsonObject data = new JsonObject();
            data.addProperty("doctorId", String.valueOf(d.id()));
            data.addProperty("parentId", c.id);
            return new BackendServer.Ok("Success", data);
        }
        throw ApiError.notFound("No other doctor is available right now");
    }

    /** Whether the doctor already had this request or one it was re-routed from. */
    private boolean asked(Consultation c, long doctorId) {
        for (Consultation k = c; k != null; k = k.parentId == 0 ? null : consultations.get(k.parentId)) {
            if (k.doctorId == doctorId) return true;
        }
        return false;
    }

    private boolean busy(long doctorId) {
        for (Consultation c : consultations.values()) {
            if (c.doctorId == doctorId && "Active".equals(c.status)) return true;
        }
        return false;
    }

    // ---------------------------------------------------------------- chat

    private synchronized BackendServer.Ok history(Request r) {
        BackendState.Account me = server.requireUser(r);
        Long id = BackendState.toLong(r.param("consultationId"));
        Consultation c = find(id == null ? -1 : id);
        if (!c.involves(me.id())) throw ApiError.notAuthorized();
        int offset = (int) (long) orDefault(BackendState.toLong(r.param("offset")), 0L);
        int limit = (int) (long) orDefault(BackendState.toLong(r.param("limit")), 30L);
        JsonArray data = new JsonArray();
        // Newest first, a page at a time.
        for (int i = c.messages.size() - 1 - offset; i >= 0 && data.size() < limit; i--) {
            data.add(c.messages.get(i).deepCopy());
        }
        return new BackendServer.Ok("Success", data);
    }

    // ---------------------------------------------------------------- cases

    private synchronized BackendServer.Ok getCases(Request r) {
        BackendState.Account me = server.requireUser(r);
        // The app sends the patient's id under "doctorId" when a doctor asks for a patient's cases.
        long patientId = BackendState.ROLE_PATIENT.equals(me.role()) ? me.id()
                : orDefault(BackendState.toLong(r.param("doctorId", "patientId")), -1L);
        JsonArray data = new JsonArray();
        for (Case k : cases.values()) {
            if (k.patientId != patientId) continue;
            // A doctor picks among the patient's open cases; the patient sees all of theirs.
            if (!BackendState.ROLE_PATIENT.equals(me.role()) && !"Current".equals(k.status)) continue;
            JsonObject o = new JsonObject();
            o.addProperty("id", String.valueOf(k.id));
            o.addProperty("caseNumber", k.caseNumber);
            o.addProperty("Case_Status", k.status);
            data.add(o);
        }
        return new BackendServer.Ok("Success", data);
    }

    /** Creates a case for the consultation, or attaches the consultation to the given case. */
    private synchronized BackendServer.Ok attachCase(Request r) {
        BackendState.Account me = server.requireUser(r);
        Long consultationId = BackendState.toLong(r.param("consultationId"));
        Consultation c = find(consultationId == null ? -1 : consultationId);
        if (c.doctorId != me.id()) throw ApiError.notAuthorized();
        Long caseId = BackendState.toLong(r.param("caseId"));
        Case k;
        if (caseId == null || caseId == 0) {
            k = new Case(nextCaseId++, c.patientId, c.doctorId);
            cases.put(k.id, k);
        } else {
            k = cases.get(caseId);
            if (k == null || k.patientId != c.patientId) throw ApiError.notFound("Case not found");
            if (!"Current".equals(k.status)) throw ApiError.badRequest("This case is closed");
        }
        c.caseId = k.id;
        JsonObject data = new JsonObject();
        data.addProperty("caseId", k.id);
        data.addProperty("caseNumber", k.caseNumber);
        return new BackendServer.Ok("Case saved", data);
    }

    private synchronized BackendServer.Ok closeCase(Request r) {
        BackendState.Account me = server.requireUser(r);
        Long caseId = BackendState.toLong(r.param("caseId"));
        Case k = caseId == null ? null : cases.get(caseId);
        if (k == null) throw ApiError.notFound("Case not found");
        // Only a doctor who made the case or has a consultation with its patient may close it.
        boolean treats = k.doctorId == me.id();
        for (Consultation c : consultations.values()) treats |= c.doctorId == me.id() && c.patientId == k.patientId;
        if (!BackendState.ROLE_DOCTOR.equals(me.role()) || !treats) throw ApiError.notAuthorized();
        String status = r.param("status");
        if (!"close".equalsIgnoreCase(status)) throw ApiError.badRequest("Unknown case status " + status);
        k.status = "Closed";
        k.remarks = r.param("remarks");
        return new BackendServer.Ok("Case closed", null);
    }

    /** The consultations of a user, for the appointment list routes (consultations of a case). */
    synchronized List<Consultation> consultationsOfCase(long caseId) {
        List<Consultation> out = new ArrayList<>();
        for (Consultation c : consultations.values()) if (c.caseId != null && c.caseId == caseId) out.add(c);
        return out;
    }

    private static <T> T orDefault(T value, T dflt) {
        return value == null ? dflt : value;
    }
}
