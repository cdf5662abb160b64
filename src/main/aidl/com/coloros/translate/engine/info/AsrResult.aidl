package com.coloros.translate.engine.info;

parcelable AsrResult;
