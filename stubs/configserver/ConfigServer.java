/*
 * Stand-in for the game's ad config server (and the ad exchange's media and tracking hosts): a
 * JDK-only HTTP server that serves the files of one folder and prints each request it receives.
 * Start: java stubs/configserver/ConfigServer.java stubs/configserver/www 18080
 * See README, "Stand-ins".
 */
package configserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class ConfigServer {
    private final HttpServer server;

    private ConfigServer(HttpServer server) {
        this.server = server;
    }

    public static void main(String[] args) throws IOException {
        File root = new File(args.length > 0 ? args[0] : "stubs/configserver/www");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 18080;
        start(root, port, System.out);
        System.out.println("[stub-server] serving " + root.getAbsolutePath() + " on http://127.0.0.1:" + port + "/");
    }

    /**
     * Serves the files under root on 127.0.0.1:port and prints each request to log.
     */
    public static ConfigServer start(final File root, int port, final PrintStream log) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", (HttpExchange exchange) -> {
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getRawQuery();
            log.println("[stub-server] " + exchange.getRequestMethod() + " " + path + (query == null ? "" : "?" + query));
            log.flush();
            File file = new File(root, path).getCanonicalFile();
            boolean inside = file.getPath().startsWith(root.getCanonicalPath());
            byte[] body = inside && file.isFile() ? Files.readAllBytes(file.toPath()) : null;
            exchange.getResponseHeaders().set("Content-Type", contentType(path));
            if (body == null) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream os = exchange.getResponseBody()) {
                    os.write(body);
                }
            }
            exchange.close();
        });
        server.start();
        return new ConfigServer(server);
    }

    private static String contentType(String path) {
        if (path.endsWith(".json")) return "application/json; charset=utf-8";
        if (path.endsWith(".png")) return "image/png";
        if (path.endsWith(".mp4")) return "video/mp4";
        if (path.endsWith(".html")) return "text/html; charset=utf-8";
        return "application/octet-stream";
    }

    public void stop() {
        server.stop(0);
    }
}
