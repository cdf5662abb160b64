/*
 * Declares an audio saver's setup through configure and init, writes of two byte arrays, finish
 * and destroy, and tag-keyed path and file lookups.
 */
package com.coloros.translate.engine.asr.audiofile;

import android.os.Bundle;

import java.io.File;

public interface AudioFileSaver {
    void configure(Bundle param);
    void destroy();
    void finish();
    String getPath(String tag, String extraName);
    File getRecordFile(String tag, String fileName);
    File getTempFile(String tag, String fileName);
    void init(String prefix, String time, boolean isStart);
    void setNotSaveToRecord();
    void write(byte[] buf, byte[] buf2);
}
