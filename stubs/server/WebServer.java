package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the three web endpoints the app calls, on 127.0.0.1:80 (stubs/hosts points their
 * hosts there): the balancer, which hands out the sync server's address; the recommended-app
 * list, built from stubs/server/apps/ (version, apps.txt, icons); and the feedback service, which
 * keeps uploaded files and the feedback forms it accepted.
 */
public final class WebServer {
    private static final String APPS = "stubs/server/apps/";
    private static WebServer instance;

    /** Feedback forms accepted, field by field. */
    public final List<Map<String, String>> feedbacks = new ArrayList<Map<String, String>>();
    /** Uploaded files by id. */
    public final Map<String, byte[]> uploads = new HashMap<String, byte[]>();

    private WebServer(final int syncPort) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
        server.createContext("/getServerIP", exchange -> {
            StringBuilder body = new StringBuilder();
            for (int i = 0; i < 5; i++) {
                body.append(i == 0 ? "" : ";").append("127.0.0.1:").append(syncPort);
            }
            send(exchange, 200, body.toString().getBytes(StandardCharsets.US_ASCII));
        });
        server.createContext("/beta/mobiletools/software", exchange -> send(exchange, 200, appList()));
        server.createContext("/beta/mobiletools/icons.zip", exchange -> send(exchange, 200, icons()));
        server.createContext("/ft/file.fb", exchange -> {
            String id;
            synchronized (this) {
                id = "file-" + (uploads.size() + 1);
                uploads.put(id, exchange.getRequestBody().readAllBytes());
            }
            send(exchange, 200, ("{\"success\":true,\"fileId\":\"" + id + "\"}").getBytes(StandardCharsets.US_ASCII));
        });
        server.createContext("/ft/commentInner.fb", exchange -> {
            Map<String, String> form = new HashMap<String, String>();
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.US_ASCII).split("&")) {
                String[] field = pair.split("=", 2);
                form.put(URLDecoder.decode(field[0], "GBK"), field.length > 1 ? URLDecoder.decode(field[1], "GBK") : "");
            }
            boolean whole;
            synchronized (this) {
                whole = form.containsKey("feedbackId") && form.containsKey("productId") && form.containsKey("content")
                        && (!form.containsKey("fileId") || uploads.containsKey(form.get("fileId")));
                if (whole) {
                    feedbacks.add(form);
                }
            }
            send(exchange, 200, String.valueOf(whole).getBytes(StandardCharsets.US_ASCII));
        });
        server.start();
    }

    public static synchronized WebServer get(int syncPort) throws IOException {
        if (instance == null) {
            instance = new WebServer(syncPort);
        }
        return instance;
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The list: its version, where its icons are, and one item per line of apps.txt. */
    private static byte[] appList() throws IOException {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<software>\n");
        xml.append("<version>").append(read("version").trim()).append("</version>\n");
        xml.append("<resurl>http://apps.example/beta/mobiletools/icons.zip</resurl>\n");
        for (String line : read("apps.txt").split("\n")) {
            String[] app = line.split("\\|");
            if (app.length == 4) {
                xml.append("<item name=\"").append(app[0]).append("\"><url>").append(app[1]).append("</url><package>")
                        .append(app[2]).append("</package><icon>").append(app[3]).append("</icon></item>\n");
            }
        }
        return xml.append("</software>\n").toString().getBytes(StandardCharsets.UTF_8);
    }

    /** A zip of the icons apps.txt names. */
    private static byte[] icons() throws IOException {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            for (String line : read("apps.txt").split("\n")) {
                String[] app = line.split("\\|");
                if (app.length == 4) {
                    out.putNextEntry(new ZipEntry(app[3]));
                    out.write(Files.readAllBytes(new File(APPS + app[3]).toPath()));
                    out.closeEntry();
                }
            }
        }
        return zip.toByteArray();
    }

    private static String read(String name) throws IOException {
        return new String(Files.readAllBytes(new File(APPS + name).toPath()), StandardCharsets.UTF_8);
    }
}
