package com.oplus.aiunit.realtime_asr.result;

/**
 * Stand-in for the AI Unit realtime ASR SDK's result message: one sentence heard on one side of a
 * call, with its translation into the session's target language.
 */
public class AsrAckMessage {
    public static final String MSG_TYPE_FINAL = "FINAL";

    private final String callId;
    private final String speaker;
    private final long seqNum;
    private final String timestamp;
    private final String msgType;
    private final String text;
    private final String languageFrom;
    private final String languageTo;
    private final String translation;

    public AsrAckMessage(String callId, String speaker, long seqNum, String timestamp, String msgType,
                         String text, String languageFrom, String languageTo, String translation) {
        this.callId = callId;
        this.speaker = speaker;
        this.seqNum = seqNum;
        this.timestamp = timestamp;
        this.msgType = msgType;
        this.text = text;
        this.languageFrom = languageFrom;
        this.languageTo = languageTo;
        this.translation = translation;
    }

    public String getCallId() {
        return callId;
    }

    public String getSpeaker() {
        return speaker;
    }

    public long getSeqNum() {
        return seqNum;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getMsgType() {
        return msgType;
    }

    public String getText() {
        return text;
    }

    public String getLanguageFrom() {
        return languageFrom;
    }

    public String getLanguageTo() {
        return languageTo;
    }

    public String getTranslation() {
        return translation;
    }
}
