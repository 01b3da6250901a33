/*
 * Runs a GET against the server off the main thread and routes the reply by key, the third execute
 * argument. doInBackground joins command and query onto MainActivity.PLACES_API_BASE through open
 * and reads the whole body with read. onPostExecute runs on the UI thread: it parses the envelope
 * with parse, sends a non-zero code's descr to the order message dialog, and otherwise hands the
 * data field to the Handler that matches key. open, read, parse and send are static and are reused
 * by RequestTask_Post, CardActivity and the address search.
 */
package prinodor.taxi_order;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

import prinodor.taxi_order.autocomplete.AutoCompleteString_yandex;

/**
 * GET of MainActivity.PLACES_API_BASE + command + query off the main thread; the answer's data
 * goes to the handler that the key names, a refusal or a failed connection to the message dialog.
 */
public class RequestTask extends AsyncTask<String, Void, String> {
    /**
     * Set in the background step and read afterwards in onPostExecute.
     */
    String key;

    public static void sendGet(String command, String query, String key, boolean check) {
        // Each call builds a new task, since an AsyncTask can be executed only once.
        new RequestTask().execute(command, query, key);
    }

    @Override
    protected String doInBackground(String... params) {
        key = params[2];
        try {
            return read(open(params[0] + params[1]));
        } catch (IOException e) {
            return null;
        }
    }

    static URLConnection open(String command) throws IOException {
        URLConnection con = new URL(MainActivity.PLACES_API_BASE + command).openConnection();
        con.setRequestProperty("User-Agent", order_activity.USER_AGENT);
        return con;
    }

    static String read(URLConnection con) throws IOException {
        // The "\A" delimiter makes next() return the whole stream as one token; an empty body has
        // no token, hence "".
        Scanner s = new Scanner(con.getInputStream(), "UTF-8").useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }

    /** The answer's envelope; null, with the message shown, when there is no answer. */
    public static JSONObject parse(String answer) {
        try {
            return new JSONObject(answer);
        } catch (JSONException | NullPointerException e) {
            // Malformed text and a null answer both end here, so either shows "Нет связи с
            // сервером" and the caller gets null.
            send(order_activity.Message_dialog_order_mes, "Нет связи с сервером");
            return null;
        }
    }

    public static void send(Handler handler, Object obj) {
        // obtainMessage gives a message bound to this handler, so sendMessage delivers it on that
        // handler's thread.
        Message mess = handler.obtainMessage();
        mess.obj = obj;
        handler.sendMessage(mess);
    }

    @Override
    protected void onPostExecute(String answer) {
        JSONObject json = parse(answer);
        if (json == null) return;
        // optInt reads a missing code as 0, so only an explicit non-zero code counts as a refusal.
        if (json.optInt("code") != 0) {
            send(order_activity.Message_dialog_order_mes, json.optString("descr"));
            return;
        }
        Object data = json.opt("data");
        // Keys not listed here are ignored.
        switch (key) {
            case "order_info": send(status_activity.Message_order_info, data); break;
            case "bonus_info": send(MainActivity.Message_bonus, data); break;
            case "referal_info": send(MainActivity.Message_referal, data); break;
            case "history_order": send(MainActivity.Message_history_orders, data); break;
            case "get_check_pay_order":
                // Stores the order id that CardActivity later pays and binds, before MainActivity
                // is asked to open the card screen.
                MainActivity.for_save_pay_id_order_recur = ((JSONObject) data).optString("order_id");
                send(MainActivity.Message_open_pay_register, null);
                break;
            case "clock": send(order_activity.Message_clock, data); break;
            case "tariffs": send(order_activity.Message_tarifs, data); break;
            case "dop_details": send(order_activity.Message_details, data); break;
            case "get_list_pay": send(order_activity.Message_state_tip_pay, data); break;
            case "addresses": send(AutoCompleteString_yandex.Message_addresses, data); break;
        }
    }
}
