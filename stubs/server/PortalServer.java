// Stand-in for the soil-sampling portal server, for local testing of the app only (not the real server).

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;

public class PortalServer {

    static final String[] RESULT_FIELDS = {"rtype", "valph", "valec", "valoc", "valn", "valp",
            "valk", "valb", "vals", "valzn", "valcu", "valfe", "valmn", "updby"};

    /** One soil test row from tests.csv, plus its result once uploaded. */
    static class SoilTest {
        String gid, tid, userId, tdate;
        Map<String, String> result = new HashMap<>();
    }

    static final Map<String, String[]> users = new LinkedHashMap<>();
    static final List<SoilTest> tests = new ArrayList<>();
    static final Map<String, byte[]> images = new HashMap<>();

    public static void main(String[] args) throws IOException {
        for (String[] row : readCsv("users.csv")) {
            users.put(row[0], row);
        }
        for (String[] row : readCsv("tests.csv")) {
            SoilTest t = new SoilTest();
            t.gid = row[0];
            t.tid = row[1];
            t.userId = row[2];
            t.tdate = row.length > 3 ? row[3] : "";
            tests.add(t);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/", PortalServer::handle);
        server.start();
        System.out.println("Stand-in portal server listening on 127.0.0.1:80");
    }

    /** Reads a CSV file from the working directory, skipping the header line. */
    static List<String[]> readCsv(String name) throws IOException {
        List<String> lines = Files.readAllLines(Path.of(name), StandardCharsets.UTF_8);
        List<String[]> rows = new ArrayList<>();
        for (String line : lines.subList(1, lines.size())) {
            if (!line.isBlank()) {
                rows.add(line.split(",", -1));
            }
        }
        return rows;
    }

    static synchronized void handle(HttpExchange ex) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        String path = ex.getRequestURI().getPath();
        if (path.equals("/uploadImage.php")) {
            uploadImage(ex, body);
            return;
        }
        Map<String, String> f = new HashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), f);
        parseForm(new String(body, StandardCharsets.UTF_8), f);
        Map<String, Object> answer;
        switch (path) {
            case "/login.php" -> answer = login(f);
            case "/update_tResult.php" -> answer = updateResult(f);
            case "/gridGPS.php" -> answer = gridGps(f.getOrDefault("ctag", ""));
            case "/checkTestGrid.php" -> answer = obj("success", openTest(f.get("tid"), f.get("gid")) != null ? 1 : 0);
            case "/imgStatus.php" -> answer = obj("success", 1, "status",
                    images.containsKey("IMG" + f.get("tid") + ".jpg") ? "Uploaded" : "Not Uploaded");
            case "/downloadSHC.php" -> answer = downloadShc(f.get("uid"));
            default -> {
                ex.sendResponseHeaders(404, -1);
                ex.close();
                return;
            }
        }
        send(ex, 200, answer);
    }

    static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    static Map<String, Object> login(Map<String, String> f) {
        String[] u = users.get(f.get("uid"));
        if (u == null || !u[2].equals(f.get("password"))) {
            return obj("success", 0, "error", 1, "error_msg", "Incorrect username or password");
        }
        return obj("success", 1, "user", obj("USERID", u[0], "MEMBERNAME", u[1], "UPWD", u[2],
                "DISTRICT", u[3], "BLOCK", u[4]));
    }

    /** The test with this tid and gid that still awaits a result, or null. */
    static SoilTest openTest(String tid, String gid) {
        for (SoilTest t : tests) {
            if (t.tid.equals(tid) && t.gid.equals(gid) && t.tdate.isEmpty()) {
                return t;
            }
        }
        return null;
    }

    static Map<String, Object> updateResult(Map<String, String> f) {
        SoilTest t = openTest(f.get("tid"), f.get("gid"));
        if (t == null) {
            return obj("success", 0, "message", "No open test " + f.get("tid") + " in grid " + f.get("gid"));
        }
        for (String k : RESULT_FIELDS) {
            t.result.put(k, f.getOrDefault(k, ""));
        }
        t.tdate = f.getOrDefault("tdate", "");
        return obj("success", 1);
    }

    static Map<String, Object> gridGps(String ctag) {
        if (ctag.length() < 8 || !ctag.substring(0, 8).chars().allMatch(Character::isDigit)) {
            return obj("success", 0);
        }
        int row = Integer.parseInt(ctag.substring(0, 4));
        int col = Integer.parseInt(ctag.substring(4, 8));
        Map<String, Object> grid = new LinkedHashMap<>();
        int key = 1;
        for (int r = row - 1; r <= row + 1; r++) {
            for (int c = col - 1; c <= col + 1; c++) {
                String id = String.format("%04d%04d", r, c);
                long count = tests.stream().filter(t -> t.gid.equals(id)).count();
                String[] values = {id, String.valueOf(count), coord(24, r), coord(24, r + 1),
                        coord(83, c), coord(83, c + 1)};
                for (String v : values) {
                    grid.put(String.valueOf(key++), v);
                }
            }
        }
        return obj("success", 1, "grid", grid);
    }

    static String coord(int base, int steps) {
        return String.format(Locale.ROOT, "%.3f", base + steps / 1000.0);
    }

    static Map<String, Object> downloadShc(String uid) {
        List<Object> list = new ArrayList<>();
        for (SoilTest t : tests) {
            if (t.userId.equals(uid) && !t.tdate.isEmpty()) {
                list.add(obj("gid", t.gid, "tid", t.tid, "tdate", t.tdate));
            }
        }
        return obj("success", 1, "shc", list);
    }

    /** Stores the "uploaded_file" part of a multipart body under its file name. */
    static void uploadImage(HttpExchange ex, byte[] body) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (b >= 0) {
            String boundary = type.substring(b + 9).split(";")[0].replace("\"", "").trim();
            byte[] delim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1), 0);
            while (pos >= 0) {
                int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), pos);
                int next = headEnd < 0 ? -1 : indexOf(body, delim, headEnd + 4);
                if (next < 0) {
                    break;
                }
                String head = new String(body, pos, headEnd - pos, StandardCharsets.UTF_8);
                int fn = head.indexOf("filename=\"");
                if (head.contains("name=\"uploaded_file\"") && fn >= 0) {
                    String name = head.substring(fn + 10, head.indexOf('"', fn + 10));
                    byte[] data = new byte[next - (headEnd + 4)];
                    System.arraycopy(body, headEnd + 4, data, 0, data.length);
                    images.put(name, data);
                    send(ex, 200, obj("success", 1));
                    return;
                }
                pos = next + 2;
            }
        }
        send(ex, 400, obj("success", 0));
    }

    static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    static void send(HttpExchange ex, int status, Object answer) throws IOException {
        byte[] out = json(answer).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** Builds an ordered JSON object from alternating keys and values. */
    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    /** Minimal JSON writer for maps, lists, numbers and strings. */
    static String json(Object v) {
        if (v instanceof Map<?, ?> m) {
            List<String> parts = new ArrayList<>();
            m.forEach((k, val) -> parts.add(quote(k.toString()) + ":" + json(val)));
            return "{" + String.join(",", parts) + "}";
        }
        if (v instanceof List<?> l) {
            List<String> parts = new ArrayList<>();
            l.forEach(x -> parts.add(json(x)));
            return "[" + String.join(",", parts) + "]";
        }
        if (v instanceof Number) {
            return v.toString();
        }
        return quote(v == null ? "" : v.toString());
    }

    static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char ch : s.toCharArray()) {
            switch (ch) {
                case '"' -> sb.append("\\\"");
                case '\\' -> sb.append("\\\\");
                case '\n' -> sb.append("\\n");
                case '\r' -> sb.append("\\r");
                case '\t' -> sb.append("\\t");
                default -> sb.append(ch < 0x20 ? String.format("\\u%04x", (int) ch) : String.valueOf(ch));
            }
        }
        return sb.append('"').toString();
    }
}
