// Replacement for the app's backend https://dache.example/ (not to be had here): the JDK's HttpServer,
// Gson, state in memory. Each api class registers the addresses that the app's RequestManager calls.
// Run: mvn -B -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=server.DacheServer
package server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.eclipse.paho.client.mqttv3.IMqttMessageListener;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class DacheServer {
    public static final Gson GSON = new Gson();

    /** One address of the server: the request's form fields in, the reply out (a byte[] is served as it is). */
    public interface Api {
        Object handle(Map<String, String> params) throws Exception;
    }

    /** Thrown by an api to answer {"ret":ret,"msg":msg}. */
    public static class Reply extends RuntimeException {
        final int ret;

        public Reply(int ret, String msg) {
            super(msg);
            this.ret = ret;
        }
    }

    private final Map<String, Api> routes = new HashMap<>();
    private HttpServer http;
    public final Accounts accounts = new Accounts();
    /** The MQTT broker that the app is sent to and the server publishes through (tcp://host:port). */
    public String mqttUrl = System.getProperty("dache.mqtt", "tcp://127.0.0.1:1883");
    private MqttClient mqtt;

    public static DacheServer start(int port) throws IOException {
        DacheServer s = new DacheServer();
        LoginApi.register(s);
        CollectApi.register(s);
        StartApi.register(s);
        AccountApi.register(s);
        WorkApi.register(s);
        WalletApi.register(s);
        OrderApi.register(s);
        RevenueApi.register(s);
        ExpressApi.register(s);
        ChatApi.register(s);
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.http.createContext("/", s::serve);
        s.http.createContext("/bos", RegisterApi.register(s));
        s.http.start();
        return s;
    }

    public static void main(String[] args) throws IOException {
        DacheServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("server replacement on " + s.base());
    }

    /** The base address that the app's dache.server property takes. */
    public String base() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /** Publishes one of the app's MQTT messages: {"timestamp":seconds,"msg_type":type,"data":data}. */
    public synchronized void publish(String topic, String type, Object data) throws MqttException {
        if (mqtt == null || !mqtt.isConnected()) {
            mqtt = new MqttClient(mqttUrl, "dache-server-" + System.nanoTime(), new MemoryPersistence());
            mqtt.connect();
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("timestamp", System.currentTimeMillis() / 1000);
        m.put("msg_type", type);
        m.put("data", data);
        mqtt.publish(topic, GSON.toJson(m).getBytes(StandardCharsets.UTF_8), 2, false);
    }

    /** Receives the messages of a topic filter, on a client of its own (so that a listener may publish). */
    public void subscribe(String filter, IMqttMessageListener listener) {
        try {
            MqttClient c = new MqttClient(mqttUrl, "dache-server-" + UUID.randomUUID(), new MemoryPersistence());
            c.connect();
            c.subscribe(filter, 1, listener);
        } catch (MqttException e) {
            System.err.println("no MQTT broker at " + mqttUrl + ", " + filter + " not received: " + e);
        }
    }

    /** Registers an address given as the app writes it after https://dache.example/; answers the one it replaces. */
    public Api route(String path, Api api) {
        return routes.put(normalize(path), api);
    }

    private static String normalize(String path) {
        return path.replaceAll("/+", "/").replaceAll("^/|/$", "");
    }

    public static Map<String, Object> ok(Object data) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("ret", 200);
        r.put("msg", "成功");
        r.put("data", data);
        return r;
    }

    private void serve(HttpExchange ex) throws IOException {
        Map<String, String> params = new HashMap<>();
        parse(ex.getRequestURI().getRawQuery(), params);
        parse(read(ex.getRequestBody()), params);
        // The raw target: a path starting with "//" would otherwise be read as a host.
        Api api = routes.get(normalize(ex.getRequestURI().toString().replaceAll("[?#].*", "")));
        Object reply;
        int status = 200;
        if (api == null) {
            status = 404;
            reply = "no such address";
        } else {
            try {
                reply = api.handle(params);
            } catch (Reply r) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("ret", r.ret);
                m.put("msg", r.getMessage());
                reply = m;
            } catch (Exception e) {
                e.printStackTrace();
                status = 500;
                reply = String.valueOf(e);
            }
        }
        byte[] body = reply instanceof byte[] ? (byte[]) reply
                : (reply instanceof String ? (String) reply : GSON.toJson(reply)).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", reply instanceof byte[] ? "application/octet-stream"
                : status == 200 ? "application/json; charset=utf-8" : "text/plain");
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static void parse(String form, Map<String, String> into) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int i = pair.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
            into.put(k, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
    }
}
