/*
 * Each constant pairs a numeric code with a readable message, both fixed at construction. The
 * codes fall into ranges: small values for general results, the 1000s for the live ASR session,
 * the 2000s for file upload, result query and summary count, and the 3000s for smoothing. No
 * lookup by code is defined, so readers compare getCode() themselves.
 */
package app.util2;

/**
 * The status codes the engines send their listeners through onStatus(code, message).
 * (The clients' AsrStatus reads the same codes.)
 */
public enum AsrErrorCode {
    /**
     * Zero and -1 are the plain success and failure; 5 to 7 cover the network, silence and the
     * audio file.
     */
    SUCCESS(0, "success"),
    FAILED(-1, "failed"),
    NO_NETWORK(5, "network is not available"),
    SILENCE_TIMEOUT(6, "no voice for too long"),
    AUDIO_FILE_ERROR(7, "audio file error"),

    /**
     * The 1000 range starts with init success; the codes from 1001 to 1029 report ASR engine or
     * connection errors and events, and 1099 covers any other error.
     */
    ASR_INIT_SUCCESS(1000, "asr init success"),
    ASR_INIT_ERROR(1001, "asr init error"),
    ASR_START_ERROR(1002, "asr start error"),
    ASR_START_ERROR_WITH_AIUNIT(1003, "asr start error with ai unit"),
    AIUNIT_DISCONNECT(1004, "ai unit disconnected"),
    ASR_NOT_SUPPORT(1005, "asr not supported"),
    ASR_NOT_SUPPORT_LANGUAGE(1006, "language not supported"),
    ASR_NO_RECOGNIZE_LANGUAGE(1007, "no language recognized"),
    ASR_LANGUAGE_EMPTY_TEXT(1008, "language text is empty"),
    ASR_PARAM_INVALID(1009, "asr param invalid"),
    ASR_AUTH_FAIL(1010, "asr auth failed"),
    ASR_DATA_ERROR(1011, "asr data error"),
    ASR_EMPTY_VOICE(1012, "voice is empty"),
    ASR_ABANDON_CACHE_DATA(1013, "cached data abandoned"),
    ASR_CREATE_RECORDER_ERROR(1014, "create recorder error"),
    ASR_ENCODE_EXCEPTION(1015, "audio encode exception"),
    ASR_ENCODE_IO_NO_SPACE(1016, "no space left to save audio"),
    ASR_SESSION_IS_NULL(1017, "asr session is null"),
    ASR_RECORD_SESSION_IS_NULL(1018, "record session is null"),
    ASR_VOICE_SESSION_IS_NULL(1019, "voice session is null"),
    ASR_CHANNEL_ALREADY_CLOSED(1020, "asr channel already closed"),
    ASR_CONNECT_TASK_COMPLETE(1021, "asr connect task complete"),
    ASR_NET_CONNECT(1022, "asr network connected"),
    ASR_NETTY_SERVER_EXCEPTION(1023, "asr server exception"),
    ASR_TASK_NET_ERROR(1024, "asr task network error"),
    ASR_TASK_NET_TIMEOUT(1025, "asr task network timeout"),
    ASR_CONNECT_TIMEOUT(1026, "asr connect timeout"),
    ASR_CONNECT_TRANSLATE_FAIL(1027, "asr connect translate failed"),
    ASR_OFFLINE_HEART_BEAT(1028, "asr offline heart beat"),
    ASR_COUNT_INVALID(1029, "asr count invalid"),
    ASR_ERROR_OTHER(1099, "asr other error"),

    /**
     * The 2000 range follows a file through upload (2001 to 2003) and result query (2004 to 2006),
     * then covers network state, no-network refusals, summary count and stop events.
     */
    ASR_READ_FILE_FORMAT_UNSUPPORT(2000, "audio file format not supported"),
    ASR_READ_FILE_UPLOAD_LOADING(2001, "audio file uploading"),
    ASR_READ_FILE_UPLOAD_SUCCESS(2002, "audio file uploaded"),
    ASR_READ_FILE_UPLOAD_FAIL(2003, "audio file upload failed"),
    ASR_READ_FILE_QUERY_LOADING(2004, "audio file result querying"),
    ASR_READ_FILE_QUERY_COMPLETE(2005, "audio file result complete"),
    ASR_READ_FILE_QUERY_FAIL(2006, "audio file result query failed"),
    ASR_READ_FILE_NET_STATUS_HAS_NET(2007, "network available"),
    ASR_READ_FILE_NET_STATUS_NO_NET(2008, "network not available"),
    ASR_READ_FILE_NO_NET_UPLOAD(2009, "no network to upload"),
    ASR_READ_FILE_NO_NET_RETRY(2010, "no network to retry"),
    ASR_READ_FILE_NO_NET_QUERY_ASR(2011, "no network to query asr"),
    ASR_READ_FILE_NO_NET_SUMMARY_QUERY(2012, "no network to query summary count"),
    ASR_READ_FILE_NO_NET_SUMMARY_CONSUME_COUNT(2013, "no network to consume summary count"),
    ASR_READ_SUMMARY_CONSUME_QUERY(2014, "summary count querying"),
    ASR_READ_SUMMARY_CONSUME_COMPLETE(2015, "summary count consumed"),
    ASR_READ_SUMMARY_STOP(2016, "summary stopped"),
    SUMMARY_ABORT_STREAM(2017, "summary stream aborted"),

    /**
     * The 3000 range is for smoothing data, with 3099 covering any other smoothing error.
     */
    SMOOTH_PARAM_DATA_EMPTY(3000, "smooth data is empty"),
    SMOOTH_PARAM_PARSE_ERROR(3001, "smooth data parse error"),
    SMOOTH_ERROR_OTHER(3099, "smooth other error");

    /**
     * The codes are distinct across all constants, so each code identifies exactly one constant.
     */
    private final int code;
    private final String message;

    AsrErrorCode(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
