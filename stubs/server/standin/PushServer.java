// Stand-in for the push portal's device token service (SOAP registerToken), for the tests and the
// start command; part of the stand-in server program, not the real service.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * POST /push/registerToken takes an ACNRegisterTokenRequest and keeps the device tokens it
 * registers: messageType 10 registers deviceToken (0, or 46 if it is registered already), 20 drops
 * it (0, or 47 if unknown), 30 replaces formerDeviceToken by newDeviceToken (0, or 47 if the former
 * is unknown). A request without its token or with another type gets 42.
 */
public final class PushServer implements HttpHandler {
    private final Map<String, Map<String, String>> devices = new ConcurrentHashMap<>();
    private final List<Map<String, String>> requests = new CopyOnWriteArrayList<>();

    /** The registered tokens with the fields of the request that registered them. */
    public Map<String, Map<String, String>> devices() {
        return new LinkedHashMap<>(devices);
    }

    /** The fields of each request taken, with the answered code under "responseCode", oldest first. */
    public List<Map<String, String>> requests() {
        return new ArrayList<>(requests);
    }

    public void reset() {
        devices.clear();
        requests.clear();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestURI().getPath().equals("/push/registerToken")) {
            StandInServer.send(exchange, 404, "text/plain", "");
            return;
        }
        if (!"POST".equals(exchange.getRequestMethod())) {
            StandInServer.send(exchange, 405, "text/plain", "");
            return;
        }
        Map<String, String> fields = fields(StandInServer.body(exchange));
        String type = fields.getOrDefault("messageType", "");
        String code = fields.isEmpty() ? "42" : answer(type, fields);
        Map<String, String> record = new LinkedHashMap<>(fields);
        record.put("responseCode", code);
        requests.add(record);
        StandInServer.send(exchange, 200, "text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + "<registerTokenResponse xmlns=\"http://pushportal.example/\"><ACNRegisterTokenResponse xmlns=\"\">"
                + "<messageType>" + type.replaceAll("[^0-9]", "") + "</messageType>"
                + "<messageVersion>" + fields.getOrDefault("messageVersion", "").replaceAll("[^0-9]", "")
                + "</messageVersion><responseCode>" + code + "</responseCode>"
                + "<responseMsg>" + message(code) + "</responseMsg>"
                + "</ACNRegisterTokenResponse></registerTokenResponse></soap:Body></soap:Envelope>");
    }

    private synchronized String answer(String type, Map<String, String> fields) {
        switch (type) {
            case "10": {
                String token = fields.get("deviceToken");
                if (empty(token)) {
                    return "42";
                }
                if (devices.containsKey(token)) {
                    return "46";
                }
                devices.put(token, fields);
                return "0";
            }
            case "20": {
                String token = fields.get("deviceToken");
                if (empty(token)) {
                    return "42";
                }
                return devices.remove(token) == null ? "47" : "0";
            }
            case "30": {
                String former = fields.get("formerDeviceToken");
                String token = fields.get("newDeviceToken");
                if (empty(former) || empty(token)) {
                    return "42";
                }
                Map<String, String> device = devices.remove(former);
                if (device == null) {
                    return "47";
                }
                Map<String, String> updated = new LinkedHashMap<>(device);
                updated.putAll(fields);
                devices.put(token, updated);
                return "0";
            }
            default:
                return "42";
        }
    }

    private static String message(String code) {
        switch (code) {
            case "0":
                return "SUCCESS";
            case "46":
                return "Device token already exists";
            case "47":
                return "Device token does not exist";
            default:
                return "WSDL parameters error";
        }
    }

    private static boolean empty(String value) {
        return value == null || value.isEmpty() || "null".equals(value);
    }

    /** The text fields of the ACNRegisterTokenRequest; none if the body is no such request. */
    private static Map<String, String> fields(String body) {
        Map<String, String> fields = new LinkedHashMap<>();
        try {
            Document doc = StandInServer.xml(body);
            NodeList requests = doc.getElementsByTagName("ACNRegisterTokenRequest");
            if (requests.getLength() > 0) {
                NodeList children = requests.item(0).getChildNodes();
                for (int i = 0; i < children.getLength(); i++) {
                    Node child = children.item(i);
                    if (child instanceof Element) {
                        fields.put(child.getNodeName(), child.getTextContent().trim());
                    }
                }
            }
        } catch (Exception e) {
            fields.clear();
        }
        return fields;
    }
}
