package com.coloros.translate.engine;

import android.os.Bundle;

interface IRtasrResultListener {
    void onResult(in Bundle bundle);
    void onStatus(int status, String message);
}
