// Stand-in for the app's REST backend, which can't be had here. Test-only code.
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Doctor search, doctor statuses and favourites, answered from the doctors who signed up and
 * completed a profile. Favourites are kept here per patient.
 */
final class DoctorRoutes implements BackendServer.Routes {
    private static final String FAVOURITE_PREFIX = "favourite-doctors/doctor/";

    /** Admin configuration: the specialities that treat a symptom (by lookup values). */
    private static final Map<String, List<String>> SPECIALITIES_BY_SYMPTOM = new HashMap<>();

    static {
        SPECIALITIES_BY_SYMPTOM.put("Fever", Arrays.asList("General Physician", "Pediatrician"));
        SPECIALITIES_BY_SYMPTOM.put("Cough", Arrays.asList("General Physician", "Pediatrician"));
        SPECIALITIES_BY_SYMPTOM.put("Sore Throat", Arrays.asList("General Physician"));
        SPECIALITIES_BY_SYMPTOM.put("Headache", Arrays.asList("General Physician", "Psychiatrist"));
        SPECIALITIES_BY_SYMPTOM.put("Shortness of Breath", Arrays.asList("Cardiologist", "General Physician"));
    }

    private final BackendServer server;
    /** Patient id -> ids of the doctors they marked as favourite. */
    private final Map<Long, Set<Long>> favourites = new HashMap<>();

    DoctorRoutes(BackendServer server) {
        this.server = server;
    }

    @Override
    public BackendServer.Ok route(Request r, String key) {
        switch (key) {
            case "GET doctors":
                return new BackendServer.Ok("Success", search(r, server.requireUser(r)));
            case "POST doctors/status":
                return new BackendServer.Ok("Success", statuses(r, server.requireUser(r)));
            case "POST favourite-doctors":
                return favourite(server.requireUser(r), r.param("doctorId"), true);
            default:
                if (key.startsWith("DELETE " + FAVOURITE_PREFIX)) {
                    return favourite(server.requireUser(r), key.substring(("DELETE " + FAVOURITE_PREFIX).length()), false);
                }
                return null;
        }
    }

    /** The doctor ids a user marked as favourite (for tests). */
    synchronized Set<Long> favouritesOf(long userId) {
        return new HashSet<>(favourites.getOrDefault(userId, new HashSet<>()));
    }

    private synchronized BackendServer.Ok favourite(BackendState.Account me, String doctorId, boolean add) {
        BackendState.Account doctor = doctorId == null ? null : server.state().byId(doctorId);
        if (doctor == null || !BackendState.ROLE_DOCTOR.equals(doctor.role())) {
            throw ApiError.notFound("Doctor not found");
        }
        Set<Long> mine = favourites.computeIfAbsent(me.id(), k -> new LinkedHashSet<>());
        if (add) mine.add(doctor.id());
        else mine.remove(doctor.id());
        return new BackendServer.Ok(add ? "Doctor added to favourites" : "Doctor removed from favourites", null);
    }

    private synchronized JsonArray search(Request r, BackendState.Account me) {
        List<JsonObject> found = new ArrayList<>();
        for (BackendState.Account doctor : server.state().accountsWithProfile(BackendState.ROLE_DOCTOR)) {
            JsonObject profile = server.state().profileOf(doctor);
            if (matches(r, me, doctor, profile)) found.add(toSearchDoctor(me, doctor, profile));
        }
        int offset = intOr(r.param("offset"), 0), limit = intOr(r.param("limit"), 20);
        JsonArray page = new JsonArray();
        for (int i = Math.max(offset, 0); i < found.size() && page.size() < limit; i++) page.add(found.get(i));
        return page;
    }

    private boolean matches(Request r, BackendState.Account me, BackendState.Account doctor, JsonObject profile) {
        String name = r.param("name");
        if (name != null && !name.trim().isEmpty()) {
            String full = (nn(doctor.firstName()) + " " + nn(doctor.lastName())).toLowerCase(Locale.ROOT);
            if (!full.contains(name.trim().toLowerCase(Locale.ROOT))) return false;
        }
        if ("true".equalsIgnoreCase(r.param("online")) && !Boolean.TRUE.equals(doctor.online())) return false;
        if ("true".equalsIgnoreCase(r.param("favDoctor"))
                && !favourites.getOrDefault(me.id(), new HashSet<>()).contains(doctor.id())) return false;
        Set<Long> specialities = lookupIds(profile.get("doctorSpecialities"));
        Set<Long> wanted = ids(r.param("specialityId"));
        if (!wanted.isEmpty() && disjoint(wanted, specialities)) return false;
        Set<Long> symptoms = ids(r.param("symptomId"));
        if (!symptoms.isEmpty() && disjoint(specialitiesFor(symptoms), specialities)) return false;
        Set<Long> expertise = ids(r.param("areaOfExpertiseId"));
        JsonElement area = profile.get("areaOfExpertise");
        if (!expertise.isEmpty() && (area == null || !area.isJsonObject()
                || disjoint(expertise, lookupIds(area.getAsJsonObject().get("lookupDetails"))))) return false;
        boolean instant = "true".equalsIgnoreCase(r.param("isInstant"));
        boolean appointment = "true".equalsIgnoreCase(r.param("isAppointment"));
        // Instant consultation only: the doctor must take instant consultations.
        if (instant && !appointment && !Boolean.TRUE.equals(doctor.settings().get("instantConsultation"))) return false;
        return true;
    }

    /** The speciality lookup ids that treat any of the given symptom lookup ids. */
    private Set<Long> specialitiesFor(Set<Long> symptomIds) {
        Map<String, Long> specialityIds = new HashMap<>();
        for (JsonElement e : server.state().lookups("speciality", null)) {
            specialityIds.put(e.getAsJsonObject().get("value").getAsString(), e.getAsJsonObject().get("id").getAsLong());
        }
        Set<Long> out = new HashSet<>();
        for (JsonElement e : server.state().lookups("symptom", null)) {
            JsonObject symptom = e.getAsJsonObject();
            if (!symptomIds.contains(symptom.get("id").getAsLong())) continue;
            for (String speciality : SPECIALITIES_BY_SYMPTOM.getOrDefault(symptom.get("value").getAsString(), new ArrayList<>())) {
                if (specialityIds.containsKey(speciality)) out.add(specialityIds.get(speciality));
            }
        }
        return out;
    }

    private JsonObject toSearchDoctor(BackendState.Account me, BackendState.Account doctor, JsonObject profile) {
        JsonObject d = new JsonObject();
        d.addProperty("id", String.valueOf(doctor.id()));
        d.addProperty("firstName", doctor.firstName());
        d.addProperty("lastName", doctor.lastName());
        copy(profile, d, "photo", "photo");
        copy(profile, d, "dateOfBirth", "d");
        copy(profile, d, "experienceYears", "experienceYears");
        copy(profile, d, "experienceMonths", "experienceMonths");
        copy(profile, d, "feeMethod", "feeMethod");
        copy(profile, d, "fee", "fee");
        JsonObject range = server.area(ScheduleRoutes.class).range(doctor.id());
        if (range != null) d.add("scheduleRange", range);
        addStatus(d, doctor);
        d.addProperty("isDoctorFavourite", favourites.getOrDefault(me.id(), new HashSet<>()).contains(doctor.id()));
        d.addProperty("isFullyBooked", false);
        JsonArray specialities = new JsonArray();
        JsonElement list = profile.get("doctorSpecialities");
        if (list != null && list.isJsonArray()) {
            for (JsonElement s : list.getAsJsonArray()) {
                JsonObject detail = new JsonObject();
                detail.add("id", s.getAsJsonObject().get("id"));
                detail.add("value", s.getAsJsonObject().get("value"));
                JsonArray details = new JsonArray();
                details.add(detail);
                JsonObject speciality = new JsonObject();
                speciality.add("lookupDetails", details);
                JsonObject entry = new JsonObject();
                entry.add("speciality", speciality);
                specialities.add(entry);
            }
        }
        d.add("doctorSpecialities", specialities);
        return d;
    }

    /** isUserOnline, isUserAvailable and settings of a doctor, as the list and the status poll give them. */
    private static void addStatus(JsonObject d, BackendState.Account doctor) {
        boolean online = Boolean.TRUE.equals(doctor.online());
        d.addProperty("isUserOnline", online);
        d.addProperty("isUserAvailable", online);
        JsonObject settings = new JsonObject();
        settings.addProperty("instantConsultation", Boolean.TRUE.equals(doctor.settings().get("instantConsultation")));
        d.add("settings", settings);
    }

    private synchronized JsonObject statuses(Request r, BackendState.Account me) {
        Set<String> asked = new HashSet<>();
        String idsField = r.param("doctorIds");
        if (idsField != null) {
            for (JsonElement e : JsonParser.parseString(idsField).getAsJsonArray()) asked.add(e.getAsString());
        }
        JsonArray statuses = new JsonArray();
        JsonArray newOnline = new JsonArray();
        boolean onlineSearch = "true".equalsIgnoreCase(r.param("online"));
        for (BackendState.Account doctor : server.state().accountsWithProfile(BackendState.ROLE_DOCTOR)) {
            String id = String.valueOf(doctor.id());
            if (asked.contains(id)) {
                JsonObject s = new JsonObject();
                s.addProperty("id", id);
                addStatus(s, doctor);
                s.addProperty("instantConsultation", Boolean.TRUE.equals(doctor.settings().get("instantConsultation")));
                s.addProperty("pubnubChannel", "user-" + id);
                statuses.add(s);
            } else if (onlineSearch && Boolean.TRUE.equals(doctor.online())) {
                // Doctors that came online since an "online only" search, matching the same filters.
                JsonObject profile = server.state().profileOf(doctor);
                if (matches(r, me, doctor, profile)) newOnline.add(toSearchDoctor(me, doctor, profile));
            }
        }
        JsonObject data = new JsonObject();
        data.add("statuses", statuses);
        data.add("newOnlineDoctors", newOnline);
        return data;
    }

    private static void copy(JsonObject from, JsonObject to, String key, String as) {
        JsonElement v = from.get(key);
        if (v != null && !v.isJsonNull()) to.add(as, v);
    }

    private static Set<Long> lookupIds(JsonElement list) {
        Set<Long> out = new HashSet<>();
        if (list != null && list.isJsonArray()) {
            for (JsonElement e : list.getAsJsonArray()) {
                JsonElement id = e.isJsonObject() ? e.getAsJsonObject().get("id") : null;
                if (id != null && !id.isJsonNull()) out.add(id.getAsLong());
            }
        }
        return out;
    }

    /** "3,7" -> {3, 7}; blanks and non-numbers are skipped. */
    private static Set<Long> ids(String s) {
        Set<Long> out = new HashSet<>();
        if (s == null) return out;
        for (String part : s.split(",")) {
            Long n = BackendState.toLong(part);
            if (n != null) out.add(n);
        }
        return out;
    }

    private static boolean disjoint(Set<Long> a, Set<Long> b) {
        for (Long x : a) if (b.contains(x)) return false;
        return true;
    }

    private static int intOr(String s, int dflt) {
        Long n = BackendState.toLong(s);
        return n == null ? dflt : n.intValue();
    }

    private static String nn(String s) {
        return s == null ? "" : s;
    }
}
