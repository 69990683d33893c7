// Stand-in for a WISPr hotspot gateway (captive portal), for the tests and the start command; part
// of the stand-in server program, not a real gateway.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Paths under /gateway/: check (the checking page), login (POST of the WISPr login form), logoff
 * and abort. One global session: all clients are on loopback.
 */
public final class WisprGateway implements HttpHandler {
    /** Text of the checking page once logged in: the phone book's checking page content. */
    public static final String CONTENT_KEY = "WIFI-ROAMING-ONLINE";
    public static final String CHECK_URL = StandInServer.BASE + "/gateway/check";
    public static final String LOGIN_URL = StandInServer.BASE + "/gateway/login";
    public static final String LOGOFF_URL = StandInServer.BASE + "/gateway/logoff";
    public static final String ABORT_URL = StandInServer.BASE + "/gateway/abort";
    public static final String DEFAULT_USER = "demo@partner";
    public static final String DEFAULT_PASSWORD = "secret";

    private final Map<String, String> users = new ConcurrentHashMap<>();
    private volatile boolean loggedIn;

    WisprGateway() {
        users.put(DEFAULT_USER, DEFAULT_PASSWORD);
    }

    public void addUser(String user, String password) {
        users.put(user, password);
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    /** Logs out. */
    public void reset() {
        loggedIn = false;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        // Only these four paths get an answer and every other path gets 404, whereas a real
        // captive-portal gateway intercepts a client's request to any outside address and answers
        // it with its login redirect; here the client has to ask for /gateway/check itself.
        switch (exchange.getRequestURI().getPath()) {
            case "/gateway/check":
                check(exchange);
                break;
            case "/gateway/login":
                login(exchange);
                break;
            case "/gateway/logoff":
                loggedIn = false;
                page(exchange, "Logged off", wispr("<LogoffReply><MessageType>130</MessageType>"
                        + "<ResponseCode>150</ResponseCode></LogoffReply>"));
                break;
            case "/gateway/abort":
                page(exchange, "Login aborted", wispr("<AbortLoginReply><MessageType>150</MessageType>"
                        + "<ResponseCode>151</ResponseCode></AbortLoginReply>"));
                break;
            default:
                StandInServer.send(exchange, 404, "text/plain", "");
        }
    }

    private void check(HttpExchange exchange) throws IOException {
        if (loggedIn) {
            page(exchange, "Online", CONTENT_KEY);
        } else {
            page(exchange, "Hotspot login", wispr("<Redirect><AccessProcedure>1.0</AccessProcedure>"
                    + "<AccessLocation>network=StandIn</AccessLocation>"
                    + "<LocationName>StandIn_Gateway</LocationName>"
                    + "<LoginURL>" + LOGIN_URL + "</LoginURL>"
                    + "<AbortLoginURL>" + ABORT_URL + "</AbortLoginURL>"
                    + "<MessageType>100</MessageType><ResponseCode>0</ResponseCode></Redirect>"));
        }
    }

    private void login(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            StandInServer.send(exchange, 405, "text/plain", "");
            return;
        }
        Map<String, String> form = StandInServer.form(StandInServer.body(exchange));
        String password = form.get("Password");
        boolean accepted = password != null && password.equals(users.get(form.getOrDefault("UserName", "")));
        if (accepted) {
            loggedIn = true;
            page(exchange, "Logged in", wispr("<AuthenticationReply><MessageType>120</MessageType>"
                    + "<ResponseCode>50</ResponseCode><LogoffURL>" + LOGOFF_URL + "</LogoffURL>"
                    + "</AuthenticationReply>"));
        } else {
            page(exchange, "Login failed", wispr("<AuthenticationReply><MessageType>120</MessageType>"
                    + "<ResponseCode>100</ResponseCode></AuthenticationReply>"));
        }
    }

    /** The WISPr block as gateways put it in their pages: inside an HTML comment. */
    private static String wispr(String message) {
        return "<!--<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<WISPAccessGatewayParam xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
                + " xsi:noNamespaceSchemaLocation=\"WISPAccessGatewayParam.xsd\">"
                + message + "</WISPAccessGatewayParam>\n-->";
    }

    private static void page(HttpExchange exchange, String title, String content) throws IOException {
        StandInServer.send(exchange, 200, "text/html; charset=UTF-8", "<html><head><title>" + title
                + "</title></head>\n<body>\n" + content + "\n</body></html>\n");
    }
}
