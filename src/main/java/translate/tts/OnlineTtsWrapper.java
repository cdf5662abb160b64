/*
 * Turns text into speech through an online service: speak checks the network, trims the text and
 * cuts it into chunks of at most 50 characters, then playTextList sends one signed GET per chunk.
 * Chunks are requested one after another, each only after the previous audio arrives, and with
 * auto-play every clip is queued on the shared AudioPlayer with the last one flagged. Without
 * auto-play only the first clip's bytes reach the callback, followed by onStop. The player starts
 * in the constructor and is freed by release.
 */
package translate.tts;

import android.content.Context;
import android.media.AudioManager;
import android.text.TextUtils;

import com.coloros.translate.engine.info.TtsParams;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import app.device.NetworkChecker;
import app.util2.AsrErrorCode;
import app.util2.LogUtils;
import app.util2.OkHttpClientUtils;
import app.util2.RequestSigner;

public class OnlineTtsWrapper {
    private final Context context;
    /**
     * One player for the wrapper's lifetime; every speak call enqueues into it.
     */
    private final AudioPlayer player;

    public OnlineTtsWrapper(Context c) {
        this.context = c;
        player = new AudioPlayer(AudioManager.STREAM_MUSIC);
        player.start();
    }

    /**
     * Joins entries as key=value pairs separated by ampersands, escaping % first so the later %26,
     * %3D and %23 are not escaped again; keys are left as they are and values must be non-null.
     * Order follows HashMap iteration, so a value a&b under inText appears as inText=a%26b
     * somewhere in the string.
     */
    private String buildQuery(Map<String, Object> parameterMap) {
        StringBuilder builder = new StringBuilder();
        Set<String> key = parameterMap.keySet();
        for (String s : key) {
            String value = parameterMap.get(s).toString().replace("%", "%25").replace("&", "%26")
                    .replace("=", "%3D").replace("#", "%23");
            builder.append(s).append("=").append(value).append("&");
        }
        // Drops the trailing ampersand; an empty map would give an end index of -1 and throw, but
        // the caller always passes seven entries.
        return builder.substring(0, builder.length() - 1);
    }

    private void playTextList(final List<String> list, final TtsParams params, final TtsCallback callback) {
        // Reached only when speak produced no chunks, since the recursion below continues only
        // while chunks remain.
        if (list == null || list.size() <= 0) {
            LogUtils.error("ColorOnlineTtsWrapper", "list size = 0");
            callback.onStop();
            return;
        }
        String text = list.get(0);
        // Removing the head shrinks the shared list, so list.size() later tells whether this chunk
        // is the last one.
        list.remove(0);
        LogUtils.debug("ColorOnlineTtsWrapper", "playTextList list size = " + list.size());

        Map<String, Object> parameterMap = new HashMap<>();

        // zh gives 1 for xiaogang and 0 otherwise, en gives 8 for xiaogang and 2 otherwise, and
        // any other language gives 0.
        int speakerId = 0;
        if ("zh".equals(params.getLanguage())) {
            speakerId = "xiaogang".equals(params.getVoice()) ? 1 : 0;
        } else if ("en".equals(params.getLanguage())) {
            speakerId = "xiaogang".equals(params.getVoice()) ? 8 : 2;
        }
        parameterMap.put("speakerId", speakerId);

        parameterMap.put("inText", text);
        parameterMap.put("language", params.getLanguage());
        parameterMap.put("encoding", 1);
        parameterMap.put("speed", 1f);
        parameterMap.put("volume", 1f);
        parameterMap.put("pitch", 1f);

        String paramsQuery = buildQuery(parameterMap);
        // The setting tts.server points the request at another host (the tests' local stand-in).
        String requestUrl = System.getProperty("tts.server", "https://speech-api.example")
                + "/translate/v3/rest/audio/tts?" + paramsQuery;
        // The same timestamp string feeds both the signature and the common parameters.
        long ts = System.currentTimeMillis();

        // Signed over method, query and path, so the query sent must be exactly the one built
        // above.
        String signature = RequestSigner.sign("get", paramsQuery, "/translate/v3/rest/audio/tts", String.valueOf(ts));
        Map<String, String> requestMap = OkHttpClientUtils.buildCommonParams(signature, String.valueOf(ts));

        OkHttpClientUtils.get(requestUrl, requestMap, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.debug("ColorOnlineTtsWrapper", "playtext onFailure ", e);
                callback.onStop();
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Success needs a 2xx code and a body; anything else is reported with the HTTP
                // code and message.
                if (response.isSuccessful() && response.body() != null) {
                    ResponseBody body = response.body();
                    String contentType = "";
                    if (body.contentType() != null) {
                        contentType = body.contentType().toString();
                    }
                    try {
                        // Only an audio/mpeg reply counts as speech; any other successful reply
                        // goes to onStatus.
                        if (!TextUtils.isEmpty(contentType)
                                && contentType.contains("audio/mpeg")) {
                            byte[] audioByteArray = body.bytes();
                            LogUtils.debug("ColorOnlineTtsWrapper", "get audio byte size = " + audioByteArray.length);
                            if (params.isAutoPlay()) {
                                // The flag is computed after the head was removed, so it is true
                                // exactly when no text remains to request.
                                player.enqueue(new AudioPlayer.AudioChunk(audioByteArray, callback, list.size() == 0));
                                if (list.size() > 0) {
                                    // The next request starts from inside this callback, so chunks
                                    // are fetched one at a time and in order.
                                    playTextList(list, params, callback);
                                }
                            } else {
                                callback.onTtsResult(audioByteArray);
                                callback.onStop();
                            }
                        } else {
                            String errorMsg = response.message();
                            LogUtils.debug("ColorOnlineTtsWrapper", "The POST request failed: " + errorMsg);
                            callback.onStatus(response.code(), errorMsg);
                            callback.onStop();
                        }
                    } catch (Exception e) {
                        // A failure while reading the body ends the sequence; remaining chunks are
                        // never requested.
                        LogUtils.error("ColorOnlineTtsWrapper", "playtext error", e);
                        callback.onStop();
                    }
                    // Runs after the try on every path, including after an exception.
                    body.close();
                } else {
                    String errorMsg = response.message();
                    LogUtils.debug("ColorOnlineTtsWrapper", "tts error:" + errorMsg);
                    if (response.body() != null) {
                        response.body().close();
                    }
                    callback.onStatus(response.code(), errorMsg);
                    callback.onStop();
                }
            }
        });
    }

    /**
     * Recursively appends chunks of at most 50 characters, cut at the last space within the first
     * 50; with no space, or one only at index 0, the cut is at 50. The remainder keeps its leading
     * space: 70 characters whose last early space sits at index 45 give a 45-character chunk, then
     * 25 characters starting with that space.
     */
    private void splitText(List<String> list, String text) {
        if (!TextUtils.isEmpty(text)) {
            if (text.length() > 50) {
                String subString = text.substring(0, 50);
                int lastSpaceIndex = subString.lastIndexOf(" ");
                if (lastSpaceIndex <= 0) {
                    lastSpaceIndex = 50;
                }
                list.add(subString.substring(0, lastSpaceIndex));
                String subText = text.substring(lastSpaceIndex);
                LogUtils.debug("ColorOnlineTtsWrapper", "splitText,textList size = " + list.size());
                splitText(list, subText);
            } else {
                list.add(text);
                LogUtils.debug("ColorOnlineTtsWrapper", "textList size = " + list.size());
            }
        } else {
            LogUtils.debug("ColorOnlineTtsWrapper", "splitText text is null");
        }
    }

    public void release() {
        player.release();
    }

    public void speak(String text, TtsParams params, TtsCallback callback) {
        // Without a network the callback gets the no-network status and receives neither onStart
        // nor onStop.
        if (!NetworkChecker.isNetworkAvailable(context)) {
            if (callback != null) {
                callback.onStatus(AsrErrorCode.NO_NETWORK.getCode(),
                        AsrErrorCode.NO_NETWORK.getMessage());
            }
            return;
        }
        // Null or empty text returns with no callback at all.
        if (!TextUtils.isEmpty(text)) {
            text = text.trim();
            callback.onStart();
            // Text is sent in chunks of at most 50 characters, cut at the last space where possible
            List<String> textList = new ArrayList<>();
            // This first cut happens before the newline split, so that chunk can still contain
            // line breaks.
            if (text.length() > 50) {
                String subString = text.substring(0, 50);
                int lastSpaceIndex = subString.lastIndexOf(" ");
                if (lastSpaceIndex < 0) {
                    lastSpaceIndex = 50;
                }
                textList.add(text.substring(0, lastSpaceIndex));
                text = text.substring(lastSpaceIndex);
            }

            // Empty pieces, such as those from two newlines in a row, are dropped so no empty
            // request is made.
            String[] splitTextList = text.split("\n");
            List<String> splitTextStringList = new ArrayList<>();
            for (String aSplitTextList : splitTextList) {
                if (!aSplitTextList.equals("")) {
                    splitTextStringList.add(aSplitTextList);
                }
            }
            for (String aSplitTextStringList : splitTextStringList) {
                splitText(textList, aSplitTextStringList);
            }
            playTextList(textList, params, callback);
        }
    }

    public void stop() {
        player.stop();
    }
}
