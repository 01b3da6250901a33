package prinodor.taxi_order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.Test;

import prinodor.taxi_order.tools.tool;

public class OrderTest extends TaxiTest {
    @Test
    public void registerOrderAndFollowIt() throws Exception {
        route();
        register("9001234567", "Иван", "");
        assertEquals("9001234567", tool.loadText(activity, "client_phone"));
        click(R.id.zakaz_taxi);
        waitForScreen(status_activity.class);
        // The server numbers orders from 1 in the order they are created.
        assertEquals("1", tool.loadText(activity, "id_order"));
        assertEquals("Невский проспект, 1", server.orders.get("1").get("from_street"));
        waitFor(() -> status().contains("Ищем автомобиль"));

        dispatch("1", "car_assigned");
        waitFor(() -> status().contains("Машина назначена\nАвтомобиль: Белая Kia Rio"));
        NotificationManager notes = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Машина назначена", shadowOf(notes).getNotification(1).extras.getString(Notification.EXTRA_TEXT));

        // Destroying the activity should stop the poll timer, and a new start should resume
        // polling from the saved order id.
        controller.destroy();
        assertNull(MainActivity.timer);
        start();
        waitForScreen(status_activity.class);
        assertNotNull(MainActivity.timer);
        dispatch("1", "finished");
        waitForScreen(order_activity.class);
        // A finished order is expected to clear the saved id.
        assertEquals("", tool.loadText(activity, "id_order"));
    }

    @Test
    public void noPickupIsRefusedBeforeOrdering() throws Exception {
        open();
        // Setting client_phone skips registration, so only the missing pickup can stop the order.
        MainActivity.client_phone = "9001234567";
        click(R.id.zakaz_taxi);
        assertEquals("Выберите адрес подачи!", message());
        assertTrue(server.orders.isEmpty());
    }

    @Test
    public void bonusIsOfferedOnceAndTakenOrSkipped() throws Exception {
        route();
        register("9001234567", "Иван", "");
        // Order 1 costs 116 and gets no offer, because no order is finished yet. Once finished, it
        // earns 11 points (116 / 10).
        order(0);
        order(R.id.btn_zapros_ip);
        order(R.id.btn_propustit);
        // Order 2 takes the offer, so its sum is 116 − 11 = 105. Order 2's 10 points less the 11
        // it used leave 10, so order 3 is offered again. create() lets a repeat request without
        // bonus through because the phone is already in bonus_offered, and order 3's full 116
        // shows the skip used no points.
        assertEquals("105", server.orders.get("2").get("sum"));
        assertEquals("116", server.orders.get("3").get("sum"));
    }
}
