/*
 * Sends text for smoothing to a remote service under hybrid encryption. smoothText checks the
 * network, takes the newest stored signature, makes a fresh 128-bit secret key, encrypts the text
 * with it, wraps the key with an RSA public key and hands everything to sendRequest. The
 * asynchronous response callback decrypts the returned "output" with that same key. Results and
 * errors reach the caller only through the listener held in a shared field, which destroy clears.
 */
package eldator;

import android.content.Context;
import android.text.TextUtils;

import com.coloros.translate.engine.ISmoothListener;

import app.device.NetworkChecker;
import app.signature.SignatureStore;
import app.util2.AsrErrorCode;
import app.util2.CodecUtil;
import app.util2.CryptoUtil;
import app.util2.GsonUtil;
import app.util2.LogUtils;
import app.util2.OkHttpClientUtils;
import app.util2.RequestSigner;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public class EldaTorClient implements SmoothEngine {
    /**
     * Set on every smoothText call and read later by the response callback, so a pending response
     * reports to whichever listener was set last.
     */
    private ISmoothListener listener;
    private Context context;

    public EldaTorClient(Context c) {
        this.context = c;
    }

    @Override
    public void smoothText(String data, ISmoothListener listener) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        this.listener = listener;

        // Without network the listener gets NO_NETWORK and no request is sent; an exception thrown
        // by the listener is only logged.
        if (!NetworkChecker.isNetworkAvailable(context)) {
            if (this.listener != null) {
                try {
                    this.listener.onStatus(AsrErrorCode.NO_NETWORK.getCode(), AsrErrorCode.NO_NETWORK.getMessage());
                } catch (Exception e) {
                    LogUtils.error("EldaTorClient", "onStatus error:" + e.getMessage());
                }
            }

            return;
        }

        long currentTime = System.currentTimeMillis();
        List<String> signatureList = SignatureStore.getInstance().getSignatures();
        // With no stored signatures it returns without notifying the listener.
        if (signatureList.size() < 1) {
            LogUtils.warn("EldaTorClient", "signature is empty");
            return;
        }

        // A new key for every call; it encrypts the request and must also decrypt the response, so
        // it is passed through to sendRequest.
        SecretKey sk = CryptoUtil.generateKey(128);
        if (sk == null) {
            LogUtils.error("EldaTorClient", "sk value is null");
            return;
        }

        String skStr = CryptoUtil.encodeKey(sk);

        final Map<String, Object> requestBody = new HashMap<>(3);
        requestBody.put("request_id", UUID.randomUUID());
        // Keeps the first ten digits of the millisecond time, that is, whole seconds:
        // 1700000000123 becomes "1700000000".
        requestBody.put("request_time", String.valueOf(currentTime).substring(0, 10));

        // The text is UTF-8 encoded before encryption, and the Base64 ciphertext goes under
        // "data", the field named in the ai-api-crypto-request header.
        byte[] encryptData = CryptoUtil.encrypt(sk, data.getBytes(StandardCharsets.UTF_8));
        requestBody.put("data", CodecUtil.encodeBase64(encryptData));

        String body = GsonUtil.beanToJsonStr(requestBody);

        // Signs the JSON body with the last entry of the signature list and the same timestamp
        // used for request_time.
        String signature = RequestSigner.sign(null, body, "APP_ID", signatureList.get(signatureList.size() - 1), currentTime);

        // Hex-encoded RSA public key, used only to wrap the per-call secret key.
        String publicKeyStr = "30820122300d06092a864886f70d01010105000382010f003082010a02820101008031d59ced00bb9afc4f7bce11dbf4b53e6458b178c54633eb1f5d9cc30944843b028eab2cdcad764dc4f2a16cfa610dffa3413d4272066c7ff4fce17e8659452d6dc08de1e19e7756e4eff472bd838dad5f3169098319a0808d977275f72e667f4300fe5d67a2668ecf36fffc48601ed216afe8b3c425a6e56c788b8a5fea4590a6deee4159f8716b381ddb245ce244d4f9934c9c8f82b2547340c107bd3e4031df8c728aa76a8709b0358d92cd40ab4ea9ebc975b5d2bd065b6ba0d7405d5581ddd2250de3e3d6977271fe125d1179ef0030a471b5e5dab1ddac49ee1dfbe6d45aa76aded7f1dd9e1d884d63e3d527acd6fe80731a301df4840afafb1438290203010001";

        byte[] sbytes = skStr.getBytes(StandardCharsets.UTF_8);
        // The encoded key string, not the raw key bytes, is what gets RSA-encrypted; it is then
        // Base64'd for the ai-api-crypto-key header.
        byte[] sEnBytes = CodecUtil.RsaHelper.encrypt(sbytes, publicKeyStr, "RSA/NONE/PKCS1Padding");
        String skRsa = CodecUtil.encodeBase64(sEnBytes);
        sendRequest(skRsa, signature, body, sk);
    }

    /**
     * Reads the field when called rather than capturing it, so the callback sees a listener
     * cleared by destroy.
     */
    private static ISmoothListener getListener(EldaTorClient client) {
        return client.listener;
    }

    private void sendRequest(String skRsa, String signature, String data, SecretKey secretKey) {
        String url = "https://ai-gateway.example/text/v1/smooth";
        Map<String, String> headers = buildHeaders(skRsa, signature);
        OkHttpClientUtils.post(url, headers, data, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.debug("EldaTorClient", "smoothText onFailure " + e.getMessage());
                try {
                    // Network failures report -1 "failure"; any exception raised while reporting
                    // is caught and logged.
                    listener.onStatus(-1, "failure");
                } catch (Exception err) {
                    LogUtils.error("EldaTorClient", "onFailure error");
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                // After destroy has cleared the listener, a response is dropped without notifying
                // anyone.
                if (getListener(EldaTorClient.this) == null) {
                    return;
                }
                
                if (response.isSuccessful() && response.body() != null) {
                    ResponseBody responseBody = response.body();
                    String mediaType = "";
                    if (responseBody.contentType() != null) {
                        mediaType = responseBody.contentType().toString();
                    }
                    try {
                        boolean isExist = false;
                        // Only a JSON content type such as "application/json; charset=utf-8" is
                        // decrypted; any other successful response reports its HTTP code and
                        // message through onStatus.
                        if (!TextUtils.isEmpty(mediaType) && mediaType.contains("application/json")) {
                            String responseStr = new String(responseBody.bytes(), Charset.defaultCharset());

                            // Reads data.output, Base64-decodes it and decrypts it with the
                            // per-call key; a missing field or failed decryption throws into the
                            // catch, which reports -1.
                            String data = new JSONObject(responseStr).getJSONObject("data").getString("output");
                            byte[] encryptData = CryptoUtil.decrypt(secretKey, CodecUtil.decodeBase64(data));
                            responseStr = new String(encryptData, Charset.defaultCharset());
                            getListener(EldaTorClient.this).onSmoothResult(responseStr);
                            isExist = true;
                        }
                        if (!isExist) {
                            String responseStr = response.message();
                            getListener(EldaTorClient.this).onStatus(response.code(), responseStr);
                        }
                    } catch (Exception e) {
                        LogUtils.error("EldaTorClient", "onSmoothResult or onStatus error:" + e.getMessage());
                        try {
                            ISmoothListener current = getListener(EldaTorClient.this);
                            if (current != null) {
                                current.onStatus(-1, "failure");
                            }
                        } catch (Exception err) {
                            LogUtils.error("EldaTorClient", "onStatus error:" + err.getMessage());
                        }
                    }

                    // Closes the body after the result branch, the status branch or the catch.
                    responseBody.close();
                    return;
                }

                // Unsuccessful or bodiless responses report the HTTP code with an empty message;
                // the finally closes the body even if the listener throws.
                try {
                    getListener(EldaTorClient.this).onStatus(response.code(), "");
                } catch (Exception e) {
                    LogUtils.error("EldaTorClient", "error", e);
                } finally {
                    if (response.body() != null) {
                        response.body().close();
                    }
                }
            }
        });
    }

    /**
     * Tells the gateway the crypto scheme and which request field ("data") and response field
     * ("output") carry ciphertext, matching what the body builder and parser use.
     */
    private static Map<String, String> buildHeaders(String skRsa, String signature) {
        final Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", signature);
        headers.put("ai-api-crypto-algorithm", "AES_RSA");
        headers.put("ai-api-crypto-key", skRsa);
        headers.put("ai-api-crypto-request", "data");
        headers.put("ai-api-crypto-response", "output");
        return headers;
    }

    @Override
    public void destroy() {
        // Only clears the listener; a request in flight still completes, but its outcome is not
        // reported.
        listener = null;
    }
}
