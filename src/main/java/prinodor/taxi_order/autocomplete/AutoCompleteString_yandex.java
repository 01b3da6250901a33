/*
 * Finds an address for the pickup or the destination and writes it into order_activity. Each edit
 * of the search field runs a get_addresses_like request keyed "addresses", whose data array comes
 * back through Message_addresses and refills adres_list and adapter in the same order. Tapping a
 * row, or the nearest button, leads to pick, which fills the from_ or to_ fields by
 * order_activity.metoda, asks for a new cost and closes the screen. adres_list and adapter are
 * static, so the handler fills whichever screen created the adapter last.
 */
package prinodor.taxi_order.autocomplete;

import android.app.Activity;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import prinodor.taxi_order.MainActivity;
import prinodor.taxi_order.R;
import prinodor.taxi_order.RequestTask;
import prinodor.taxi_order.order_activity;
import prinodor.taxi_order.requester_get_post.HttpService;
import prinodor.taxi_order.tools.tool;

/**
 * Address search for the pickup (order_activity.metoda 1) or the destination (metoda 2): typed
 * street, get_addresses_like suggestions, or the address nearest the device (get_nearest_object).
 */
public class AutoCompleteString_yandex extends Activity {
	/**
	 * Indexed like the adapter rows, so a clicked position maps straight to its JSON object.
	 */
	static ArrayList<JSONObject> adres_list = new ArrayList<JSONObject>();
	/**
	 * Created in onCreate; the handler needs it before any reply arrives.
	 */
	static ArrayAdapter<String> adapter;

	public static Handler Message_addresses = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Both lists are cleared first, so an empty array leaves an empty list rather than
			// stale rows.
			JSONArray found = (JSONArray) msg.obj;
			adres_list.clear();
			adapter.clear();
			for (int i = 0; i < found.length(); i++) {
				adres_list.add(found.optJSONObject(i));
				adapter.add(adres(found.optJSONObject(i)));
			}
		}
	};

	/** What the list and the order form show of an address. */
	static String adres(JSONObject a) {
		// Street "Невский проспект" and house "1" give "Невский проспект, 1"; missing fields read
		// as "".
		return a.optString("street") + ", " + a.optString("house");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		ListView list = findViewById(R.id.search_list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				pick(adres_list.get(position));
			}
		});
		((EditText) findViewById(R.id.search_text)).addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				try {
					// Each change starts its own request and each reply replaces the whole list;
					// the text is URL-encoded so spaces and Cyrillic survive in the query.
					new RequestTask().execute("get_addresses_like?",
							"street=" + URLEncoder.encode(s.toString(), "UTF-8"), "addresses");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		});
		findViewById(R.id.search_nearest).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				nearest();
			}
		});
	}

	void nearest() {
		try {
			// Only the GPS provider's last fix is used; with no fix, or without permission,
			// x_search and y_search keep their earlier values.
			Location location = ((LocationManager) getSystemService(LOCATION_SERVICE))
					.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (location != null) {
				// x_search takes the longitude and y_search the latitude, in that order for
				// getNearestObject.
				MainActivity.x_search = String.valueOf(location.getLongitude());
				MainActivity.y_search = String.valueOf(location.getLatitude());
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		// The lookup goes over the network, so it runs on its own thread, and pick, which touches
		// views, runs back on the UI thread.
		new Thread(new Runnable() {
			public void run() {
				String answer = null;
				try {
					answer = new HttpService().getNearestObject(MainActivity.x_search, MainActivity.y_search);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// parse runs on the worker thread; on failure it only posts to a Handler, which
				// may be done from any thread.
				final JSONObject json = RequestTask.parse(answer);
				runOnUiThread(new Runnable() {
					public void run() {
						if (json == null) return;
						if (json.optInt("code") != 0) {
							RequestTask.send(order_activity.Message_dialog_order_mes, json.optString("descr"));
						} else {
							pick(json.optJSONObject("data"));
						}
					}
				});
			}
		}).start();
	}

	void pick(JSONObject a) {
		String adres = adres(a);
		// metoda 1 fills the pickup; any other value fills the destination.
		if (order_activity.metoda == 1) {
			order_activity.from_city = a.optString("city");
			order_activity.from_street = a.optString("street");
			order_activity.from_house = a.optString("house");
			order_activity.from_lat = a.optString("lat");
			order_activity.from_lon = a.optString("lon");
			order_activity.text_from_adres.setText(adres);
			// Only the pickup is remembered: its label and coordinates are saved, and its city
			// becomes the title through setTitleText_.
			MainActivity.full_from_adres = adres;
			tool.saveText(MainActivity.activ_, "full_from_adres", adres);
			tool.saveText(MainActivity.activ_, "from_lat", order_activity.from_lat);
			tool.saveText(MainActivity.activ_, "from_lon", order_activity.from_lon);
			MainActivity.name_city = order_activity.from_city;
			MainActivity.setTitleText_();
		} else {
			order_activity.to_city = a.optString("city");
			order_activity.to_street = a.optString("street");
			order_activity.to_house = a.optString("house");
			order_activity.to_lat = a.optString("lat");
			order_activity.to_lon = a.optString("lon");
			order_activity.text_to_adres.setText(adres);
		}
		// Both branches ask for a new cost before the screen closes.
		RequestTask.send(order_activity.Message_getCost, null);
		finish();
	}
}
