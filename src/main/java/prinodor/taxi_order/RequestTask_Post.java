/*
 * POSTs URL-encoded forms to the server off the main thread. sendPostRequest collects client and
 * order values from MainActivity, order_activity and dialog_picker as name/value pairs, form
 * encodes them, and execute hands command and body to doInBackground, which calls post.
 * onPostExecute parses the reply with RequestTask.parse, then stores a new order id, updates the
 * cost label or routes a refusal to a dialog. form and post are static so that CardActivity can
 * reuse them for pay_order.
 */
package prinodor.taxi_order;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLConnection;
import java.net.URLEncoder;

import org.json.JSONObject;

import prinodor.taxi_order.datetime.dialog_picker;
import prinodor.taxi_order.tools.tool;

/**
 * POST of the order form's values to MainActivity.PLACES_API_BASE + command off the main thread:
 * create_order (bonus "1" pays with bonus) and call_cost.
 */
public class RequestTask_Post extends AsyncTask<String, Void, String> {
    /**
     * Set before execute and read by onPostExecute to pick the create_order handling.
     */
    String command;

    public void sendPostRequest(String zapros, String bonus, String command) {
        this.command = command;
        // Name then value, pair after pair; form relies on the even length.
        String[] fields = {"telefon", MainActivity.client_phone, "name", MainActivity.client_name,
                "referal_phone", MainActivity.referal_phone,
                "from_city", order_activity.from_city, "from_street", order_activity.from_street,
                "from_house", order_activity.from_house, "from_lat", order_activity.from_lat,
                "from_lon", order_activity.from_lon, "to_city", order_activity.to_city,
                "to_street", order_activity.to_street, "to_house", order_activity.to_house,
                "to_lat", order_activity.to_lat, "to_lon", order_activity.to_lon,
                "tarif_id", order_activity.tarif_id, "time_order", dialog_picker.time_order,
                "additional_options", order_activity.additional_options,
                "doplata_uslug", String.valueOf(order_activity.doplata_uslug),
                "tip_oplaty", String.valueOf(order_activity.tip_oplaty),
                "pay_order_id", order_activity.pay_order_id, "bonus", bonus};
        // An AsyncTask runs only once, so each request needs a new RequestTask_Post.
        execute(command, form(fields));
    }

    public static String form(String... fields) {
        StringBuilder form = new StringBuilder();
        try {
            // Steps by two, with fields[i] as the name and fields[i+1] as its value, and a null
            // value is sent empty: ("a", "x y", "b", null) gives "a=x+y&b=".
            for (int i = 0; i < fields.length; i += 2) {
                form.append(i == 0 ? "" : "&").append(fields[i]).append('=')
                        .append(URLEncoder.encode(fields[i + 1] == null ? "" : fields[i + 1], "UTF-8"));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return form.toString();
    }

    /** POSTs the form; null when the server can't be reached. */
    public static String post(String command, String form) {
        try {
            URLConnection con = RequestTask.open(command);
            // Enables writing a request body, which makes the connection send it as the request.
            con.setDoOutput(true);
            OutputStream out = con.getOutputStream();
            out.write(form.getBytes("UTF-8"));
            // The body is written and closed before read asks for the reply.
            out.close();
            return RequestTask.read(con);
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    protected String doInBackground(String... params) {
        return post(params[0], params[1]);
    }

    @Override
    protected void onPostExecute(String answer) {
        boolean create = command.equals("create_order");
        // The progress dialog closes before parsing, so it goes away whatever the outcome.
        if (create && order_activity.dialog_progres != null) {
            order_activity.dialog_progres.dismiss();
        }
        JSONObject json = RequestTask.parse(answer);
        if (json == null) return;
        int code = json.optInt("code");
        JSONObject data = json.optJSONObject("data");
        // For create_order, code 1 opens the bonus dialog with descr and code 2 goes to
        // Message_state_cancel_pay; any other non-zero code, of either command, goes to the
        // message dialog.
        if (create && code == 1) {
            RequestTask.send(order_activity.Message_dialog_bonus_order, json.optString("descr"));
        } else if (create && code == 2) {
            RequestTask.send(order_activity.Message_state_cancel_pay, null);
        } else if (code != 0) {
            RequestTask.send(order_activity.Message_dialog_order_mes, json.optString("descr"));
        } else if (create) {
            // The new id is saved under "id_order", then MainActivity is sent status 2.
            order_activity.id_order = data.optString("order_id");
            tool.saveText(MainActivity.activ_, "id_order", order_activity.id_order);
            RequestTask.send(MainActivity.Message_order_status, 2);
        } else {
            // Any other command with code 0 updates the cost: sum is rounded for display and dist
            // is shown as sent, so sum 115.6 and dist 0.8 give "Стоимость: 116 руб. (0.8 км)".
            order_activity.order_cost = data.optDouble("sum");
            order_activity.order_dist = data.optDouble("dist");
            order_activity.text_cost.setText("Стоимость: " + Math.round(order_activity.order_cost)
                    + " руб. (" + order_activity.order_dist + " км)");
        }
    }
}
