/*
 * Stand-in for the station's panel server, which can't be had here. It answers the app's settings
 * request, ?usuario=<radio id>&multiplo=<n>, with that station's settings, stubs/panel/<radio id>.json,
 * and with 404 for a station it doesn't hold. Served on 127.0.0.1 by the JDK's own HTTP server.
 */
package panel;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PanelServer {
    private static final Pattern STATION = Pattern.compile("(?:^|&)usuario=([\\w-]+)(?:&|$)");

    /** Starts the server on the given port of this machine (0: any free one). */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String query = exchange.getRequestURI().getRawQuery();
                Matcher station = STATION.matcher(query == null ? "" : query);
                Path settings = station.find() ? Paths.get("stubs/panel", station.group(1) + ".json") : null;
                boolean found = settings != null && Files.isRegularFile(settings);
                byte[] body = found ? Files.readAllBytes(settings) : "{\"erro\":\"radio desconhecida\"}".getBytes();
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.sendResponseHeaders(found ? 200 : 404, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        });
        server.start();
        return server;
    }
}
