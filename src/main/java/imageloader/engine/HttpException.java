package imageloader.engine;

import java.io.IOException;

/**
 * An exception for a failed HTTP request that carries the request's status code.
 */
public final class HttpException extends IOException {

    /**
     * A status code indicating that no status code is available.
     */
    public static final int UNKNOWN = -1;
    /**
     * A fixed serial version, since IOException is Serializable.
     */
    private static final long serialVersionUID = 1L;
    private final int statusCode;

    /**
     * @param statusCode The current HTTP status code, or {@link #UNKNOWN} if the status code was
     *                   not available.
     */
    public HttpException(int statusCode) {
        this("Http request failed", statusCode);
    }

    /**
     * Carries no status code, so getStatusCode() returns UNKNOWN.
     */
    @Deprecated
    public HttpException(String message) {
        this(message, UNKNOWN);
    }

    /**
     * @param statusCode The current HTTP status code, or {@link #UNKNOWN} if the status code was
     *                   not available.
     */
    public HttpException(String message, int statusCode) {
        this(message, statusCode, null /* cause */);
    }

    /**
     * @param statusCode The current HTTP status code, or {@link #UNKNOWN} if the status code was
     *                   not available.
     * @param cause      The cause.
     */
    public HttpException(String message, int statusCode, Throwable cause) {
        // The message always ends with the status code. For example, new HttpException(404) reads
        // "Http request failed, status code: 404", and an unknown code reads "status code: -1".
        super(message + ", status code: " + statusCode, cause);
        this.statusCode = statusCode;
    }

    /**
     * Returns the current HTTP status code, or {@link #UNKNOWN} if the status code was not
     * available.
     */
    public int getStatusCode() {
        return statusCode;
    }
}
