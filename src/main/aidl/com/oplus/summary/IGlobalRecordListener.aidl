package com.oplus.summary;

import android.os.Bundle;

// Told of a global recording's state.
interface IGlobalRecordListener {
    void onGlobalRecordState(int state, int errCode, String callId, in Bundle data);
}
