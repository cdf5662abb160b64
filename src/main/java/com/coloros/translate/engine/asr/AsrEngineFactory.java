package com.coloros.translate.engine.asr;

import android.content.Context;

import engine.RtasrEngineFactory;
import app.util2.LogUtils;

public class AsrEngineFactory implements RtasrEngineFactory {
    @Override
    public Object generateRtasrEngine(Context context, String type, String key) {
        // A null type throws NullPointerException from this string switch. Each type gets its own
        // wrapper; the key (the calling package) is not needed to build them.
        switch (type) {
            //短录音
            case "short_rtasr_default":
                return new ShortRtAsrWrapper(context);
            //支持录屏播放声音
            case "short_rtasr_recorder_support_record_media":
                return new ShortWithScreenMediaWrapper(context);

            //长录音
            case "long_rtasr_default":
                return new LongRtAsrWrapper(context);
            case "long_rtasr_recorder":
                return new LongRtAsrWithRecorderWrapper(context);
            //全局录音
            case "long_rtasr_recorder_support_global_call":
                return new LongRtAsrWithGlobalRecorderWrapper(context);
            //支持通话录制
            case "long_rtasr_recorder_support_record_call":
                return new LongRtAsrWithCallRecorderWrapper(context);
            //支持三方通话录制
            case "long_rtasr_recorder_support_third_call":
                return new LongRtAsrRecorderWrapper(context);

            //其他类型暂不支持
            default:
                LogUtils.error("AsrEngineImpl", "generateRtasrEngine, not support type");
                break;
        }
        return null;
    }
}
