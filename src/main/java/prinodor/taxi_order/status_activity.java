/*
 * Shows the running order's number, state, car and driver, and handles each get_order_info reply
 * that arrives through Message_order_info. A change of state posts the state text to
 * order_activity.Message_sound_mes. A finished or aborted state clears the saved order id and
 * sends MainActivity status 1. text_status is static, so replies update the most recently created
 * view.
 */
package prinodor.taxi_order;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;

import prinodor.taxi_order.tools.tool;

/**
 * Shown in frgmCont while an order runs; MainActivity.UpdateTimeTask polls get_order_info.
 */
public class status_activity extends Fragment {
    /**
     * The last state seen; a message goes out only when it changes.
     */
    static String state = "";
    static TextView text_status;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.view_text, null);
        text_status = v.findViewById(R.id.text_info);
        text_status.setText("Заказ № " + order_activity.id_order);
        return v;
    }

    static Handler Message_order_info = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            JSONObject info = (JSONObject) msg.obj;
            String state_text = info.optString("state_text");
            // A reply can arrive before the view exists, so the text is set only when it does; the
            // state logic runs either way.
            if (text_status != null) {
                text_status.setText("Заказ № " + order_activity.id_order + "\n" + state_text
                        + "\nАвтомобиль: " + info.optString("car") + "\nВодитель: " + info.optString("driver"));
            }
            if (!state.equals(info.optString("state"))) {
                state = info.optString("state");
                RequestTask.send(order_activity.Message_sound_mes, state_text);
            }
            // state is reset to "", so the next order's first state counts as a change again.
            if (state.equals("finished") || state.equals("aborted")) {
                state = "";
                order_activity.id_order = "";
                tool.saveText(MainActivity.activ_, "id_order", "");
                RequestTask.send(MainActivity.Message_order_status, 1);
            }
        }
    };
}
