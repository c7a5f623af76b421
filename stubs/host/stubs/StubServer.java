/*
 * Stand-in for the magazine's content service, which is not ours: a small HTTP server on
 * 127.0.0.1 over a data folder.
 * - The service path (/admin/srv3) answers one JSON object carrying each section the folder
 *   holds, one file per method name ("Issues_getUpdated.json" holds that section's array).
 * - A write method named in q (ServiceMail_create, Event_contact) has its fields appended, one
 *   JSON line per call, to "<method>.txt" in the folder, and is answered.
 * - Any other path serves the folder's files (issue PDFs, samples, cover images).
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

public class StubServer implements HttpHandler {

    public static final String SERVICE = "/admin/srv3";
    private static final List<String> WRITE_METHODS = Arrays.asList("ServiceMail_create", "Event_contact");

    private final File data;
    private final HttpServer server;

    /** Serves data on 127.0.0.1 at port, or at a free port when port is 0. */
    public StubServer(File data, int port) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
        server.start();
    }

    /** The server's address, the app's one setting. */
    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith(SERVICE)) {
                answer(exchange, 200, service(query(exchange, "q")).getBytes("UTF-8"));
            } else {
                File file = new File(data, path);
                if (file.isFile()) {
                    answer(exchange, 200, Files.readAllBytes(file.toPath()));
                } else {
                    answer(exchange, 404, new byte[0]);
                }
            }
        } catch (JSONException e) {
            answer(exchange, 400, e.toString().getBytes("UTF-8"));
        }
    }

    private String service(String q) throws IOException, JSONException {
        JSONObject request = new JSONObject(q == null ? "{}" : q);
        for (String method : WRITE_METHODS) {
            if (request.has(method)) {
                FileWriter out = new FileWriter(new File(data, method + ".txt"), true);
                out.write(request.getJSONObject(method).toString() + "\n");
                out.close();
                return new JSONObject().put(method, "ok").toString();
            }
        }
        StringBuilder response = new StringBuilder("{");
        File[] sections = data.listFiles();
        Arrays.sort(sections);
        for (File section : sections) {
            String name = section.getName();
            if (section.isFile() && name.endsWith(".json")) {
                if (response.length() > 1) {
                    response.append(",");
                }
                response.append(JSONObject.quote(name.substring(0, name.length() - 5))).append(":")
                        .append(new String(Files.readAllBytes(section.toPath()), "UTF-8"));
            }
        }
        return response.append("}").toString();
    }

    private static String query(HttpExchange exchange, String name) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith(name + "=")) {
                    return URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8");
                }
            }
        }
        return null;
    }

    private static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
