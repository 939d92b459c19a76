/*
 * IcdApiStub: a stand-in (for local runs and tests) for the app's ICD web API, which cannot be
 * reached here. Everything lives in memory only: the ICD data comes from stubs/icdapi/icd_data.txt
 * and registrations/accounts start empty at every start. Its billing part ("payment") declines
 * unless a test's own call to acceptPayments() made it accept.
 *
 * Run from the project root:  java stubs/icdapi/IcdApiStub.java [port]   (default port 18089)
 * Calls look like: GET /icd_a/{path}/?X-API-KEY=..&appid=..&deviceid=..&user_id=..&...
 */
package icdapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

public final class IcdApiStub {
    public static final int DEFAULT_PORT = 18089;
    static final String DATA_FILE = "stubs/icdapi/icd_data.txt";

    record Chapter(String id, String range, String description) {}
    record Block(String chapterId, String id, String description) {
        boolean holds(String category) {
            String[] r = id.split("-");
            return category.compareTo(r[0]) >= 0 && category.compareTo(r[1]) <= 0;
        }
    }
    record Mapping(String from, String to) {}
    record Registration(String firstname, String lastname, String email, String username, String password, String phone) {}
    record Account(String userId, Registration reg) {}

    // Read-only after load().
    private final List<Chapter> chapters = new ArrayList<>();
    private final List<Block> blocks = new ArrayList<>();
    private final TreeMap<String, String> icd10 = new TreeMap<>();        // code -> description, code order
    private final Map<String, String> icd10ByKey = new HashMap<>();       // key (no dot, upper) -> code
    private final Map<String, List<String>> children = new HashMap<>();   // code -> direct subcodes
    private final Map<String, String> icd9 = new LinkedHashMap<>();
    private final List<Mapping> forward = new ArrayList<>(), backward = new ArrayList<>();

    // Mutable state, guarded by "this".
    private final Map<String, Registration> pending = new HashMap<>();   // lower-case username -> registration
    private final List<Account> accounts = new ArrayList<>();
    private int nextUserId = 1;
    private volatile boolean acceptPayments;

    private HttpServer server;
    private ExecutorService pool;

    private IcdApiStub() {}

    public static IcdApiStub start(int port) throws IOException {
        IcdApiStub stub = new IcdApiStub();
        stub.load(Path.of(DATA_FILE));
        stub.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        stub.pool = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "icd-api-stub");
            t.setDaemon(true);
            return t;
        });
        stub.server.setExecutor(stub.pool);
        stub.server.createContext("/", stub::handle);
        stub.server.start();
        return stub;
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public void acceptPayments() { acceptPayments = true; }

    public static void main(String[] args) throws IOException {
        IcdApiStub stub = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("ICD API stub listening on " + stub.server.getAddress() + ", path /icd_a/");
    }

    // ---- data ----

    private void load(Path file) throws IOException {
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] f = line.split("\t");
            switch (f[0]) {
                case "chapter" -> chapters.add(new Chapter(f[1], f[2], f[3]));
                case "block" -> blocks.add(new Block(f[1], f[2], f[3]));
                case "icd10" -> icd10.put(f[1], f[2]);
                case "icd9" -> icd9.put(f[1], f[2]);
                case "fwd" -> forward.add(new Mapping(f[1], f[2]));
                case "bwd" -> backward.add(new Mapping(f[1], f[2]));
                default -> throw new IOException("Unknown record kind in " + file + ": " + line);
            }
        }
        icd10.keySet().forEach(c -> icd10ByKey.put(key(c), c));
        for (String c : icd10.keySet()) {
            if (blockOf(c) == null) throw new IOException("No block for code " + c + " in " + file);
            String p = parent(c);
            if (p != null) children.computeIfAbsent(p, k -> new ArrayList<>()).add(c);
        }
    }

    static String key(String code) { return code.trim().replace(".", "").toUpperCase(Locale.ROOT); }

    /** Nearest existing ancestor (one character fewer, dot not counted), null for a category. */
    private String parent(String code) {
        String k = key(code);
        while (k.length() > 3) {
            k = k.substring(0, k.length() - 1);
            String p = icd10ByKey.get(k);
            if (p != null) return p;
        }
        return null;
    }

    private Block blockOf(String code) {
        String k = key(code);
        if (k.length() < 3) return null;
        return blocks.stream().filter(b -> b.holds(k.substring(0, 3))).findFirst().orElse(null);
    }

    private List<String> categories(Block b) {
        return icd10.keySet().stream().filter(c -> key(c).length() == 3 && b.holds(key(c))).toList();
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            int status = 200;
            Object reply = null;
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/icd_a/")) {
                String name = path.substring(7);
                if (name.endsWith("/")) name = name.substring(0, name.length() - 1);
                Map<String, String> q = query(ex.getRequestURI().getRawQuery());
                try {
                    reply = switch (name) {
                        case "search" -> search(q);
                        case "conversion" -> conversion(q);
                        case "code" -> code10(q);
                        case "code9" -> code9(q);
                        case "range" -> range(q);
                        case "child" -> child(q);
                        case "register" -> register(q);
                        case "payment" -> payment(q);
                        case "login" -> login(q);
                        default -> null;
                    };
                } catch (RuntimeException e) {
                    status = 500;
                    reply = obj("response", "Stub error: " + e);
                }
            }
            if (reply == null) {
                status = 404;
                reply = obj("response", "Unknown path");
            }
            byte[] body = json(reply).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(status, body.length);
            ex.getResponseBody().write(body);
        } finally {
            ex.close();
        }
    }

    static Map<String, String> query(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw == null) return m;
        for (String part : raw.split("&")) {
            if (part.isEmpty()) continue;
            int i = part.indexOf('=');
            m.putIfAbsent(decode(i < 0 ? part : part.substring(0, i)), decode(i < 0 ? "" : part.substring(i + 1)));
        }
        return m;
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    // ---- endpoints ----

    private Object search(Map<String, String> q) {
        String uid = q.getOrDefault("user_id", "").trim();
        if (!uid.isEmpty() && !uid.equals("-1") && !hasAccount(uid))
            return obj("status", "no_access", "response", "Please log in to search");
        String kw = q.getOrDefault("keyword", "").trim();
        String exact = icd10ByKey.get(key(kw));
        if (exact != null) return obj("url", exact);

        Set<String> matched = new HashSet<>(), shown = new HashSet<>();   // matches; matches and their ancestors
        String kwKey = key(kw);
        String[] words = kw.toLowerCase(Locale.ROOT).split("\\s+");
        if (!kw.isEmpty()) {
            for (var e : icd10.entrySet()) {
                String desc = e.getValue().toLowerCase(Locale.ROOT);
                boolean match = (!kwKey.isEmpty() && key(e.getKey()).startsWith(kwKey))
                        || Arrays.stream(words).allMatch(desc::contains);
                if (match) {
                    matched.add(e.getKey());
                    for (String c = e.getKey(); c != null; c = parent(c)) shown.add(c);
                }
            }
        }
        List<Object> value = new ArrayList<>();
        for (Block b : blocks) {
            List<?> cats = categories(b).stream().filter(shown::contains).map(c -> searchNode(c, shown, matched)).toList();
            if (!cats.isEmpty())
                value.add(obj("isOpen", false, "key", b.id() + " " + b.description(), "url", "", "value", cats));
        }
        return obj("isOpen", true, "key", kw, "url", "", "value", value);
    }

    /** Only a code that matched itself carries isOpen; the app reads a missing one as collapsed. */
    private Map<String, Object> searchNode(String code, Set<String> shown, Set<String> matched) {
        Map<String, Object> node = obj("key", icd10.get(code) + " <a>" + code + "</a>", "url", code);
        if (matched.contains(code)) node.put("isOpen", false);
        putBadge(node, code);
        List<?> kids = key(code).length() >= 7 ? List.of() : children.getOrDefault(code, List.of()).stream()
                .filter(shown::contains).map(c -> searchNode(c, shown, matched)).toList();
        node.put("value", kids);
        return node;
    }

    private Object conversion(Map<String, String> q) {
        String typed = q.getOrDefault("code", ""), type = q.getOrDefault("type", "1").trim();
        boolean nineToTen = !type.equals("2");
        List<Mapping> table = nineToTen ? forward : backward, other = nineToTen ? backward : forward;
        Map<String, String> targetDesc = nineToTen ? icd10 : icd9;
        String k = key(typed), code = null;
        List<String> gem = new ArrayList<>(), extended = new ArrayList<>();
        for (Mapping m : table)
            if (key(m.from()).equals(k)) { code = m.from(); if (!gem.contains(m.to())) gem.add(m.to()); }
        for (Mapping m : other)
            if (key(m.to()).equals(k)) {
                code = m.to();
                if (!gem.contains(m.from()) && !extended.contains(m.from())) extended.add(m.from());
            }
        if (code == null) return obj("response", "No conversion found for " + typed);
        Function<String, Object> row = x -> obj("code_name", x, "url", x, "code_type", type,
                "code_description", targetDesc.getOrDefault(x, ""));
        return obj("code_name", code, "url", code, "code_type", type,
                "gem", gem.stream().map(row).toList(), "extended", extended.stream().map(row).toList());
    }

    private Object code10(Map<String, String> q) {
        String code = icd10ByKey.get(key(q.getOrDefault("code", "")));
        if (code == null) return obj("response", "No Record Found");
        Block b = blockOf(code);
        Chapter ch = chapters.stream().filter(c -> c.id().equals(b.chapterId())).findFirst().orElseThrow();
        String parent = parent(code);
        String meta = "<p>Chapter: " + ch.range() + " " + ch.description() + "</p>"
                + "<p>Block: " + b.id() + " " + b.description() + "</p>"
                + (parent == null ? "" : "<p>Parent: " + parent + " " + icd10.get(parent) + "</p>");
        return obj("code_title", code, "description", icd10.get(code), "meta", meta);
    }

    private Object code9(Map<String, String> q) {
        String k = key(q.getOrDefault("code", ""));
        return icd9.keySet().stream().filter(c -> key(c).equals(k)).findFirst()
                .<Object>map(c -> obj("code_title", c, "description", icd9.get(c), "meta", ""))
                .orElse(obj("response", "No Record Found"));
    }

    private Object range(Map<String, String> q) {
        String id = q.getOrDefault("id", "").trim();
        if (id.isEmpty())
            return obj("range_array", chapters.stream().map(c -> obj("id", c.id(), "range_title", c.range(), "description", c.description())).toList());
        for (Chapter c : chapters)
            if (c.id().equals(id))
                return obj("range_array", blocks.stream().filter(b -> b.chapterId().equals(id))
                        .map(b -> obj("id", b.id(), "range_title", b.id(), "description", b.description())).toList(),
                        "code_array", List.of("empty"));
        for (Block b : blocks)
            if (b.id().equalsIgnoreCase(id))
                return obj("range_array", List.of(), "code_array", categories(b).stream().map(this::codeRow).toList());
        return obj("response", "No Record Found");
    }

    private Object child(Map<String, String> q) {
        String code = icd10ByKey.get(key(q.getOrDefault("id", "")));
        List<String> kids = code == null ? List.of() : children.getOrDefault(code, List.of());
        return obj("range_array", List.of(),
                "code_array", kids.isEmpty() ? List.of("empty") : kids.stream().map(this::codeRow).toList());
    }

    private Map<String, Object> codeRow(String code) {
        Map<String, Object> row = obj("code_title", code, "description", icd10.get(code), "url", code,
                "have_child", children.containsKey(code) ? code : "");
        putBadge(row, code);
        return row;
    }

    private static void putBadge(Map<String, Object> m, String code) {
        int n = key(code).length();
        if (n >= 4 && n <= 7) m.put("badgename", "icd-0" + n);
    }

    private synchronized boolean hasAccount(String userId) {
        return accounts.stream().anyMatch(a -> a.userId().equals(userId));
    }

    private synchronized Object register(Map<String, String> q) {
        Registration r = new Registration(q.getOrDefault("firstname", ""), q.getOrDefault("lastname", ""),
                q.getOrDefault("email", "").trim(), q.getOrDefault("username", "").trim(),
                q.getOrDefault("password", ""), q.getOrDefault("phone", ""));
        List<Registration> known = new ArrayList<>(pending.values());
        accounts.forEach(a -> known.add(a.reg()));
        boolean taken = known.stream().anyMatch(k -> k.username().equalsIgnoreCase(r.username())
                || (!r.email().isEmpty() && k.email().equalsIgnoreCase(r.email())));
        if (taken) return obj("status", "error", "message", "User name or email already registered");
        pending.put(r.username().toLowerCase(Locale.ROOT), r);
        return obj("status", "success", "message", "Registration saved, continue to payment");
    }

    private synchronized Object payment(Map<String, String> q) {
        if (!acceptPayments) return obj("status", "error", "message", "Payment declined");
        Registration r = pending.remove(q.getOrDefault("username", "").trim().toLowerCase(Locale.ROOT));
        if (r == null) return obj("status", "error", "message", "No registration found");
        Account a = new Account(String.valueOf(nextUserId++), r);
        accounts.add(a);
        return obj("status", "success", "message", "Payment accepted", "user_id", a.userId());
    }

    private synchronized Object login(Map<String, String> q) {
        String user = q.getOrDefault("username", "").trim(), password = q.getOrDefault("password", "");
        return accounts.stream()
                .filter(a -> a.reg().username().equalsIgnoreCase(user) && a.reg().password().equals(password))
                .findFirst().<Object>map(a -> obj("status", "success", "user_id", a.userId()))
                .orElse(obj("status", "error", "message", "Invalid user name or password"));
    }

    // ---- JSON ----

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static String json(Object v) {
        StringBuilder sb = new StringBuilder();
        write(sb, v);
        return sb.toString();
    }

    private static void write(StringBuilder sb, Object v) {
        if (v == null) sb.append("null");
        else if (v instanceof Boolean || v instanceof Number) sb.append(v);
        else if (v instanceof Map<?, ?> m) {
            sb.append('{');
            String sep = "";
            for (var e : m.entrySet()) {
                sb.append(sep);
                sep = ",";
                string(sb, e.getKey().toString());
                sb.append(':');
                write(sb, e.getValue());
            }
            sb.append('}');
        } else if (v instanceof Collection<?> c) {
            sb.append('[');
            String sep = "";
            for (Object o : c) {
                sb.append(sep);
                sep = ",";
                write(sb, o);
            }
            sb.append(']');
        } else string(sb, v.toString());
    }

    private static void string(StringBuilder sb, String s) {
        sb.append('"');
        for (char ch : s.toCharArray()) {
            if (ch == '"' || ch == '\\') sb.append('\\').append(ch);
            else if (ch < 0x20) sb.append(String.format("\\u%04x", (int) ch));
            else sb.append(ch);
        }
        sb.append('"');
    }
}
