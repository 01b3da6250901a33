/*
 * Builds one checkbox per extra service from the parallel "list1" names and "list2" prices extras,
 * and tracks each tick in a Product kept in products. On the confirm button the ticked names are
 * joined with ", " and their prices summed into order_activity's shared static fields. The details
 * label is then updated, and a new cost is requested through Message_getCost before the screen
 * closes.
 */
package prinodor.taxi_order;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * Extra services (extras list1 text_details, list2 doplata) as ticked Product rows; the ticked
 * ones become order_activity.additional_options and doplata_uslug.
 */
public class Activity_details extends Activity {
    /**
     * Same order as the checkboxes; each Product's box flag mirrors its checkbox.
     */
    ArrayList<Product> products = new ArrayList<Product>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.details);
        LinearLayout list = findViewById(R.id.list_details);
        ArrayList<String> names = getIntent().getStringArrayListExtra("list1");
        ArrayList<String> prices = getIntent().getStringArrayListExtra("list2");
        // Names and prices are read by the same index, so prices must hold at least as many
        // entries as names, and each price must parse as an int or parseInt throws.
        for (int i = 0; i < names.size(); i++) {
            final Product product = new Product(names.get(i), Integer.parseInt(prices.get(i)), false);
            products.add(product);
            CheckBox box = new CheckBox(this);
            box.setText(product.name + " (+" + product.price + " руб.)");
            box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                    // product is final per iteration, so each listener writes only the flag of its
                    // own row.
                    product.box = isChecked;
                }
            });
            list.addView(box);
        }
        findViewById(R.id.btn_details).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String options = "";
                int sum = 0;
                for (Product product : products) {
                    if (product.box) {
                        // The separator is added only after the first ticked name, so one tick
                        // gives "A" and two give "A, B".
                        options += (options.equals("") ? "" : ", ") + product.name;
                        sum += product.price;
                    }
                }
                order_activity.additional_options = options;
                order_activity.doplata_uslug = sum;
                // With nothing ticked the label reads "нет" and the sum stays 0; ticks priced 50
                // and 30 show "A, B (+80 руб.)".
                order_activity.text_details.setText(options.equals("") ? "нет" : options + " (+" + sum + " руб.)");
                RequestTask.send(order_activity.Message_getCost, null);
                finish();
            }
        });
    }
}
