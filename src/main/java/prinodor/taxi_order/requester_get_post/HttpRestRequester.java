/*
 * Builds a query string from the params map, logs the full URL at FINE and returns the whole body
 * of a GET on it.
 */
package prinodor.taxi_order.requester_get_post;

import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Scanner;
import java.util.logging.Logger;

/**
 * GET of the url with the params as its query; the answer's body as it comes.
 */
public class HttpRestRequester {
	private final Logger logger;

	public HttpRestRequester(final Logger logger) {
		this.logger = logger;
	}

	public String getRequest(final String url, final Map<String, String> params) throws IOException {
		StringBuilder query = new StringBuilder();
		// The first pair gets "?" and each later one "&", in the map's iteration order: {x=1, y=a
		// b} gives "?x=1&y=a+b". An empty map adds nothing.
		for (Map.Entry<String, String> param : params.entrySet()) {
			query.append(query.length() == 0 ? "?" : "&").append(param.getKey()).append('=')
					.append(URLEncoder.encode(param.getValue(), "UTF-8"));
		}
		logger.fine("GET " + url + query);
		// The "\A" delimiter makes the whole body one token; an empty body gives "".
		Scanner s = new Scanner(new URL(url + query).openStream(), "UTF-8").useDelimiter("\\A");
		return s.hasNext() ? s.next() : "";
	}
}
