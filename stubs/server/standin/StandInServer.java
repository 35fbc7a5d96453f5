/*
 * Stand-in for the app's update server and for the sites videos are downloaded from: a small
 * HTTP server on this machine, not the real services. The app's URLs stay as written; point them
 * here with the JVM's -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT.
 *
 * A path ending in "getVersionBrowser.php" answers the version list the app parses,
 * {"Version":[{"Version Code":"..","Version Name":".."}]}, built from the code and name given at
 * start; started without them, that path is served from the folder like any other. Every other
 * path is the file of that name in the folder (404 when missing).
 *
 * Run: java stubs/server/standin/StandInServer.java PORT FOLDER [VERSION_CODE VERSION_NAME]
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class StandInServer {
    private final HttpServer server;

    public StandInServer(int port, Path folder, String versionCode, String versionName) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            String name = exchange.getRequestURI().getPath();
            name = name.substring(name.lastIndexOf('/') + 1);
            byte[] body;
            if (versionCode != null && name.equals("getVersionBrowser.php")) {
                body = ("{\"Version\":[{\"Version Code\":\"" + versionCode + "\",\"Version Name\":\""
                        + versionName + "\"}]}").getBytes(StandardCharsets.UTF_8);
            } else {
                Path file = folder.resolve(name).normalize();
                if (name.isEmpty() || !file.startsWith(folder) || !Files.isRegularFile(file)) {
                    send(exchange, 404, new byte[0]);
                    return;
                }
                body = Files.readAllBytes(file);
            }
            send(exchange, 200, body);
        });
        server.start();
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        boolean head = exchange.getRequestMethod().equals("HEAD");
        exchange.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
        exchange.sendResponseHeaders(status, head ? -1 : (body.length == 0 ? -1 : body.length));
        if (!head && body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = new StandInServer(Integer.parseInt(args[0]), Path.of(args[1]).toAbsolutePath(),
                args.length > 2 ? args[2] : null, args.length > 3 ? args[3] : "");
        System.out.println("stand-in server on 127.0.0.1:" + server.port());
    }
}
