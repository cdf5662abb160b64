package com.oplus.summary;

import android.os.Bundle;

// Told of a retry summary's state.
interface IRetrySummaryListener {
    void onRetrySummaryState(int state, int type, in Bundle bundle);
}
