/*
 * Fetches a URL synchronously and returns a closeable response.
 */
package net.jalvovia;

import java.io.IOException;

public interface Fetcher {
    HttpResponse fetchSync(String url) throws IOException;
}
