/*
 * Shows the aferta layout. Pressing its button stores first_aferta as "true" through tool.saveText
 * and closes this screen.
 */
package prinodor.taxi_order.tools;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import prinodor.taxi_order.MainActivity;
import prinodor.taxi_order.R;

public class Aferta extends Activity {
	private Button buttonSend;
	 
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aferta);
		buttonSend = findViewById(R.id.buttonAferta);
		buttonSend.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The value is stored in MainActivity.activ_'s preferences rather than this
				// activity's, because getPreferences is separate for each activity. Reading the
				// value back needs that same activity.
				tool.saveText(MainActivity.activ_,"first_aferta","true");
				finish();
			}
		});
	}

	// key events are swallowed so the offer can only be closed by accepting it
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back shows a long toast. Both branches return false without calling super.onKeyDown.
			Toast.makeText(getApplicationContext(), "back press",Toast.LENGTH_LONG).show();
			return false;
		}
		return false;
	}
}
