// Stand-in server for Twilio's Messages REST API (the SMS service that TwilioAsyncTask posts to),
// which can't be had here. JDK only; start it with:
//   java stubs/standin/TwilioMessagesServer.java <port> <account SID> <auth token>
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * POST {@code /2010-04-01/Accounts/{sid}/Messages.json} with HTTP Basic auth (SID : token) and the
 * form fields To, From and Body keeps the message and answers 201 with its JSON; GET of the same
 * path lists the kept messages.
 */
public class TwilioMessagesServer {
    private final String path;
    private final String authorization;
    public final List<Map<String, String>> messages = Collections.synchronizedList(new ArrayList<>());

    public TwilioMessagesServer(String accountSid, String authToken) {
        path = "/2010-04-01/Accounts/" + accountSid + "/Messages.json";
        authorization = "Basic " + Base64.getEncoder().encodeToString(
                (accountSid + ":" + authToken).getBytes(StandardCharsets.UTF_8));
    }

    public HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return server;
    }

    private void handle(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestURI().getPath().equals(path)) {
            answer(exchange, 404, "{\"status\":404,\"message\":\"The requested resource was not found\"}");
        } else if (!authorization.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            answer(exchange, 401, "{\"status\":401,\"message\":\"Authenticate\"}");
        } else if (exchange.getRequestMethod().equals("GET")) {
            List<String> list = new ArrayList<>();
            synchronized (messages) {
                messages.forEach(message -> list.add(json(message)));
            }
            answer(exchange, 200, "{\"messages\":[" + String.join(",", list) + "]}");
        } else if (exchange.getRequestMethod().equals("POST")) {
            Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // Only To and Body are required here; Twilio also requires a sender, From or a
            // MessagingServiceSid, and rejects a request that has neither.
            for (String required : new String[]{"To", "Body"}) {
                if (form.getOrDefault(required, "").isEmpty()) {
                    answer(exchange, 400, "{\"status\":400,\"message\":\"A '" + required + "' parameter is required.\"}");
                    return;
                }
            }
            Map<String, String> message = new LinkedHashMap<>();
            message.put("sid", "SM" + UUID.randomUUID().toString().replace("-", ""));
            message.put("to", form.get("To"));
            message.put("from", form.getOrDefault("From", ""));
            message.put("body", form.get("Body"));
            // The status stays queued and nothing is sent, unlike Twilio, whose messages move on
            // to sent, delivered or failed.
            message.put("status", "queued");
            messages.add(message);
            System.out.println("SMS " + message.get("sid") + " to " + message.get("to") + " from "
                    + message.get("from") + ":\n" + message.get("body") + "\n");
            answer(exchange, 201, json(message));
        } else {
            answer(exchange, 405, "{\"status\":405,\"message\":\"Method not allowed\"}");
        }
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static String json(Map<String, String> fields) {
        List<String> members = new ArrayList<>();
        fields.forEach((key, value) -> members.add("\"" + key + "\":\"" + value.replace("\\", "\\\\")
                .replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r").replace("\t", "\\t") + "\""));
        return "{" + String.join(",", members) + "}";
    }

    private static void answer(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        new TwilioMessagesServer(args[1], args[2]).start(Integer.parseInt(args[0]));
        System.out.println("Messages API stand-in on http://localhost:" + args[0]);
    }
}
