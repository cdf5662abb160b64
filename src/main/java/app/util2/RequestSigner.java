package app.util2;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import app.signature.SignatureStore;

/**
 * Signs the engines' HTTP requests with HMAC-SHA256 over the method, the target, the time and the
 * SHA-256 of the payload.
 */
public final class RequestSigner {
    private static final String TAG = "RequestSigner";

    private RequestSigner() {
    }

    /**
     * The Authorization value of a request: "HMAC-SHA256 app_id=..,timestamp=..,signature=..".
     * A null method means POST.
     */
    public static String sign(String method, String payload, String appId, String secret, long timeMillis) {
        String timestamp = String.valueOf(timeMillis);
        String signature = hmac(secret, canonical(method, appId, payload, timestamp));
        return "HMAC-SHA256 app_id=" + appId + ",timestamp=" + timestamp + ",signature=" + signature;
    }

    /**
     * The signature of a request to path with query, keyed with the newest stored signature.
     */
    public static String sign(String method, String query, String path, String timestamp) {
        List<String> signatures = SignatureStore.getInstance().getSignatures();
        String secret = signatures.isEmpty() ? "" : signatures.get(signatures.size() - 1);
        return hmac(secret, canonical(method, path, query, timestamp));
    }

    private static String canonical(String method, String target, String payload, String timestamp) {
        String verb = method == null ? "POST" : method.toUpperCase(Locale.ROOT);
        return verb + "\n" + target + "\n" + timestamp + "\n" + sha256Hex(payload == null ? "" : payload);
    }

    private static String sha256Hex(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                sb.append(String.format(Locale.ROOT, "%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            LogUtils.error(TAG, "sha256 error: " + e);
            return "";
        }
    }

    private static String hmac(String secret, String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            byte[] key = (secret == null || secret.isEmpty() ? "-" : secret).getBytes(StandardCharsets.UTF_8);
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            return CodecUtil.encodeBase64(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            LogUtils.error(TAG, "hmac error: " + e);
            return "";
        }
    }
}
