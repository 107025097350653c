/*
 * Stand-in for the Torvovan dispatch server (dispatch.php), which can't be had here. It takes the
 * SDK's POSTs to /dispatch.php, whose form body holds "request=<url-encoded json>", keeps each
 * dispatch, prints a line for each with its eventmode and appid, and answers with how many
 * dispatches it holds.
 *
 * Start it with: java stubs/server/dispatch/DispatchServer.java <port>
 * and point the SDK at it with -Dtorvovan.dispatch.url=http://127.0.0.1:<port>/dispatch.php
 */
package dispatch;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DispatchServer {

    private static final String PREFIX = "request=";

    private final List<String> dispatches = new ArrayList<>();
    private final HttpServer server;

    /** Starts listening on 127.0.0.1; port 0 takes a free one. */
    public DispatchServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/dispatch.php", this::handle);
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/dispatch.php";
    }

    /** The JSON of each dispatch received, in order. */
    public synchronized List<String> getDispatches() {
        return new ArrayList<>(dispatches);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String dispatch = null;
        for (String field : body.split("&")) {
            if (field.startsWith(PREFIX)) {
                try {
                    dispatch = URLDecoder.decode(field.substring(PREFIX.length()), StandardCharsets.UTF_8);
                } catch (IllegalArgumentException e) {
                    dispatch = null;
                }
            }
        }
        if (!"POST".equals(exchange.getRequestMethod()) || dispatch == null) {
            exchange.sendResponseHeaders(400, -1);
            exchange.close();
            return;
        }
        int held;
        synchronized (this) {
            dispatches.add(dispatch);
            held = dispatches.size();
        }
        System.out.println("dispatch " + held + ": eventmode=" + field(dispatch, "eventmode")
                + " appid=" + field(dispatch, "appid"));

        byte[] reply = String.valueOf(held).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    /** A top-level string field of the envelope that the SDK writes. */
    private static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\":\"([^\"]*)\"").matcher(json);
        return m.find() ? m.group(1) : "";
    }

    public static void main(String[] args) throws IOException {
        DispatchServer server = new DispatchServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("dispatch stand-in listening on " + server.getUrl());
    }
}
