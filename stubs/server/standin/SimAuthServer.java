// Stand-in for the SIM auth web server, for the tests and the start command; part of the stand-in
// server program, not the real service.
package standin;

import com.ixtetor.wifi.auth.ACNKeyFactory;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * POST /simauth with q = URL-encoded Base64 of the 3DES-encrypted message "k=v&k=v" (values
 * URL-encoded). The key and IV are a pair of ACNKeyFactory's; the answer, an
 * &lt;IxtetorSIMAuthParam&gt; XML, goes back 3DES+Base64 with the same pair. ResponseCode "0" is
 * success; 1 a malformed or unknown message, 2 an unknown session, 3 a failed SIM algorithm.
 */
public final class SimAuthServer implements HttpHandler {
    private static final String[][] KEYS = {
            {ACNKeyFactory.DES_IXTETOR_KEY, ACNKeyFactory.DES_IXTETOR_IV},
            {ACNKeyFactory.DES_SKT_KEY, ACNKeyFactory.DES_SKT_IV},
            {ACNKeyFactory.DES_THREE_KEY, ACNKeyFactory.DES_THTREE_IV}};
    private static final Pattern SIM_USER = Pattern.compile(
            "1(\\d{15})@wlan\\.mnc(\\d{3})\\.mcc(\\d{3})\\.3gppnetwork\\.org");
    private static final Pattern MAC = Pattern.compile("[0-9A-F]{12}");
    private static final Pattern IMSI = Pattern.compile("(\\d{15})?");
    private static final Pattern NUMBER = Pattern.compile("\\+?\\d+");

    /** SessionID of a message 201 answered with a RAND, to its IMSI and RAND. */
    private final Map<String, String[]> challenges = new ConcurrentHashMap<>();
    private final List<Map<String, String>> received = new CopyOnWriteArrayList<>();

    /** The decrypted request messages taken so far, oldest first. */
    public List<Map<String, String>> received() {
        return new ArrayList<>(received);
    }

    public void reset() {
        challenges.clear();
        received.clear();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestURI().getPath().equals("/simauth")) {
            StandInServer.send(exchange, 404, "text/plain", "");
            return;
        }
        String q = StandInServer.form(StandInServer.body(exchange)).get("q");
        for (String[] key : KEYS) {
            String plain = q == null ? null : StandInServer.decrypt(q, key[0], key[1]);
            Map<String, String> request = plain == null ? Map.of() : StandInServer.form(plain);
            if (request.containsKey("MessageType")) {
                received.add(request);
                StandInServer.send(exchange, 200, "text/plain",
                        StandInServer.encrypt(xml(request, answer(request)), key[0], key[1]));
                return;
            }
        }
        StandInServer.send(exchange, 400, "text/plain", "");
    }

    private Map<String, String> answer(Map<String, String> request) {
        String type = request.get("MessageType") + "/" + request.getOrDefault("SolutionType", "");
        switch (type) {
            case "1/7":
                return verifyAccount(request);
            case "1/1":
                return nextPassword(request);
            case "10/":
                return challenge(request);
            case "20/":
                return account(request);
            default:
                return failure(1, "unknown message " + type);
        }
    }

    /** Message 701: the session's user name, and the Wi-Fi MAC address sent as the password. */
    private Map<String, String> verifyAccount(Map<String, String> request) {
        if (request.getOrDefault("UserName", "").isEmpty()
                || !matches(MAC, request.get("Password")) || !matches(IMSI, request.get("IMSI"))) {
            return failure(1, "bad UserName, Password or IMSI");
        }
        return success();
    }

    /** Message 101: a next password for the MSISDN, in element Password. */
    private Map<String, String> nextPassword(Map<String, String> request) {
        if (!matches(NUMBER, request.get("MSISDN")) || !matches(MAC, request.get("MACAddress"))
                || !matches(IMSI, request.get("IMSI")) || !operatorsGiven(request)) {
            return failure(1, "bad MSISDN, MACAddress, IMSI or operator");
        }
        Map<String, String> answer = success();
        answer.put("Password", StandInServer.hex(request.get("MSISDN") + ":" + request.get("MACAddress") + ":"
                + request.get("SessionID")).substring(0, 8));
        return answer;
    }

    /**
     * Message 201 (answered by 206): a RAND for the IMSI in the SIM user name, whose realm must name
     * the IMSI's home network (3GPP TS 23.003: MCC, then the 2- or 3-digit MNC padded to 3 on the left).
     */
    private Map<String, String> challenge(Map<String, String> request) {
        String session = request.getOrDefault("SessionID", "");
        Matcher user = SIM_USER.matcher(request.getOrDefault("UserName", ""));
        if (session.isEmpty() || !user.matches() || !operatorsGiven(request)) {
            return failure(1, "bad SessionID, UserName or operator");
        }
        if (!homeRealm(user.group(1), user.group(3), user.group(2))) {
            return failure(1, "realm is not the home network of the IMSI");
        }
        String rand = StandInServer.hex("RAND:" + session + ":" + user.group(1)).substring(0, 32);
        challenges.put(session, new String[] {user.group(1), rand});
        Map<String, String> answer = success();
        answer.put("ResponseRand", rand);
        return answer;
    }

    /** Message 207: the SIM's answer to the RAND; on success a temporary account for the IMSI. */
    private Map<String, String> account(Map<String, String> request) {
        String[] challenge = challenges.remove(request.getOrDefault("SessionID", ""));
        if (challenge == null) {
            return failure(2, "no message 201 for this session");
        }
        String status = request.getOrDefault("StatusCode", "");
        String sres = request.getOrDefault("sres", "");
        if (!(status.equals("51") || status.equals("53")) || !sres.matches("[0-9A-Fa-f]{8}")) {
            return failure(3, "SIM algorithm failed, StatusCode " + status);
        }
        Map<String, String> answer = success();
        answer.put("ResponseUserName", "sim" + challenge[0]);
        answer.put("ResponsePassword", StandInServer.hex(challenge[1] + ":" + sres.toUpperCase()).substring(0, 12));
        return answer;
    }

    private static boolean homeRealm(String imsi, String mcc, String mnc) {
        return imsi.startsWith(mcc + mnc) || (mnc.startsWith("0") && imsi.startsWith(mcc + mnc.substring(1)));
    }

    private static boolean operatorsGiven(Map<String, String> request) {
        return matches(NUMBER, request.get("HomeOpSSID")) && matches(NUMBER, request.get("VisitedOpSSID"));
    }

    private static boolean matches(Pattern pattern, String value) {
        return value != null && pattern.matcher(value).matches();
    }

    private static Map<String, String> success() {
        Map<String, String> answer = new LinkedHashMap<>();
        answer.put("ResponseCode", "0");
        answer.put("ResponseMessage", "OK");
        return answer;
    }

    private static Map<String, String> failure(int code, String message) {
        Map<String, String> answer = new LinkedHashMap<>();
        answer.put("ResponseCode", String.valueOf(code));
        answer.put("ResponseMessage", message);
        return answer;
    }

    /** The reply: MessageType is the request's plus one, session and version are echoed. */
    private static String xml(Map<String, String> request, Map<String, String> answer) {
        Map<String, String> fields = new LinkedHashMap<>();
        String type = request.get("MessageType");
        fields.put("MessageType", type.matches("\\d{1,9}") ? String.valueOf(Integer.parseInt(type) + 1) : "");
        fields.put("MessageVersion", request.getOrDefault("Version", ""));
        fields.put("ResponseSessionID", request.getOrDefault("SessionID", ""));
        fields.putAll(answer);
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><IxtetorSIMAuthParam>");
        fields.forEach((name, value) -> {
            if (!value.isEmpty()) { // the app's parser would store an empty element as null
                xml.append('<').append(name).append('>').append(StandInServer.escape(value)).append("</").append(name).append('>');
            }
        });
        return xml.append("</IxtetorSIMAuthParam>").toString();
    }

}
