// Stand-in for the reward server (the real one is not to be had): serves each package's config
// from a data file, records the new-user and event posts, and rechecks each event's sign with the
// app key. Started in-process by the tests, or alone by its main.
package rewardserver;

import com.sdk.rewardlib.Constants;
import com.sdk.rewardlib.RequestBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class RewardServer {

    /** Config per package name, as read from the data file. */
    public final JSONObject configs;
    public final List<JSONObject> users = new CopyOnWriteArrayList<JSONObject>();
    /** Events whose sign checked out. */
    public final List<JSONObject> events = new CopyOnWriteArrayList<JSONObject>();
    private final HttpServer server;

    public RewardServer(String configFile) throws Exception {
        configs = new JSONObject(new String(Files.readAllBytes(Paths.get(configFile)), StandardCharsets.UTF_8));
        URI base = URI.create(Constants.BASE_URL);
        server = HttpServer.create(new InetSocketAddress(base.getHost(), base.getPort()), 0);
        server.createContext(URI.create(Constants.CONFIG_URL).getPath() + "/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                JSONObject config = configs.optJSONObject(path.substring(path.lastIndexOf('/') + 1));
                answer(exchange, config != null ? config.toString() : "{\"code\":0}");
            }
        });
        server.createContext(URI.create(Constants.USER_URL).getPath(), new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                users.add(body(exchange));
                answer(exchange, "{\"code\":1}");
            }
        });
        server.createContext(URI.create(Constants.EVENT_URL).getPath(), new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                JSONObject event = body(exchange);
                Map<String, Object> params = new HashMap<String, Object>();
                for (Iterator<String> keys = event.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    if (!key.equals("sign")) {
                        params.put(key, event.opt(key));
                    }
                }
                boolean signed = event.optString("sign").equals(RequestBuilder.signParams(params));
                if (signed) {
                    events.add(event);
                }
                answer(exchange, signed ? "{\"code\":1}" : "{\"code\":0}");
            }
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private static JSONObject body(HttpExchange exchange) throws IOException {
        try {
            return new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private static void answer(HttpExchange exchange, String json) throws IOException {
        System.out.println("reward server: " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + json);
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    public static void main(String[] args) throws Exception {
        new RewardServer(args.length > 0 ? args[0] : "stubs/config.json");
        System.out.println("reward server on " + Constants.BASE_URL);
    }
}
