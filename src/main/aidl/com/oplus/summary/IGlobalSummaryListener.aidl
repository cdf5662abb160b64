package com.oplus.summary;

import android.os.Bundle;

// Told of a global summary's state.
interface IGlobalSummaryListener {
    void onCallSummaryState(int state, int code, in Bundle data);
}
