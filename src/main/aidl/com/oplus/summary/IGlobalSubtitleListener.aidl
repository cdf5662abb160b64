package com.oplus.summary;

import android.os.Bundle;

// Told of the global subtitles' state.
interface IGlobalSubtitleListener {
    void onGlobalSubtitleState(int state, in Bundle extra);
}
