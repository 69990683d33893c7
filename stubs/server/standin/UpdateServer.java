// Stand-in for the update server that keeps the app's modules (phone book, hotspot DB, config DB, SDK,
// app) current, for the tests and the start command; part of the stand-in server program, not the
// real service.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * POST /update: the body is the client's XML {@code <updateRequest>} with one {@code <module>}
 * ({@code <name>}, {@code <version>}) per installed module. The answer is an XML
 * {@code <updateResponse>}: {@code <responseCode>} 0 and, in {@code <updatePackagesInfo>}, a
 * {@code <moduleUpdateInfo>} for each reported module that is published here in a newer version,
 * with the MD5 of its file and its download URL. The module named as the request's {@code <Service>}
 * (the app's package) is the app itself: it comes by REDIRECT (the client opens the URL), the others
 * by REPLACE (the client downloads the file and installs it). GET
 * /update/files/&lt;name&gt;/&lt;version&gt; serves the file of that module while that version is the
 * published one. An unreadable request gets responseCode 1.
 */
public final class UpdateServer implements HttpHandler {
    private static final String FILES = "/update/files/";

    private static final class Module {
        final String version;
        final byte[] file;

        Module(String version, byte[] file) {
            this.version = version;
            this.file = file;
        }
    }

    private final Map<String, Module> published = new ConcurrentHashMap<>();

    /** From now on the module (a name the client reports, e.g. PHONEBOOK) is this version and file. */
    public void publish(String name, String version, byte[] file) {
        published.put(name, new Module(version, file.clone()));
    }

    public void reset() {
        published.clear();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/update") || path.equals("/update/")) {
            if (!"POST".equals(exchange.getRequestMethod())) {
                StandInServer.send(exchange, 405, "text/plain", "");
                return;
            }
            StandInServer.send(exchange, 200, "text/xml; charset=UTF-8", check(StandInServer.body(exchange)));
        } else if (path.startsWith(FILES) && "GET".equals(exchange.getRequestMethod())) {
            String[] parts = path.substring(FILES.length()).split("/", 2);
            Module module = published.get(parts[0]);
            if (parts.length < 2 || module == null || !module.version.equals(parts[1])) {
                StandInServer.send(exchange, 404, "text/plain", "");
                return;
            }
            StandInServer.send(exchange, 200, "application/octet-stream", module.file);
        } else {
            StandInServer.send(exchange, 404, "text/plain", "");
        }
    }

    private String check(String request) {
        NodeList reported;
        String service;
        try {
            Element root = StandInServer.xml(request).getDocumentElement();
            reported = root.getElementsByTagName("module");
            service = text(root, "Service");
        } catch (Exception e) {
            return "<updateResponse><responseCode>1</responseCode><replyMessage>"
                    + StandInServer.escape("request is not XML: " + e.getMessage()) + "</replyMessage></updateResponse>";
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<updateResponse>"
                + "<responseCode>0</responseCode><replyMessage>OK</replyMessage><updatePackagesInfo>");
        for (int i = 0; i < reported.getLength(); i++) {
            Element module = (Element) reported.item(i);
            String name = text(module, "name");
            Module newer = published.get(name);
            if (newer == null || compare(newer.version, text(module, "version")) <= 0) {
                continue;
            }
            xml.append("<moduleUpdateInfo><moduleName>").append(StandInServer.escape(name)).append("</moduleName>")
                    .append("<newVersion>").append(StandInServer.escape(newer.version)).append("</newVersion>")
                    .append("<updateWay>").append(name.equals(service) ? "REDIRECT" : "REPLACE").append("</updateWay>")
                    .append("<updateChecksum>").append(StandInServer.md5(newer.file)).append("</updateChecksum>")
                    .append("<downloadURL>").append(StandInServer.escape(StandInServer.BASE + FILES
                            + URLEncoder.encode(name, StandardCharsets.UTF_8) + "/"
                            + URLEncoder.encode(newer.version, StandardCharsets.UTF_8))).append("</downloadURL>")
                    .append("<restart>false</restart></moduleUpdateInfo>");
        }
        return xml.append("</updatePackagesInfo></updateResponse>").toString();
    }

    private static String text(Element parent, String name) {
        NodeList nodes = parent.getElementsByTagName(name);
        return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent().trim();
    }

    /** Compares dotted versions ("1.5.0") field by field; a missing or non-numeric field counts as 0. */
    static int compare(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Integer.compare(field(x, i), field(y, i));
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    private static int field(String[] fields, int i) {
        try {
            return i < fields.length ? Integer.parseInt(fields[i].trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

}
