/*
 * Edits the client's phone, name and referal phone. The phone and name start from MainActivity's
 * current values. On OK all three go back into MainActivity's static fields, which orders and
 * letters read. They are saved with tool.saveText before the screen closes.
 */
package prinodor.taxi_order;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import prinodor.taxi_order.tools.tool;

/** The client's phone, name and referal phone, saved for the next orders. */
public class register_activity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register);
        final EditText phone = findViewById(R.id.reg_phone);
        final EditText name = findViewById(R.id.reg_name);
        final EditText referal = findViewById(R.id.reg_referal);
        phone.setText(MainActivity.client_phone);
        name.setText(MainActivity.client_name);
        // The referal field starts from the extra, not from MainActivity.referal_phone.
        referal.setText(getIntent().getStringExtra("referal_phone"));
        findViewById(R.id.reg_ok).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MainActivity.client_phone = phone.getText().toString();
                MainActivity.client_name = name.getText().toString();
                MainActivity.referal_phone = referal.getText().toString();
                // Saved under the same names as the fields, so they can be loaded again; empty
                // text is stored as "".
                tool.saveText(MainActivity.activ_, "client_phone", MainActivity.client_phone);
                tool.saveText(MainActivity.activ_, "client_name", MainActivity.client_name);
                tool.saveText(MainActivity.activ_, "referal_phone", MainActivity.referal_phone);
                finish();
            }
        });
    }
}
