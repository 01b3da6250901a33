/*
 * toString gives each constant's lowercase text, so PARTNER prints "partner" and ABONENT
 * "abonent".
 */
package prinodor.taxi_order.paypppppp;

public enum CommissionMode {
	PARTNER("partner"), ABONENT("abonent");

	private final String text;

	private CommissionMode(final String text) {
		this.text = text;
	}

	@Override
	public String toString() {
		return text;
	}
}
