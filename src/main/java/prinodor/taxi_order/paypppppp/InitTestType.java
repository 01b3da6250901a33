/*
 * toString returns each constant's text, and NONE yields "0" rather than a lowercase name.
 */
package prinodor.taxi_order.paypppppp;

public enum InitTestType {
	NONE("0"), OK("ok"), OPERATOR_CANCEL("operator_cancel");

	private final String text;

	private InitTestType(final String text) {
		this.text = text;
	}

	@Override
	public String toString() {
		return text;
	}
}
