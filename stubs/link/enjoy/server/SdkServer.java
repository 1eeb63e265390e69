// Stand-in for the SDK's server, sign-in and orders (stubs/, see README): a small HTTP server on
// this machine, keeping its state in memory. POST bodies and answers are JSON.
//   login         {device_id}                      -> {uid}, the same uid for the same device
//   order/create  {product_id, usermark, payload}  -> the new order: {tx_id, product_id, usermark, payload}
//   order/verify  {tx_id}                          -> the order, or 404 for an unknown tx_id
//   order/state   {tx_id, state}                   -> the state is recorded
package link.enjoy.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

public class SdkServer {
    private final HttpServer server;
    private final Map<String, String> uids = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> orders = new ConcurrentHashMap<>();
    private final Map<String, Integer> states = new ConcurrentHashMap<>();

    public SdkServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        handle("/login", request -> {
            JsonObject answer = new JsonObject();
            answer.addProperty("uid", uids.computeIfAbsent(request.get("device_id").getAsString(),
                    device -> String.valueOf(100000 + uids.size())));
            return answer;
        });
        handle("/order/create", request -> {
            JsonObject order = new JsonObject();
            order.addProperty("tx_id", UUID.randomUUID().toString());
            for (String field : new String[]{"product_id", "usermark", "payload"}) {
                order.add(field, request.get(field));
            }
            orders.put(order.get("tx_id").getAsString(), order);
            return order;
        });
        handle("/order/verify", request -> orders.get(request.get("tx_id").getAsString()));
        handle("/order/state", request -> {
            JsonObject order = orders.get(request.get("tx_id").getAsString());
            if (order != null) {
                states.put(order.get("tx_id").getAsString(), request.get("state").getAsInt());
            }
            return order;
        });
        server.start();
    }

    /**
     * Answers with the handler's JSON, 404 when it has none, 400 when the request can't be read.
     */
    private void handle(String path, Function<JsonObject, JsonObject> handler) {
        server.createContext(path, exchange -> {
            JsonObject answer;
            try {
                answer = handler.apply(JsonParser.parseReader(
                        new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject());
            } catch (RuntimeException e) {
                reply(exchange, 400, "{\"error\":\"bad request\"}");
                return;
            }
            if (answer == null) {
                reply(exchange, 404, "{\"error\":\"unknown tx_id\"}");
            } else {
                reply(exchange, 200, answer.toString());
            }
        });
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * The state last reported for an order, or null.
     */
    public Integer state(String txId) {
        return states.get(txId);
    }

    public void stop() {
        server.stop(0);
    }
}
