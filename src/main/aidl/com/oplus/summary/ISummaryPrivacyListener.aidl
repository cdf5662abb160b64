package com.oplus.summary;

import android.os.Bundle;

// Told by the statement (privacy) screen how the user answered.
interface ISummaryPrivacyListener {
    void onRecordSummaryState(in Bundle bundle);
}
