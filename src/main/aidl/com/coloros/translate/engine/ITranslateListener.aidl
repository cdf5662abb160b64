package com.coloros.translate.engine;

interface ITranslateListener {
}
