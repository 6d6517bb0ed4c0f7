package apiserver;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Part of the cloud API stand-in: checks the OAuth 1.0 HMAC-SHA1 signature of a request (the
 * Authorization header that the app's client signs with its consumer key and, once logged in,
 * its session token).
 */
final class OAuthVerifier {

    private OAuthVerifier() {
    }

    /** The oauth_* values of an "Authorization: OAuth k="v", ..." header, or null without one. */
    static Map<String, String> parseHeader(String header) {
        if (header == null || !header.regionMatches(true, 0, "OAuth ", 0, 6)) {
            return null;
        }
        Map<String, String> values = new LinkedHashMap<>();
        for (String part : header.substring(6).split(",")) {
            int equals = part.indexOf('=');
            if (equals < 0) {
                continue;
            }
            String key = part.substring(0, equals).trim();
            String value = part.substring(equals + 1).trim();
            if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                value = value.substring(1, value.length() - 1);
            }
            values.put(decode(key), decode(value));
        }
        return values;
    }

    /**
     * The signature the request should carry: the base string is the method, the URL without its
     * query and default port, and every query, form-body and oauth_* parameter (but the signature
     * and realm) percent-encoded and sorted.
     */
    static String sign(String method, String baseUrl, List<String[]> parameters, Map<String, String> oauth,
                       String consumerSecret, String tokenSecret) {
        List<String[]> encoded = new ArrayList<>();
        for (String[] parameter : parameters) {
            encoded.add(new String[]{encode(parameter[0]), encode(parameter[1])});
        }
        for (Map.Entry<String, String> entry : oauth.entrySet()) {
            if (!entry.getKey().equals("oauth_signature") && !entry.getKey().equals("realm")) {
                encoded.add(new String[]{encode(entry.getKey()), encode(entry.getValue())});
            }
        }
        // Sorted by name, then by value.
        encoded.sort((a, b) -> a[0].equals(b[0]) ? a[1].compareTo(b[1]) : a[0].compareTo(b[0]));
        List<String> pairs = new ArrayList<>();
        for (String[] pair : encoded) {
            pairs.add(pair[0] + "=" + pair[1]);
        }
        String base = method.toUpperCase() + "&" + encode(baseUrl) + "&" + encode(String.join("&", pairs));
        String key = encode(consumerSecret) + "&" + encode(tokenSecret == null ? "" : tokenSecret);
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8")
                    .replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    static String decode(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return value;
        }
    }

    /** The name=value pairs of a query string or form body, decoded, in order. */
    static List<String[]> decodeForm(String form) {
        List<String[]> pairs = new ArrayList<>();
        if (form == null || form.isEmpty()) {
            return pairs;
        }
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int equals = pair.indexOf('=');
            if (equals < 0) {
                pairs.add(new String[]{decode(pair), ""});
            } else {
                pairs.add(new String[]{decode(pair.substring(0, equals)), decode(pair.substring(equals + 1))});
            }
        }
        return pairs;
    }
}
