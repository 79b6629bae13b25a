// Stand-in for the app's REST backend, which can't be had here. Test-only code.
package stubs.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One parsed request: method, path relative to the API root, query parameters, body fields
 * (from JSON, form-urlencoded or multipart text parts) and multipart file parts.
 */
final class Request {
    /** A multipart part that carried a file name. */
    static final class Part {
        final String name;
        final String fileName;
        final String contentType;
        final byte[] bytes;

        Part(String name, String fileName, String contentType, byte[] bytes) {
            this.name = name;
            this.fileName = fileName;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    final String method;
    final String path;
    final String authorization;
    final Map<String, String> query = new LinkedHashMap<>();
    final Map<String, String> fields = new LinkedHashMap<>();
    final Map<String, Part> files = new LinkedHashMap<>();

    private Request(String method, String path, String authorization) {
        this.method = method;
        this.path = path;
        this.authorization = authorization;
    }

    static Request parse(HttpExchange ex, String apiPath) throws IOException {
        String path = apiPath;
        while (path.endsWith("/")) path = path.substring(0, path.length() - 1);
        Request r = new Request(ex.getRequestMethod().toUpperCase(Locale.ROOT), path,
                ex.getRequestHeaders().getFirst("Authorization"));
        parseUrlEncoded(ex.getRequestURI().getRawQuery(), r.query);

        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String lower = type == null ? "" : type.toLowerCase(Locale.ROOT);
        if (body.length == 0) return r;
        if (lower.startsWith("multipart/")) {
            String boundary = headerParam(type, "boundary");
            if (boundary == null) throw ApiError.badRequest("Multipart body without boundary");
            parseMultipart(body, boundary, r.fields, r.files);
        } else if (lower.startsWith("application/x-www-form-urlencoded")) {
            parseUrlEncoded(new String(body, StandardCharsets.UTF_8), r.fields);
        } else {
            // JSON is the default: Retrofit's Gson converter sends application/json.
            String text = new String(body, StandardCharsets.UTF_8).trim();
            if (text.startsWith("{")) {
                JsonObject o;
                try {
                    o = JsonParser.parseString(text).getAsJsonObject();
                } catch (RuntimeException e) {
                    throw ApiError.badRequest("Malformed JSON body");
                }
                for (Map.Entry<String, JsonElement> e : o.entrySet()) {
                    JsonElement v = e.getValue();
                    if (v.isJsonNull()) continue;
                    r.fields.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
                }
            } else if (text.contains("=")) {
                parseUrlEncoded(text, r.fields);
            }
        }
        return r;
    }

    /**
     * The first non-empty value among the given names, body before query. Falls back to a loose
     * match that ignores case, '_' and '-' (so first_name matches firstName).
     */
    String param(String... names) {
        for (Map<String, String> m : Arrays.asList(fields, query)) {
            for (String n : names) {
                String v = m.get(n);
                if (v != null && !v.isEmpty()) return v;
            }
        }
        for (Map<String, String> m : Arrays.asList(fields, query)) {
            for (String n : names) {
                for (Map.Entry<String, String> e : m.entrySet()) {
                    if (loose(e.getKey()).equals(loose(n)) && !e.getValue().isEmpty()) return e.getValue();
                }
            }
        }
        return null;
    }

    /** The token from the Authorization header, raw or "Bearer <token>". */
    String token() {
        if (authorization == null) return null;
        String t = authorization.trim();
        if (t.regionMatches(true, 0, "Bearer ", 0, 7)) t = t.substring(7).trim();
        return t.isEmpty() ? null : t;
    }

    private static String loose(String s) {
        return s.replace("_", "").replace("-", "").toLowerCase(Locale.ROOT);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream is = in) {
            return is.readAllBytes();
        }
    }

    static void parseUrlEncoded(String s, Map<String, String> out) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static final Pattern PARAM = Pattern.compile(
            "(?i)(?:^|;)\\s*([a-z*]+)\\s*=\\s*(?:\"([^\"]*)\"|([^;\\s]*))");

    /** A parameter of a header value such as {@code form-data; name="x"} or a boundary. */
    static String headerParam(String header, String name) {
        Matcher m = PARAM.matcher(header);
        while (m.find()) {
            if (m.group(1).equalsIgnoreCase(name)) return m.group(2) != null ? m.group(2) : m.group(3);
        }
        return null;
    }

    /** Minimal multipart/form-data parser: text parts go to fields, parts with a filename to files. */
    static void parseMultipart(byte[] body, String boundary, Map<String, String> fields, Map<String, Part> files) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') return; // closing
            start = skipLineBreak(body, start);
            int next = indexOf(body, delim, start);
            if (next < 0) return;
            int end = next;
            if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') end -= 2;
            else if (end >= 1 && body[end - 1] == '\n') end -= 1;

            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int contentStart = headerEnd + 4;
            if (headerEnd < 0 || headerEnd > end) {
                headerEnd = indexOf(body, "\n\n".getBytes(StandardCharsets.ISO_8859_1), start);
                contentStart = headerEnd + 2;
            }
            if (headerEnd >= 0 && headerEnd <= end) {
                String name = null, fileName = null, contentType = null;
                String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
                for (String line : headers.split("\r?\n")) {
                    int colon = line.indexOf(':');
                    if (colon < 0) continue;
                    String h = line.substring(0, colon).trim();
                    String v = line.substring(colon + 1).trim();
                    if (h.equalsIgnoreCase("Content-Disposition")) {
                        name = headerParam(v, "name");
                        fileName = headerParam(v, "filename");
                    } else if (h.equalsIgnoreCase("Content-Type")) {
                        contentType = v;
                    }
                }
                byte[] content = Arrays.copyOfRange(body, Math.min(contentStart, end), end);
                if (name != null) {
                    if (fileName != null) {
                        files.put(name, new Part(name, fileName, contentType, content));
                    } else {
                        fields.put(name, textValue(content, contentType));
                    }
                }
            }
            pos = next;
        }
    }

    /** Text of a part; a JSON-encoded string part (Retrofit's Gson converter) is unquoted. */
    private static String textValue(byte[] content, String contentType) {
        String s = new String(content, StandardCharsets.UTF_8);
        if (contentType != null && contentType.toLowerCase(Locale.ROOT).contains("json")
                && s.trim().startsWith("\"")) {
            try {
                return JsonParser.parseString(s).getAsString();
            } catch (RuntimeException ignored) {
                // keep the raw text
            }
        }
        return s;
    }

    private static int skipLineBreak(byte[] b, int i) {
        if (i + 1 < b.length && b[i] == '\r' && b[i + 1] == '\n') return i + 2;
        if (i < b.length && b[i] == '\n') return i + 1;
        return i;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
