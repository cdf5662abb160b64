package com.coloros.translate.engine;

interface IMediaEngine {
}
