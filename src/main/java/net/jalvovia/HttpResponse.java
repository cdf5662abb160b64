/*
 * A closeable HTTP result exposing its body stream, content type, error text and success flag.
 */
package net.jalvovia;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

public interface HttpResponse extends Closeable {
    InputStream bodyByteStream() throws IOException;

    String contentType();

    String error();

    boolean isSuccessful();
}
