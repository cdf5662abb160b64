package errorcode

/**
 * The codes the summary flows pass around as Int (`SummaryErrorCode.X.code`): ASR statuses, summary
 * results and the earphone summary's start checks.
 *
 * The ASR statuses the engines send through onStatus keep the numbers of [app.util2.AsrErrorCode],
 * so an engine status equals the entry of the same name here. The summary results are the names the
 * summary engine reports (its AiUnit codes mapped by SummaryDataParser).
 */
enum class SummaryErrorCode(val code: Int, val message: String) {
    SUCCESS(0, "success"),
    DEFAULT_FAILURE(-1, "failed"),

    // ASR statuses, numbered as app.util2.AsrErrorCode
    ASR_INIT_ERROR(1001, "asr init error"),
    ASR_START_ERROR(1002, "asr start error"),
    ASR_START_ERROR_WITH_AIUNIT(1003, "asr start error with ai unit"),
    AIUNIT_DISCONNECT(1004, "ai unit disconnected"),
    ASR_NOT_SUPPORT_LANGUAGE(1006, "language not supported"),
    ASR_NO_RECOGNIZE_LANGUAGE(1007, "no language recognized"),
    ASR_PARAM_INVALID(1009, "asr param invalid"),
    ASR_AUTH_FAIL(1010, "asr auth failed"),
    ASR_DATA_ERROR(1011, "asr data error"),
    ASR_EMPTY_VOICE(1012, "voice is empty"),
    ASR_ENCODE_IO_NO_SPACE(1016, "no space left to save audio"),
    ASR_CHANNEL_ALREADY_CLOSED(1020, "asr channel already closed"),
    ASR_CONNECT_TASK_COMPLETE(1021, "asr connect task complete"),
    ASR_NET_CONNECT(1022, "asr network connected"),
    ASR_NETTY_SERVER_EXCEPTION(1023, "asr server exception"),
    ASR_TASK_NET_ERROR(1024, "asr task network error"),
    ASR_TASK_NET_TIMEOUT(1025, "asr task network timeout"),
    ASR_CONNECT_TIMEOUT(1026, "asr connect timeout"),
    ASR_CONNECT_TRANSLATE_FAIL(1027, "asr connect translate failed"),
    ASR_OFFLINE_HEART_BEAT(1028, "asr offline heart beat"),
    ASR_ERROR_OTHER(1099, "asr other error"),

    // ASR statuses of the app's own sessions and of the ASR server
    ASR_CONNECT_AFTER_SUMMARY(1101, "asr connected after the summary started"),
    ASR_VOIP_FOCUS_LOST(1102, "voip call took the audio focus"),
    ASR_ERROR_RECYCLE_CACHE(1103, "asr cache recycled"),
    ASR_ERROR_DECRYPT_ACK(1104, "asr ack decrypt error"),
    ASR_ERROR_END_ASR(1105, "asr ended"),
    ASR_ERROR_PROCESS_DOWN(1106, "asr process down"),
    ERROR_INVALID_START_LATE(1107, "asr started too late"),
    ERROR_INVALID_START_MULTI(1108, "asr started more than once"),
    ASR_ERROR_CONTENT_CHECK(1110, "asr content check failed"),
    ASR_ERROR_SERVER_UNKNOWN(1111, "asr server unknown error"),
    ASR_ALGO_NOT_READY(1112, "asr algorithm not ready"),
    ASR_REQ_TIMEOUT(1113, "asr request timeout"),
    ASR_INVALID_ALGO(1114, "asr invalid algorithm"),
    ASR_ERROR_REQ_POST(1115, "asr request post error"),
    ASR_ERROR_ALGO_INTERNAL(1116, "asr algorithm internal error"),
    ASR_ERROR_INVALID_TASK(1117, "asr invalid task"),
    ASR_ERROR_PROCESS_RESP(1118, "asr response process error"),
    ASR_ERROR_DECRYPT_REQ(1119, "asr request decrypt error"),
    ASR_ERROR_ENCRYPT_ACK(1120, "asr ack encrypt error"),
    ASR_ERROR_DATA_UPLOAD(1121, "asr data upload error"),
    ASR_LONG_TIME_NO_CONTENT(-2016, "no content recognized for a long time"),

    // File ASR statuses, numbered as app.util2.AsrErrorCode
    ASR_READ_FILE_UPLOAD_SUCCESS(2002, "audio file uploaded"),
    ASR_READ_FILE_UPLOAD_FAIL(2003, "audio file upload failed"),
    ASR_READ_FILE_QUERY_FAIL(2006, "audio file result query failed"),
    ASR_READ_FILE_NET_STATUS_NO_NET(2008, "network not available"),
    ASR_READ_FILE_NO_NET_UPLOAD(2009, "no network to upload"),
    ASR_READ_SUMMARY_STOP(2016, "summary stopped"),
    SUMMARY_ABORT_STREAM(2017, "summary stream aborted"),

    // Summary results
    SUMMARY_SERVER_ERROR(4000, "summary server error"),
    SUMMARY_CONTENT_SAFETY(4001, "summary content is not safe"),
    SUMMARY_CONTENT_SAFETY_EXPORT(4002, "summary output is not safe"),
    SUMMARY_CONTENT_SAFETY_OFFLINE(4003, "on-device summary content is not safe"),
    SUMMARY_CONTENT_SAFETY_EXPORT_OFFLINE(4004, "on-device summary output is not safe"),
    SUMMARY_NOT_SUPPORT_LANGUAGE(4005, "summary language not supported"),
    SUMMARY_NO_RECOGNIZE_LANGUAGE(4006, "summary language not recognized"),
    SUMMARY_FAIL_TEXT_SHORT(4007, "text too short to summarize"),
    SUMMARY_FAIL_THEME_NOT_SUPPORT(4008, "theme not supported"),
    SUMMARY_TEXT_LIMIT_ERROR(4009, "text over the summary limit"),
    SUMMARY_TEXT_LIMIT_ERROR_HTTP(4010, "text over the summary limit of the server"),
    SUMMARY_SUMMARIZE_DATA_ERROR(4011, "summarize data error"),
    SUMMARY_NO_DATA_ERROR(4012, "no data to summarize"),
    SUMMARY_PARAM_INVALID(4013, "summary param invalid"),
    SUMMARY_AUTH_FAIL(4014, "summary auth failed"),
    SUMMARY_CLIENT_ERROR(4015, "summary client error"),
    SUMMARY_NET_TIMEOUT_ERROR(4016, "summary network timeout"),
    SUMMARY_CLIENT_NET_ERROR(4017, "summary client network error"),
    SUMMARY_ERROR_STREAM_PARSE(4018, "summary stream parse error"),
    SUMMARY_LOW_MEMORY_ERROR(4020, "low memory for the summary"),
    SUMMARY_LOW_BATTERY_ERROR(4021, "low battery for the summary"),
    SUMMARY_POWER_SAVE_MODEL_ERROR(4022, "summary stopped in power save mode"),
    SUMMARY_OVERLOAD_ERROR(4023, "summary service overloaded"),
    SUMMARY_HIGH_TEMPERATURE(4024, "summary stopped at high temperature"),
    UNAVAILABLE_LOW_MEMORY(4030, "summary unavailable with low memory"),
    GET_RUNTIME_FAILED(4031, "summary runtime not available"),
    LLM_NOT_SUPPORT_SUMMARY(4032, "content not supported by the model"),
    LLM_SERVICE_NOT_AVAILABLE(4033, "model service not available"),
    RECORD_SUMMARY_COUNT_ZERO(4034, "no summaries left"),
    SUMMARY_ERROR_OTHER(4099, "summary other error"),

    // Entity combination results
    ENTITY_COMBINE_PARAM_INVALID(4100, "entity combine param invalid"),
    ENTITY_COMBINE_EXTRACT_ERROR(4101, "entity extract error"),
    ENTITY_COMBINE_NET_TIMEOUT_ERROR(4102, "entity combine network timeout"),
    ENTITY_COMBINE_CLIENT_NET_ERROR(4103, "entity combine client network error"),
    ENTITY_COMBINE_INVOKE_THIRD_ERROR(4104, "entity combine third party error"),
    ENTITY_COMBINE_ERROR_OTHER(4199, "entity combine other error"),

    // Earphone summary start checks
    DEVICE_NOT_SUPPORT(5001, "device not supported"),
    CALL_NOT_SUPPORT(5002, "call not supported"),
    POWER_SAVE_MODE(5003, "power save mode is on"),
    VIP_MODE(5004, "vip mode is on"),
    BREATH_MODE(5005, "breath mode is on"),
    CALL_SUMMARY_ENABLE(5006, "call summary switch is off"),
    CALL_SUMMARY_DOING(5007, "call summary is running"),
    SUMMARY_READY_PREPARING(5008, "summary is preparing"),
    START_SUMMARY_METHOD_FAIL(5009, "start summary failed"),
    CLOSE_SUMMARY_METHOD_FAIL(5010, "close summary failed");

    companion object {
        /** The entry of [code], or null when no entry has it. */
        @JvmStatic
        fun fromCode(code: Int): SummaryErrorCode? = values().firstOrNull { it.code == code }
    }
}
