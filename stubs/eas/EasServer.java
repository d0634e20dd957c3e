package eas;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the EAS receipt service, on 127.0.0.1 at a free port. POST /rules answers the rules it
 * was started with (number → alias) and refuses entries without a purchase order; POST /receive
 * answers a map by entry id of {"error", "billnumber"}, with one new bill number per purchase order.
 */
public class EasServer {
    private final ObjectMapper mapper = new ObjectMapper();
    private final Map<String, String> rules;
    private final HttpServer server;
    private int billCount;

    public EasServer(final Map<String, String> rules) throws IOException {
        this.rules = rules;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/rules", exchange -> answer(exchange, this::rules));
        server.createContext("/receive", exchange -> answer(exchange, this::receive));
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private Object rules(final JsonNode request) {
        final List<Map<String, String>> answer = new ArrayList<>();
        for (final JsonNode entry : request.path("entries")) {
            if (isEmpty(entry.path("pobillid").textValue())) {
                throw new IllegalArgumentException("Entry " + entry.path("entryid").textValue() + " has no purchase order.");
            }
        }
        rules.forEach((number, alias) -> {
            final Map<String, String> rule = new LinkedHashMap<>();
            rule.put("number", number);
            rule.put("alias", alias);
            answer.add(rule);
        });
        return answer;
    }

    private synchronized Object receive(final JsonNode request) {
        final String rule = request.path("rule").textValue();
        final Map<String, String> billByOrder = new HashMap<>();
        final Map<String, Map<String, String>> answer = new LinkedHashMap<>();
        for (final JsonNode entry : request.path("entries")) {
            final String entryId = entry.path("entryid").textValue();
            final String error = !rules.containsKey(rule) ? "Unknown rule " + rule + "."
                    : new BigDecimal(entry.path("receiveqty").asText("0")).signum() <= 0
                    ? "Entry " + entryId + ": the receive qty is not above 0."
                    : isEmpty(entry.path("warehouse").textValue()) ? "Entry " + entryId + ": no warehouse." : "";
            final Map<String, String> result = new LinkedHashMap<>();
            result.put("error", error);
            result.put("billnumber", !error.isEmpty() ? ""
                    : billByOrder.computeIfAbsent(entry.path("pobillid").textValue(), order -> "EAS-RCV-" + ++billCount));
            answer.put(entryId, result);
        }
        return answer;
    }

    private static boolean isEmpty(final String text) {
        return text == null || text.isEmpty();
    }

    private void answer(final HttpExchange exchange, final Function<JsonNode, Object> handler) throws IOException {
        int status = 200;
        String body;
        try {
            body = mapper.writeValueAsString(handler.apply(mapper.readTree(exchange.getRequestBody())));
        } catch (RuntimeException e) {
            status = 400;
            body = e.getMessage();
        }
        final byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
