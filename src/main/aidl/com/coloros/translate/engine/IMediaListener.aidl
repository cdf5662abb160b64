package com.coloros.translate.engine;

interface IMediaListener {
}
