/*
 * Stand-in for the web-configuration server that the app downloads its configuration from
 * (WebConfigService): serves /wm/Installers/GetConfiguration?link=<id> from the configuration
 * files kept by link id, <folder>/<id>.xml, and answers 404 for an unknown id.
 *
 * Run: java stubs/server/webconfig/WebConfigServer.java [port, 80] [folder, stubs/server/configs]
 */
package webconfig;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class WebConfigServer {
    private final HttpServer server;
    private final File folder;

    public WebConfigServer(int port, File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/wm/Installers/GetConfiguration", this::configuration);
        server.start();
    }

    private void configuration(HttpExchange exchange) throws IOException {
        String link = null;
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("link="))
                link = URLDecoder.decode(pair.substring(5), StandardCharsets.UTF_8);
        }
        File file = link == null ? null : new File(folder, link + ".xml");
        boolean found = file != null && file.isFile() && file.getParentFile().equals(folder);
        byte[] body = found ? Files.readAllBytes(file.toPath()) : "unknown configuration".getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", found ? "text/xml; charset=utf-8" : "text/plain");
        exchange.sendResponseHeaders(found ? 200 : 404, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
        File folder = new File(args.length > 1 ? args[1] : "stubs/server/configs").getAbsoluteFile();
        new WebConfigServer(port, folder);
        System.out.println("Serving configurations from " + folder + " on http://localhost:" + port + "/wm");
    }
}
