/*
 * Lists past orders from the seven parallel string-list extras list1 to list7, one row per index
 * of list1, with each column read by index through list.
 */
package prinodor.taxi_order;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/** One row an order: number, from, to, tariff, payment, sum, time (extras list1..list7). */
public class history_order extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_list);
        ArrayList<String> rows = new ArrayList<String>();
        ArrayList<String> list1 = getIntent().getStringArrayListExtra("list1");
        for (int i = 0; i < list1.size(); i++) {
            // list1 holds a zero-based number shown one higher, so "0" becomes "1. "; it must
            // parse as an int, and every other list needs an entry at each index.
            rows.add((Integer.parseInt(list1.get(i)) + 1) + ". " + list(2, i) + " → " + list(3, i)
                    + "\n" + list(4, i) + ", " + list(5, i) + ", " + list(6, i) + " руб., " + list(7, i));
        }
        ((ListView) findViewById(R.id.list_view)).setAdapter(
                new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
    }

    /**
     * Reads the extra again on every call.
     */
    String list(int n, int i) {
        return getIntent().getStringArrayListExtra("list" + n).get(i);
    }
}
