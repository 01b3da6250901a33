/*
 * Encodes bytes as a single Base64 string with Android's Base64 and NO_WRAP, so no line breaks;
 * getType reports "DatatypeConverter".
 */
package prinodor.taxi_order.paypppppp;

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
