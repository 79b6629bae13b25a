// Stand-in for the app's REST backend, which can't be had here. Test-only code.
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A patient's medical and lifestyle history: eight areas, each a list
 * of entries the patient adds, edits and deletes; doctors read a patient's lists under
 * {@code <area>/patient/{id}}. Lookup ids sent by the app are stored as the lookup objects the
 * app reads; multipart attachments are kept as files.
 */
final class HistoryRoutes implements BackendServer.Routes {
    /** One history area: its list path, the path its deletes use, and its fields. */
    private static final class Area {
        final String path, deletePath;
        /** form field -> {json key, lookup type}; a null lookup type stores the text as sent. */
        final String[][] fields;
        final boolean files;

        Area(String path, String deletePath, boolean files, String[]... fields) {
            this.path = path;
            this.deletePath = deletePath;
            this.files = files;
            this.fields = fields;
        }
    }

    private static final Area[] AREAS = {
        new Area("allergies", "allergies", false,
                new String[]{"allergyId", "allergy", "allergy"},
                new String[]{"allergyReactionId", "allergyReaction", "allergyReaction"},
                new String[]{"treatment", "treatment", null}),
        new Area("surgical-treatments/details", "surgical-treatments", true,
                new String[]{"surgicalId", "surgery", "surgery"},
                new String[]{"reason", "reason", null},
                new String[]{"date", "date", null}),
        new Area("immunizations", "immunizations", false,
                new String[]{"vaccinationId", "vaccination", "vaccination"},
                new String[]{"boosterId", "booster", "booster"},
                new String[]{"boosterQuantity", "boosterQuantity", null}),
        new Area("past-diseases/details", "past-diseases", true,
                new String[]{"diseaseId", "disease", "disease"},
                new String[]{"treatment", "treatment", null}),
        new Area("family-disease-histories", "family-disease-histories", false,
                new String[]{"diseaseId", "disease", "disease"},
                new String[]{"relationId", "relation", "familyRelation"}),
        new Area("medications", "medications", false,
                new String[]{"drugName", "drugName", null},
                new String[]{"dosage", "dosage", null},
                new String[]{"comments", "comments", null}),
        new Area("life-styles", "life-styles", false,
                new String[]{"type", "type", null},
                new String[]{"name", "name", null},
                new String[]{"frequency", "frequency", null}),
    };

    private final BackendServer server;
    /** Entries by id, each with its area path and patientId. */
    private final Map<Long, JsonObject> entries = new LinkedHashMap<>();
    private final Map<Long, String> areaOf = new LinkedHashMap<>();
    private long nextId = 1, nextFileId = 1;
    /** The full size of each list answered, until the envelope reports it as meta.totalCount. */
    private final Map<Request, Integer> totals = new java.util.IdentityHashMap<>();

    HistoryRoutes(BackendServer server) {
        this.server = server;
    }

    @Override
    public BackendServer.Ok route(Request r, String key) {
        for (Area area : AREAS) {
            String path = r.path;
            synchronized (this) {
                if (r.method.equals("GET") && path.equals(area.path)) return list(r, area, server.requireUser(r).id());
                if (r.method.equals("GET") && path.startsWith(area.path + "/patient/")) {
                    server.requireUser(r);
                    return list(r, area, id(path.substring(area.path.length() + "/patient/".length())));
                }
                if (r.method.equals("POST") && path.equals(area.path)) return save(r, area, null);
                if (r.method.equals("PUT") && path.startsWith(area.path + "/") && isId(path.substring(area.path.length() + 1))) {
                    return save(r, area, id(path.substring(area.path.length() + 1)));
                }
                if (r.method.equals("DELETE") && path.startsWith(area.deletePath + "/") && isId(path.substring(area.deletePath.length() + 1))) {
                    own(r, area, id(path.substring(area.deletePath.length() + 1)));
                    long id = id(path.substring(area.deletePath.length() + 1));
                    entries.remove(id);
                    areaOf.remove(id);
                    JsonObject data = new JsonObject();
                    data.addProperty("message", "Deleted successfully");
                    return new BackendServer.Ok("Deleted successfully", data);
                }
            }
        }
        return null;
    }

    /** A page of a patient's entries of an area, oldest first (life-styles filtered by type). */
    private BackendServer.Ok list(Request r, Area area, long patientId) {
        String type = area.path.equals("life-styles") ? r.query.get("type") : null;
        List<JsonElement> all = new ArrayList<>();
        for (Map.Entry<Long, JsonObject> e : entries.entrySet()) {
            JsonObject entry = e.getValue();
            if (!areaOf.get(e.getKey()).equals(area.path) || entry.get("patientId").getAsLong() != patientId) continue;
            if (type != null && !type.equalsIgnoreCase(entry.get("type").getAsString())) continue;
            all.add(entry);
        }
        Long offset = BackendState.toLong(r.query.get("offset"));
        Long limit = BackendState.toLong(r.query.get("limit"));
        int from = offset == null ? 0 : (int) Math.max(0, Math.min(offset, all.size()));
        int to = limit == null ? all.size() : (int) Math.min(all.size(), from + limit);
        JsonArray out = new JsonArray();
        for (JsonElement e : all.subList(from, to)) out.add(e);
        totals.put(r, all.size());
        return new BackendServer.Ok("Success", out);
    }

    /** Adds (id null) or updates the caller's entry from the form or multipart fields. */
    private BackendServer.Ok save(Request r, Area area, Long id) {
        BackendState.Account me = server.requireUser(r);
        if (!BackendState.ROLE_PATIENT.equals(me.role())) throw ApiError.badRequest("Only patients keep a history");
        JsonObject entry = id == null ? new JsonObject() : own(r, area, id);
        String first = area.fields[0][0];
        if (r.param(first) == null) throw ApiError.badRequest(first + " is required");
        for (String[] f : area.fields) {
            String v = r.param(f[0]);
            if (v == null) continue;
            if (f[2] != null && v.equals("0")) {
                // id 0 means none (an immunization without a booster): drop the lookup and its amount
                entry.remove(f[1]);
                entry.remove(f[0]);
                continue;
            }
            if (f[2] == null) {
                entry.addProperty(f[1], v);
            } else {
                JsonObject lookup = lookup(f[2], v);
                if (lookup == null) throw ApiError.badRequest("Unknown " + f[0]);
                entry.add(f[1], lookup);
                entry.addProperty(f[0], v);
            }
        }
        if (area.path.equals("immunizations") && !entry.has("booster")) entry.remove("boosterQuantity");
        if (area.files) keepFiles(r, entry, me.id());
        boolean added = id == null;
        if (added) {
            id = nextId++;
            entry.addProperty("id", id);
            entry.addProperty("patientId", me.id());
            entries.put(id, entry);
            areaOf.put(id, area.path);
        }
        return new BackendServer.Ok(added ? "Added successfully" : "Saved successfully", entry);
    }

    /** Drops the files named in deleteFileIds and keeps the uploaded attachment0..n parts. */
    private void keepFiles(Request r, JsonObject entry, long userId) {
        JsonArray files = entry.has("medicalFiles") ? entry.getAsJsonArray("medicalFiles") : new JsonArray();
        String delete = r.param("deleteFileIds");
        if (delete != null) {
            for (String part : delete.replace("[", "").replace("]", "").replace("\"", "").split(",")) {
                for (int i = files.size() - 1; i >= 0; i--) {
                    if (files.get(i).getAsJsonObject().get("id").getAsString().equals(part.trim())) files.remove(i);
                }
            }
        }
        for (Map.Entry<String, Request.Part> p : r.files.entrySet()) {
            if (!p.getKey().startsWith("attachment")) continue;
            String key = server.state().storeChatFile(userId, p.getValue());
            JsonObject file = new JsonObject();
            file.addProperty("id", String.valueOf(nextFileId++));
            file.addProperty("fileKey", key);
            file.addProperty("signedUrl", server.state().fileUrl(key));
            file.addProperty("thumbnail", server.state().fileUrl(key));
            files.add(file);
        }
        entry.add("medicalFiles", files);
        entry.addProperty("fileCount", String.valueOf(files.size()));
    }

    /** The caller's entry of the area with the given id. */
    private JsonObject own(Request r, Area area, long id) {
        BackendState.Account me = server.requireUser(r);
        JsonObject entry = entries.get(id);
        if (entry == null || !areaOf.get(id).equals(area.path)) throw ApiError.notFound("Record not found");
        if (entry.get("patientId").getAsLong() != me.id()) throw new ApiError(403, "Not your record", "ForbiddenException");
        return entry;
    }

    /** The lookup of a type with the given id, as {id, lookupDetails:[{id, value}]} plus its fields. */
    private JsonObject lookup(String type, String id) {
        Long n = BackendState.toLong(id);
        for (JsonElement e : server.state().lookups(type, null)) {
            JsonObject l = e.getAsJsonObject();
            if (n != null && l.get("id").getAsLong() == n) {
                JsonObject out = l.deepCopy();
                JsonArray details = new JsonArray();
                JsonObject d = new JsonObject();
                d.add("id", l.get("id"));
                d.add("value", l.get("value"));
                details.add(d);
                out.add("lookupDetails", details);
                return out;
            }
        }
        return null;
    }

    /** meta.totalCount of a reply: the full size of a history list, else the size of the data array. */
    synchronized int totalCount(Request r, JsonElement data) {
        Integer total = totals.remove(r);
        if (total != null) return total;
        return data != null && data.isJsonArray() ? data.getAsJsonArray().size() : 0;
    }

    private static boolean isId(String s) {
        return s.matches("\\d+");
    }

    private static long id(String s) {
        if (!isId(s)) throw ApiError.notFound("Not found");
        return Long.parseLong(s);
    }
}
