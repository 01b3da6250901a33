/*
 * Checked exception that pairs a message with an HttpErrorCode; the message-only constructor sets
 * COMMON, while the two-argument one stores the given code unchecked, so it can be null.
 */
package prinodor.taxi_order.requester_get_post;

public class HttpFatalError extends Exception {

    private static final long serialVersionUID = -3979667104002126209L;
    HttpErrorCode code;

    public HttpErrorCode getCode() {
        return code;
    }

    public void setCode(final HttpErrorCode code) {
        this.code = code;
    }

    public HttpFatalError(final String message) {
        super(message);
        setCode(HttpErrorCode.COMMON);
    }

    public HttpFatalError(final String message, final HttpErrorCode code) {
        super(message);
        this.code = code;
    }
}
