package com.coloros.translate.engine;

interface ITranslateEngine {
}
