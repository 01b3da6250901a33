/*
 * Puts the coordinates into a map under keys x and y and passes it with the URL to the instance's
 * HttpRestRequester, returning getRequest's string unchanged. The URL is rebuilt on each call from
 * MainActivity's static ip_adres and port_adres, so new values take effect on the next request; an
 * IOException becomes an HttpTemporaryError.
 */
package prinodor.taxi_order.requester_get_post;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.json.JSONException;

import prinodor.taxi_order.MainActivity;

public class HttpService {
	private Logger logger = Logger.getLogger(HttpService.class.getName());
	private HttpRestRequester requester = new HttpRestRequester(logger);
	// Asks the server for the object nearest to the given coordinates
	public String getNearestObject(String x_search, String y_search) throws HttpTemporaryError, HttpFatalError, JSONException {
		Map<String, String> params = new HashMap<String, String>();
		params.put("x", x_search);
		params.put("y", y_search);
		try {
			String url = "http://"+MainActivity.ip_adres+":"+MainActivity.port_adres+"/api_client/get_nearest_object";
			return requester.getRequest(url, params);
		} catch (IOException e) {
			throw new HttpTemporaryError("Can't get the nearest object: " + e.getMessage());
		}
	}
}
