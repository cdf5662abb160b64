package com.oplus.aiunit.common.slot;

import android.content.Context;
import android.net.Uri;

import com.oplus.aiunit.core.base.AIContext;
import com.oplus.aiunit.core.base.FrameInputSlot;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * Stand-in for the AI Unit SDK's continuous authentication request slot: the data to check, given
 * as a content Uri or as bytes.
 */
public class PersistentAuthenticationInputSlot extends FrameInputSlot {
    private Context context;
    private Uri uri;
    private byte[] data;

    public PersistentAuthenticationInputSlot(AIContext aiContext) {
        super(aiContext);
    }

    public void setUri(Context context, Uri uri) {
        this.context = context;
        this.uri = uri;
        this.data = null;
    }

    public void setInputFile(byte[] bytes, int length) {
        this.data = bytes == null ? null : Arrays.copyOf(bytes, Math.max(0, Math.min(length, bytes.length)));
        this.uri = null;
    }

    /** The data given, read from the Uri when one was set; null when there is none or it can't be read. */
    public byte[] readInput() {
        if (data != null) {
            return data;
        }
        if (context == null || uri == null) {
            return null;
        }
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException | SecurityException e) {
            return null;
        }
    }
}
