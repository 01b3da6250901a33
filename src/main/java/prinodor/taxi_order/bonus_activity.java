/*
 * Shows the "bonus_count" and "bonus_text" extras as one text block, the count first.
 */
package prinodor.taxi_order;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class bonus_activity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_text);
        ((TextView) findViewById(R.id.text_info)).setText("Ваши бонусы: "
                + getIntent().getStringExtra("bonus_count") + "\n" + getIntent().getStringExtra("bonus_text"));
    }
}
