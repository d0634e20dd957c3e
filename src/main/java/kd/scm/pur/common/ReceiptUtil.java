/*
 * Filters the form rows that have something to receive, and makes the two JSON calls to EAS. One
 * call asks for the conversion rules of a bill's entries, and the other receives rows under a
 * chosen rule. Both calls build a list of per-entry maps and hand it to post, which wraps it with
 * one named value. post sends it to the base address in the system property "eas.url" plus a path.
 * The answer text is returned unparsed for the caller, and every failure, whether an HTTP refusal
 * or an I/O error, surfaces as KDException.
 */
package kd.scm.pur.common;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.KDException;

/**
 * Receipt helpers of the batch receive form: the rows that can be received, and the calls to the EAS
 * receipt service at the address in the setting "eas.url".
 */
public class ReceiptUtil {
    /**
     * Form rows hold the quantity as receiveqty plus a suffix, while EAS always gets it under this
     * bare name.
     */
    private static final String RECEIVEQTY = "receiveqty";

    /** Keeps the rows whose receive quantity ("receiveqty" + suffix) is above 0. */
    public static List<DynamicObject> getAvailableData(final List<DynamicObject> rows, final String suffix) {
        final List<DynamicObject> availableData = new ArrayList<>();
        for (final DynamicObject row : rows) {
            // Only strictly positive quantities pass, in input order; of 6.0, 0 and -1 only 6.0 is
            // kept.
            if (row.getBigDecimal(RECEIVEQTY + suffix).compareTo(BigDecimal.ZERO) > 0) {
                availableData.add(row);
            }
        }
        return availableData;
    }

    /** Asks EAS for the conversion rules of the given type for the bill's entries: a JSON array of number and alias. */
    public static String getBotpRule(final List<DynamicObject> entries, final String type) {
        final List<Map<String, Object>> lines = new ArrayList<>();
        for (final DynamicObject entry : entries) {
            // LinkedHashMap keeps the keys in insertion order in the JSON sent.
            final Map<String, Object> line = new LinkedHashMap<>();
            // This reads the object's own "id", whereas toRecive reads a form row's "entryid"; the
            // two methods are given different objects.
            line.put("entryid", entry.getString("id"));
            line.put("pobillid", entry.getString("pobillid"));
            line.put("poentryid", entry.getString("poentryid"));
            lines.add(line);
        }
        // The request looks like {"type": type, "entries": [{"entryid": ..., "pobillid": ...,
        // "poentryid": ...}]}.
        return post("/rules", "type", type, lines);
    }

    /** Receives the form's rows in EAS by the rule: a JSON map by entry id of "error" and "billnumber". */
    public static String toRecive(final List<DynamicObject> rows, final String rule, final String suffix) {
        final List<Map<String, Object>> lines = new ArrayList<>();
        for (final DynamicObject row : rows) {
            final Map<String, Object> line = new LinkedHashMap<>();
            line.put("entryid", row.getString("entryid"));
            line.put("billid", row.getString("billid"));
            line.put("pobillid", row.getString("pobillid"));
            line.put("poentryid", row.getString("poentryid"));
            // toPlainString keeps exponent notation out of the JSON: a quantity of 3E+1 is sent as
            // "30".
            line.put(RECEIVEQTY, row.getBigDecimal(RECEIVEQTY + suffix).toPlainString());
            // Warehouse and location go by number, and an empty one is sent as null; the form's
            // tests show the service refusing a row with no warehouse.
            line.put("warehouse", getNumber(row.getDynamicObject("warehouse")));
            line.put("location", getNumber(row.getDynamicObject("location")));
            lines.add(line);
        }
        return post("/receive", "rule", rule, lines);
    }

    private static String getNumber(final DynamicObject baseData) {
        return baseData == null ? null : baseData.getString("number");
    }

    /**
     * Posts {name: value, "entries": lines} as JSON and returns the answer; a refused call throws with
     * the service's message.
     */
    private static String post(final String path, final String name, final String value,
            final List<Map<String, Object>> lines) {
        final Map<String, Object> request = new LinkedHashMap<>();
        request.put(name, value);
        request.put("entries", lines);
        try {
            // The address is read on every call, so setting or clearing "eas.url" takes effect at
            // once. When it is unset, the URL begins with "null" and fails as a
            // MalformedURLException, an IOException that is rethrown below.
            final HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("eas.url") + path)
                    .openConnection();
            connection.setRequestMethod("POST");
            // setDoOutput has to precede getOutputStream, which otherwise throws a
            // ProtocolException.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            // Closing the stream ends the body; getResponseCode then completes the request and
            // waits for the answer.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(SerializationUtils.toJsonString(request).getBytes(StandardCharsets.UTF_8));
            }
            // Only 200 counts as success; any other code reads the error stream instead, and its
            // text becomes the KDException message, e.g. a 400 body "Unknown rule X.".
            final boolean success = connection.getResponseCode() == HttpURLConnection.HTTP_OK;
            final String answer = read(success ? connection.getInputStream() : connection.getErrorStream());
            if (!success) {
                throw new KDException(answer);
            }
            return answer;
        } catch (IOException e) {
            // Only the message of the I/O failure is kept, not its cause or type.
            throw new KDException(e.getMessage());
        }
    }

    private static String read(final InputStream in) throws IOException {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            // Lines are joined with "\n", so the answer's own line ends are normalised and no
            // trailing newline is returned.
            return reader.lines().collect(Collectors.joining("\n"));
        }
    }
}
