package com.peltanor.dingdong.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/**
 * Stands in for the app's backend (all placeholder hosts, routed by path), for WeChat's sign-in
 * token exchange and for the order push socket. HTTP and WebSocket pushes share 127.0.0.1:port
 * (push clients connect with ?uid=&lt;user id&gt;). State in memory (State), seeded from seed.json.
 * Replies use the envelope {"errorCode":0,"errorMsg":"","data":...}; 202 = login expired.
 * Run alone: java com.peltanor.dingdong.stub.StubServer [port] (default 34567).
 */
public class StubServer {

    /** An error reply: errorCode and errorMsg. */
    static class Err extends RuntimeException {
        final int code;

        Err(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** One request: path, merged query/form/multipart text fields, uploaded files, headers. */
    static class Req {
        String method, path;
        Map<String, String> params = new HashMap<>();
        Map<String, byte[]> files = new HashMap<>();
        Map<String, String> fileNames = new HashMap<>();
        String token;

        String get(String key) {
            return params.get(key);
        }

        String get(String key, String def) {
            String v = params.get(key);
            return v == null || v.isEmpty() ? def : v;
        }

        int getInt(String key) {
            try {
                return Integer.parseInt(get(key, "0").trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        String need(String key) {
            String v = params.get(key);
            if (v == null || v.trim().isEmpty()) {
                throw new Err(1, "missing " + key);
            }
            return v.trim();
        }
    }

    private final State state = new State();
    private final Api api;
    private HttpServer http;
    private ServerSocket front;
    private Push push;
    private ExecutorService executor;
    private int port;
    private static byte[] png;

    private StubServer() {
        api = new Api(this, state);
    }

    /**
     * Starts on 127.0.0.1:port (0 = a free port). HTTP and the push socket share that port: a relay
     * reads each connection's request head and hands the connection to the WebSocket server when it
     * asks for an upgrade, else to the HTTP server (both listen on private loopback ports).
     */
    public static StubServer start(int port) throws IOException {
        StubServer s = new StubServer();
        InetAddress lo = InetAddress.getLoopbackAddress();
        s.executor = Executors.newCachedThreadPool();
        s.http = HttpServer.create(new InetSocketAddress(lo, 0), 0);
        s.http.setExecutor(s.executor);
        s.http.createContext("/", s::handle);
        s.http.start();
        s.push = new Push(new InetSocketAddress(lo, 0));
        s.push.setReuseAddr(true);
        s.push.start();
        try {
            s.push.started.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException ignored) {
        }
        s.front = new ServerSocket(port, 50, lo);
        s.port = s.front.getLocalPort();
        s.executor.execute(s::relay);
        return s;
    }

    private void relay() {
        while (!front.isClosed()) {
            try {
                Socket in = front.accept();
                executor.execute(() -> relay(in));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void relay(Socket in) {
        try {
            InputStream from = in.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            while (!head.toString("ISO-8859-1").contains("\r\n\r\n")) {
                int b = from.read();
                if (b < 0) {
                    in.close();
                    return;
                }
                head.write(b);
            }
            boolean upgrade = head.toString("ISO-8859-1").toLowerCase().contains("upgrade: websocket");
            Socket out = new Socket(InetAddress.getLoopbackAddress(),
                    upgrade ? push.getPort() : http.getAddress().getPort());
            out.getOutputStream().write(head.toByteArray());
            executor.execute(() -> pipe(out, in));
            pipe(in, out);
        } catch (IOException e) {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static void pipe(Socket a, Socket b) {
        byte[] buf = new byte[8192];
        try {
            InputStream from = a.getInputStream();
            OutputStream to = b.getOutputStream();
            for (int n; (n = from.read(buf)) >= 0; ) {
                to.write(buf, 0, n);
            }
        } catch (IOException ignored) {
        }
        try {
            a.close();
            b.close();
        } catch (IOException ignored) {
        }
    }

    public int port() {
        return port;
    }

    public String url() {
        return "http://127.0.0.1:" + port;
    }

    public State state() {
        return state;
    }

    public void stop() {
        try {
            front.close();
        } catch (IOException ignored) {
        }
        http.stop(0);
        executor.shutdownNow();
        try {
            push.stop(1000);
        } catch (InterruptedException ignored) {
        }
    }

    public static void main(String[] args) throws IOException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 34567);
        System.out.println("stub server on " + s.url() + ", pushes on ws://127.0.0.1:" + s.port);
    }

    /** Sends one push frame (SocketPushInfo JSON) to every socket of the order's user. */
    void push(String type, State.Order o) {
        JSONObject data = new JSONObject(true);
        data.put("order_id", o.id);
        data.put("worker_uid", o.workerId);
        data.put("user_id", Integer.parseInt(o.userId));
        JSONObject msg = new JSONObject(true);
        msg.put("type", type);
        msg.put("destin", "user");
        msg.put("identity", "worker");
        msg.put("data", data);
        String text = msg.toJSONString();
        System.out.println("stub push to " + o.userId + ": " + text);
        for (WebSocket ws : push.getConnections()) {
            if (o.userId.equals(ws.getAttachment()) && ws.isOpen()) {
                ws.send(text);
            }
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        int code = 0;
        String msg = "";
        Object data = null;
        try {
            Req r = parse(ex);
            if (r.path.startsWith("/stub/files/") || r.path.startsWith("/static/")) {
                // Every /static/ path gets the same blank 8x8 PNG here, whatever file it names,
                // where a real static route returns the file at that path.
                byte[] b = r.path.startsWith("/static/") ? png() : state.files.get(r.path.substring(12));
                send(ex, b == null ? 404 : 200, r.path.endsWith(".png") ? "image/png" : "image/jpeg",
                        b == null ? new byte[0] : b);
                return;
            }
            if (r.path.startsWith("/view/")) {
                String html = "<html><body><h3>" + r.path.substring(6) + "</h3><p>Stand-in page.</p></body></html>";
                send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (r.path.equals("/sns/oauth2/access_token")) {
                send(ex, 200, "application/json", api.wxToken(r).toJSONString().getBytes(StandardCharsets.UTF_8));
                return;
            }
            synchronized (state) {
                data = api.route(r);
            }
        } catch (Err e) {
            code = e.code;
            msg = e.getMessage();
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            msg = "server error: " + e;
        }
        JSONObject env = new JSONObject(true);
        env.put("errorCode", code);
        env.put("errorMsg", msg);
        env.put("data", data);
        String text = JSON.toJSONString(env, SerializerFeature.WriteMapNullValue,
                SerializerFeature.DisableCircularReferenceDetect);
        byte[] out = text.replace("\"/static/", "\"" + url() + "/static/").getBytes(StandardCharsets.UTF_8);
        send(ex, 200, "application/json; charset=utf-8", out);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private static synchronized byte[] png() throws IOException {
        if (png == null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", out);
            png = out.toByteArray();
        }
        return png;
    }

    private static Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod();
        r.path = ex.getRequestURI().getPath();
        r.token = ex.getRequestHeaders().getFirst("access_token");
        form(ex.getRequestURI().getRawQuery(), r.params);
        byte[] body = State.readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/")) {
            multipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), r);
        } else if (body.length > 0) {
            form(new String(body, StandardCharsets.UTF_8), r.params);
        }
        return r;
    }

    private static void form(String s, Map<String, String> into) throws IOException {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                into.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        }
    }

    /** Small multipart/form-data parser: parts with a filename become files, the rest text. */
    private static void multipart(byte[] body, String boundary, Req r) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0) {
                continue;
            }
            String head = part.substring(0, h);
            String content = part.substring(h + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            String name = attr(head, "name");
            String file = attr(head, "filename");
            if (name == null) {
                continue;
            }
            if (file != null) {
                r.files.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
                r.fileNames.put(name, new String(file.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            } else {
                r.params.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private static String attr(String head, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    /** The push socket: remembers each connection's user from ?uid= in its address. */
    static class Push extends WebSocketServer {
        final CountDownLatch started = new CountDownLatch(1);

        Push(InetSocketAddress address) {
            super(address);
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
            Map<String, String> q = new HashMap<>();
            String d = handshake.getResourceDescriptor();
            try {
                form(d.contains("?") ? d.substring(d.indexOf('?') + 1) : "", q);
            } catch (IOException ignored) {
            }
            conn.setAttachment(q.get("uid"));
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        }

        @Override
        public void onMessage(WebSocket conn, String message) {
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
            System.out.println("stub push socket: " + ex);
        }

        @Override
        public void onStart() {
            started.countDown();
        }
    }
}
