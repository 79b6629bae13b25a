// Stands in for PubNub's network (its REST origin), which can't be had here. Test-only code.
package stubs.pubnub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Executors;

/**
 * A plain-http server on 127.0.0.1 answering the calls PubNub's Java SDK makes for the app:
 * subscribe (with presence channels and a heartbeat), presence heartbeat and leave, and adding or
 * removing a device's push channels. It keeps which channels each uuid follows, each uuid's
 * presence timeout, and the channels each device token gets pushes of. No messages are published
 * here, so a subscribe long-poll ends empty.
 */
public final class PubNubServer {
    private static final long LONG_POLL_MILLIS = 5000;

    private final HttpServer server;
    private final Map<String, Set<String>> channelsByUuid = new HashMap<>();
    private final Map<String, Integer> timeoutByUuid = new HashMap<>();
    private final Map<String, Set<String>> pushChannelsByToken = new HashMap<>();
    private long timetoken = System.currentTimeMillis() * 10000;

    private PubNubServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-pubnub");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", this::handle);
    }

    /** Starts a server on a free port. */
    public static PubNubServer start() {
        try {
            PubNubServer s = new PubNubServer();
            s.server.start();
            return s;
        } catch (IOException e) {
            throw new IllegalStateException("Cannot start the PubNub stand-in", e);
        }
    }

    /** host:port, the value for the SDK's origin. */
    public String origin() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    /** The channels (presence channels included) this uuid is subscribed to. */
    public synchronized Set<String> channels(String uuid) {
        return new TreeSet<>(channelsByUuid.getOrDefault(uuid, new TreeSet<>()));
    }

    /** The uuids subscribed to this channel. */
    public synchronized Set<String> uuidsOn(String channel) {
        Set<String> out = new TreeSet<>();
        channelsByUuid.forEach((uuid, channels) -> {
            if (channels.contains(channel)) out.add(uuid);
        });
        return out;
    }

    /** The presence timeout (seconds) this uuid last announced, or null. */
    public synchronized Integer presenceTimeout(String uuid) {
        return timeoutByUuid.get(uuid);
    }

    /** The channels whose pushes go to this device token. */
    public synchronized Set<String> pushChannels(String token) {
        return new TreeSet<>(pushChannelsByToken.getOrDefault(token, new TreeSet<>()));
    }

    // ---------------------------------------------------------------- plumbing

    private void handle(HttpExchange ex) throws IOException {
        try {
            String[] p = ex.getRequestURI().getRawPath().substring(1).split("/");
            for (int i = 0; i < p.length; i++) p[i] = URLDecoder.decode(p[i], "UTF-8");
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            String path = String.join("/", p);
            if (p.length == 5 && path.startsWith("v2/subscribe/")) {
                send(ex, 200, subscribe(q.get("uuid"), list(p[3]), q));
            } else if (p.length == 7 && path.startsWith("v2/presence/sub-key/") && p[4].equals("channel")
                    && p[6].equals("heartbeat")) {
                send(ex, 200, heartbeat(q.get("uuid"), q.get("heartbeat")));
            } else if (p.length == 7 && path.startsWith("v2/presence/sub-key/") && p[4].equals("channel")
                    && p[6].equals("leave")) {
                send(ex, 200, leave(q.get("uuid"), list(p[5])));
            } else if (p.length == 6 && path.startsWith("v1/push/sub-key/") && p[4].equals("devices")
                    && (q.containsKey("add") || q.containsKey("remove")) && q.containsKey("type")) {
                send(ex, 200, push(p[5], list(q.get("add")), list(q.get("remove"))));
            } else {
                send(ex, 404, "{\"status\":404,\"error\":true,\"message\":\"Not Found\",\"service\":\"Access Manager\"}");
            }
        } catch (IOException ignored) {
            // the client gave up on a long-poll
        } finally {
            ex.close();
        }
    }

    private String subscribe(String uuid, Set<String> channels, Map<String, String> q) {
        long since;
        synchronized (this) {
            channelsByUuid.put(uuid, channels);
            if (q.containsKey("heartbeat")) timeoutByUuid.put(uuid, Integer.valueOf(q.get("heartbeat")));
            notifyAll();
            since = Long.parseLong(q.getOrDefault("tt", "0"));
            // The first call (tt=0) only asks for the current timetoken; later ones wait for
            // messages, of which there are none here, until the long-poll ends or the uuid's
            // subscription changes.
            if (since != 0) {
                long end = System.currentTimeMillis() + LONG_POLL_MILLIS;
                Set<String> current = channelsByUuid.get(uuid);
                while (channelsByUuid.get(uuid) == current && System.currentTimeMillis() < end) {
                    try {
                        wait(Math.max(1, end - System.currentTimeMillis()));
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        break;
                    }
                }
            }
            timetoken = Math.max(timetoken + 1, System.currentTimeMillis() * 10000);
        }
        return "{\"t\":{\"t\":\"" + (since == 0 ? timetoken : since) + "\",\"r\":1},\"m\":[]}";
    }

    private synchronized String heartbeat(String uuid, String timeout) {
        if (timeout != null) timeoutByUuid.put(uuid, Integer.valueOf(timeout));
        return "{\"status\":200,\"message\":\"OK\",\"service\":\"Presence\"}";
    }

    private synchronized String leave(String uuid, Set<String> channels) {
        Set<String> left = new LinkedHashSet<>(channelsByUuid.getOrDefault(uuid, new LinkedHashSet<>()));
        for (String c : channels) {
            left.remove(c);
            left.remove(c + "-pnpres");
        }
        channelsByUuid.put(uuid, left);
        if (left.isEmpty()) timeoutByUuid.remove(uuid);
        notifyAll();
        return "{\"status\":200,\"message\":\"OK\",\"action\":\"leave\",\"service\":\"Presence\"}";
    }

    private synchronized String push(String token, Set<String> add, Set<String> remove) {
        Set<String> channels = pushChannelsByToken.computeIfAbsent(token, k -> new LinkedHashSet<>());
        channels.addAll(add);
        channels.removeAll(remove);
        return "[1,\"Modified Channels\"]";
    }

    private static Set<String> list(String commaSeparated) {
        Set<String> out = new LinkedHashSet<>();
        if (commaSeparated == null) return out;
        for (String c : commaSeparated.split(",")) {
            if (!c.isEmpty() && !c.equals(",")) out.add(c);
        }
        return out;
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> out = new HashMap<>();
        if (raw == null) return out;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            out.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return out;
    }

    private static void send(HttpExchange ex, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
