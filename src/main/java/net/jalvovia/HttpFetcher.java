/*
 * Fetches with a plain GET over HttpURLConnection and wraps the connected connection in an
 * HttpUrlResponse.
 */
package net.jalvovia;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpFetcher implements Fetcher {
    @Override
    public HttpResponse fetchSync(String url) throws IOException {
        URL url2 = new URL(url);
        HttpURLConnection connection = (HttpURLConnection) url2.openConnection();
        connection.setRequestMethod("GET");
        // An unreachable host or bad connection throws IOException here, before any response
        // object exists.
        connection.connect();
        HttpResponse httpResponse = new HttpUrlResponse(connection);
        return httpResponse;
    }
}
