package com.coloros.translate.engine;

interface IRegisterListener {
    void callback(int resultCode, String data);
}
