// Stand-in for the app's REST backend, which can't be had here. Test-only code.
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.Instant;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Appointments booked in a doctor's time slots and prescriptions.
 * Times of day are UTC minutes; dates are epoch millis (UTC midnight for a day).
 */
final class AppointmentRoutes implements BackendServer.Routes {
    private static final long DAY = 86_400_000L;
    static final String NEXT_AVAILABLE = "Next appointment is available from [Date]";
    static final String NO_SLOTS = "The doctor has no available time slots.";

    private final BackendServer server;
    private final Map<Long, JsonObject> appointments = new LinkedHashMap<>();
    private final Map<Long, JsonObject> prescriptions = new LinkedHashMap<>(); // by consultation id
    private long nextId = 1;

    AppointmentRoutes(BackendServer server) {
        this.server = server;
        server.state().identifyByOwnId("diagnosis");
    }

    /** The stored appointments (for other areas, e.g. consultations started from one). */
    synchronized JsonObject appointment(long id) {
        JsonObject a = appointments.get(id);
        return a == null ? null : a.deepCopy();
    }

    synchronized List<JsonObject> appointments() {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : appointments.values()) out.add(a.deepCopy());
        return out;
    }

    /** The consultation's prescription as this user may see it, or null. */
    synchronized JsonObject prescription(long consultationId, BackendState.Account me) {
        return visible(prescriptions.get(consultationId), me);
    }

    @Override
    public synchronized BackendServer.Ok route(Request r, String key) {
        String[] p = r.path.split("/");
        switch (key) {
            case "GET schedules/time-slots":
                return timeSlots(r);
            case "POST appointments":
                return book(r);
            case "GET appointments":
                return list(r);
            case "POST prescriptions":
                return savePrescription(r, null);
            default:
                break;
        }
        if (p.length == 2 && p[0].equals("appointments") && r.method.equals("GET")) return detail(r, p[1]);
        if (p.length == 2 && p[0].equals("appointments") && r.method.equals("PUT")) return cancel(r, p[1]);
        if (p.length == 3 && key.startsWith("GET prescriptions/consultation/")) {
            BackendState.Account me = server.requireUser(r);
            long consultationId = BackendState.toLong(p[2]);
            if (!server.area(ConsultationRoutes.class).find(consultationId).involves(me.id())) {
                throw ApiError.notFound("Consultation not found");
            }
            JsonObject pr = visible(prescriptions.get(consultationId), me);
            if (pr == null) throw ApiError.notFound("No prescription for this consultation");
            return new BackendServer.Ok("Success", pr);
        }
        if (p.length == 2 && p[0].equals("prescriptions") && r.method.equals("PUT")) return savePrescription(r, p[1]);
        return null;
    }

    // ---------------------------------------------------------------- time slots and booking

    private BackendServer.Ok timeSlots(Request r) {
        server.requireUser(r);
        Long doctorId = BackendState.toLong(r.param("doctorId"));
        if (doctorId == null) throw ApiError.badRequest("doctorId is required");
        Long from = BackendState.toLong(r.param("dateStart"));
        if (from == null) from = BackendState.toLong(r.param("date"));
        if (from == null) throw ApiError.badRequest("date is required");
        Long to = BackendState.toLong(r.param("dateEnd"));
        long day = Math.floorDiv(from, DAY) * DAY;
        long end = to == null || to <= from ? day + DAY : to;

        JsonObject data = new JsonObject();
        JsonArray messages = new JsonArray();
        JsonArray slots = freeSlots(doctorId, day, from, end);
        if (slots.size() > 0) {
            for (JsonObject s : entries(doctorId, day)) {
                JsonObject m = new JsonObject();
                m.addProperty("message", "");
                m.addProperty("timeStart", s.get("timeStart").getAsInt());
                m.addProperty("timeEnd", s.get("timeEnd").getAsInt());
                messages.add(m);
            }
        } else {
            Long next = null;
            for (long d = day + DAY; d <= day + 60 * DAY && next == null; d += DAY) {
                if (freeSlots(doctorId, d, d, d + DAY).size() > 0) next = d;
            }
            if (next == null) throw ApiError.notFound(NO_SLOTS);
            JsonObject m = new JsonObject();
            m.addProperty("message", NEXT_AVAILABLE);
            m.addProperty("availableDate", next);
            messages.add(m);
        }
        data.add("slots", slots);
        data.add("schedulesMessages", messages);
        return new BackendServer.Ok("Success", data);
    }

    /**
     * The doctor's saved schedule entries in force on the UTC day: date-specific entries covering the
     * day replace the weekly ones (an unavailable one leaves the day empty).
     */
    private List<JsonObject> entries(long doctorId, long day) {
        ScheduleRoutes schedules = server.area(ScheduleRoutes.class);
        List<JsonObject> out = new ArrayList<>();
        boolean custom = false;
        for (JsonObject s : schedules.customSchedules(doctorId)) {
            if (!covers(s, day)) continue;
            custom = true;
            if (s.has("isAvailable") && s.get("isAvailable").getAsBoolean()) out.add(s);
        }
        if (custom) return out;
        int weekday = Instant.ofEpochMilli(day).atZone(ZoneOffset.UTC).getDayOfWeek().getValue() % 7;
        for (JsonObject s : schedules.weeklySchedules(doctorId)) {
            if (s.get("day").getAsInt() == weekday && covers(s, day)) out.add(s);
        }
        return out;
    }

    /** Whether the entry's date range (dateStart to dateEnd, ms; no end when 0) touches the day. */
    private static boolean covers(JsonObject s, long day) {
        long start = s.get("dateStart").getAsLong(), end = s.get("dateEnd").getAsLong();
        return day + DAY > start && (end <= 0 || day <= end);
    }

    /** The doctor's break between consultations (profile's schedulerSlackTime, minutes). */
    private int slack(long doctorId) {
        BackendState.Account doctor = server.state().byId(String.valueOf(doctorId));
        JsonObject profile = doctor == null ? null : server.state().profileOf(doctor);
        JsonElement slack = profile == null ? null : profile.get("schedulerSlackTime");
        return slack == null || slack.isJsonNull() ? 0 : slack.getAsInt();
    }

    /**
     * The day's slots of the schedule entries (consultationCount slots of duration minutes from
     * timeStart, a break apart) that start in [from, to) within the day and no live appointment takes.
     */
    private JsonArray freeSlots(long doctorId, long day, long from, long to) {
        JsonArray out = new JsonArray();
        int step = slack(doctorId);
        for (JsonObject s : entries(doctorId, day)) {
            int duration = s.get("duration").getAsInt();
            for (int i = 0, t = s.get("timeStart").getAsInt(); i < s.get("consultationCount").getAsInt(); i++, t += duration + step) {
                long start = day + t * 60_000L;
                if (t + duration > 24 * 60 || start < from || start >= to || booked(doctorId, day, t, t + duration)) continue;
                JsonObject slot = new JsonObject();
                slot.addProperty("timeStart", t);
                slot.addProperty("timeEnd", t + duration);
                slot.addProperty("duration", duration);
                slot.addProperty("date", day);
                slot.addProperty("scheduleId", s.get("id").getAsString());
                slot.addProperty("consultationCount", 0);
                out.add(slot);
            }
        }
        return out;
    }

    private boolean booked(long doctorId, long day, int start, int end) {
        for (JsonObject a : appointments.values()) {
            if (a.get("doctorId").getAsLong() != doctorId || a.get("day").getAsLong() != day) continue;
            if (status(a).equals("Cancelled")) continue;
            if (a.get("startTime").getAsInt() < end && start < a.get("endTime").getAsInt()) return true;
        }
        return false;
    }

    private BackendServer.Ok book(Request r) {
        BackendState.Account patient = server.requireUser(r);
        Long doctorId = BackendState.toLong(r.param("doctorId"));
        Long date = BackendState.toLong(r.param("date"));
        Long start = BackendState.toLong(r.param("startTime"));
        Long end = BackendState.toLong(r.param("endTime"));
        if (doctorId == null || date == null || start == null || end == null) {
            throw ApiError.badRequest("doctorId, date, startTime and endTime are required");
        }
        long day = Math.floorDiv(date, DAY) * DAY;
        boolean inSchedule = false;
        for (int i = 0; i < freeSlots(doctorId, day, day, day + DAY).size(); i++) {
            JsonObject s = freeSlots(doctorId, day, day, day + DAY).get(i).getAsJsonObject();
            inSchedule |= s.get("timeStart").getAsLong() == start && s.get("timeEnd").getAsLong() == end;
        }
        if (!inSchedule) throw ApiError.badRequest("This time slot is no longer available.");
        JsonObject a = new JsonObject();
        long id = nextId++;
        a.addProperty("id", id);
        a.addProperty("patientId", patient.id());
        a.addProperty("doctorId", doctorId);
        a.addProperty("day", day);
        a.addProperty("date", day);
        a.addProperty("startTime", start);
        a.addProperty("endTime", end);
        a.addProperty("scheduleId", r.param("scheduleId"));
        a.addProperty("caseId", r.param("caseId"));
        a.addProperty("description", r.param("description"));
        a.addProperty("timeZone", r.param("timeZone"));
        a.addProperty("instantConsultation", false);
        a.add("status", statusLookup("Upcoming"));
        appointments.put(id, a);
        server.area(NotificationRoutes.class).notify(doctorId, "appointmentBooked", "Appointment booked", patient.firstName() + " " + patient.lastName() + " booked an appointment with you");
        return new BackendServer.Ok("Appointment booked successfully", null);
    }

    // ---------------------------------------------------------------- lists, detail, cancel

    private BackendServer.Ok list(Request r) {
        BackendState.Account me = server.requireUser(r);
        String status = r.param("status");
        List<String> wanted = status == null || status.equals("All") ? null : Arrays.asList(status.split(","));
        String caseId = r.param("caseId");
        JsonArray out = new JsonArray();
        for (JsonObject a : appointments.values()) {
            if (a.get("patientId").getAsLong() != me.id() && a.get("doctorId").getAsLong() != me.id()) continue;
            if (wanted != null && !wanted.contains(status(a))) continue;
            if (caseId != null && !caseId.equals(str(a, "caseId"))) continue;
            out.add(render(a));
        }
        return new BackendServer.Ok("Success", page(out, r));
    }

    private BackendServer.Ok detail(Request r, String id) {
        BackendState.Account me = server.requireUser(r);
        JsonObject a = render(mine(me, id));
        // The consultation held for it, with its prescription as this user may see it.
        ConsultationRoutes consultations = server.area(ConsultationRoutes.class);
        for (JsonObject pr : prescriptions.values()) {
            ConsultationRoutes.Consultation c = consultations.find(pr.get("consultationId").getAsLong());
            if (c.appointmentId != a.get("id").getAsLong()) continue;
            JsonObject consultation = consultations.render(c);
            JsonObject shown = visible(pr, me);
            if (shown != null) consultation.add("prescription", shown);
            a.add("consultation", consultation);
        }
        return new BackendServer.Ok("Success", a);
    }

    private BackendServer.Ok cancel(Request r, String id) {
        BackendState.Account me = server.requireUser(r);
        JsonObject a = mine(me, id);
        String status = r.param("status");
        if (status == null) throw ApiError.badRequest("status is required");
        if (!status(a).equals("Upcoming") && !status(a).equals("Pending")) {
            throw ApiError.badRequest("Only an upcoming appointment can be " + status.toLowerCase());
        }
        a.add("status", statusLookup(status));
        a.addProperty("cancelReason", r.param("cancelReason"));
        return new BackendServer.Ok("Appointment updated", new JsonObject());
    }

    private JsonObject mine(BackendState.Account me, String id) {
        JsonObject a = appointments.get(BackendState.toLong(id));
        if (a == null || (a.get("patientId").getAsLong() != me.id() && a.get("doctorId").getAsLong() != me.id())) {
            throw ApiError.notFound("Appointment not found");
        }
        return a;
    }

    private JsonObject render(JsonObject stored) {
        JsonObject out = stored.deepCopy();
        if (out.has("patientId")) {
            BackendState.Account patient = server.state().byId(str(out, "patientId"));
            BackendState.Account doctor = server.state().byId(str(out, "doctorId"));
            if (patient != null) out.add("patient", server.state().profileOf(patient));
            if (doctor != null) out.add("doctor", server.state().profileOf(doctor));
        }
        return out;
    }

    private static JsonArray page(JsonArray all, Request r) {
        Long offset = BackendState.toLong(r.param("offset"));
        Long limit = BackendState.toLong(r.param("limit"));
        JsonArray out = new JsonArray();
        int from = offset == null ? 0 : offset.intValue();
        int max = limit == null ? Integer.MAX_VALUE : limit.intValue();
        for (int i = from; i < all.size() && out.size() < max; i++) out.add(all.get(i));
        return out;
    }

    static String status(JsonObject a) {
        return a.getAsJsonObject("status").getAsJsonArray("lookupDetails").get(0).getAsJsonObject().get("value").getAsString();
    }

    private static JsonObject statusLookup(String value) {
        JsonObject detail = new JsonObject();
        detail.addProperty("value", value);
        JsonArray details = new JsonArray();
        details.add(detail);
        JsonObject s = new JsonObject();
        s.addProperty("id", value.hashCode() & 0xffff);
        s.add("lookupDetails", details);
        return s;
    }

    private static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    // ---------------------------------------------------------------- prescriptions and medications

    /** Only the consultation's doctor writes its prescription; each save is a draft unless it publishes. */
    private BackendServer.Ok savePrescription(Request r, String id) {
        BackendState.Account doctor = server.requireUser(r);
        if (!BackendState.ROLE_DOCTOR.equals(doctor.role())) throw ApiError.badRequest("Only a doctor can write a prescription");
        Long consultationId = BackendState.toLong(r.param("consultationId"));
        JsonObject pr = null;
        if (id != null) {
            for (JsonObject x : prescriptions.values()) if (str(x, "id").equals(String.valueOf(BackendState.toLong(id)))) pr = x;
            if (pr == null) throw ApiError.notFound("Prescription not found");
            consultationId = pr.get("consultationId").getAsLong();
        } else {
            if (consultationId == null) throw ApiError.badRequest("consultationId is required");
            pr = prescriptions.get(consultationId);
        }
        if (server.area(ConsultationRoutes.class).find(consultationId).doctorId != doctor.id()) {
            throw ApiError.notAuthorized();
        }
        if (pr == null) {
            pr = new JsonObject();
            pr.addProperty("id", nextId++);
            pr.addProperty("consultationId", consultationId);
            pr.addProperty("doctorId", doctor.id());
            pr.add("patientMedications", new JsonArray());
            pr.add("patientDiagnoseDiseases", new JsonArray());
            prescriptions.put(consultationId, pr);
        }
        removeIds(pr.getAsJsonArray("patientMedications"), r.param("deleteMedicationIds"));
        removeIds(pr.getAsJsonArray("patientDiagnoseDiseases"), r.param("deleteDiagnosisIds"));
        for (JsonElement e : array(r.param("diagnosis", "diagnoses"))) {
            JsonObject in = e.getAsJsonObject();
            String lookupId = str(in, "diagnosisId") != null ? str(in, "diagnosisId") : str(in, "diagnosesId");
            String value = lookupValue("diagnosis", lookupId);
            if (value == null) throw ApiError.badRequest("Invalid id"); // not a diagnosis of the list
            JsonObject d = upsert(pr.getAsJsonArray("patientDiagnoseDiseases"), in);
            d.addProperty("diagnosisId", BackendState.toLong(lookupId));
            JsonObject lookup = new JsonObject();
            lookup.addProperty("id", BackendState.toLong(lookupId));
            JsonArray details = new JsonArray();
            JsonObject detail = new JsonObject();
            detail.addProperty("value", value);
            details.add(detail);
            lookup.add("lookupDetails", details);
            d.add("diagnosis", lookup);
        }
        for (JsonElement e : array(r.param("medications", "medication"))) {
            JsonObject in = e.getAsJsonObject();
            JsonObject m = upsert(pr.getAsJsonArray("patientMedications"), in);
            for (String k : new String[]{"drugName", "dosage", "comments"}) m.addProperty(k, str(in, k));
        }
        boolean publish = Boolean.parseBoolean(String.valueOf(r.param("publish", "isPublish")));
        pr.addProperty("isDraft", !publish);
        for (String list : new String[]{"patientMedications", "patientDiagnoseDiseases"}) {
            for (JsonElement e : pr.getAsJsonArray(list)) e.getAsJsonObject().addProperty("published", publish);
        }
        if (publish) {
            // The patient sees what was last published, not later drafts.
            pr.remove("publishedCopy");
            pr.add("publishedCopy", pr.deepCopy());
            server.area(NotificationRoutes.class).notifyPatientOf(consultationId, "prescriptionPublished", "Prescription published", "Dr. " + doctor.firstName() + " " + doctor.lastName() + " published your prescription");
        }
        return new BackendServer.Ok(publish ? "Prescription published" : "Prescription saved", visible(pr, doctor));
    }

    /** The prescription as the user may see it: the doctor's working copy, the patient's last published one (or null). */
    private static JsonObject visible(JsonObject pr, BackendState.Account me) {
        if (pr == null) return null;
        JsonObject out = pr.get("doctorId").getAsLong() == me.id() ? pr.deepCopy()
                : pr.has("publishedCopy") ? pr.getAsJsonObject("publishedCopy").deepCopy() : null;
        if (out != null) out.remove("publishedCopy");
        return out;
    }

    private JsonObject upsert(JsonArray list, JsonObject in) {
        Long id = in.has("id") && !in.get("id").isJsonNull() ? in.get("id").getAsLong() : null;
        if (id != null && id > 0) {
            for (JsonElement e : list) if (e.getAsJsonObject().get("id").getAsLong() == id) return e.getAsJsonObject();
        }
        JsonObject o = new JsonObject();
        o.addProperty("id", nextId++);
        list.add(o);
        return o;
    }

    private static void removeIds(JsonArray list, String ids) {
        for (JsonElement id : array(ids)) {
            for (int i = list.size() - 1; i >= 0; i--) {
                if (list.get(i).getAsJsonObject().get("id").getAsLong() == id.getAsLong()) list.remove(i);
            }
        }
    }

    private static JsonArray array(String json) {
        if (json == null || json.isEmpty()) return new JsonArray();
        JsonElement e = JsonParser.parseString(json);
        return e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    private String lookupValue(String type, String id) {
        for (JsonElement e : server.state().lookups(type, null)) {
            if (str(e.getAsJsonObject(), "id").equals(String.valueOf(BackendState.toLong(id)))) {
                return str(e.getAsJsonObject(), "value");
            }
        }
        return null;
    }
}
