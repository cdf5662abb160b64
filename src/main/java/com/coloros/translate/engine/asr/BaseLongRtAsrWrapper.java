/*
 * Turns a realtime speech recognizer's websocket messages into speech and translation results for
 * registered listeners, and runs the recognizer's lifecycle and a silence timeout. startRecognizer
 * replaces any earlier recognizer with a fresh one bound to the shared ResultListener. It also
 * sets whether translation is enabled, which is true when source and target languages differ. Each
 * message goes through ResultListener.onWsMessage, which parses the JSON, chooses the translated
 * or plain path, builds role-tagged text and dispatches results. Each dispatched result and each
 * websocket start pushes back a timeout posted on the handler, and if it fires a SILENCE_TIMEOUT
 * status is reported. resultIndex is shared: partial and final results of one slice carry the same
 * index, and it grows after each final.
 */
package com.coloros.translate.engine.asr;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.coloros.translate.engine.IRtasrListener;
import com.coloros.translate.engine.asr.pojo.AsrResultPojo;
import com.coloros.translate.engine.asr.pojo.Detail;
import com.coloros.translate.engine.info.AsrResult;
import com.coloros.translate.engine.info.AsrTranslateResult;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Objects;

import app.util2.AsrErrorCode;
import app.util2.GsonUtil;
import app.util2.LogUtils;

public abstract class BaseLongRtAsrWrapper extends AsrWrapper {
    /**
     * Posts and cancels the slice timeout. It is null until initHandler runs, so without it no
     * timeout is ever scheduled.
     */
    protected RecognizerHandler handler;
    private RealtimeSpeechRecognizer recognizer;
    /**
     * Set by startRecognizer and read by onWsMessage to decide whether translations are parsed at
     * all.
     */
    private boolean enabled = false;
    /**
     * Index stamped on results. Partials and the final of one slice share it, and it grows by one
     * after each final.
     */
    private int resultIndex = 0;
    /**
     * Created with translateAll false, so on the plain path a translation is only delivered with a
     * final result.
     */
    protected AbstractRtAsrWrapperListener listener = new ResultListener(this, false);
    /**
     * Fires only if config.timeout milliseconds pass without a reschedule, and reports
     * SILENCE_TIMEOUT through the listener.
     */
    private final Runnable sliceTimeoutTask = new Runnable() {
        @Override
        public void run() {
            if (BaseLongRtAsrWrapper.this.listener != null) {
                LogUtils.debug("BaseLongRtAsrWrapper", "slice time out");
                BaseLongRtAsrWrapper.this.listener.onStatus(AsrErrorCode.SILENCE_TIMEOUT.getCode(), AsrErrorCode.SILENCE_TIMEOUT.getMessage());
            }
        }
    };
    /**
     * Zero-length buffer that stopRecognizer sends before stopping the recognizer.
     */
    private final byte[] silentBytes = new byte[0];

    /**
     * Holds the wrapper weakly and fetches it again on each use, so the listener does not keep the
     * wrapper alive. It carries the last speaker role and the partial-result filter state
     * (partialCount, stableCount, lastText).
     */
    static class ResultListener extends AbstractRtAsrWrapperListener {
        /**
         * Role of the last tagged detail; onWsStart resets it to "0" for each new session.
         */
        private String lastRole = "0";
        private final WeakReference wrapperRef;
        /**
         * Only ever incremented, so only the first two plain-path results skip updateStableText.
         */
        private int partialCount = 0;
        /**
         * 0 means lastText was accepted and may be sent; a nonzero value means the latest partial
         * was rejected.
         */
        private int stableCount = 0;
        private String lastText = "";
        /**
         * When true, dispatchResult also delivers translations alongside partial results.
         */
        private final Boolean translateAll;

        ResultListener(BaseLongRtAsrWrapper wrapper, Boolean translateAll) {
            wrapperRef = new WeakReference(wrapper);
            this.translateAll = translateAll;
        }

        /**
         * parseResult passes shouldTranslate, so only the translated path gets a role tag when a
         * message has no details.
         */
        private String getRoleTag(boolean z) {
            return z ? "[ROLE" + this.lastRole + "]" : "";
        }

        /**
         * Builds the original text, plus the translation only when shouldTranslate is true and
         * isZiYan is false. A role tag is written when the role changes to a non-"0" value, and
         * always before the first detail. Example: words a, b, c with roles "1", "1", "2" and
         * lastRole "0" give "[ROLE1]ab[ROLE2]c".
         */
        private void appendDetails(boolean isZiYan, boolean shouldTranslate, List<Detail> list, StringBuilder originBuilder, StringBuilder translatedBuilder) {
            int size = list.size();
            boolean appendTranslation = shouldTranslate && !isZiYan;
            for (int i = 0; i < size; i++) {
                Detail detail = list.get(i);
                // A detail with role "0" never changes lastRole. As the first detail it takes the
                // i == 0 branch, so with lastRole "2" the details "x","y" of role "0" give
                // "[ROLE2]xy".
                if (!Objects.equals(lastRole, detail.getRl()) && !detail.getRl().equals("0")) {
                    lastRole = detail.getRl();
                    originBuilder.append("[ROLE" + detail.getRl());
                    originBuilder.append("]");
                    if (appendTranslation) {
                        translatedBuilder.append("[ROLE" + detail.getRl());
                        translatedBuilder.append("]");
                    }
                } else if (i == 0) {
                    originBuilder.append("[ROLE" + this.lastRole);
                    originBuilder.append("]");
                    if (appendTranslation) {
                        translatedBuilder.append("[ROLE" + this.lastRole);
                        translatedBuilder.append("]");
                    }
                }
                originBuilder.append(detail.getW());
                if (appendTranslation && detail.getMt() != null) {
                    // The translation is looked up by the configured target language in the
                    // detail's map; a missing or empty entry adds nothing for that word.
                    String mt = detail.getMt().get(((BaseLongRtAsrWrapper) wrapperRef.get()).config.targetLanguage);
                    if (mt != null && !mt.isEmpty()) {
                        translatedBuilder.append(mt);
                    }
                }
            }
        }

        /**
         * Plain-path delivery that filters unstable partials before sending a result and, for
         * finals or when translateAll is set, its translation.
         */
        private void dispatchResult(String translatedText, String originalText, boolean isLast) {
            partialCount++;
            // Finals and the first two results always replace lastText; later partials must pass
            // updateStableText.
            if (isLast) {
                lastText = originalText;
                stableCount = 0;
            } else if (partialCount <= 2) {
                lastText = originalText;
                stableCount = 0;
            } else {
                updateStableText(originalText);
            }
            // A rejected partial sends nothing; the older lastText is not sent again.
            if (stableCount != 0 || TextUtils.isEmpty(lastText)) {
                return;
            }
            AsrResult result = new AsrResult();
            result.voiceResult = lastText;
            // sliceType is 2 for a final and 1 for a partial.
            if (isLast) {
                result.sliceType = 2;
            } else {
                result.sliceType = 1;
            }
            result.index = BaseLongRtAsrWrapper.getResultIndex((BaseLongRtAsrWrapper) wrapperRef.get());
            // Restarts the silence timeout before the result goes out.
            onReceiveResult();
            onRtasrResult(result);
            // Translations here always use type 2, even when translateAll lets them go out with
            // partials.
            if (!TextUtils.isEmpty(translatedText) && (isLast || translateAll.booleanValue())) {
                AsrTranslateResult translateResult = new AsrTranslateResult();
                translateResult.translateResult = translatedText;
                translateResult.index = BaseLongRtAsrWrapper.getResultIndex((BaseLongRtAsrWrapper) wrapperRef.get());
                translateResult.type = 2;
                onTranslateResult(translateResult);
            }
            // Advancing after the final gives the next utterance a new index: partials 0, 0, final
            // 0, then the next partial is 1.
            if (isLast) {
                BaseLongRtAsrWrapper wrapper = (BaseLongRtAsrWrapper) wrapperRef.get();
                BaseLongRtAsrWrapper.setResultIndex(wrapper, BaseLongRtAsrWrapper.getResultIndex(wrapper) + 1);
            }
        }

        // Accepts the new partial text only when it plausibly continues the previous one
        private void updateStableText(String currentText) {
            // Example: lastText "hello" and "hello wor" grows by 4 and contains it, so it is
            // accepted through the else branch. "help me" grows by 2, so it is checked after
            // cleaning: "help me" contains "hel", which is "hello" minus two characters, so it is
            // accepted. "helps" is not longer, so stableCount becomes 1 and it is rejected. The
            // next call then sees stableCount 1 and accepts whatever arrives.
            int lastLen = lastText.length();
            int curLen = currentText.length();
            if (stableCount < 1 && (curLen - lastLen <= 3 || !currentText.contains(lastText))) {
                if (curLen > lastLen) {
                    // Commas and periods, both ASCII and full-width, are removed before comparing,
                    // so punctuation changes alone do not cause a rejection.
                    String cleanCurrent = currentText.replaceAll("\\,|\\。|\\，|\\.", "");
                    String cleanLast = lastText.replaceAll("\\,|\\。|\\，|\\.", "");
                    // If the cleaned last text has two characters or fewer, nothing is left to
                    // compare, so the longer partial is rejected.
                    if (cleanLast.length() > 2) {
                        String cleanLastShort = cleanLast.substring(0, cleanLast.length() - 2);
                        if (cleanCurrent.contains(cleanLastShort)) {
                            lastText = currentText;
                            stableCount = 0;
                        } else {
                            stableCount++;
                        }
                    } else {
                        stableCount++;
                    }
                } else {
                    stableCount++;
                }
            } else {
                lastText = currentText;
                stableCount = 0;
            }
        }

        /**
         * Used by parseResult whenever shouldTranslate is true, not only for vendor type 1. It has
         * no stability filter, so each result is delivered and a non-empty translation goes out
         * with partials (type 1) as well as finals (type 2).
         */
        private void dispatchZiYanResult(String translatedText, String originalText, boolean isLast) {
            LogUtils.debug("BaseLongRtAsrWrapper", "dealWithZiYanDataRole()");
            AsrResult asrResult = new AsrResult();
            asrResult.voiceResult = originalText;
            if (isLast) {
                asrResult.sliceType = 2;
            } else {
                asrResult.sliceType = 1;
            }
            asrResult.index = BaseLongRtAsrWrapper.getResultIndex((BaseLongRtAsrWrapper) wrapperRef.get());
            onReceiveResult();
            onRtasrResult(asrResult);
            if (!translatedText.isEmpty()) {
                AsrTranslateResult translateResult = new AsrTranslateResult();
                translateResult.translateResult = translatedText;
                translateResult.index = BaseLongRtAsrWrapper.getResultIndex((BaseLongRtAsrWrapper) wrapperRef.get());
                if (isLast) {
                    translateResult.type = 2;
                } else {
                    translateResult.type = 1;
                }
                onTranslateResult(translateResult);
            }
            if (isLast) {
                BaseLongRtAsrWrapper wrapper = (BaseLongRtAsrWrapper) wrapperRef.get();
                BaseLongRtAsrWrapper.setResultIndex(wrapper, BaseLongRtAsrWrapper.getResultIndex(wrapper) + 1);
            }
        }

        private boolean isSameLanguage() {
            return ((BaseLongRtAsrWrapper) wrapperRef.get()).config.sourceLanguage.equals(((BaseLongRtAsrWrapper) wrapperRef.get()).config.targetLanguage);
        }

        /**
         * Builds the original and translated texts from a message, decides finality, then routes
         * to one of the two dispatchers.
         */
        private void parseResult(AsrResultPojo asrResultPojo, boolean isZiYan, boolean shouldTranslate) {
            try {
                String translatedText = asrResultPojo.getData().getTranslate().getDst();
                List<Detail> details = asrResultPojo.getData().getAsr().getDetail();
                StringBuilder originBuilder = new StringBuilder();
                StringBuilder translatedBuilder = new StringBuilder();
                appendDetails(isZiYan, shouldTranslate, details, originBuilder, translatedBuilder);
                String originalText = originBuilder.toString();
                // With no details, the plain asr string is used instead, with a role tag in front
                // only on the translated path.
                String fallbackOrigin = asrResultPojo.getData().getAsr().getAsr();
                if (details.isEmpty()) {
                    originalText = getRoleTag(shouldTranslate) + fallbackOrigin;
                }
                // On the non-ZiYan translated path, translations joined per detail replace the
                // message's dst text.
                if (!isZiYan && shouldTranslate && !details.isEmpty()) {
                    translatedText = translatedBuilder.toString();
                }
                // Final unless endWithTrans is nonzero. When source and target match, isEnd() == 0
                // decides instead.
                boolean isLast = true;
                if (asrResultPojo.getData().isEndWithTrans() != 0) {
                    isLast = false;
                }
                if (isSameLanguage()) {
                    isLast = asrResultPojo.getData().isEnd() == 0;
                }
                if (shouldTranslate) {
                    dispatchZiYanResult(translatedText, originalText, isLast);
                } else {
                    dispatchResult(translatedText, originalText, isLast);
                }
            } catch (Exception e) {
                LogUtils.error("BaseLongRtAsrWrapper", "onMessageWs parse result error:" + e.getMessage());
            }
        }

        @Override
        public void onReceiveResult() {
            BaseLongRtAsrWrapper wrapper = (BaseLongRtAsrWrapper) wrapperRef.get();
            if (wrapper != null) {
                BaseLongRtAsrWrapper.restartSliceTimeout(wrapper);
            }
        }

        @Override
        public void onWsMessage(String str) {
            if (wrapperRef.get() == null) {
                return;
            }
            AsrResultPojo asrResultPojo = (AsrResultPojo) GsonUtil.jsonStrToBean(str, AsrResultPojo.class);
            if (asrResultPojo == null) {
                LogUtils.debug("BaseLongRtAsrWrapper", "onMessage asrResultPojo null ");
            } else if (asrResultPojo.getCode() != 0) {
                LogUtils.debug("BaseLongRtAsrWrapper", "onMessage asrResultPojo code !=0 ");
            } else {
                boolean isZiYan = asrResultPojo.getData().getVendorType() == 1;
                boolean shouldParseTranslate = BaseLongRtAsrWrapper.isEnabled((BaseLongRtAsrWrapper) wrapperRef.get());
                // Only for an "auto" source language with translation enabled and an asr section
                // does isOptionsEn decide: if it is true, this message is treated as untranslated.
                if (!(isZiYan || !shouldParseTranslate || asrResultPojo.getData().getAsr() == null || !Objects.equals(((BaseLongRtAsrWrapper) wrapperRef.get()).config.sourceLanguage, "auto"))) {
                    boolean isZiYanAuto = asrResultPojo.getData().getAsr().isOptionsEn();
                    LogUtils.debug("BaseLongRtAsrWrapper", "ZIYan:" + isZiYanAuto);
                    shouldParseTranslate = !isZiYanAuto;
                }
                if (!shouldParseTranslate || isZiYan) {
                    parseResult(asrResultPojo, isZiYan, shouldParseTranslate);
                    return;
                }
                // The same pojo is reused, with its detail list overwritten for each part.
                List<Detail> firstPart = asrResultPojo.getData().getAsr().clearCertain(false);
                List<Detail> secondPart = asrResultPojo.getData().getAsr().clearCertain(true);
                // The first list is parsed as a final (endWithTrans and end set to 0) and the
                // second as a partial (both set to 1). Because the final advances resultIndex
                // first, the following partial carries the next index, and lastRole carries over
                // between the two.
                if (!firstPart.isEmpty()) {
                    LogUtils.debug("BaseLongRtAsrWrapper", "certainList:" + firstPart.size());
                    asrResultPojo.getData().getAsr().setDetail(firstPart);
                    asrResultPojo.getData().setEndWithTrans(0);
                    asrResultPojo.getData().setEnd(0);
                    parseResult(asrResultPojo, false, true);
                }
                if (!secondPart.isEmpty()) {
                    LogUtils.debug("BaseLongRtAsrWrapper", "unCertainList:" + secondPart.size());
                    asrResultPojo.getData().getAsr().setDetail(secondPart);
                    asrResultPojo.getData().setEndWithTrans(1);
                    asrResultPojo.getData().setEnd(1);
                    parseResult(asrResultPojo, false, true);
                }
            }
        }

        @Override
        public void onWsStart() {
            onStart();
            onReceiveResult();
            lastRole = "0";
        }

        @Override
        public void onWsStatus(int status, String statusDesc) {
            onStatus(status, statusDesc);
        }

        @Override
        public void onWsStop() {
            onStop();
        }
    }

    BaseLongRtAsrWrapper(Context context) {
        super(context);
    }

    /**
     * Static accessors let the nested listener read and change the wrapper's private state through
     * the instance it holds.
     */
    static int getResultIndex(BaseLongRtAsrWrapper baseLongRtAsrWrapper) {
        return baseLongRtAsrWrapper.resultIndex;
    }

    static boolean isEnabled(BaseLongRtAsrWrapper baseLongRtAsrWrapper) {
        return baseLongRtAsrWrapper.enabled;
    }

    static void setResultIndex(BaseLongRtAsrWrapper baseLongRtAsrWrapper, int index) {
        baseLongRtAsrWrapper.resultIndex = index;
    }

    static void restartSliceTimeout(BaseLongRtAsrWrapper baseLongRtAsrWrapper) {
        baseLongRtAsrWrapper.scheduleSliceTimeout();
    }

    /**
     * Skipped when there is no handler or its inner handler has been released.
     */
    private void cancelSliceTimeout() {
        if (handler != null && !handler.getHandler().released) {
            handler.getHandler().removeCallbacks(sliceTimeoutTask);
        }
    }

    /**
     * Cancelling first keeps at most one timeout pending; each call moves the deadline to
     * config.timeout milliseconds from now.
     */
    private void scheduleSliceTimeout() {
        cancelSliceTimeout();
        if (handler != null && !handler.getHandler().released) {
            handler.getHandler().postDelayed(sliceTimeoutTask, config.timeout);
        }
    }

    private void sendSilence() {
        sendAudioBytes(silentBytes);
    }

    @Override
    public void initHandler() {
        // Later calls keep the existing handler.
        if (handler == null) {
            handler = new RecognizerHandler(context);
        }
    }

    void releaseRecognizer() {
        if (recognizer != null) {
            recognizer.release();
            recognizer = null;
        }
    }

    /**
     * Audio is dropped while there is no recognizer.
     */
    void pushAudio(byte[] data) {
        if (recognizer != null) {
            recognizer.sendAudio(data);
        }
    }

    @Override
    public void registerRtasrListener(String audioPath, IRtasrListener iRtasrListener) {
        listener.registerRtasrListener(audioPath, iRtasrListener);
    }

    /**
     * Needs config to be set. Any previous recognizer is stopped and released, so each start
     * builds a new one wired to the same listener.
     */
    void startRecognizer() {
        if (config == null) {
            LogUtils.error("BaseLongRtAsrWrapper", "startSpeechRecognizer , params is null");
            return;
        }
        LogUtils.debug("BaseLongRtAsrWrapper", "startSpeechRecognizer with RealtimeSpeechRecognizer");
        stopRecognizer();
        releaseRecognizer();
        if (recognizer == null) {
            recognizer = new RealtimeSpeechRecognizer(context, listener);
        }
        // Turns the shared listener back on before the new session starts.
        listener.setUnable(false);
        // Translation is wanted when the target language differs from the source.
        enabled = !config.sourceLanguage.equals(config.targetLanguage);
        if (recognizer != null) {
            recognizer.setParams(new Pair<>(config.sourceLanguage, config.targetLanguage));
            recognizer.start();
        }
    }

    @Override
    public void sendAudioBytes(byte[] audioBytes) {
        if (recognizer != null) {
            recognizer.sendAudio(audioBytes);
        }
    }

    void stopRecognizer() {
        // The empty buffer is sent while the recognizer is still open. The timeout is cancelled
        // next so no SILENCE_TIMEOUT arrives after stopping. The recognizer is kept until
        // releaseRecognizer.
        sendSilence();
        cancelSliceTimeout();
        if (recognizer != null) {
            recognizer.stop();
        }
    }

    @Override
    public void unRegisterRtasrListener(String audioPath) {
        listener.unRegisterRtasrListener(audioPath);
    }
}
