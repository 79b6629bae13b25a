// Stand-in for the app's REST backend, which can't be had here. Test-only code.
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A doctor's weekly roster ({@code schedules}) and date-specific entries ({@code custom-schedules}).
 * Each POST carries the doctor's whole list: entries with a known id are kept (updated), new ones get
 * an id, and stored entries left out are deleted.
 */
final class ScheduleRoutes implements BackendServer.Routes {
    private static final long DAY = 86_400_000L;
    private final BackendServer server;
    private final Map<Long, List<JsonObject>> weekly = new HashMap<>(); // key: doctor's user id
    private final Map<Long, List<JsonObject>> custom = new HashMap<>();
    private long nextId = 1;

    ScheduleRoutes(BackendServer server) {
        this.server = server;
    }

    @Override
    public BackendServer.Ok route(Request r, String key) {
        switch (key) {
            case "GET schedules": {
                BackendState.Account me = server.requireUser(r);
                String doctorId = r.param("doctorId");
                long id = me.id();
                if (doctorId != null) {
                    BackendState.Account doctor = server.state().byId(doctorId);
                    if (doctor == null) throw ApiError.notFound("Doctor not found");
                    id = doctor.id();
                }
                return new BackendServer.Ok("Success", array(weeklySchedules(id)));
            }
            case "POST schedules":
                return postWeekly(r);
            case "GET custom-schedules":
                return new BackendServer.Ok("Success", array(customSchedules(server.requireUser(r).id())));
            case "POST custom-schedules":
                return postCustom(r);
            default:
                return null;
        }
    }

    /** The doctor's weekly entries (UTC minutes of day, day 0-6, dateStart/dateEnd in ms), copies. */
    synchronized List<JsonObject> weeklySchedules(long doctorId) {
        return copies(weekly.get(doctorId));
    }

    /** The doctor's date-specific entries, copies. */
    synchronized List<JsonObject> customSchedules(long doctorId) {
        return copies(custom.get(doctorId));
    }

    /**
     * The span of the doctor's entries still in force (weekly ones and available date-specific
     * ones): {dateStart, dateEnd} in ms, dateEnd 0 when one has no end; null when none is.
     */
    synchronized JsonObject range(long doctorId) {
        long today = Math.floorDiv(System.currentTimeMillis(), DAY) * DAY;
        List<JsonObject> entries = new ArrayList<>(weeklySchedules(doctorId));
        for (JsonObject s : customSchedules(doctorId)) {
            if (s.has("isAvailable") && s.get("isAvailable").getAsBoolean()) entries.add(s);
        }
        Long start = null, end = null;
        for (JsonObject s : entries) {
            long from = s.get("dateStart").getAsLong(), to = s.get("dateEnd").getAsLong();
            if (to > 0 && to < today) continue;
            start = start == null ? from : Math.min(start, from);
            end = end == null ? to : end <= 0 || to <= 0 ? 0 : Math.max(end, to);
        }
        if (start == null) return null;
        JsonObject range = new JsonObject();
        range.addProperty("dateStart", start);
        range.addProperty("dateEnd", end);
        return range;
    }

    private synchronized BackendServer.Ok postWeekly(Request r) {
        BackendState.Account me = doctor(r);
        JsonArray in = parseArray(r.param("schedules"), "schedules");
        int slack = slackOf(me);
        List<JsonObject> stored = new ArrayList<>();
        for (JsonElement e : in) {
            JsonObject s = e.getAsJsonObject();
            for (String field : new String[]{"timeStart", "day", "consultationCount", "duration", "dateStart", "dateEnd"}) {
                if (!s.has(field) || s.get(field).isJsonNull()) throw ApiError.badRequest(field + " is required");
            }
            int start = s.get("timeStart").getAsInt();
            int count = s.get("consultationCount").getAsInt();
            int duration = s.get("duration").getAsInt();
            if (count <= 0 || duration <= 0) throw ApiError.badRequest("Invalid slot");
            assignId(s, weekly.get(me.id()));
            s.addProperty("timeEnd", (start + count * (duration + slack)) % (24 * 60));
            stored.add(s);
        }
        weekly.put(me.id(), stored);
        return new BackendServer.Ok("Schedule saved successfully", null);
    }

    private synchronized BackendServer.Ok postCustom(Request r) {
        BackendState.Account me = doctor(r);
        JsonArray in = parseArray(r.param("schedules"), "schedules");
        List<JsonObject> stored = new ArrayList<>();
        for (JsonElement e : in) {
            JsonObject s = e.getAsJsonObject();
            if (!s.has("dateStart") || !s.has("dateEnd")) throw ApiError.badRequest("dateStart and dateEnd are required");
            if (s.has("isAvailable") && s.get("isAvailable").getAsBoolean()) {
                // an available entry needs its times; the app leaves timeEnd to the server
                for (String field : new String[]{"timeStart", "consultationCount", "duration"}) {
                    if (!s.has(field) || s.get(field).isJsonNull()) throw ApiError.badRequest(field + " is required");
                }
                int start = s.get("timeStart").getAsInt();
                int count = s.get("consultationCount").getAsInt();
                int duration = s.get("duration").getAsInt();
                if (count <= 0 || duration <= 0) throw ApiError.badRequest("Invalid slot");
                s.addProperty("timeEnd", (start + count * (duration + slackOf(me))) % (24 * 60));
            }
            assignId(s, custom.get(me.id()));
            if (!s.has("clusterId") || s.get("clusterId").isJsonNull()) {
                s.addProperty("clusterId", "c" + s.get("id").getAsLong());
            }
            stored.add(s);
        }
        custom.put(me.id(), stored);
        return new BackendServer.Ok("Schedule saved successfully", null);
    }

    private BackendState.Account doctor(Request r) {
        BackendState.Account me = server.requireUser(r);
        if (!BackendState.ROLE_DOCTOR.equals(me.role())) throw ApiError.badRequest("Only doctors have schedules");
        return me;
    }

    /** Keeps an id the doctor already has; anything else (absent, 0, unknown) gets a new one. */
    private void assignId(JsonObject s, List<JsonObject> existing) {
        long id = s.has("id") && !s.get("id").isJsonNull() ? s.get("id").getAsLong() : 0;
        boolean known = false;
        if (existing != null && id > 0) {
            for (JsonObject o : existing) known |= o.get("id").getAsLong() == id;
        }
        s.addProperty("id", known ? id : nextId++);
    }

    private int slackOf(BackendState.Account me) {
        JsonObject profile = server.state().profileOf(me);
        JsonElement slack = profile == null ? null : profile.get("schedulerSlackTime");
        return slack == null || slack.isJsonNull() ? 0 : slack.getAsInt();
    }

    private static JsonArray parseArray(String text, String name) {
        if (text == null) throw ApiError.badRequest(name + " is required");
        try {
            return JsonParser.parseString(text).getAsJsonArray();
        } catch (RuntimeException e) {
            throw ApiError.badRequest(name + " must be a JSON array");
        }
    }

    private List<JsonObject> copies(List<JsonObject> list) {
        List<JsonObject> out = new ArrayList<>();
        if (list != null) for (JsonObject o : list) out.add(o.deepCopy());
        return out;
    }

    private JsonArray array(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        for (JsonObject o : list) a.add(o);
        return a;
    }
}
