package com.coloros.translate.engine.asr;

import android.content.Context;

import engine.RtasrEngineFactory;
import app.util2.LogUtils;

public class AsrEngineFactory implements RtasrEngineFactory {
    @Override
    public Object generateRtasrEngine(Context context, String type, String key) {
        // A null type throws NullPointerException from this string switch.
        switch (type) {
            //短录音
            case "short_rtasr_default":
                //支持录屏播放声音
            case "short_rtasr_recorder_support_record_media":
                // The cases above fall through, so both short types get the same wrapper. The type
                // and key are passed on.
                ShortRtRecordWrapper shortAsr = new ShortRtRecordWrapper(context, type, key);
                return shortAsr;

            //长录音
            case "long_rtasr_default":
            case "long_rtasr_recorder":
            case "long_rtasr_recorder_support_global_call":
                //支持通话录制
            case "long_rtasr_recorder_support_record_call":
                //支持三方通话录制
            case "long_rtasr_recorder_support_third_call":
                LongRtAsrWrapper longAsr = new LongRtAsrWrapper(context, type, key);
                return longAsr;

            //其他类型暂不支持
            default:
                LogUtils.error("AsrEngineImpl", "generateRtasrEngine, not support type");
                break;
        }
        return null;
    }
}
