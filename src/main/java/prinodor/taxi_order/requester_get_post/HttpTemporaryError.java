/*
 * Checked exception with only a message; HttpService throws it when a request fails with
 * IOException.
 */
package prinodor.taxi_order.requester_get_post;

public class HttpTemporaryError extends Exception {

    private static final long serialVersionUID = 5888203561626342646L;

    public HttpTemporaryError(final String message) {
        super(message);
    }
}
