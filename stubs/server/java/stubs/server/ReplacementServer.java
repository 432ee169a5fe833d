/*
 * Replacement REST server (stubs/server) standing in for the company server the app calls, which
 * cannot be had here. It serves exactly the calls of app.rest.RestMethods on 127.0.0.1 and does the
 * work from the requests: password-grant bearer tokens for the accounts in data/users.json, user
 * data, row-version sync of every table per account (seeded from data/seed.json, uploads applied,
 * download zips built with SHA-256), vibration trends computed from the uploaded values and crash
 * report storage. All state is kept in memory; the data files are only read.
 * Start: new ReplacementServer(port, dataDir).start(), or main [port|0] [dataDir].
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

import java.io.*;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.function.UnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.*;

/**
 * handle answers POST /token and GET version or temporal without a token; any other call needs a
 * live bearer token and runs with that token's Account locked, picked by method, first segment
 * after /api/ and the count of further segments (PUT /api/sync is "PUT sync/0"). Sync runs in
 * order per account: negotiate compares per-table RowVer sums, skipping hidden rows, and clears
 * newIds; upload maps negative client ids to new server ids through newIds, applies tables in
 * TABLES order and keeps the reply zip in downloads under a random hex token, which GET
 * sync/{token} returns and DELETE filetransfer/{token} removes.
 */
public class ReplacementServer {

    /** Sync tables, parents before children (the order rows are applied and foreign keys remapped). */
    static final List<String> TABLES = List.of(
            "client", "unitType", "userData", "structureData",
            "unit", "structureStatus", "structureCriticality", "assetClass", "responseSet", "limitSet",
            "spectralLimitSet", "failtFrequency", "gcFrequency", "vibSignalProcessingSet", "route",
            "assetType", "defAssetClassClient", "defCriticalityClient", "response", "spectralLimitSetFreq",
            "gcfValue", "assignedInspection", "structure",
            "structureIdentification", "structureGCFrequency", "structureTask", "routeStructure",
            "structureTaskParameter", "routeStructureTask",
            "structureTaskNumParamLimit", "structureTaskVibParameter", "structureFaultFrequency",
            "routeParameters", "routeStructureTaskParameter",
            "parameterValueInstance", "numericValue", "dateTimeValue", "gpsValue", "textValue",
            "responseValue", "signatureValue", "imageValue", "additionalMultimedia",
            "vibValue", "vibValueData");
    /** Columns holding a file; uploads and downloads carry the file in the zip as "{entry}". */
    static final Map<String, String> FILE_FIELDS = Map.of("vibValueData", "DataContent", "imageValue", "ImageData",
            "structureData", "FileContent", "additionalMultimedia", "AdditionalMMData");
    static final String[] MODES = {"RMSAcceleration", "RMSVelocity", "RMSDemodulation"};
    static final String[] LIMITS = {"Acc", "Vel", "Dem"};
    static final Pattern TABLE_FILE = Pattern.compile("table_([A-Za-z]+)(-[A-Za-z0-9]+)?\\.json$");
    static final long TOKEN_SECONDS = 24 * 3600;
    static final String JSON = "application/json; charset=utf-8";

    record Token(Account account, long expiresOn) {}

    /** One user: the record from users.json and everything the server keeps for that account. */
    static final class Account {
        final JsonNode user;
        final String email;
        long expiry;
        final Map<String, TreeMap<Integer, ObjectNode>> tables = new HashMap<>();
        final Map<String, Integer> lastIds = new HashMap<>();
        // "table:negative client id" -> server id, for the sync session begun by the last POST /sync
        final Map<String, Integer> newIds = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>(), downloads = new HashMap<>(), reports = new LinkedHashMap<>();
        long rowVer = 1, usage;
        Long initialLogin;

        Account(JsonNode user) {
            this.user = user;
            email = user.path("email").asText().toLowerCase(Locale.ROOT);
            expiry = LocalDate.parse(user.path("expiryDate").asText()).plusDays(1).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli();
        }

        TreeMap<Integer, ObjectNode> table(String t) {
            return tables.computeIfAbsent(t, k -> new TreeMap<>());
        }
    }

    final ObjectMapper json = new ObjectMapper();
    final SecureRandom random = new SecureRandom();
    volatile int apiVersion = 75;
    final int requestedPort;
    final File dataDir;
    final Map<String, Account> accounts = new LinkedHashMap<>();
    final Map<String, Token> tokens = new ConcurrentHashMap<>();
    HttpServer server;
    volatile boolean damageNextDownload;
    volatile boolean versionUnavailable;

    public ReplacementServer(int port, File dataDir) {
        this.requestedPort = port;
        this.dataDir = dataDir;
    }

    public static void main(String[] args) throws IOException {
        ReplacementServer s = new ReplacementServer(args.length > 0 ? Integer.parseInt(args[0]) : 0,
                new File(args.length > 1 ? args[1] : "stubs/server/data"));
        s.start();
        System.out.println("Replacement REST server listening on http://127.0.0.1:" + s.getPort() + "/api");
    }

    public void start() throws IOException {
        JsonNode seed = json.readTree(new File(dataDir, "seed.json")).path("tables");
        int userDataId = 0;
        for (JsonNode u : json.readTree(new File(dataDir, "users.json")).path("users")) {
            Account a = new Account(u);
            for (String t : TABLES)
                for (JsonNode row : seed.path(t)) store(a, t, copy(row));
            ObjectNode ud = json.createObjectNode();
            ud.put("UserDataID", ++userDataId);
            ud.put("UserID", a.email);
            ud.put("Name", u.path("name").getTextValue());
            ud.put("Role", u.path("roles").path(0).getTextValue());
            ud.put("ContactPhone", u.path("phone").getTextValue());
            if (u.path("photo").isTextual()) {
                ud.put("UserPhoto", u.path("photo").getTextValue());
                ud.put("MimeType", u.path("photoMimeType").getTextValue());
            }
            ud.put("IsAdmin", u.path("roles").toString().contains("\"Admin\""));
            ud.put("ExpiaryDate", a.expiry);
            ud.put("FreqUnit", 0);
            ud.put("DateFormating", 1);
            ud.put("IsHour24", true);
            store(a, "userData", ud);
            accounts.put(a.email, a);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), requestedPort), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread th = new Thread(r, "replacement-server");
            th.setDaemon(true);
            return th;
        }));
        server.createContext("/", this::handle);
        server.start();
    }

    /** The API version GET /version answers (75 unless set), e.g. to show the app's update notice. */
    public void setApiVersion(int apiVersion) {
        this.apiVersion = apiVersion;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The server's current rows of one table for an account (copies), for the app's job tests. */
    public List<JsonNode> rows(String email, String table) {
        Account a = accounts.get(email.toLowerCase(Locale.ROOT));
        synchronized (a) {
            List<JsonNode> result = new ArrayList<>();
            for (ObjectNode r : a.table(table).values()) result.add(copy(r));
            return result;
        }
    }

    /** Crash report files received for an account, by file name. */
    public Map<String, byte[]> reports(String email) {
        return accounts.get(email.toLowerCase(Locale.ROOT)).reports;
    }

    /** GET /version answers 503 while the other calls are served, as a server part way through an update would. */
    public void setVersionUnavailable(boolean versionUnavailable) {
        this.versionUnavailable = versionUnavailable;
    }

    /** Moves an account's expiry (ms), as when its licence runs out while the app holds a token. */
    public void setExpiry(String email, long expiry) {
        Account a = accounts.get(email.toLowerCase(Locale.ROOT));
        synchronized (a) {
            a.expiry = expiry;
        }
    }

    /** Changes an account's password, as the user does elsewhere; the tokens given out before are withdrawn. */
    public void setPassword(String email, String password) {
        Account a = accounts.get(email.toLowerCase(Locale.ROOT));
        synchronized (a) {
            ((ObjectNode) a.user).put("password", password);
            tokens.values().removeIf(t -> t.account() == a);
        }
    }

    /** The next sync download goes out with one byte changed, as a transfer damaged on the way would arrive. */
    public void damageNextDownload() {
        damageNextDownload = true;
    }

    void store(Account a, String t, ObjectNode row) {
        row.put("RowVer", ++a.rowVer);
        a.table(t).put(row.path(pk(t)).asInt(), row);
    }

    void handle(HttpExchange ex) throws IOException {
        try {
            String m = ex.getRequestMethod(), p = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            if (p.equals("/token") && m.equals("POST")) {
                token(ex, body);
                return;
            }
            String[] s = p.startsWith("/api/") ? p.substring(5).split("/") : new String[]{""};
            String call = m + " " + s[0] + "/" + (s.length - 1);
            if (call.equals("GET version/0") && versionUnavailable) {
                send(ex, 503, JSON, "{\"Message\":\"Service unavailable.\"}".getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (call.equals("GET version/0")) {
                message(ex, 0, "", String.valueOf(apiVersion));
                return;
            }
            if (call.equals("GET temporal/0")) {
                message(ex, 0, "", String.valueOf(System.currentTimeMillis()));
                return;
            }
            String bearer = String.valueOf(ex.getRequestHeaders().getFirst("authorization")).replaceFirst("^Bearer ", "");
            Token tok = tokens.get(bearer);
            if (tok == null || tok.expiresOn() < System.currentTimeMillis()) {
                send(ex, 401, JSON, "{\"Message\":\"Authorization has been denied for this request.\"}".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Account a = tok.account();
            synchronized (a) {
                switch (call) {
                    case "GET userdata/0" -> send(ex, 200, JSON, json.writeValueAsBytes(a.table("userData").firstEntry().getValue()));
                    case "POST userdata/0" -> userData(ex, a, multipart(ex, body));
                    case "POST sync/0" -> negotiate(ex, a, multipart(ex, body));
                    case "PUT sync/0" -> upload(ex, a, multipart(ex, body));
                    case "GET sync/1" -> {
                        byte[] zip = a.downloads.get(s[1]);
                        if (zip == null) send(ex, 404, "text/plain", "Unknown download token".getBytes(StandardCharsets.UTF_8));
                        else if (damageNextDownload) {
                            damageNextDownload = false;
                            byte[] damaged = zip.clone();
                            damaged[damaged.length / 2] ^= 1;
                            send(ex, 200, "application/zip", damaged);
                        }
                        else send(ex, 200, "application/zip", zip);
                    }
                    case "DELETE filetransfer/1" -> {
                        a.downloads.remove(s[1]);
                        message(ex, 0, "", null);
                    }
                    case "GET analysis/3" -> send(ex, 200, JSON, json.writeValueAsBytes(
                            analysis(a, Integer.parseInt(s[2]), Integer.parseInt(s[3]))));
                    case "POST errorreporting/0" -> {
                        Map<String, byte[]> parts = multipart(ex, body);
                        a.reports.put(json.readTree(parts.get("dto")).path("FileName").asText(), parts.get("data_file"));
                        message(ex, 0, "", null);
                    }
                    case "DELETE account/1" -> {
                        // Logout of this device: the token it used is withdrawn
                        if (!a.email.equalsIgnoreCase(json.readTree(body).path("email").asText())) {
                            message(ex, 5, "Access denied", null);
                        } else {
                            tokens.remove(bearer);
                            message(ex, 0, "", null);
                        }
                    }
                    default -> send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    void token(HttpExchange ex, byte[] body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        Account a = accounts.get(String.valueOf(form.get("username")).trim().toLowerCase(Locale.ROOT));
        long now = System.currentTimeMillis();
        if (!"password".equals(form.get("grant_type"))) {
            oauthError(ex, "unsupported_grant_type", "The authorization grant type is not supported.");
        } else if (a == null || !a.user.path("password").asText().equals(form.get("password"))) {
            oauthError(ex, "invalid_grant", "The user name or password is incorrect.");
        } else if (a.expiry <= now) {
            oauthError(ex, "account_expired", "The account expired on " + a.user.path("expiryDate").asText() + ".");
        } else {
            byte[] raw = new byte[32];
            random.nextBytes(raw);
            String token = Base64.getUrlEncoder().withoutPadding().encodeToString(raw);
            tokens.put(token, new Token(a, now + TOKEN_SECONDS * 1000));
            ObjectNode o = json.createObjectNode();
            synchronized (a) {
                if (a.initialLogin == null) a.initialLogin = now;
                o.put("access_token", token);
                o.put("token_type", "bearer");
                o.put("expires_in", TOKEN_SECONDS);
                o.put("userName", a.email);
                o.put(".issued", now);
                o.put(".expires", now + TOKEN_SECONDS * 1000);
                o.put("InitialLoginDate", a.initialLogin);
                o.put("ExpiryDate", a.expiry);
                o.put("UsageCounter", ++a.usage);
                o.put("Region", a.user.path("region").getTextValue());
            }
            send(ex, 200, JSON, json.writeValueAsBytes(o));
        }
    }

    void oauthError(HttpExchange ex, String error, String description) throws IOException {
        ObjectNode o = json.createObjectNode();
        o.put("error", error);
        o.put("error_description", description);
        send(ex, 400, JSON, json.writeValueAsBytes(o));
    }

    void userData(HttpExchange ex, Account a, Map<String, byte[]> parts) throws IOException {
        JsonNode in = json.readTree(parts.get("userData"));
        ObjectNode u = a.table("userData").firstEntry().getValue();
        if (in.path("ChangeName").asBoolean()) u.put("Name", in.path("Name").getTextValue());
        if (in.path("ChangePhone").asBoolean()) u.put("ContactPhone", in.path("ContactPhone").getTextValue());
        if (in.path("ChangePhoto").asBoolean()) {
            u.remove(List.of("UserPhoto", "MimeType"));
            if (in.path("UserPhoto").isTextual()) {
                u.put("UserPhoto", in.path("UserPhoto").getTextValue());
                u.put("MimeType", in.path("MimeType").getTextValue());
            }
        }
        u.put("LastEditedBy", a.email);
        u.put("LastEditedOn", System.currentTimeMillis());
        u.put("RowVer", ++a.rowVer);
        message(ex, 0, "", u.toString());
    }

    /** POST /sync: the tables whose row-version sum differs from the client's, or code 6. */
    void negotiate(HttpExchange ex, Account a, Map<String, byte[]> parts) throws IOException {
        if (a.expiry <= System.currentTimeMillis()) {
            message(ex, 7, "Account expired", null);
            return;
        }
        JsonNode sums = json.readTree(parts.get("sums"));
        Set<String> hidden = hidden(a);
        ArrayNode differ = json.createArrayNode();
        for (JsonNode t : json.readTree(parts.get("tables"))) {
            long sum = 0;
            for (ObjectNode r : a.table(t.asText()).values())
                if (!hidden.contains(t.asText() + ":" + r.path(pk(t.asText())).asInt())) sum += r.path("RowVer").asLong();
            if (sum != sums.path(t.asText()).asLong()) differ.add(t);
        }
        a.newIds.clear();
        if (differ.size() == 0) message(ex, 6, "No data for synchronization", null);
        else message(ex, 0, "", differ.toString());
    }

    /** PUT /sync: applies the uploaded rows and files, then builds the download zip for the same tables. */
    void upload(HttpExchange ex, Account a, Map<String, byte[]> parts) throws Exception {
        boolean sequential = "true".equals(new String(parts.getOrDefault("isSequential", new byte[0]), StandardCharsets.UTF_8));
        Map<String, byte[]> entries = new HashMap<>();
        try (ZipInputStream z = new ZipInputStream(new ByteArrayInputStream(parts.get("sync_file")))) {
            for (ZipEntry e; (e = z.getNextEntry()) != null; )
                entries.put(e.getName().substring(e.getName().lastIndexOf('/') + 1), z.readAllBytes());
        }
        Map<String, JsonNode> uploaded = new HashMap<>();
        for (Map.Entry<String, byte[]> e : entries.entrySet()) {
            Matcher m = TABLE_FILE.matcher(e.getKey());
            if (m.find()) uploaded.put(m.group(1), json.readTree(e.getValue()));
        }
        List<String> tables = new ArrayList<>();
        for (JsonNode t : json.readTree(parts.get("tables"))) tables.add(t.asText());
        tables.sort(Comparator.comparingInt(TABLES::indexOf));

        Map<String, byte[]> zip = new LinkedHashMap<>();
        for (String t : tables) {
            String pk = pk(t), col = FILE_FIELDS.get(t);
            TreeMap<Integer, ObjectNode> rows = a.table(t);
            Set<Integer> listed = new HashSet<>();
            ArrayNode out = json.createArrayNode();
            // Rows the client created in order (-1, -2, ...) after the others, so a parent gets its id before its children
            List<JsonNode> incoming = new ArrayList<>();
            uploaded.getOrDefault(t, json.createArrayNode()).forEach(incoming::add);
            incoming.sort(Comparator.comparingInt(r -> Math.max(-r.path(pk).asInt(), 0)));
            for (JsonNode in : incoming) {
                int id = in.path(pk).asInt();
                Integer sid = id < 0 ? a.newIds.get(t + ":" + id) : Integer.valueOf(id);
                ObjectNode row = sid == null ? null : rows.get(sid);
                if (sid != null) listed.add(sid);
                boolean isNew = in.path("isNew").asBoolean(), deleted = in.path("isDeleted").asBoolean();
                boolean full = id < 0 || isNew || deleted || in.path("isChanged").asBoolean();
                if (deleted || row == null && (!full || id > 0 && !isNew)) {
                    // Deleted by the client, or unknown here: gone on both sides
                    if (sid != null && rows.remove(sid) != null && t.equals("vibValue")) {
                        final int vibValueId = sid;
                        a.table("vibValueData").values().removeIf(d -> d.path("VibValueID").asInt() == vibValueId);
                    }
                    ObjectNode d = out.addObject();
                    d.put(pk, id);
                    d.put("isDeleted", true);
                    d.put("oldId", 0);
                    continue;
                }
                if (!full) {
                    if (row.path("RowVer").asLong() != in.path("RowVer").asLong()) out.add(outgoing(a, t, row, "isChanged", 0, zip, false));
                    continue;
                }
                if (sid == null) {
                    sid = Math.max(a.lastIds.getOrDefault(t, 0), rows.isEmpty() ? 0 : rows.lastKey()) + 1;
                    a.lastIds.put(t, sid);
                    a.newIds.put(t + ":" + id, sid);
                    listed.add(sid);
                }
                ObjectNode n = copy(in);
                n.remove(List.of("isNew", "isChanged", "isDeleted", "oldId"));
                List<String> columns = new ArrayList<>();
                n.getFieldNames().forEachRemaining(columns::add);
                for (String c : columns) {
                    // A reference to a row the client created is pointed at the id that row got here
                    String target = ref(t, c);
                    Integer mapped = target == null || n.path(c).asInt() >= 0 ? null : a.newIds.get(target + ":" + n.path(c).asInt());
                    if (mapped != null) n.put(c, mapped);
                }
                n.put(pk, sid);
                if (col != null) {
                    String name = zipEntry(n.path(col).getTextValue(), entries);
                    if (name != null) {
                        String storedName = t + "_" + sid + (name.lastIndexOf('.') >= 0 ? name.substring(name.lastIndexOf('.')) : "");
                        a.files.put(storedName, entries.get(name));
                        n.put(col, storedName);
                    } else if (row != null && row.has(col)) {
                        n.put(col, row.get(col));
                    } else {
                        n.remove(col);
                    }
                }
                store(a, t, n);
                // The client keeps its own copy of an uploaded file ("{no}"); additionalMultimedia has no such marker
                out.add(outgoing(a, t, n, "isChanged", Math.min(id, 0), zip, !t.equals("additionalMultimedia")));
            }
            if (!sequential) {
                Set<String> hidden = hidden(a);
                for (ObjectNode r : rows.values()) {
                    int id = r.path(pk).asInt();
                    if (!listed.contains(id) && !hidden.contains(t + ":" + id)) out.add(outgoing(a, t, r, "isNew", 0, zip, false));
                }
            }
            zip.put("server_" + t + ".json", json.writeValueAsBytes(out));
        }

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(bytes)) {
            for (Map.Entry<String, byte[]> e : zip.entrySet()) {
                z.putNextEntry(new ZipEntry(e.getKey()));
                z.write(e.getValue());
                z.closeEntry();
            }
        }
        byte[] raw = new byte[16];
        random.nextBytes(raw);
        String token = String.format("%032x", new BigInteger(1, raw));
        a.downloads.put(token, bytes.toByteArray());
        ObjectNode v = json.createObjectNode();
        v.put("downloadToken", token);
        v.put("fileSize", bytes.size());
        v.put("hash", sha256(bytes.toByteArray()));
        message(ex, 0, "", v.toString());
    }

    /** A server row as the client's sync reads it; its file goes into the zip unless the client keeps its own. */
    ObjectNode outgoing(Account a, String t, ObjectNode row, String flag, int oldId, Map<String, byte[]> zip, boolean clientHasFile) {
        ObjectNode o = copy(row);
        o.put("isNew", flag.equals("isNew"));
        o.put("isChanged", flag.equals("isChanged"));
        o.put("isDeleted", false);
        o.put("oldId", oldId);
        String col = FILE_FIELDS.get(t), stored = col == null ? null : row.path(col).getTextValue();
        if (col != null && clientHasFile) {
            o.put(col, "{no}");
        } else if (stored != null && a.files.containsKey(stored)) {
            o.put(col, "{" + stored + "}");
            zip.put(stored, a.files.get(stored));
        }
        return o;
    }

    /** Name of the zip entry a "{encoded path}" file field points to: the path raw, URL- or Base64-encoded. */
    static String zipEntry(String value, Map<String, byte[]> entries) {
        if (value == null || value.length() < 2 || !value.startsWith("{") || !value.endsWith("}")) return null;
        String v = value.substring(1, value.length() - 1);
        List<UnaryOperator<String>> decoders = List.of(s -> s, s -> URLDecoder.decode(s, StandardCharsets.UTF_8),
                s -> new String(Base64.getDecoder().decode(s), StandardCharsets.UTF_8),
                s -> new String(Base64.getUrlDecoder().decode(s), StandardCharsets.UTF_8));
        for (UnaryOperator<String> decoder : decoders) {
            try {
                String path = decoder.apply(v), name = path.substring(Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\')) + 1);
                if (entries.containsKey(name)) return name;
            } catch (IllegalArgumentException ignored) {
                // not in this encoding
            }
        }
        return null;
    }

    /** Rows the client no longer holds: completed inspections and everything hanging from them. */
    Set<String> hidden(Account a) {
        Set<String> hidden = new HashSet<>();
        for (String t : TABLES) {
            for (ObjectNode r : a.table(t).values()) {
                boolean hide = t.equals("assignedInspection") && r.path("IsComplete").asBoolean();
                for (Iterator<Map.Entry<String, JsonNode>> it = r.getFields(); it.hasNext() && !hide; ) {
                    Map.Entry<String, JsonNode> f = it.next();
                    String target = ref(t, f.getKey());
                    hide = target != null && hidden.contains(target + ":" + f.getValue().asInt());
                }
                if (hide) hidden.add(t + ":" + r.path(pk(t)).asInt());
            }
        }
        return hidden;
    }

    /** GET /analysis: trend and statistics of a vibration parameter from the values uploaded for it. */
    ObjectNode analysis(Account a, int parameter, int count) {
        ObjectNode structure = structureOf(a, parameter);
        List<ObjectNode> equipment = new ArrayList<>(), assetType = new ArrayList<>();
        for (ObjectNode v : a.table("vibValue").values()) {
            ObjectNode rstp = a.table("routeStructureTaskParameter").get(v.path("RouteStructureTaskParameterID").asInt());
            int p = rstp == null ? 0 : rstp.path("StructureTaskParameterID").asInt();
            ObjectNode s = structureOf(a, p);
            if (p == parameter) equipment.add(v);
            if (structure != null && s != null && structure.path("AssetTypeID").isNumber()
                    && structure.path("AssetTypeID").equals(s.path("AssetTypeID"))) assetType.add(v);
        }
        equipment.sort(Comparator.comparingLong((ObjectNode v) -> v.path("CollectedOn").asLong()).reversed());

        ObjectNode o = json.createObjectNode();
        if (structure != null) o.put("Description", structure.path("Description").getTextValue());
        ArrayNode history = o.putArray("History");
        for (ObjectNode v : equipment.subList(0, Math.min(Math.max(count, 0), equipment.size()))) {
            ObjectNode h = history.addObject();
            h.put("CollectedOn", v.path("CollectedOn").asLong());
            for (String m : MODES) if (v.path(m).isNumber()) h.put(m, v.path(m).asDouble());
        }
        JsonNode limits = json.createObjectNode();
        for (ObjectNode vp : a.table("structureTaskVibParameter").values())
            if (vp.path("StructureTaskParameterID").asInt() == parameter && a.table("limitSet").containsKey(vp.path("LimitSetID").asInt()))
                limits = a.table("limitSet").get(vp.path("LimitSetID").asInt());
        ArrayNode summaries = o.putArray("Summaries");
        for (int mode = 0; mode < MODES.length; mode++) {
            ObjectNode s = summaries.addObject();
            s.put("RecorderMode", mode);
            for (String l : new String[]{"InvestigateFrom", "WarningFrom", "Alarm"})
                if (limits.path(LIMITS[mode] + l).isNumber()) s.put(l, limits.path(LIMITS[mode] + l).asDouble());
            statistics(s, "Equipment", equipment, MODES[mode], limits, LIMITS[mode]);
            statistics(s, "AssetType", assetType, MODES[mode], limits, LIMITS[mode]);
        }
        return o;
    }

    static void statistics(ObjectNode s, String prefix, List<ObjectNode> values, String field, JsonNode limits, String limit) {
        double[] x = values.stream().filter(v -> v.path(field).isNumber()).mapToDouble(v -> v.path(field).asDouble()).toArray();
        if (x.length == 0) return;
        double mean = Arrays.stream(x).average().orElse(0);
        double sd = x.length < 2 ? 0 : Math.sqrt(Arrays.stream(x).map(d -> (d - mean) * (d - mean)).sum() / (x.length - 1));
        s.put(prefix + "Mean", mean);
        s.put(prefix + "SD", sd);
        for (int k = 2; k <= 3; k++) {
            double value = mean + k * sd;
            s.put(prefix + "Mean" + k + "SD", value);
            s.put(prefix + "Mean" + k + "SDColor", value >= limits.path(limit + "Alarm").asDouble(Double.MAX_VALUE) ? "#ed1c24"
                    : value >= limits.path(limit + "WarningFrom").asDouble(Double.MAX_VALUE) ? "#ff7f27"
                    : value >= limits.path(limit + "InvestigateFrom").asDouble(Double.MAX_VALUE) ? "#fff200" : "#FFFFFF");
        }
    }

    static ObjectNode structureOf(Account a, int structureTaskParameterId) {
        ObjectNode p = a.table("structureTaskParameter").get(structureTaskParameterId);
        ObjectNode task = p == null ? null : a.table("structureTask").get(p.path("StructureTaskID").asInt());
        return task == null ? null : a.table("structure").get(task.path("StructureID").asInt());
    }

    /** Primary key column of a sync table. */
    static String pk(String t) {
        return switch (t) {
            case "gpsValue" -> "GPSValueID";
            case "gcFrequency" -> "GCFrequencyID";
            case "gcfValue" -> "GCFValueID";
            default -> Character.toUpperCase(t.charAt(0)) + t.substring(1) + "ID";
        };
    }

    /** Table a foreign-key column of table t refers to (its key name, or a prefixed key name), else null. */
    static String ref(String t, String column) {
        if (!column.endsWith("ID") || column.equals(pk(t))) return null;
        if (column.equals("ParentID")) return t;
        String best = null;
        for (String other : TABLES)
            if (column.endsWith(pk(other)) && (best == null || pk(other).length() > pk(best).length())) best = other;
        return best;
    }

    ObjectNode copy(JsonNode node) {
        ObjectNode o = json.createObjectNode();
        o.putAll((ObjectNode) node);
        return o;
    }

    static String sha256(byte[] data) throws Exception {
        return String.format("%064x", new BigInteger(1, MessageDigest.getInstance("SHA-256").digest(data)));
    }

    /** Parts of a multipart/form-data body by name. */
    static Map<String, byte[]> multipart(HttpExchange ex, byte[] body) {
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        byte[] boundary = ("--" + type.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1")).getBytes(StandardCharsets.ISO_8859_1);
        Map<String, byte[]> parts = new HashMap<>();
        Pattern name = Pattern.compile(";\\s*name=\"([^\"]*)\"");
        for (int at = indexOf(body, boundary, 0), next; at >= 0 && body.length > at + boundary.length + 1
                && body[at + boundary.length] != '-'; at = next) {
            int start = at + boundary.length + 2;
            next = indexOf(body, boundary, start);
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (next < 0 || headersEnd < 0) break;
            Matcher m = name.matcher(new String(body, start, headersEnd - start, StandardCharsets.UTF_8));
            if (m.find()) parts.put(m.group(1), Arrays.copyOfRange(body, headersEnd + 4, next - 2));
        }
        return parts;
    }

    static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** The app's DynamicMessage envelope; Value is always sent as a string. */
    void message(HttpExchange ex, int code, String text, String value) throws IOException {
        ObjectNode o = json.createObjectNode();
        o.put("isError", code != 0 && code != 6);
        o.put("Code", code);
        o.put("Message", text);
        if (value != null) o.put("Value", value);
        send(ex, 200, JSON, json.writeValueAsBytes(o));
    }

    static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }
}
