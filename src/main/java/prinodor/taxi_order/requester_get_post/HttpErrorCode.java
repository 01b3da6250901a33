package prinodor.taxi_order.requester_get_post;

public enum HttpErrorCode {
	TYPE("type"), AUTH("auth"), DATA("data"), COMMON("common"), UNIQUE("unique");

	// Declaring a string value against the instance of enum type
	private final String text;

	// enum type constructor
	HttpErrorCode(final String text) {
		this.text = text;
	}

	@Override
	public String toString() {
		return text;
	}

	/**
	 * Case-insensitive lookup by text; null or unknown text falls back to COMMON, so it never
	 * returns null.
	 */
	public static HttpErrorCode fromString(final String text) {
		if (text != null)
			for (final HttpErrorCode hec : HttpErrorCode.values())
				if (text.equalsIgnoreCase(hec.text))
					return hec;
		return COMMON;
	}

}
