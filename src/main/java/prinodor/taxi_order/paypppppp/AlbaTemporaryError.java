/*
 * Checked exception that carries only a message string.
 */
package prinodor.taxi_order.paypppppp;

public class AlbaTemporaryError extends Exception {

    private static final long serialVersionUID = 5888203561626342646L;

    public AlbaTemporaryError(final String message) {
        super(message);
    }
}
