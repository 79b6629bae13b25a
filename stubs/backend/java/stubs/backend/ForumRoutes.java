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
 * The forum: questions (threads) per speciality and their answers (discussions). Categories are
 * the admin-seeded speciality lookups; thread and discussion counts are computed from what was
 * posted.
 */
final class ForumRoutes implements BackendServer.Routes {
    static final String THREAD = "thread";
    static final String DISCUSSION = "discussion";

    private final BackendServer server;
    private final Map<Long, Post> threads = new LinkedHashMap<>();
    private final Map<Long, Post> discussions = new LinkedHashMap<>();
    private long nextId = 1;

    /** A question (threadId 0, specialityId set) or an answer (threadId set). */
    static final class Post {
        final long id;
        final long userId;
        final long specialityId;
        final long threadId;
        String text;

        Post(long id, long userId, long specialityId, long threadId, String text) {
            this.id = id;
            this.userId = userId;
            this.specialityId = specialityId;
            this.threadId = threadId;
            this.text = text;
        }
    }

    ForumRoutes(BackendServer server) {
        this.server = server;
    }

    @Override
    public BackendServer.Ok route(Request r, String key) {
        if (key.equals("GET companies/specialities")) {
            // The forum's category picker: the company-wise specialities; every company
            // here offers all the admin-seeded ones.
            server.requireUser(r);
            return new BackendServer.Ok("Success", server.state().lookups("speciality", null));
        }
        String[] p = r.path.split("/");
        if (!p[0].equals("forums")) return null;
        synchronized (this) {
            if (key.equals("GET forums/speciality")) return categories(r);
            if (key.equals("POST forums")) return add(r);
            if (p.length == 3 && p[1].equals("speciality") && r.method.equals("GET")) return questions(r, id(p[2]));
            if (p.length == 2) {
                long id = id(p[1]);
                switch (r.method) {
                    case "GET": return thread(r, id);
                    case "PUT": return update(r, id);
                    case "DELETE": return delete(r, id);
                    default: return null;
                }
            }
            return null;
        }
    }

    /** All speciality categories with their thread counts; only the caller's with userThreads=true. */
    private BackendServer.Ok categories(Request r) {
        BackendState.Account me = server.requireUser(r);
        boolean mine = Boolean.parseBoolean(r.param("userThreads"));
        Long only = BackendState.toLong(r.param("specialityId"));
        List<JsonElement> out = new ArrayList<>();
        for (JsonElement e : server.state().lookups("speciality", null)) {
            JsonObject lookup = e.getAsJsonObject();
            long id = lookup.get("id").getAsLong();
            if (only != null && only != id) continue;
            int count = 0;
            for (Post t : threads.values()) {
                if (t.specialityId == id && (!mine || t.userId == me.id())) count++;
            }
            if (mine && count == 0) continue;
            JsonObject c = new JsonObject();
            c.addProperty("id", id);
            c.addProperty("threadCount", count);
            c.add("lookupDetails", details(lookup));
            out.add(c);
        }
        return new BackendServer.Ok("Success", page(r, out));
    }

    /** The questions of one category, newest first; only the caller's with userThreads=true. */
    private BackendServer.Ok questions(Request r, long specialityId) {
        BackendState.Account me = server.requireUser(r);
        boolean mine = Boolean.parseBoolean(r.param("userThreads"));
        List<JsonElement> out = new ArrayList<>();
        List<Post> all = new ArrayList<>(threads.values());
        for (int i = all.size() - 1; i >= 0; i--) {
            Post t = all.get(i);
            if (t.specialityId != specialityId || (mine && t.userId != me.id())) continue;
            JsonObject q = new JsonObject();
            q.addProperty("id", t.id);
            q.addProperty("discussionCount", answersOf(t.id).size());
            q.addProperty("topic", t.text);
            q.add("user", user(t.userId));
            out.add(q);
        }
        return new BackendServer.Ok("Success", page(r, out));
    }

    /**
     * One question with its speciality, author and a page of its answers (oldest first); the
     * reply's meta.totalCount counts all its answers.
     */
    private BackendServer.Ok thread(Request r, long id) {
        server.requireUser(r);
        Post t = threads.get(id);
        if (t == null) throw ApiError.notFound("Thread not found");
        JsonObject data = new JsonObject();
        data.addProperty("id", t.id);
        data.addProperty("topic", t.text);
        JsonObject speciality = new JsonObject();
        speciality.addProperty("id", t.specialityId);
        speciality.add("lookupDetails", details(lookup(t.specialityId)));
        data.add("speciality", speciality);
        data.add("user", user(t.userId));
        List<JsonElement> answers = new ArrayList<>();
        for (Post d : answersOf(t.id)) {
            JsonObject a = new JsonObject();
            a.addProperty("id", d.id);
            a.addProperty("response", d.text);
            a.add("user", user(d.userId));
            answers.add(a);
        }
        data.add("discussions", page(r, answers));
        return new BackendServer.Ok("Success", data, answers.size());
    }

    private BackendServer.Ok add(Request r) {
        BackendState.Account me = server.requireUser(r);
        String type = r.param("type");
        if (THREAD.equalsIgnoreCase(type)) {
            String topic = required(r, "topic");
            Long speciality = BackendState.toLong(r.param("specialityId"));
            if (speciality == null || lookup(speciality) == null) throw ApiError.badRequest("A valid specialityId is required");
            long id = nextId++;
            threads.put(id, new Post(id, me.id(), speciality, 0, topic));
            return new BackendServer.Ok("Question posted", null);
        }
        if (DISCUSSION.equalsIgnoreCase(type)) {
            String response = required(r, "response");
            Long threadId = BackendState.toLong(r.param("threadId"));
            if (threadId == null || !threads.containsKey(threadId)) throw ApiError.notFound("Thread not found");
            long id = nextId++;
            discussions.put(id, new Post(id, me.id(), 0, threadId, response));
            if (threads.get(threadId).userId != me.id()) server.area(NotificationRoutes.class).notify(threads.get(threadId).userId, "forumAnswer", "New answer", me.firstName() + " " + me.lastName() + " answered your question: " + threads.get(threadId).text);
            return new BackendServer.Ok("Answer posted", null);
        }
        throw ApiError.badRequest("type must be thread or discussion");
    }

    private BackendServer.Ok update(Request r, long id) {
        Post post = own(r, id);
        post.text = required(r, post.threadId == 0 ? "topic" : "response");
        return new BackendServer.Ok("Updated", null);
    }

    private BackendServer.Ok delete(Request r, long id) {
        Post post = own(r, id);
        if (post.threadId == 0) {
            threads.remove(id);
            discussions.values().removeIf(d -> d.threadId == id);
        } else {
            discussions.remove(id);
        }
        return new BackendServer.Ok("Deleted", null);
    }

    /** The caller's own question or answer of the given type. */
    private Post own(Request r, long id) {
        BackendState.Account me = server.requireUser(r);
        String type = r.param("type");
        Post post = THREAD.equalsIgnoreCase(type) ? threads.get(id)
                : DISCUSSION.equalsIgnoreCase(type) ? discussions.get(id) : null;
        if (post == null) throw ApiError.notFound("Not found");
        if (post.userId != me.id()) throw new ApiError(403, "You can only change your own posts", "ForbiddenException");
        return post;
    }

    private List<Post> answersOf(long threadId) {
        List<Post> out = new ArrayList<>();
        for (Post d : discussions.values()) if (d.threadId == threadId) out.add(d);
        return out;
    }

    private JsonElement user(long userId) {
        BackendState.Account a = server.state().byId(String.valueOf(userId));
        JsonObject profile = a == null ? null : server.state().profileOf(a);
        return profile == null ? new JsonObject() : profile;
    }

    private JsonObject lookup(long id) {
        for (JsonElement e : server.state().lookups("speciality", null)) {
            if (e.getAsJsonObject().get("id").getAsLong() == id) return e.getAsJsonObject();
        }
        return null;
    }

    private static JsonArray details(JsonObject lookup) {
        JsonArray details = new JsonArray();
        if (lookup != null) {
            JsonObject d = new JsonObject();
            d.add("value", lookup.get("value"));
            details.add(d);
        }
        return details;
    }

    private static JsonArray page(Request r, List<JsonElement> all) {
        Long offset = BackendState.toLong(r.param("offset"));
        Long limit = BackendState.toLong(r.param("limit"));
        int from = offset == null ? 0 : (int) Math.max(0, Math.min(offset, all.size()));
        int to = limit == null ? all.size() : (int) Math.min(all.size(), from + limit);
        JsonArray out = new JsonArray();
        for (JsonElement e : all.subList(from, to)) out.add(e);
        return out;
    }

    private static String required(Request r, String name) {
        String v = r.param(name);
        if (v == null || v.trim().isEmpty()) throw ApiError.badRequest(name + " is required");
        return v.trim();
    }

    private static long id(String s) {
        Long n = BackendState.toLong(s);
        if (n == null) throw ApiError.notFound("Not found");
        return n;
    }
}
