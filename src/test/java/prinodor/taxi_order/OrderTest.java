package prinodor.taxi_order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import prinodor.taxi_order.tools.tool;

public class OrderTest extends TaxiTest {
    void register(String phone, String name, String referal) {
        click(R.id.zakaz_taxi);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk_register).performClick();
        register_activity form = next(register_activity.class);
        ((EditText) form.findViewById(R.id.reg_phone)).setText(phone);
        ((EditText) form.findViewById(R.id.reg_name)).setText(name);
        ((EditText) form.findViewById(R.id.reg_referal)).setText(referal);
        form.findViewById(R.id.reg_ok).performClick();
    }

    void waitForScreen(Class<?> fragment) throws Exception {
        waitFor(() -> fragment.isInstance(activity.getFragmentManager().findFragmentById(R.id.frgmCont)));
    }

    String status() {
        return ((TextView) activity.findViewById(R.id.text_info)).getText().toString();
    }

    /** What the dispatcher does, then the app's next poll. */
    void dispatch(String order_id, String state) {
        server.setState(order_id, state);
        new MainActivity.UpdateTimeTask().run();
    }

    @Test
    public void registerOrderAndFollowIt() throws Exception {
        route();
        register("9001234567", "Иван", "");
        assertEquals("9001234567", tool.loadText(activity, "client_phone"));
        click(R.id.zakaz_taxi);
        waitForScreen(status_activity.class);
        assertEquals("1", tool.loadText(activity, "id_order"));
        assertEquals("Невский проспект, 1", server.orders.get("1").get("from_street"));
        waitFor(() -> status().contains("Ищем автомобиль"));

        dispatch("1", "car_assigned");
        waitFor(() -> status().contains("Машина назначена\nАвтомобиль: Белая Kia Rio"));
        NotificationManager notes = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Машина назначена", shadowOf(notes).getNotification(1).extras.getString(Notification.EXTRA_TEXT));

        start();
        waitForScreen(status_activity.class);
        dispatch("1", "finished");
        waitForScreen(order_activity.class);
        assertEquals("", tool.loadText(activity, "id_order"));
    }

    @Test
    public void noPickupIsRefusedBeforeOrdering() throws Exception {
        open();
        MainActivity.client_phone = "9001234567";
        click(R.id.zakaz_taxi);
        assertEquals("Выберите адрес подачи!", message());
        assertTrue(server.orders.isEmpty());
    }

    @Test
    public void bonusIsOfferedOnceAndTakenOrSkipped() throws Exception {
        route();
        register("9001234567", "Иван", "");
        for (int button : new int[]{0, R.id.btn_zapros_ip, R.id.btn_propustit}) {
            click(R.id.zakaz_taxi);
            if (button != 0) {
                waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.txtDiaMsg_ip) != null);
                assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtDiaMsg_ip))
                        .getText().toString().startsWith("У вас 1"));
                ShadowDialog.getLatestDialog().findViewById(button).performClick();
            }
            waitForScreen(status_activity.class);
            dispatch(order_activity.id_order, "finished");
            waitForScreen(order_activity.class);
        }
        assertEquals("105", server.orders.get("2").get("sum"));
        assertEquals("116", server.orders.get("3").get("sum"));
    }
}
