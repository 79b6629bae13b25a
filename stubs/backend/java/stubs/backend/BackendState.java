// Stand-in for the app's REST backend, which can't be had here. Test-only code.
package stubs.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * In-memory state of the stand-in backend: accounts, tokens, reset codes ("outbox"), presence,
 * settings, profiles, uploaded files, and the admin-seeded companies, lookups and schedule durations.
 * Every public method is synchronized on this object.
 */
public final class BackendState {
    public static final String ROLE_PATIENT = "patient";
    public static final String ROLE_DOCTOR = "doctor";
    public static final long STATUS_ACTIVE_ID = 540;
    public static final long STATUS_INACTIVE_ID = 541;

    /** A snapshot of one account, as returned by {@link #account(String)}. */
    public static final class Account {
        private long id;
        private String email, username, password, role, token;
        private String firstName, lastName, companyId, companyName, employeeId, pmdcLicense, phone;
        private boolean profileCreated, forceResetPassword;
        private Boolean online;
        private String deviceId, fcmToken, fcmGateway;
        private final Map<String, Object> settings = new LinkedHashMap<>();
        private Map<String, Object> profile; // null until a profile is saved

        private Account() {
        }

        private Account copy() {
            Account c = new Account();
            c.id = id; c.email = email; c.username = username; c.password = password; c.role = role;
            c.token = token; c.firstName = firstName; c.lastName = lastName; c.companyId = companyId;
            c.companyName = companyName; c.employeeId = employeeId; c.pmdcLicense = pmdcLicense;
            c.phone = phone; c.profileCreated = profileCreated; c.forceResetPassword = forceResetPassword;
            c.online = online; c.deviceId = deviceId; c.fcmToken = fcmToken; c.fcmGateway = fcmGateway;
            c.settings.putAll(settings);
            c.profile = profile == null ? null : new LinkedHashMap<>(profile);
            return c;
        }

        public long id() { return id; }
        public String email() { return email; }
        public String username() { return username; }
        /** Plain text; null for a social account. */
        public String password() { return password; }
        public String role() { return role; }
        /** The most recently issued token (it may have been revoked since). */
        public String token() { return token; }
        public String firstName() { return firstName; }
        public String lastName() { return lastName; }
        public String companyId() { return companyId; }
        public String companyName() { return companyName; }
        public String employeeId() { return employeeId; }
        public String pmdcLicense() { return pmdcLicense; }
        public String phone() { return phone; }
        public boolean profileCreated() { return profileCreated; }
        public boolean hasProfile() { return profile != null; }
        public boolean forceResetPassword() { return forceResetPassword; }
        public Boolean online() { return online; }
        public String deviceId() { return deviceId; }
        public String fcmToken() { return fcmToken; }
        public String fcmGateway() { return fcmGateway; }
        public Map<String, Object> settings() { return Collections.unmodifiableMap(settings); }
    }

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accounts = new LinkedHashMap<>(); // key: lower-case e-mail
    private final Map<String, Account> tokens = new HashMap<>();
    private final Map<String, String> resetCodes = new HashMap<>();
    private final List<String> logouts = new ArrayList<>();
    private final List<Map<String, Object>> companies = new ArrayList<>();
    private final Map<String, List<Map<String, Object>>> lookups = new LinkedHashMap<>();
    private final Map<Long, Map<String, Object>> lookupsById = new HashMap<>();
    /** The consultation lengths (minutes) a doctor may give a schedule entry. */
    private final List<Integer> scheduleDurations = new ArrayList<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, String> fileTypes = new HashMap<>();
    private long nextUserId = 1, nextLookupId = 1, nextFileId = 1;
    private String publicBase = "http://127.0.0.1";

    public BackendState() {
        seed();
    }

    // ---------------------------------------------------------------- accounts and tokens

    /** Seeds a user (username = e-mail); returns a snapshot. */
    public synchronized Account createAccount(String email, String password, String role,
                                              String firstName, String lastName) {
        Map<String, String> f = new HashMap<>();
        f.put("email", email);
        f.put("password", password);
        f.put("role", role);
        f.put("firstName", firstName);
        f.put("lastName", lastName);
        return register(f, password == null).copy();
    }

    /** Snapshot of the account with this e-mail (or username), or null. */
    public synchronized Account account(String emailOrUsername) {
        Account a = find(emailOrUsername);
        return a == null ? null : a.copy();
    }

    public synchronized void revokeToken(String token) {
        tokens.remove(token);
    }

    public synchronized boolean isTokenValid(String token) {
        return token != null && tokens.containsKey(token);
    }

    /** Makes the next logins of this user carry forceResetPassword=true (until set-password). */
    public synchronized void setForceResetPassword(String email, boolean force) {
        require(email).forceResetPassword = force;
    }

    public synchronized String lastResetCode(String email) {
        return email == null ? null : resetCodes.get(email.toLowerCase(Locale.ROOT));
    }

    public synchronized int logoutCount() {
        return logouts.size();
    }

    /** E-mails of the users who called auth/logout, in order (null when the token was unknown). */
    public synchronized List<String> logouts() {
        return new ArrayList<>(logouts);
    }

    public synchronized Boolean online(String email) {
        Account a = find(email);
        return a == null ? null : a.online;
    }

    public synchronized String timeZone(String email) {
        Object tz = require(email).settings.get("timeZone");
        return tz == null ? null : tz.toString();
    }

    public synchronized Object setting(String email, String key) {
        return require(email).settings.get(key);
    }

    public synchronized String fcmToken(String email) {
        Account a = find(email);
        return a == null ? null : a.fcmToken;
    }

    // ---------------------------------------------------------------- used by the server

    synchronized void setPublicBase(String base) {
        this.publicBase = base;
    }

    synchronized Account byToken(String token) {
        Account a = token == null ? null : tokens.get(token);
        if (a == null) throw ApiError.notAuthorized();
        return a;
    }

    /** Creates an account from sign-up fields (password null for social sign-up). */
    synchronized Account register(Map<String, String> f, boolean social) {
        String email = trimToNull(f.get("email"));
        String username = trimToNull(f.get("username"));
        String password = f.get("password");
        String role = trimToNull(f.get("role"));
        if (email == null && social) email = username;
        if (email == null) throw ApiError.badRequest("Email is required");
        if (!social && (password == null || password.isEmpty())) throw ApiError.badRequest("Password is required");
        if (role == null) throw ApiError.badRequest("Role is required");
        role = role.toLowerCase(Locale.ROOT);
        if (!role.equals(ROLE_PATIENT) && !role.equals(ROLE_DOCTOR)) {
            throw ApiError.badRequest("Role must be patient or doctor");
        }
        if (username == null) username = email;
        if (find(email) != null || find(username) != null) throw ApiError.conflict("User already exists");

        Account a = new Account();
        a.id = nextUserId++;
        a.email = email;
        a.username = username;
        a.password = social ? null : password;
        a.role = role;
        a.firstName = f.get("firstName");
        a.lastName = f.get("lastName");
        a.companyId = f.get("companyId");
        a.companyName = f.get("companyName");
        a.employeeId = f.get("employeeId");
        a.pmdcLicense = f.get("pmdcLicense");
        a.phone = f.get("phone");
        a.settings.put("muteNotifications", false);
        if (role.equals(ROLE_DOCTOR)) {
            a.settings.put("instantConsultation", false);
            a.settings.put("timeToBookAppointment", 1);
        }
        accounts.put(email.toLowerCase(Locale.ROOT), a);
        return a;
    }

    /** E-mail/password login; both failure cases give the same 400 message. */
    synchronized Account checkPassword(String login, String password) {
        Account a = find(login);
        if (a == null || a.password == null || !a.password.equals(password)) {
            throw ApiError.badRequest("Incorrect username or password.");
        }
        return a;
    }

    synchronized Account findByUsername(String username) {
        if (username == null) return null;
        for (Account a : accounts.values()) {
            if (a.username != null && a.username.equalsIgnoreCase(username)) return a;
        }
        return null;
    }

    /** Issues a fresh token and returns the LoginResponse data (AuthData). */
    synchronized JsonObject login(Account a) {
        String token = randomHex(24);
        a.token = token;
        tokens.put(token, a);
        Map<String, Object> role = new LinkedHashMap<>();
        role.put("role", a.role);
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("id", a.id);
        user.put("firstName", a.firstName);
        user.put("lastName", a.lastName);
        user.put("email", a.email);
        user.put("username", a.username);
        user.put("isProfileCreated", String.valueOf(a.profileCreated));
        user.put("profileCreated", a.profileCreated);
        user.put("employeeId", a.employeeId);
        user.put("pmdcLicense", a.pmdcLicense);
        Object cnic = a.profile == null ? null : a.profile.get("cnic");
        user.put("CNIC", cnic == null ? "" : cnic.toString());
        user.put("custom:role", a.role);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("token", token);
        data.put("role", role);
        data.put("forceResetPassword", a.forceResetPassword);
        data.put("user", user);
        return gson.toJsonTree(data).getAsJsonObject();
    }

    synchronized void forgotPassword(String email) {
        if (find(email) == null) throw ApiError.badRequest("No account is registered with this email.");
        resetCodes.put(email.toLowerCase(Locale.ROOT), String.format("%06d", random.nextInt(1_000_000)));
    }

    synchronized void setPassword(String email, String code, String password) {
        String key = email == null ? null : email.toLowerCase(Locale.ROOT);
        String expected = key == null ? null : resetCodes.get(key);
        Account a = find(email);
        if (a == null || expected == null || code == null || !expected.equals(code.trim())) {
            throw ApiError.badRequest("Invalid verification code provided, please try again.");
        }
        if (password == null || password.isEmpty()) throw ApiError.badRequest("Password is required");
        a.password = password;
        a.forceResetPassword = false;
        resetCodes.remove(key);
    }

    synchronized void changePassword(Account a, String currentPassword, String newPassword) {
        if (a.password == null || !a.password.equals(currentPassword)) {
            throw ApiError.badRequest("Incorrect current password");
        }
        if (newPassword == null || newPassword.isEmpty()) throw ApiError.badRequest("New password is required");
        a.password = newPassword;
    }

    synchronized void recordLogout(Account a) {
        logouts.add(a == null ? null : a.email);
    }

    synchronized void setPresence(Account a, boolean online, String deviceId) {
        a.online = online;
        if (deviceId != null) a.deviceId = deviceId;
    }

    synchronized void setFcmToken(Account a, String token, String gateway) {
        a.fcmToken = token;
        a.fcmGateway = gateway;
    }

    synchronized void updateSettings(Account a, Map<String, String> values) {
        for (Map.Entry<String, String> e : values.entrySet()) {
            String v = e.getValue();
            switch (e.getKey()) {
                case "muteNotifications":
                case "instantConsultation":
                    a.settings.put(e.getKey(), Boolean.parseBoolean(v.trim()));
                    break;
                case "timeToBookAppointment":
                    Long n = toLong(v);
                    a.settings.put(e.getKey(), n != null ? (Object) n : v);
                    break;
                default:
                    a.settings.put(e.getKey(), v);
            }
        }
    }

    // ---------------------------------------------------------------- profiles

    /**
     * Merges profile fields for a user (seeding helper). Accepts the multipart names of the app
     * (countryId, genderId, specialityIds, ...) and ready-made profile keys (country, gender, ...).
     * Marks the profile created unless the map has isProfileCreated. Returns the profile JSON.
     */
    public synchronized JsonObject saveProfile(String email, Map<String, Object> fields) {
        Account a = require(email);
        if (!fields.containsKey("isProfileCreated")) a.profileCreated = true;
        mergeProfile(a, fields, null);
        return renderProfile(a);
    }

    /** The profile JSON as GET profile/... returns it, or null when none has been saved. */
    public synchronized JsonObject profile(String email) {
        Account a = require(email);
        return a.profile == null ? null : renderProfile(a);
    }

    synchronized Account byId(String id) {
        Long n = toLong(id);
        for (Account a : accounts.values()) {
            if (n != null && a.id == n) return a;
        }
        return null;
    }

    synchronized JsonObject profileOf(Account a) {
        return a.profile == null ? null : renderProfile(a);
    }

    synchronized JsonObject updateProfile(Account a, Map<String, String> fields, Request.Part photo) {
        mergeProfile(a, new LinkedHashMap<>(fields), photo);
        return renderProfile(a);
    }

    synchronized byte[] file(String name) {
        return files.get(name);
    }

    synchronized String fileType(String name) {
        return fileTypes.get(name);
    }

    private void mergeProfile(Account a, Map<String, ?> in, Request.Part photo) {
        if (a.profile == null) {
            // First save: start from what sign-up collected.
            a.profile = new LinkedHashMap<>();
            putIfNotNull(a.profile, "employeeId", a.employeeId);
            putIfNotNull(a.profile, "pmdcLicense", a.pmdcLicense);
            putIfNotNull(a.profile, "phone", a.phone);
            if (a.companyId != null) putCompany(a.profile, a.companyId);
            else if (a.companyName != null) a.profile.put("company", map("id", null, "name", a.companyName));
        }
        Map<String, Object> p = a.profile;
        for (Map.Entry<String, ?> e : in.entrySet()) {
            String k = e.getKey();
            Object v = e.getValue();
            String s = v instanceof Number ? String.valueOf(((Number) v).longValue())
                    : v == null ? null : v instanceof String ? (String) v : null;
            boolean blank = s == null || s.trim().isEmpty() || s.trim().equals("null");
            switch (k) {
                case "countryId": if (!blank) p.put("country", lookup(s)); break;
                case "stateId": if (!blank) p.put("state", lookup(s)); break;
                case "genderId": if (!blank) p.put("gender", lookup(s)); break;
                case "maritalStatusId": if (!blank) p.put("maritalStatus", lookup(s)); break;
                case "languageId": if (!blank) p.put("language", lookup(s)); break;
                case "bloodGroupId": if (!blank) p.put("bloodGroup", lookup(s)); break;
                case "companyId": if (!blank) { putCompany(p, s.trim()); a.companyId = s.trim(); } break;
                case "status":
                    if (v instanceof String || v instanceof Number) { if (!blank) p.put("status", lookup(s)); }
                    else p.put("status", v);
                    break;
                case "specialityIds": if (s != null) p.put("doctorSpecialities", lookupList(s)); break;
                case "areaOfExpertiseId":
                    if (s != null) {
                        List<Object> details = lookupList(s);
                        Object firstId = details.isEmpty() ? 0 : ((Map<?, ?>) details.get(0)).get("id");
                        p.put("areaOfExpertise", map("areaOfExpertiseId", firstId, "lookupDetails", details));
                    }
                    break;
                case "awards": if (s != null) p.put("doctorAwards", textList(s)); break;
                case "qualifications": if (s != null) p.put("doctorQualifications", textList(s)); break;
                case "hospitals": if (s != null) p.put("doctorHospitals", textList(s)); break;
                case "dateOfBirth":
                    // The app sends the date as text ("1988-11-23", month and day unpadded too); it
                    // reads it back as epoch ms (UTC midnight). Numbers are taken as epoch ms.
                    if (!(v instanceof String)) p.put(k, v);
                    else if (!blank) p.put(k, toLong(s) != null ? toLong(s) : dateMillis(s.trim()));
                    break;
                case "experienceYears": case "experienceMonths":
                    if (!(v instanceof String)) p.put(k, v);
                    else if (!blank && toLong(s) != null) p.put(k, toLong(s));
                    break;
                case "weight": case "height":
                    if (!(v instanceof String)) p.put(k, v);
                    else if (!blank && toDouble(s) != null) p.put(k, toDouble(s));
                    break;
                case "isProfileCreated":
                    if (s != null) a.profileCreated = Boolean.parseBoolean(s.trim());
                    else if (v instanceof Boolean) a.profileCreated = (Boolean) v;
                    break;
                case "firstName": a.firstName = s; p.put(k, s); break;
                case "lastName": a.lastName = s; p.put(k, s); break;
                case "employeeId": a.employeeId = s; p.put(k, v); break;
                case "pmdcLicense": a.pmdcLicense = s; p.put(k, v); break;
                case "phone": a.phone = s; p.put(k, v); break;
                case "clientId": break;
                default: if (v != null) p.put(k, v);
            }
        }
        if (photo != null && photo.bytes.length > 0) {
            String name = a.id + "-" + (nextFileId++) + "-" + safeName(photo.fileName);
            files.put(name, photo.bytes);
            fileTypes.put(name, photo.contentType == null ? "application/octet-stream" : photo.contentType);
            p.put("photo", publicBase + "/files/" + name);
        }
    }

    private JsonObject renderProfile(Account a) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("status", lookupsById.get(STATUS_ACTIVE_ID));
        if (ROLE_DOCTOR.equals(a.role)) {
            out.put("doctorSpecialities", new ArrayList<>());
            out.put("doctorAwards", new ArrayList<>());
            out.put("doctorQualifications", new ArrayList<>());
            out.put("doctorHospitals", new ArrayList<>());
            out.put("schedulerSlackTime", 0);
            out.put("scheduleDurations", new ArrayList<>(scheduleDurations));
        }
        out.putAll(a.profile);
        out.put("id", a.id);
        out.put("email", a.email);
        out.put("firstName", a.firstName);
        out.put("lastName", a.lastName);
        out.put("displayName", (nn(a.firstName) + " " + nn(a.lastName)).trim());
        out.put("isProfileCreated", a.profileCreated);
        out.put("userRole", map("id", ROLE_DOCTOR.equals(a.role) ? 2 : 1, "role", map("role", a.role)));
        out.put("pubnubChannel", "user-" + a.id);
        Map<String, Object> settings = new LinkedHashMap<>(a.settings);
        settings.remove("timeZone");
        out.put("settings", settings);
        return gson.toJsonTree(out).getAsJsonObject();
    }

    private void putCompany(Map<String, Object> p, String companyId) {
        Long id = toLong(companyId);
        for (Map<String, Object> c : companies) {
            if (id != null && c.get("id").equals(id)) {
                p.put("company", new LinkedHashMap<>(c));
                return;
            }
        }
        p.put("company", map("id", id, "name", null));
    }

    /** Resolves a lookup id into its full lookup object ({id, lookupId, code, value, name}). */
    private Map<String, Object> lookup(String id) {
        Long n = toLong(id);
        Map<String, Object> l = n == null ? null : lookupsById.get(n);
        return l != null ? new LinkedHashMap<>(l) : map("id", n, "value", null);
    }

    /** "[1,2]" or "1,2" -> list of lookup objects. */
    private List<Object> lookupList(String ids) {
        List<Object> out = new ArrayList<>();
        for (String part : ids.replace("[", "").replace("]", "").replace("\"", "").split(",")) {
            if (!part.trim().isEmpty() && toLong(part) != null) out.add(lookup(part.trim()));
        }
        return out;
    }

    /** A JSON array of strings (or a comma list) -> list of {id, value, name}. */
    private List<Object> textList(String s) {
        List<String> items = new ArrayList<>();
        try {
            JsonElement el = JsonParser.parseString(s);
            if (el.isJsonArray()) {
                for (JsonElement e : (JsonArray) el) items.add(e.isJsonPrimitive() ? e.getAsString() : e.toString());
            } else {
                items.add(el.getAsString());
            }
        } catch (RuntimeException e) {
            for (String part : s.split(",")) if (!part.trim().isEmpty()) items.add(part.trim());
        }
        List<Object> out = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) out.add(map("id", i + 1, "value", items.get(i), "name", items.get(i)));
        return out;
    }

    // ---------------------------------------------------------------- companies and lookups

    synchronized JsonArray companies() {
        return gson.toJsonTree(companies).getAsJsonArray();
    }

    /** Lookups of a type; for a type with parents (state, city) code filters by parent id. */
    synchronized JsonArray lookups(String type, String code) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map.Entry<String, List<Map<String, Object>>> e : lookups.entrySet()) {
            if (type == null || !e.getKey().equalsIgnoreCase(type)) continue;
            for (Map<String, Object> l : e.getValue()) {
                if (code == null || code.isEmpty() || code.equals(l.get("code"))) out.add(l);
            }
        }
        return gson.toJsonTree(out).getAsJsonArray();
    }

    private void seed() {
        String[] companyNames = {"Sehat Kahani Corporate", "Indus Textiles Ltd.", "Metro Logistics", "Green Valley Foods"};
        for (int i = 0; i < companyNames.length; i++) companies.add(map("id", (long) i + 1, "name", companyNames[i]));

        List<Map<String, Object>> countries = addLookups("country", null, "Pakistan", "United Arab Emirates",
                "United Kingdom", "United States");
        // The app asks for a country's states by the country's code (lookups?type=state&code=<code>).
        String pk = codeOf(countries.get(0)), ae = codeOf(countries.get(1)), uk = codeOf(countries.get(2)), us = codeOf(countries.get(3));
        List<Map<String, Object>> pkStates = addLookups("state", pk, "Punjab", "Sindh", "Khyber Pakhtunkhwa",
                "Balochistan", "Islamabad Capital Territory");
        addLookups("state", ae, "Dubai", "Abu Dhabi");
        addLookups("state", uk, "England", "Scotland");
        addLookups("state", us, "California", "New York");
        addLookups("city", idOf(pkStates.get(0)), "Lahore", "Rawalpindi", "Faisalabad");
        addLookups("city", idOf(pkStates.get(1)), "Karachi", "Hyderabad");
        addLookups("city", idOf(pkStates.get(4)), "Islamabad");
        addLookups("gender", null, "Male", "Female", "Other");
        addLookups("bloodGroup", null, "A+", "A-", "B+", "B-", "AB+", "AB-", "O+", "O-");
        addLookups("maritalStatus", null, "Single", "Married", "Divorced", "Widowed");
        addLookups("language", null, "English", "Urdu", "Punjabi", "Sindhi", "Pashto");
        addLookups("speciality", null, "General Physician", "Cardiologist", "Dermatologist", "Pediatrician",
                "Gynecologist", "Psychiatrist", "Psychologist");
        addLookups("symptom", null, "Fever", "Cough", "Headache", "Sore Throat", "Shortness of Breath");
        addLookups("areaOfExpertise", null, "Diabetes", "Hypertension", "Asthma", "Skin Allergy", "Child Nutrition");
        addLookups("allergy", null, "Penicillin", "Peanuts", "Dust", "Pollen");
        addLookups("allergyReaction", null, "Rash", "Swelling", "Itching", "Anaphylaxis");
        addLookups("vaccination", null, "BCG", "Polio", "Hepatitis B", "Measles", "COVID-19");
        addLookups("booster", null, "First Dose", "Second Dose", "Booster");
        addLookups("disease", null, "Diabetes", "Hypertension", "Tuberculosis", "Asthma", "Hepatitis C");
        addLookups("familyRelation", null, "Father", "Mother", "Brother", "Sister", "Grandparent");
        addLookups("surgery", null, "Appendectomy", "Tonsillectomy", "Cesarean Section", "Cataract Surgery");
        addLookups("diagnosis", null, "Common Cold", "Influenza", "Migraine", "Gastroenteritis");
        Collections.addAll(scheduleDurations, 15, 20, 30, 45, 60);
        // Account status: the app requires id 540 / "Active" for usable accounts.
        long statusType = lookups.size() + 1;
        List<Map<String, Object>> status = new ArrayList<>();
        status.add(lookupEntry(STATUS_ACTIVE_ID, statusType, "ACTIVE", "Active"));
        status.add(lookupEntry(STATUS_INACTIVE_ID, statusType, "INACTIVE", "Inactive"));
        lookups.put("status", status);
    }

    private List<Map<String, Object>> addLookups(String type, String parentCode, String... values) {
        List<Map<String, Object>> list = lookups.get(type);
        long typeId;
        if (list == null) {
            list = new ArrayList<>();
            lookups.put(type, list);
        }
        typeId = new ArrayList<>(lookups.keySet()).indexOf(type) + 1;
        List<Map<String, Object>> added = new ArrayList<>();
        for (String value : values) {
            long id = nextLookupId++;
            String code = parentCode != null ? parentCode : value.toUpperCase(Locale.ROOT).replaceAll("[^A-Z0-9+-]", "_");
            Map<String, Object> l = lookupEntry(id, typeId, code, value);
            list.add(l);
            added.add(l);
        }
        return added;
    }

    private Map<String, Object> lookupEntry(long id, long typeId, String code, String value) {
        Map<String, Object> l = map("id", id, "lookupId", typeId, "code", code, "value", value, "name", value);
        lookupsById.put(id, l);
        return l;
    }

    // ---------------------------------------------------------------- helpers

    private Account find(String emailOrUsername) {
        if (emailOrUsername == null) return null;
        Account a = accounts.get(emailOrUsername.trim().toLowerCase(Locale.ROOT));
        return a != null ? a : findByUsername(emailOrUsername.trim());
    }

    private Account require(String email) {
        Account a = find(email);
        if (a == null) throw new IllegalArgumentException("No account " + email);
        return a;
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private static String idOf(Map<String, Object> lookup) {
        return String.valueOf(lookup.get("id"));
    }

    private static String codeOf(Map<String, Object> lookup) {
        return String.valueOf(lookup.get("code"));
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static void putIfNotNull(Map<String, Object> m, String k, Object v) {
        if (v != null) m.put(k, v);
    }

    private static String nn(String s) {
        return s == null ? "" : s;
    }

    private static String trimToNull(String s) {
        return s == null || s.trim().isEmpty() ? null : s.trim();
    }

    private static String safeName(String s) {
        String n = s == null ? "photo" : s.replaceAll("[^A-Za-z0-9._-]", "_");
        return n.isEmpty() ? "photo" : n;
    }

    static Long toLong(String s) {
        if (s == null) return null;
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            Double d = toDouble(s);
            return d == null ? null : d.longValue();
        }
    }

    private static long dateMillis(String date) {
        try {
            return java.time.LocalDate.parse(date, java.time.format.DateTimeFormatter.ofPattern("y-M-d"))
                    .atStartOfDay(java.time.ZoneOffset.UTC).toInstant().toEpochMilli();
        } catch (java.time.format.DateTimeParseException e) {
            throw ApiError.badRequest("dateOfBirth must be a date (year-month-day)");
        }
    }

    static Double toDouble(String s) {
        if (s == null) return null;
        try {
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Snapshots of the accounts of a role that signed up and completed a profile (DoctorRoutes). */
    synchronized List<Account> accountsWithProfile(String role) {
        List<Account> out = new ArrayList<>();
        for (Account a : accounts.values()) {
            if (a.role.equals(role) && a.profileCreated && a.profile != null) out.add(a.copy());
        }
        return out;
    }

    /** Keeps an uploaded chat file; returns the key it is stored under (consultation routes). */
    synchronized String storeChatFile(long userId, Request.Part part) {
        String name = userId + "-" + (nextFileId++) + "-" + safeName(part.fileName);
        files.put(name, part.bytes);
        fileTypes.put(name, part.contentType == null ? "application/octet-stream" : part.contentType);
        return name;
    }

    /** The public address of a stored file, or null if there is no file under that key. */
    synchronized String fileUrl(String key) {
        return key == null || !files.containsKey(key) ? null : publicBase + "/files/" + key;
    }

    /**
     * Gives each lookup of the type its own id as lookupId (appointment routes: the app names a
     * diagnosis by the lookup's lookupId and reads it back as the diagnosis object's id).
     */
    synchronized void identifyByOwnId(String type) {
        for (Map<String, Object> l : lookups.getOrDefault(type, new ArrayList<>())) l.put("lookupId", l.get("id"));
    }
}
