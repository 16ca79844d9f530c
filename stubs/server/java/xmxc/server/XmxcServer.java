// Stand-in for the app's backend, the XMXC_INTERFACE_SERVICE server, which can't be had: a small working
// replacement on com.sun.net.httpserver, listening on 127.0.0.1 only. Its state lives in memory, loaded at start
// from seed.json (stubs/server), and every answer is computed from that state and the request.
package xmxc.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.codehaus.jackson.map.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class XmxcServer {

    public static final String PREFIX = "/XMXC_INTERFACE_SERVICE/";
    public static final ObjectMapper JSON = new ObjectMapper();

    /** A request's handler: answers the data of a successful reply, or throws Fail. */
    public interface Route {
        Object handle(Req req) throws Fail;
    }

    /** A failed request: its status and message go back to the app. */
    public static class Fail extends Exception {
        public final int status;

        public Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** One request: its parameters (query, form or multipart fields), uploaded files, JSON body and session. */
    public class Req {
        public final Map<String, String> params = new HashMap<String, String>();
        public final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
        public final Map<String, String> fileNames = new HashMap<String, String>();
        public String body;
        String sid;

        public String param(String name) {
            return params.get(name);
        }

        /** A required parameter: missing or blank fails with status 1. */
        public String need(String name) throws Fail {
            String v = params.get(name);
            if (v == null || v.trim().isEmpty()) {
                throw new Fail(1, "缺少参数" + name);
            }
            return v;
        }

        /** The session's user: none 998, locked 999, superseded by a later login elsewhere 1000. */
        public Map<String, Object> user() throws Fail {
            String userId = sid == null ? null : sessions.get(sid);
            if (userId == null) {
                throw new Fail(998, "请先登录");
            }
            if (!sid.equals(currentSession.get(userId))) {
                throw new Fail(1000, "您的账号已在其他设备登录,请重新登录");
            }
            Map<String, Object> user = find("users", "id", userId);
            if (user == null) {
                throw new Fail(998, "请先登录");
            }
            if ("1".equals(String.valueOf(user.get("locked")))) {
                throw new Fail(999, "当前用户已被锁定");
            }
            return user;
        }

        /** Starts a new session for the user (login): older sessions of the user answer 1000 from now on. */
        public void login(Map<String, Object> user) {
            sid = UUID.randomUUID().toString();
            String userId = String.valueOf(user.get("id"));
            sessions.put(sid, userId);
            currentSession.put(userId, sid);
            newSid = true;
        }

        boolean newSid;
    }

    public final Map<String, List<Map<String, Object>>> db = new ConcurrentHashMap<String, List<Map<String, Object>>>();
    public final Map<String, String> sessions = new ConcurrentHashMap<String, String>();
    public final Map<String, String> currentSession = new ConcurrentHashMap<String, String>();
    /** SMS codes by phone + ":" + type; "sent" by printing them to the log. */
    public final Map<String, String> smsCodes = new ConcurrentHashMap<String, String>();
    public final File uploadDir;
    private final Map<String, Route> routes = new HashMap<String, Route>();
    private final HttpServer http;

    @SuppressWarnings("unchecked")
    public XmxcServer(int port) throws IOException {
        InputStream in = XmxcServer.class.getResourceAsStream("/seed.json");
        Map<String, List<Map<String, Object>>> seed = JSON.readValue(in, Map.class);
        for (Map.Entry<String, List<Map<String, Object>>> e : seed.entrySet()) {
            List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> row : e.getValue()) {
                rows.add(new ConcurrentHashMap<String, Object>(withoutNulls(row)));
            }
            db.put(e.getKey(), java.util.Collections.synchronizedList(rows));
        }
        uploadDir = Files.createTempDirectory("xmxc-upload").toFile();
        CommonApi.register(this);
        TrainerApi.register(this);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.start();
    }

    private static Map<String, Object> withoutNulls(Map<String, Object> row) {
        Map<String, Object> out = new HashMap<String, Object>();
        for (Map.Entry<String, Object> e : row.entrySet()) {
            if (e.getValue() != null) {
                out.put(e.getKey(), e.getValue());
            }
        }
        return out;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Registers the handler of a path below PREFIX, such as "common/login.do". */
    public void route(String path, Route route) {
        routes.put(PREFIX + path, route);
    }

    public List<Map<String, Object>> table(String name) {
        List<Map<String, Object>> rows = db.get(name);
        if (rows == null) {
            rows = java.util.Collections.synchronizedList(new ArrayList<Map<String, Object>>());
            db.put(name, rows);
        }
        return rows;
    }

    /** The first row of the table whose field equals the value (compared as text), or null. */
    public Map<String, Object> find(String table, String field, Object value) {
        for (Map<String, Object> row : table(table)) {
            if (String.valueOf(row.get(field)).equals(String.valueOf(value))) {
                return row;
            }
        }
        return null;
    }

    /** Adds a row with the next numeric id (as text) and answers it. */
    public Map<String, Object> insert(String table, Map<String, Object> row) {
        synchronized (table(table)) {
            long max = 0;
            for (Map<String, Object> r : table(table)) {
                try {
                    max = Math.max(max, Long.parseLong(String.valueOf(r.get("id"))));
                } catch (NumberFormatException ignored) {
                }
            }
            Map<String, Object> stored = new ConcurrentHashMap<String, Object>(withoutNulls(row));
            stored.put("id", String.valueOf(max + 1));
            table(table).add(stored);
            return stored;
        }
    }

    /** The row's given fields that are set, in that order. */
    public static Map<String, Object> pick(Map<String, Object> row, String... fields) {
        Map<String, Object> out = new LinkedHashMap<String, Object>();
        for (String f : fields) {
            if (row.get(f) != null) {
                out.put(f, row.get(f));
            }
        }
        return out;
    }

    public static String str(Object value) {
        return value == null ? "" : String.valueOf(value);
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** Up to pageSize rows after the row with the given id (blank id: from the start). */
    public static List<Map<String, Object>> page(List<Map<String, Object>> rows, String afterId, String pageSize) {
        int size = pageSize == null || pageSize.isEmpty() ? Integer.MAX_VALUE : Integer.parseInt(pageSize);
        int start = 0;
        if (afterId != null && !afterId.isEmpty()) {
            for (int i = 0; i < rows.size(); i++) {
                if (afterId.equals(String.valueOf(rows.get(i).get("id")))) {
                    start = i + 1;
                }
            }
        }
        int end = (int) Math.min(rows.size(), (long) start + size);
        return new ArrayList<Map<String, Object>>(rows.subList(start, end));
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if ("GET".equals(ex.getRequestMethod()) && path.startsWith("/upload/")) {
            File f = new File(uploadDir, new File(path).getName());
            byte[] bytes = f.isFile() ? Files.readAllBytes(f.toPath()) : new byte[0];
            ex.sendResponseHeaders(f.isFile() ? 200 : 404, f.isFile() ? bytes.length : -1);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
            return;
        }
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        Req req = new Req();
        try {
            read(ex, req);
            Route route = routes.get(path);
            if (route == null) {
                throw new Fail(404, "未知接口" + path);
            }
            Object data = route.handle(req);
            reply.put("status", 0);
            reply.put("message", "成功");
            reply.put("data", data);
        } catch (Fail f) {
            reply.put("status", f.status);
            reply.put("message", f.getMessage());
            reply.put("data", null);
        } catch (RuntimeException e) {
            reply.put("status", 500);
            reply.put("message", "服务器错误: " + e);
            reply.put("data", null);
        }
        byte[] out = JSON.writeValueAsBytes(reply);
        if (req.newSid) {
            ex.getResponseHeaders().add("Set-Cookie", "SID=" + req.sid + "; Path=/");
        }
        ex.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(out);
        }
    }

    private void read(HttpExchange ex, Req req) throws IOException {
        String cookies = ex.getRequestHeaders().getFirst("Cookie");
        if (cookies != null) {
            for (String c : cookies.split(";")) {
                String[] kv = c.trim().split("=", 2);
                if (kv.length == 2 && "SID".equals(kv[0])) {
                    req.sid = kv[1];
                }
            }
        }
        form(ex.getRequestURI().getRawQuery(), req.params);
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            byte[] b = new byte[8192];
            for (int n; (n = in.read(b)) > 0; ) {
                buf.write(b, 0, n);
            }
        }
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type == null || buf.size() == 0) {
            return;
        }
        if (type.startsWith("application/json")) {
            req.body = buf.toString("UTF-8");
        } else if (type.startsWith("multipart/form-data")) {
            multipart(buf.toByteArray(), type.substring(type.indexOf("boundary=") + 9), req);
        } else {
            form(buf.toString("UTF-8"), req.params);
        }
    }

    private static void form(String query, Map<String, String> params) throws IOException {
        if (query == null) {
            return;
        }
        for (String pair : query.split("&")) {
            if (!pair.isEmpty()) {
                String[] kv = pair.split("=", 2);
                params.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
    }

    private static void multipart(byte[] body, String boundary, Req req) throws IOException {
        String text = new String(body, "ISO-8859-1");
        for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0) {
                continue;
            }
            String head = part.substring(0, headEnd);
            String content = part.substring(headEnd + 4, Math.max(headEnd + 4, part.length() - 2));
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            java.util.regex.Matcher file = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (!name.find()) {
                continue;
            }
            if (file.find()) {
                req.files.put(name.group(1), content.getBytes("ISO-8859-1"));
                req.fileNames.put(name.group(1), file.group(1));
            } else {
                req.params.put(name.group(1), new String(content.getBytes("ISO-8859-1"), "UTF-8"));
            }
        }
    }

    /** Stores an uploaded file under the upload folder and answers the path the app shows it by. */
    public String store(byte[] bytes, String fileName) throws IOException {
        String ext = fileName != null && fileName.contains(".") ? fileName.substring(fileName.lastIndexOf('.')) : ".jpg";
        File f = new File(uploadDir, UUID.randomUUID().toString().replace("-", "") + ext);
        Files.write(f.toPath(), bytes);
        return "upload/" + f.getName();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 7603;
        XmxcServer server = new XmxcServer(port);
        System.out.println("XMXC_INTERFACE_SERVICE stand-in on http://127.0.0.1:" + server.port());
    }
}
