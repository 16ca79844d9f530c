/*
 * Sends the app's requests as form posts, GET queries, JSON posts or multipart uploads, each on a
 * fresh thread, and hands the parsed reply to a Handler. Each entry point encodes its parameters
 * into a body or query, then request() rewrites the origin, opens the connection, writes the body
 * and reads the reply, and parse() turns the reply text into a ReturnEntity. A network, parsing or
 * encoding error becomes a status -1 entity instead of an exception. Every public entry point ends
 * in reply(), so the handler must not be null. The static block installs the cookie manager when
 * the class loads, and every connection then shares its cookies.
 */
package com.sjz.framework.base;

import android.os.Handler;

import com.sjz.framework.bean.ReturnEntity;
import com.sjz.framework.utils.JsonUtil;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.UUID;

/**
 * HTTP client of the managers. Requests run on a background thread; the reply reaches the handler
 * as a Message with what = request code (0 when none) and obj = ReturnEntity (status -1 when no
 * usable answer came back). The session cookie is kept by the default CookieManager.
 */
public class BaseHttpManager {

    /** The origin every app URL names; replaced by the system property "xmxc.server". */
    private static final String ORIGIN = "https://203.0.113.10:7603";

    /**
     * Used for every body, query and reply, whatever charset the server declares.
     */
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * Shared by all request threads; it is never reconfigured after creation.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();

    static {
        // An existing CookieManager is kept, so cookies stored before this class loads survive.
        // The null store means an in-memory store, so the session is lost when the process ends.
        if (!(CookieHandler.getDefault() instanceof CookieManager)) {
            CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
        }
    }

    /** The server origin requests go to (default http://127.0.0.1:7603). */
    public static String getServer() {
        // request() puts this in place of ORIGIN when a URL starts with ORIGIN.
        return System.getProperty("xmxc.server", "http://127.0.0.1:7603");
    }

    /** POST application/x-www-form-urlencoded. */
    public static void execute(Map<String, ?> params, String url, Handler handler) {
        // With no request code, the handler sees what = 0.
        execute(params, url, 0, handler);
    }

    public static void execute(Map<String, ?> params, String url, int requestCode, Handler handler) {
        // encode drops null values, e.g. {a=1, b=null, c="x y"} gives "a=1&c=x+y".
        byte[] body = encode(params).getBytes(UTF8);
        send("POST", url, "application/x-www-form-urlencoded; charset=UTF-8", body, requestCode, handler);
    }

    /** A Map (or null) is sent as a GET query; any other object as a JSON POST body. */
    public static void getExecute(Object params, String url, Handler handler) {
        getExecute(params, url, 0, handler);
    }

    public static void getExecute(Object params, String url, int requestCode, Handler handler) {
        // null is handled as an empty map: encode(null) is "", so the URL goes out unchanged.
        if (params == null || params instanceof Map) {
            String query = encode((Map<?, ?>) params);
            if (query.length() > 0) {
                // Example: "/list?p=1" with {q=2} becomes "/list?p=1&q=2", and "/list" becomes
                // "/list?q=2".
                url += (url.indexOf('?') >= 0 ? "&" : "?") + query;
            }
            send("GET", url, null, null, requestCode, handler);
        } else {
            byte[] body;
            try {
                // A serialization error is reported at once, on the caller's thread, but it still
                // reaches the handler as a message.
                body = JsonUtil.objToJsonString(params).getBytes(UTF8);
            } catch (IOException e) {
                reply(handler, requestCode, failure());
                return;
            }
            send("POST", url, "application/json; charset=UTF-8", body, requestCode, handler);
        }
    }

    /** POST multipart/form-data: File values become file parts, the rest text fields. */
    public static void executeAttached(Map<String, ?> params, String url, Handler handler) {
        executeAttached(params, url, 0, handler);
    }

    public static void executeAttached(final Map<String, ?> params, final String url, final int requestCode,
            final Handler handler) {
        // The whole body is built in memory on the new thread, so files are read off the caller's
        // thread but held entirely in memory.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Built from a random UUID with its dashes removed, so the boundary is very
                // unlikely to appear inside a part.
                String boundary = "----" + UUID.randomUUID().toString().replace("-", "");
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                try {
                    for (Map.Entry<String, ?> e : params.entrySet()) {
                        Object v = e.getValue();
                        // Null values are left out, as they are in encode().
                        if (v == null) {
                            continue;
                        }
                        StringBuilder head = new StringBuilder("--").append(boundary).append("\r\n")
                                .append("Content-Disposition: form-data; name=\"").append(e.getKey()).append('"');
                        if (v instanceof File) {
                            File f = (File) v;
                            // The type is guessed from the file's name; when none is known,
                            // application/octet-stream is used.
                            String type = URLConnection.guessContentTypeFromName(f.getName());
                            head.append("; filename=\"").append(f.getName()).append("\"\r\nContent-Type: ")
                                    .append(type == null ? "application/octet-stream" : type).append("\r\n\r\n");
                            out.write(head.toString().getBytes(UTF8));
                            InputStream in = new FileInputStream(f);
                            try {
                                copy(in, out);
                            } finally {
                                in.close();
                            }
                        } else {
                            // Anything that is not a File is sent as its String.valueOf text.
                            head.append("\r\n\r\n").append(String.valueOf(v));
                            out.write(head.toString().getBytes(UTF8));
                        }
                        // Each part ends with CRLF before the next delimiter line.
                        out.write("\r\n".getBytes(UTF8));
                    }
                    // The closing delimiter ends in "--".
                    out.write(("--" + boundary + "--\r\n").getBytes(UTF8));
                } catch (IOException e) {
                    // One unreadable file stops the whole upload: nothing is sent and the handler
                    // gets status -1.
                    reply(handler, requestCode, failure());
                    return;
                }
                reply(handler, requestCode, request("POST", url, "multipart/form-data; boundary=" + boundary,
                        out.toByteArray()));
            }
        }).start();
    }

    /**
     * Pairs follow the map's iteration order; use a LinkedHashMap when the order matters.
     */
    private static String encode(Map<?, ?> params) {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<?, ?> e : params.entrySet()) {
                if (e.getValue() == null) {
                    continue;
                }
                try {
                    if (sb.length() > 0) {
                        sb.append('&');
                    }
                    sb.append(URLEncoder.encode(String.valueOf(e.getKey()), "UTF-8")).append('=')
                            .append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
                } catch (IOException ex) {
                    // UTF-8 is a charset every Java platform supports, so this is not expected to
                    // run.
                    throw new IllegalStateException(ex);
                }
            }
        }
        return sb.toString();
    }

    private static void send(final String method, final String url, final String contentType, final byte[] body,
            final int requestCode, final Handler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                reply(handler, requestCode, request(method, url, contentType, body));
            }
        }).start();
    }

    private static void reply(Handler handler, int requestCode, ReturnEntity re) {
        // The message's what is the request code and its obj the reply.
        handler.sendMessage(handler.obtainMessage(requestCode, re));
    }

    /**
     * Status -1 with null message and data marks "no usable answer"; it is never 0, so isSucces()
     * is false.
     */
    private static ReturnEntity failure() {
        ReturnEntity re = new ReturnEntity();
        re.setStatus(-1);
        return re;
    }

    private static ReturnEntity request(String method, String url, String contentType, byte[] body) {
        // Example: ORIGIN followed by "/user/login" becomes getServer() followed by "/user/login";
        // other URLs are used as given.
        if (url.startsWith(ORIGIN)) {
            url = getServer() + url.substring(ORIGIN.length());
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // 15 s to connect and 30 s per read; a timeout is an IOException and so becomes
            // failure().
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setRequestMethod(method);
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", contentType);
                // Fixed-length streaming sends the known byte count without buffering the body
                // again. GET calls pass a null body and skip this block.
                conn.setFixedLengthStreamingMode(body.length);
                OutputStream os = conn.getOutputStream();
                os.write(body);
                os.close();
            }
            // For 4xx and 5xx codes the error stream is read, so a JSON error reply from the
            // server still yields its status and message. The error stream can be null, which
            // gives failure().
            InputStream in = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
            if (in == null) {
                return failure();
            }
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            try {
                copy(in, buf);
            } finally {
                in.close();
            }
            // The bytes are decoded as UTF-8 whatever the reply's charset header says.
            return parse(new String(buf.toByteArray(), UTF8));
        } catch (IOException e) {
            // A malformed URL, a refused connection or a broken read all land here.
            return failure();
        } finally {
            if (conn != null) {
                // Runs on success and on failure, so the connection is released either way.
                conn.disconnect();
            }
        }
    }

    /** {"status":int,"message":string,"data":any}: a string data node gives its text, others their JSON. */
    private static ReturnEntity parse(String text) {
        try {
            JsonNode root = MAPPER.readTree(text);
            // An array or plain value at the top level is not a reply, so it gives status -1.
            if (root == null || !root.isObject()) {
                return failure();
            }
            ReturnEntity re = new ReturnEntity();
            // A missing or non-numeric status gives -1.
            re.setStatus(root.path("status").asInt(-1));
            JsonNode msg = root.get("message");
            // A JSON null message is kept as null, not the text "null".
            re.setMessage(msg == null || msg.isNull() ? null : msg.asText());
            JsonNode data = root.get("data");
            if (data != null && !data.isNull()) {
                // Example: "data":"abc" stores abc, "data":{"id":1} stores {"id":1}, and a missing
                // or null data leaves it null.
                re.setData(data.isTextual() ? data.getTextValue() : MAPPER.writeValueAsString(data));
            }
            return re;
        } catch (Exception e) {
            // Text that is not JSON ends here as status -1.
            return failure();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        // Copies in 8 KB chunks until read returns -1 at end of stream.
        byte[] b = new byte[8192];
        int n;
        while ((n = in.read(b)) > 0) {
            out.write(b, 0, n);
        }
    }
}
