package com.coloros.translate.engine;

import com.coloros.translate.engine.ISmoothListener;

/** The text smoothing engine. */
interface IEldaTorEngine {
    void destroy();
    void destroyEngine();
    void smoothText(String text, ISmoothListener listener);
}
