package com.oplus.summary;

import android.os.Bundle;

// Told of a record summary's state.
interface IRecordSummaryListener {
    void onRecordSummaryState(int state, int type, in Bundle bundle);
}
