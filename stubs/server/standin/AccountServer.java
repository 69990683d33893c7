// Stand-in for the account server of the phone-number sign-up (register a number, send an SMS code,
// verify it, data plans), for the tests and the start command; part of the stand-in server
// program, not the real service.
package standin;

import com.ixtetor.wifi.auth.ACNKeyFactory;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * POST under the SIM web server's address (config DefaultSIMWebServer, /simauth) + /api/v1/...:
 * user/register, sms/verify, dataplan/acquire and dataplan/subscribe, each with q = URL-encoded
 * Base64 of the 3DES-encrypted "k=v&amp;k=v" (the SIM web server's key, IV "7084-ACM"); the XML
 * answer goes back encrypted the same way. register records a fresh 6-digit SMS code for the
 * MSISDN (the "SMS" can be read with {@link #smsCode}); verify checks it (20 no code sent, 21 wrong
 * code, 22 expired) and issues a user name and password that the gateway stand-in then accepts;
 * the data plan calls answer from the plans each issued user holds.
 */
public final class AccountServer implements HttpHandler {
    public static final String PATH = "/simauth/api/";
    static final String KEY = ACNKeyFactory.DES_IXTETOR_KEY;
    static final String IV = "7084-ACM";
    /** How long an SMS code stays valid. */
    static final long CODE_LIFETIME_MS = 5 * 60 * 1000;
    /** Plans every new user may take: PackageID, name, description. */
    private static final String[][] OFFER = {
            {"DAY1", "Day pass", "Unlimited Wi-Fi for 24 hours"},
            {"MONTH1", "Month pass", "Unlimited Wi-Fi for 30 days"}};

    private final WisprGateway gateway;
    private final SecureRandom random = new SecureRandom();
    /** MSISDN to {code, time sent}. */
    private final Map<String, String[]> codes = new ConcurrentHashMap<>();
    /** Issued user name to password. */
    private final Map<String, String> accounts = new ConcurrentHashMap<>();
    /** Issued user name to the plans it holds, each {PackageID, name, description}. */
    private final Map<String, List<String[]>> plans = new ConcurrentHashMap<>();

    AccountServer(WisprGateway gateway) {
        this.gateway = gateway;
    }

    /** The last SMS code sent to the number (as the app sent it), or null. */
    public String smsCode(String msisdn) {
        String[] code = codes.get(msisdn);
        return code == null ? null : code[0];
    }

    /** The password issued to the user name, or null. */
    public String password(String userName) {
        return accounts.get(userName);
    }

    public void reset() {
        codes.clear();
        accounts.clear();
        plans.clear();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String q = StandInServer.form(StandInServer.body(exchange)).get("q");
        String plain = q == null ? null : StandInServer.decrypt(q, KEY, IV);
        if (plain == null || !"POST".equals(exchange.getRequestMethod())) {
            StandInServer.send(exchange, 400, "text/plain", "");
            return;
        }
        Map<String, String> request = StandInServer.form(plain);
        String ssid = StandInServer.form(String.valueOf(exchange.getRequestURI().getRawQuery())).get("ssid");
        Map<String, String> answer;
        if (!digits(request.get("MSISDN")) || !request.getOrDefault("HomeOpSSID", "").equals(ssid)) {
            answer = result(1006, "bad MSISDN or HomeOpSSID");
        } else {
            switch (exchange.getRequestURI().getPath()) {
                case PATH + "v1/user/register":
                    answer = register(request);
                    break;
                case PATH + "v1/sms/verify":
                    answer = verify(request);
                    break;
                case PATH + "v1/dataplan/acquire":
                    answer = acquire(request);
                    break;
                case PATH + "v1/dataplan/subscribe":
                    answer = subscribe(request);
                    break;
                default:
                    StandInServer.send(exchange, 404, "text/plain", "");
                    return;
            }
        }
        StandInServer.send(exchange, 200, "text/plain", StandInServer.encrypt(xml(request, answer), KEY, IV));
    }

    private Map<String, String> register(Map<String, String> request) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(request.get("MSISDN"), new String[] {code, String.valueOf(System.currentTimeMillis())});
        return result(0, "SMS code sent");
    }

    private Map<String, String> verify(Map<String, String> request) {
        String msisdn = request.get("MSISDN");
        String[] sent = codes.get(msisdn);
        if (sent == null) {
            return result(20, "no SMS code was sent to this number");
        }
        if (System.currentTimeMillis() - Long.parseLong(sent[1]) > CODE_LIFETIME_MS) {
            codes.remove(msisdn);
            return result(22, "the SMS code has expired");
        }
        if (!sent[0].equals(request.get("SMSCode"))) {
            return result(21, "wrong SMS code");
        }
        codes.remove(msisdn);
        String password = StandInServer.hex(msisdn + ":" + request.getOrDefault("MACAddress", "") + ":" + sent[0]).substring(0, 10);
        accounts.put(msisdn, password);
        List<String[]> held = new ArrayList<>();
        for (String[] plan : OFFER) {
            held.add(plan.clone());
        }
        plans.put(msisdn, held);
        gateway.addUser(msisdn, password);
        Map<String, String> answer = result(0, "OK");
        answer.put("UserName", msisdn);
        answer.put("UserPassword", password);
        return answer;
    }

    private Map<String, String> acquire(Map<String, String> request) {
        if (!signedIn(request)) {
            return result(1000, "unknown user or wrong password");
        }
        return result(0, "OK");
    }

    private Map<String, String> subscribe(Map<String, String> request) {
        if (!signedIn(request)) {
            return result(52, "unknown subscriber");
        }
        String id = request.getOrDefault("PackageID", "");
        for (String[] plan : plans.get(request.get("UserName"))) {
            if (plan[0].equals(id)) {
                Map<String, String> answer = result(0, "OK");
                answer.put("SubscritpionID", StandInServer.hex("subscription:" + request.get("UserName") + ":" + id).substring(0, 12));
                answer.put("SubscriptionUsageID", StandInServer.hex("usage:" + request.get("UserName") + ":" + id
                        + ":" + request.getOrDefault("SubscribeCount", "")).substring(0, 12));
                return answer;
            }
        }
        return result(51, "unknown package " + id);
    }

    private boolean signedIn(Map<String, String> request) {
        String password = accounts.get(request.getOrDefault("UserName", ""));
        return password != null && password.equals(request.get("UserPassword"));
    }

    private static boolean digits(String value) {
        return value != null && value.matches("\\d{6,15}");
    }

    private static Map<String, String> result(int code, String message) {
        Map<String, String> answer = new LinkedHashMap<>();
        answer.put("ResponseCode", String.valueOf(code));
        answer.put("ResponseMessage", message);
        return answer;
    }

    /** The reply: session and message type echoed, then the answer; an acquire lists the plans. */
    private String xml(Map<String, String> request, Map<String, String> answer) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><AccountParam>");
        Map<String, String> fields = new LinkedHashMap<>();
        fields.put("SessionID", request.getOrDefault("SessionID", ""));
        fields.put("MessageType", request.getOrDefault("MessageType", ""));
        fields.putAll(answer);
        fields.forEach((name, value) -> element(xml, name, value));
        List<String[]> held = plans.get(request.getOrDefault("UserName", ""));
        if ("0".equals(answer.get("ResponseCode")) && held != null && request.containsKey("Version")) {
            for (String[] plan : held) {
                xml.append("<DataPlan>");
                element(xml, "PackageID", plan[0]);
                element(xml, "PackageName", plan[1]);
                element(xml, "PackageDescription", plan[2]);
                xml.append("</DataPlan>");
            }
        }
        return xml.append("</AccountParam>").toString();
    }

    private static void element(StringBuilder xml, String name, String value) {
        xml.append('<').append(name).append('>')
                .append(StandInServer.escape(value))
                .append("</").append(name).append('>');
    }

}
