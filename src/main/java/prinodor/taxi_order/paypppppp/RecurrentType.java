/*
 * toString gives each constant's lowercase text, so FIRST prints "first" and NEXT "next".
 */
package prinodor.taxi_order.paypppppp;

public enum RecurrentType {
	FIRST("first"), NEXT("next");

	private final String text;

	private RecurrentType(final String text) {
		this.text = text;
	}

	@Override
	public String toString() {
		return text;
	}

}
