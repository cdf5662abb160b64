package com.oplus.summary;

import android.os.Bundle;

// Told by the language screen which language was picked.
interface ILanguageSelectCallback {
    void callback(in Bundle data);
}
