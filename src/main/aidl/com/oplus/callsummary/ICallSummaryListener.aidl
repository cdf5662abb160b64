package com.oplus.callsummary;

import android.os.Bundle;

// Told of the call summary's state (start record, recording, end) by CallSummaryService.
interface ICallSummaryListener {
    void onCallSummaryState(int state, int progress, String callId, in Bundle info);
}
