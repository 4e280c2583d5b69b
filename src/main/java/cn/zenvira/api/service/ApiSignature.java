/*
 * Computes an HMAC over a canonical text form of an HTTP request and returns it in Base64. The
 * text has the method, host and path on separate lines, then all parameters plus timestamp and
 * signatureMethod, sorted by key and joined as key=value with & between them. If the caller gave
 * no timestamp, the current UTC second is used and written back into the Signature, so the caller
 * sends the same value it signed.
 */
package cn.zenvira.api.service;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.Map;
import java.util.Optional;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * API请求签名
 */
public class ApiSignature {
    public static final String TIMESTAMP_PARAMETER_KEY = "timestamp";
    public static final String SIGNATURE_METHOD_KEY = "signatureMethod";
    /**
     * Second precision with no zone suffix: year-month-day, a literal T, then hour:minute:second;
     * gmtNow supplies the UTC zone.
     */
    public static final DateTimeFormatter DT_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static final Log LOGGER = LogFactory.getLog(ApiSignature.class);
    private static final ZoneId ZONE_GMT = ZoneId.of("Z");

    public static String createSignature(Signature signature, String secretKey) {
        StringBuilder builder = new StringBuilder(1024);
        builder.append(signature.getMethod()).append("\n")
                .append(signature.getHost()).append("\n")
                .append(signature.getUri()).append("\n");
        // TreeMap sorts keys in natural String order, so the text is the same however the caller's
        // map was ordered. The puts that follow override any caller values under timestamp or
        // signatureMethod.
        SortedMap<String, String> sortedMap = new TreeMap<>(signature.getParameterMap());
        String timestamp = Optional.ofNullable(signature.getTimestamp()).orElse(gmtNow());
        signature.timestamp = timestamp;
        sortedMap.put(TIMESTAMP_PARAMETER_KEY, timestamp);
        sortedMap.put(SIGNATURE_METHOD_KEY, signature.getSignatureMethod());
        // Values are URL-encoded but keys are not. With parameters a=1 and b="x y", the tail reads
        // a=1&b=x%20y&signatureMethod=...&timestamp=..., with the final & removed next.
        sortedMap.forEach((key, value) -> builder.append(key).append("=").append(urlEncoded(value)).append('&'));
        // deleteCharAt cannot underflow, because the two added pairs are always present.
        String encodeString = builder.deleteCharAt(builder.length() - 1).toString();
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("encodeString:\n" + encodeString);
        }
        Mac hmac;
        try {
            // The signature method string serves as both the Mac algorithm name and the key's
            // algorithm. An unknown name or unusable key becomes an IllegalStateException.
            hmac = Mac.getInstance(signature.getSignatureMethod());
            SecretKeySpec keySpec = new SecretKeySpec(secretKey.getBytes(Charset.forName("UTF-8")), signature.getSignatureMethod());
            hmac.init(keySpec);
        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
            throw new IllegalStateException(e);
        }
        byte[] hash = hmac.doFinal(encodeString.getBytes(Charset.forName("UTF-8")));
        String actualSignature = Base64.getEncoder().encodeToString(hash);
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("actualSignature:" + actualSignature);
        }
        return actualSignature;
    }

    static String urlEncoded(String value) {
        try {
            // URLEncoder uses form encoding, which writes a space as +. Swapping + for %20 gives
            // percent-encoded spaces, while a literal + in the input is already %2B and stays
            // unaffected.
            return URLEncoder.encode(value, "UTF-8")
                    .replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    static long epochNow() {
        return Instant.now().getEpochSecond();
    }

    static String gmtNow() {
        return Instant.ofEpochSecond(epochNow()).atZone(ZONE_GMT).format(DT_FORMAT);
    }

    public static class Signature {
        private final String method;
        private final String host;
        private final String uri;
        private final String signatureMethod;
        /**
         * The only mutable field: it is left null by the five-argument constructor and set by
         * createSignature.
         */
        private String timestamp;
        private final Map<String, String> parameterMap;

        public Signature(String method, String host, String uri, String signatureMethod, Map<String, String> parameterMap) {
            this.method = method;
            this.host = host;
            this.uri = uri;
            this.signatureMethod = signatureMethod;
            this.parameterMap = parameterMap;
        }

        public Signature(String method, String host, String uri, String signatureMethod, String timestamp, Map<String, String> parameterMap) {
            this.method = method;
            this.host = host;
            this.uri = uri;
            this.signatureMethod = signatureMethod;
            this.parameterMap = parameterMap;
            this.timestamp = timestamp;
        }

        public String getMethod() {
            return method;
        }

        public String getHost() {
            return host;
        }

        public String getUri() {
            return uri;
        }

        public Map<String, String> getParameterMap() {
            return parameterMap;
        }

        public String getSignatureMethod() {
            return signatureMethod;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(String timestamp) {
            this.timestamp = timestamp;
        }

        @Override
        public String toString() {
            return "Signature{" +
                    "method='" + method + '\'' +
                    ", host='" + host + '\'' +
                    ", uri='" + uri + '\'' +
                    ", signatureMethod='" + signatureMethod + '\'' +
                    ", timestamp='" + timestamp + '\'' +
                    ", parameterMap=" + parameterMap +
                    '}';
        }
    }

}
