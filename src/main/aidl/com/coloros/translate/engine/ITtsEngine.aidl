package com.coloros.translate.engine;

import com.coloros.translate.engine.ITtsListener;
import com.coloros.translate.engine.info.TtsParams;

/** The text-to-speech engine. */
interface ITtsEngine {
    void destroy();
    void playText(String text, in TtsParams params, ITtsListener listener);
    void release();
    void stopPlay();
}
