/*
 * Pays the order id held in MainActivity.for_save_pay_id_order_recur with the entered card and,
 * once the server reports it paid, binds that id as order_activity.pay_order_id. The button writes
 * the e-mail back into MainActivity.email_order_recur, builds a pay_order form with
 * RequestTask_Post.form and posts it on a worker thread. The reply goes to paid on the UI thread.
 * A refused payment keeps the screen open so the user can try again.
 */
package prinodor.taxi_order.paypost;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONObject;

import prinodor.taxi_order.MainActivity;
import prinodor.taxi_order.R;
import prinodor.taxi_order.RequestTask;
import prinodor.taxi_order.RequestTask_Post;
import prinodor.taxi_order.order_activity;
import prinodor.taxi_order.tools.tool;

/**
 * Card registration ("NAME", "COST"): pays MainActivity.for_save_pay_id_order_recur with
 * pay_order; a paid answer binds the card as pay_order_id.
 */
public class CardActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.card);
		((TextView) findViewById(R.id.card_name)).setText(getIntent().getStringExtra("NAME") + ": "
				+ getIntent().getStringExtra("COST") + " руб.");
		final EditText email = findViewById(R.id.card_email);
		// Prefilled with the address stored by the last click on this screen.
		email.setText(MainActivity.email_order_recur);
		findViewById(R.id.card_pay).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MainActivity.email_order_recur = email.getText().toString();
				// Built on the UI thread because it reads the views; the cost comes from the
				// "COST" extra.
				final String form = RequestTask_Post.form("order_id", MainActivity.for_save_pay_id_order_recur,
						"card_number", text(R.id.card_number), "card_date", text(R.id.card_date),
						"cvc", text(R.id.card_cvc), "email", MainActivity.email_order_recur,
						"cost", getIntent().getStringExtra("COST"));
				new Thread(new Runnable() {
					public void run() {
						final String answer = RequestTask_Post.post("pay_order", form);
						runOnUiThread(new Runnable() {
							public void run() {
								paid(answer);
							}
						});
					}
				}).start();
			}
		});
	}

	String text(int id) {
		return ((EditText) findViewById(id)).getText().toString();
	}

	/**
	 * Binding needs data.status "paid"; a null or malformed answer has already shown its message
	 * in parse and returns without a toast.
	 */
	void paid(String answer) {
		JSONObject json = RequestTask.parse(answer);
		if (json == null) return;
		JSONObject data = json.optJSONObject("data");
		if (data != null && data.optString("status").equals("paid")) {
			// The paid order id becomes the card reference sent with later orders and is saved
			// under "pay_order_id".
			order_activity.pay_order_id = MainActivity.for_save_pay_id_order_recur;
			tool.saveText(MainActivity.activ_, "pay_order_id", order_activity.pay_order_id);
			Toast.makeText(this, "Карта привязана", Toast.LENGTH_LONG).show();
			finish();
		} else {
			Toast.makeText(this, "Оплата не прошла, карта не привязана", Toast.LENGTH_LONG).show();
		}
	}
}
