// Stands in for the app's update and info server (AppConfig2.updateCheckUrl and appInfoUrl, host api.example), which
// cannot be had here. Built with the launcher only, not into the app. It serves, from its folder:
//   GET /update/updaterequest/{version}  {"file": URL} of the newest file in releases/ whose version (its name less the
//                                        extension, e.g. 1.1.apk) is above {version}, else []
//   GET /releases/{name}                 that file
//   GET /appInfo/getappinfo              appinfo.json
package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class AppServer implements AutoCloseable {
    private final File folder;
    private final HttpServer server;

    /** Listens on the loopback address at a free port. */
    public AppServer(File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/update/updaterequest/", exchange -> {
            String version = exchange.getRequestURI().getPath().substring("/update/updaterequest/".length());
            File newest = null;
            File[] releases = new File(folder, "releases").listFiles();
            for (File release : releases == null ? new File[0] : releases) {
                if (compare(version(release), version) > 0 && (newest == null || compare(version(release), version(newest)) > 0)) {
                    newest = release;
                }
            }
            send(exchange, 200, (newest == null ? "[]" : "{\"file\":\"" + url() + "/releases/" + newest.getName() + "\"}").getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/releases/", exchange -> file(exchange, new File(folder, "releases/" + new File(exchange.getRequestURI().getPath()).getName())));
        server.createContext("/appInfo/getappinfo", exchange -> file(exchange, new File(folder, "appinfo.json")));
        server.start();
    }

    /** The base URL, e.g. http://127.0.0.1:PORT */
    public String url() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    private static String version(File release) {
        String name = release.getName();
        return name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
    }

    /** Compares dotted versions part by part as numbers; a version that is not one sorts below every other. */
    static int compare(String a, String b) {
        if (!a.matches("\\d+(\\.\\d+)*") || !b.matches("\\d+(\\.\\d+)*")) {
            return a.matches("\\d+(\\.\\d+)*") ? 1 : -1;
        }
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Long.compare(i < x.length ? Long.parseLong(x[i]) : 0, i < y.length ? Long.parseLong(y[i]) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static void file(HttpExchange exchange, File file) throws IOException {
        if (file.isFile()) {
            send(exchange, 200, Files.readAllBytes(file.toPath()));
        } else {
            send(exchange, 404, new byte[0]);
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
