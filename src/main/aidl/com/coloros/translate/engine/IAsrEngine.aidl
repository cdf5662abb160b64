package com.coloros.translate.engine;

interface IAsrEngine {
    void destroy();
}
