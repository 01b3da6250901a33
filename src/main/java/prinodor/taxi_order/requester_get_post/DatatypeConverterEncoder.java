/*
 * Turns a byte array into one Base64 string through Android's Base64 with NO_WRAP, adding no line
 * breaks; getType returns "DatatypeConverter".
 */
package prinodor.taxi_order.requester_get_post;

import android.util.Base64;

public class DatatypeConverterEncoder extends Base64Encoder {

	@Override
	public String encode(final byte[] bytes) {
		return Base64.encodeToString(bytes, Base64.NO_WRAP /*
															 * no line
															 * breaks
															 */);
	}

	@Override
	public String getType() {
		return "DatatypeConverter";
	}
}
