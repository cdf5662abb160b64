/*
 * Sends asynchronous OkHttp GET and JSON POST requests, building each request from a header map
 * and handing the response to the caller's Callback. buildHeaders turns the map into request
 * headers, buildClient creates a new client with 15-second timeouts for every call, and enqueue
 * submits the request. buildCommonParams gathers device details plus a caller-supplied timestamp
 * and signature into a map.
 */
package app.util2;

import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import app.device.DeviceInfo;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public abstract class OkHttpClientUtils {
    private static final MediaType JSON_MEDIA_TYPE = MediaType.get("application/json; charset=utf-8");

    private static Request.Builder buildHeaders(Map headers) {
        Request.Builder builder = new Request.Builder();
        if (!Objects.isNull(headers) && headers.size() > 0) {
            // Keys and values are cast to String, so any other type throws ClassCastException out
            // of get or post; a null or empty map adds no headers.
            for (Map.Entry entry : (Set<Map.Entry>) headers.entrySet()) {
                builder.addHeader((String) entry.getKey(), (String) entry.getValue());
            }
        }
        return builder;
    }

    private static OkHttpClient buildClient() throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException {
        return new OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS).readTimeout(15, TimeUnit.SECONDS).writeTimeout(15, TimeUnit.SECONDS).build();
    }

    public static void get(String url, Map headers, Callback callback) {
        Request.Builder headerbuilder = buildHeaders(headers);
        Request request = headerbuilder.get().url(url).build();
        enqueue(request, callback);
    }

    public static void post(String url, Map headers, String jsonBody, Callback callback) {
        // The body is encoded as UTF-8, following the charset in the media type.
        RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, jsonBody);
        Request.Builder headerbuilder = buildHeaders(headers);
        Request request = headerbuilder.post(body).url(url).build();
        enqueue(request, callback);
    }

    private static void enqueue(Request request, Callback callback) {
        try {
            // If building the client or enqueuing throws, the error is only logged and callback is
            // never invoked.
            buildClient().newCall(request).enqueue(callback);
        } catch (Exception e) {
            LogUtils.error("OkHttpClientUtils", "enqueue error:" + e);
        }
    }

    public static Map buildCommonParams(String signString, String signTime) {
        Map headMap = new HashMap<>();
        headMap.put("mode", DeviceInfo.getModel());
        headMap.put("otaVersion", DeviceInfo.getOtaVersion());
        headMap.put("romVersion", DeviceInfo.getDisplayId());
        headMap.put("colorOSVersion", DeviceInfo.getRomVersion());
        headMap.put("androidVersion", DeviceInfo.getOsVersion());
        headMap.put("uRegion", DeviceInfo.getRegion());
        headMap.put("uLang", DeviceInfo.getLocale());
        headMap.put("udId", DeviceInfo.getCachedId());
        headMap.put("clientVersionCode", DeviceInfo.getAppVersionCode());
        headMap.put("clientPackage", "com.coloros.accessibilityassistant");
        headMap.put("appId", "YOUR_APP_ID");
        // ts and sign are passed through unchanged; the other entries are read from DeviceInfo on
        // each call.
        headMap.put("ts", signTime);
        headMap.put("sign", signString);
        return headMap;
    }
}
