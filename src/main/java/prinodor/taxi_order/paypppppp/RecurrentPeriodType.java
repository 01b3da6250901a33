/*
 * Holds the single constant BY_REQUEST, whose toString yields "byrequest" with no separator.
 */
package prinodor.taxi_order.paypppppp;

public enum RecurrentPeriodType {
	BY_REQUEST("byrequest");

	private final String text;

	private RecurrentPeriodType(final String text) {
		this.text = text;
	}

	@Override
	public String toString() {
		return text;
	}

}
