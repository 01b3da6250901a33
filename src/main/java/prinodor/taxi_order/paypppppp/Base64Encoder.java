/*
 * Declares an encoder contract: encode turns bytes into a String, and getType names the encoding.
 */
package prinodor.taxi_order.paypppppp;

public abstract class Base64Encoder {

	public abstract String encode(final byte[] bytes);

	public abstract String getType();
}
