package com.coloros.translate.engine;

import android.os.Bundle;
import com.coloros.translate.engine.IAsrEngine;
import com.coloros.translate.engine.IEldaTorEngine;
import com.coloros.translate.engine.IFileAsrEngine;
import com.coloros.translate.engine.IMixAudioEngine;
import com.coloros.translate.engine.IRegisterListener;
import com.coloros.translate.engine.IRtasrEngine;
import com.coloros.translate.engine.ITtsEngine;

/** The translate engine service's binder: hands out one engine per type. */
interface ITranslateServiceBinder {
    void clearMap(String type);
    IAsrEngine generateAsrEngine(String type);
    IFileAsrEngine generateFileAsrEngine(String type);
    IMixAudioEngine generateMixAudioEngine(String type);
    IRtasrEngine generateRtasrEngine(String type);
    IEldaTorEngine generateEldaTorEngine(String type);
    ITtsEngine generateTtsEngine(String type);
    Bundle invokeMethod(String method, String arg, in Bundle bundle);
    void registerClient(IRegisterListener listener);
    void unRegisterClient(IRegisterListener listener);
}
