// Stand-in for the app's web server (its streaming content API, which cannot be had here): a small
// HTTP server on 127.0.0.1 that answers the app's API calls from its own data file (data.json).
// Each call site posts one form parameter, named by its own placeholder (e.g. "s1500"), whose
// value is Base64 of a JSON object; the answer is JSON keyed by the placeholders that site reads.
// GET requests are answered with a small placeholder PNG (the images the data names).
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class StubServer {

    /** Answers one call: the decoded request JSON in, the JSON answer out. */
    public interface Api {
        JsonElement answer(JsonObject request, StubServer server);
    }

    private static StubServer running;

    private final HttpServer http;
    private final Map<String, Api> routes = new HashMap<>();
    /** Every call received, as "param-name decoded-json", oldest first. */
    public final List<String> calls = new CopyOnWriteArrayList<>();
    /** The data the answers come from; edits (sign-up, comments, ratings...) are kept here. */
    public JsonObject data;

    private StubServer(int port) throws IOException {
        reset();
        LicenceApi.register(this);
        AccountApi.register(this);
        MovieApi.register(this);
        ChannelApi.register(this);
        SeriesApi.register(this);
        SearchApi.register(this);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts the server once, on the port of the server.url setting (default 8765). */
    public static synchronized StubServer start() throws IOException {
        if (running == null) {
            URI url = URI.create(System.getProperty("server.url", "http://127.0.0.1:8765/"));
            running = new StubServer(url.getPort());
        }
        return running;
    }

    /** Reloads data.json and forgets the calls, so each test starts from the same data. */
    public void reset() {
        try (InputStream in = StubServer.class.getResourceAsStream("data.json")) {
            data = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        calls.clear();
    }

    /** Registers the answer for the call sites that post the parameter named {@code param}. */
    public void route(String param, Api api) {
        routes.put(param, api);
    }

    private void handle(HttpExchange ex) throws IOException {
        byte[] body;
        String type = "application/json; charset=utf-8";
        int status = 200;
        try (InputStream in = ex.getRequestBody()) {
            String form = new String(readAll(in), StandardCharsets.UTF_8);
            String query = ex.getRequestURI().getRawQuery();
            if (query != null) form = form.isEmpty() ? query : form + "&" + query;
            JsonElement answer = null;
            boolean routed = false;
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                if (eq < 0) continue;
                String name = URLDecoder.decode(pair.substring(0, eq), "UTF-8");
                Api api = routes.get(name);
                if (api == null) continue;
                String value = URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                String json = new String(Base64.getDecoder().decode(value), StandardCharsets.UTF_8);
                calls.add(name + " " + json);
                synchronized (this) {
                    answer = api.answer(new JsonParser().parse(json).getAsJsonObject(), this);
                }
                routed = true;
                break;
            }
            if (routed) {
                body = answer.toString().getBytes(StandardCharsets.UTF_8);
            } else if ("GET".equals(ex.getRequestMethod())) {
                body = png();
                type = "image/png";
            } else {
                calls.add("unknown " + form);
                body = "{}".getBytes(StandardCharsets.UTF_8);
                status = 404;
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            body = "{}".getBytes(StandardCharsets.UTF_8);
            status = 500;
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /** The calls made with the parameter {@code param}, as decoded JSON. */
    public List<JsonObject> callsTo(String param) {
        List<JsonObject> out = new java.util.ArrayList<>();
        for (String c : calls) {
            if (c.startsWith(param + " ")) out.add(new JsonParser().parse(c.substring(param.length() + 1)).getAsJsonObject());
        }
        return out;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        in.transferTo(bos);
        return bos.toByteArray();
    }

    /** An 8x8 grey PNG, made with the JDK's ImageIO. */
    private static byte[] png() throws IOException {
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 8; x++) for (int y = 0; y < 8; y++) img.setRGB(x, y, 0x9E9E9E);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(img, "png", bos);
        return bos.toByteArray();
    }
}
