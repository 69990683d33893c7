// Stand-in for the QoS server that takes the app's QoS records, for the tests and the start command;
// part of the stand-in server program, not the real service.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * POST /qos/login, /qos/logoff and /qos/errorflow (with ?v=..&c=..): the body is one record per
 * line, each 3DES+Base64 with the key and IV derived from {@link #TOKEN}. A login record is a line of
 * 49 comma-separated fields, a logoff record one of 13, an error-flow record a JSON object. All
 * good: the records are kept and the answer is "0:OK"; else "1:&lt;reason&gt;". Answers are
 * encrypted like the records.
 */
public final class QosServer implements HttpHandler {
    /** The config value CustomerName, from which the app derives the QoS key and IV. */
    public static final String TOKEN = "LordalinWifi";
    public static final String LOGIN = "login";
    public static final String LOGOFF = "logoff";
    public static final String ERROR_FLOW = "errorflow";

    private static final String KEY_AND_IV = Base64.encodeBase64String(TOKEN.getBytes(StandardCharsets.UTF_8))
            + "0123456789ABCDEF12345678";
    static final String KEY = KEY_AND_IV.substring(0, 24);
    static final String IV = KEY_AND_IV.substring(0, 8);

    private final Map<String, List<String>> received = new ConcurrentHashMap<>();

    /** The decrypted records taken so far on /qos/{kind}, oldest first. */
    public List<String> received(String kind) {
        return new ArrayList<>(received.getOrDefault(kind, List.of()));
    }

    public void reset() {
        received.clear();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String kind = exchange.getRequestURI().getPath().substring("/qos/".length());
        if (!kind.equals(LOGIN) && !kind.equals(LOGOFF) && !kind.equals(ERROR_FLOW)) {
            StandInServer.send(exchange, 404, "text/plain", "");
            return;
        }
        if (!"POST".equals(exchange.getRequestMethod())) {
            StandInServer.send(exchange, 405, "text/plain", "");
            return;
        }
        List<String> records = new ArrayList<>();
        String error = null;
        for (String line : StandInServer.body(exchange).split("\r?\n")) {
            if (line.isBlank()) {
                continue;
            }
            String record = StandInServer.decrypt(line.trim(), KEY, IV);
            error = record == null ? "record " + (records.size() + 1) + " does not decrypt" : problem(kind, record);
            if (error != null) {
                break;
            }
            records.add(record);
        }
        if (error == null && records.isEmpty()) {
            error = "no record";
        }
        if (error == null) {
            received.computeIfAbsent(kind, k -> new CopyOnWriteArrayList<>()).addAll(records);
        }
        // the app splits the answer on ":" and wants two parts: the reason has no colon
        String answer = error == null ? "0:OK" : "1:" + error.replace(':', ' ');
        StandInServer.send(exchange, 200, "text/plain", StandInServer.encrypt(answer, KEY, IV));
    }

    /** What is wrong with a decrypted record of this kind, or null. */
    private static String problem(String kind, String record) {
        if (kind.equals(ERROR_FLOW)) {
            try {
                new JSONObject(record);
                return null;
            } catch (JSONException e) {
                return "record is not a JSON object";
            }
        }
        int expected = kind.equals(LOGIN) ? 49 : 13;
        int fields = record.split(",", -1).length;
        return fields == expected ? null : kind + " record has " + fields + " fields, not " + expected;
    }
}
