/*
 * Base of the app's Robolectric tests. Before each test it starts a fresh TaxiServer on a free
 * local port, points MainActivity at it and clears the static fields in which the app keeps order
 * options and state. After each test it cancels the poll timer and stops the server. The helpers
 * act as a user does: start() and open() launch the app, and route(), register() and order() chain
 * into the flows the tests share. The read helpers wait by running the main looper, because the
 * server answers on other threads.
 */
package prinodor.taxi_order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import prinodor.taxi_order.autocomplete.AutoCompleteString_yandex;
import prinodor.taxi_order.datetime.dialog_picker;
import prinodor.taxi_order.tools.Aferta;
import server.TaxiServer;

/** Starts the server stand-in for each test and drives the app as a user does. */
@RunWith(RobolectricTestRunner.class)
public abstract class TaxiTest {
    TaxiServer server;
    MainActivity activity;
    ActivityController<MainActivity> controller;

    @Before
    public void startServer() throws Exception {
        // TaxiServer binds port 0, so the system picks a free port and each test gets an empty
        // server.
        server = new TaxiServer();
        MainActivity.ip_adres = "127.0.0.1";
        MainActivity.port_adres = String.valueOf(server.port);
        // These statics outlive a test, so a tariff or extra chosen in one test would change the
        // next test's price. An empty tarif_id falls back to Эконом on the server.
        order_activity.to_lat = order_activity.to_lon = order_activity.tarif_id = "";
        order_activity.additional_options = dialog_picker.time_order = "";
        order_activity.doplata_uslug = order_activity.tip_oplaty = 0;
        status_activity.state = "";
    }

    @After
    public void stopServer() {
        // The timer is cancelled so that no poll keeps running against the stopped server, and
        // cleared so that the next test starts with none.
        if (MainActivity.timer != null) MainActivity.timer.cancel();
        MainActivity.timer = null;
        server.stop();
    }

    MainActivity start() {
        // setup() runs create, start and resume, and idle() then runs what they posted. Each call
        // builds a new activity and replaces both activity and controller.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    /** Starts the app and accepts the offer that the first start shows. */
    MainActivity open() {
        start();
        next(Aferta.class).findViewById(R.id.buttonAferta).performClick();
        return activity;
    }

    /** Opens the app and picks Невский проспект, 1 and Садовая улица, 10 through the search. */
    void route() throws Exception {
        open();
        AddressTest.type(next(AutoCompleteString_yandex.class), "невский", 2, 0);
        click(R.id.lay_address_to);
        AddressTest.type(next(AutoCompleteString_yandex.class), "садовая", 1, 0);
        waitFor(() -> text(R.id.set_cost).startsWith("Стоимость: 116 руб."));
    }

    void register(String phone, String name, String referal) {
        // With no registered phone, the order button is expected to show a dialog whose OK button
        // opens register_activity.
        click(R.id.zakaz_taxi);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk_register).performClick();
        register_activity form = next(register_activity.class);
        ((EditText) form.findViewById(R.id.reg_phone)).setText(phone);
        ((EditText) form.findViewById(R.id.reg_name)).setText(name);
        ((EditText) form.findViewById(R.id.reg_referal)).setText(referal);
        // Nothing waits after submitting, so callers wait on whatever follows.
        form.findViewById(R.id.reg_ok).performClick();
    }

    void waitForScreen(Class<?> fragment) throws Exception {
        // The screens are fragments in frgmCont, and the switch follows a server answer, so it is
        // waited for.
        waitFor(() -> fragment.isInstance(activity.getFragmentManager().findFragmentById(R.id.frgmCont)));
    }

    String status() {
        return ((TextView) activity.findViewById(R.id.text_info)).getText().toString();
    }

    /** What the dispatcher does, then the app's next poll. */
    void dispatch(String order_id, String state) {
        server.setState(order_id, state);
        // Runs one poll at once on the test thread, so the test doesn't wait for the timer's
        // period.
        new MainActivity.UpdateTimeTask().run();
    }

    /** Orders, takes the bonus offer's button (0: no offer), and the order is driven to its end. */
    void order(int button) throws Exception {
        click(R.id.zakaz_taxi);
        if (button != 0) {
            // The bonus dialog follows a server answer, so its button is waited for.
            waitFor(() -> ShadowDialog.getLatestDialog().findViewById(button) != null);
            ShadowDialog.getLatestDialog().findViewById(button).performClick();
        }
        waitForScreen(status_activity.class);
        // Uses the order id that the app keeps in order_activity.id_order.
        dispatch(order_activity.id_order, "finished");
        waitForScreen(order_activity.class);
    }

    static void idle() {
        // Robolectric's paused main looper runs posted tasks only when it is idled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds: answers come from other threads. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Runs at most 500 rounds of 20 ms, about 10 s, and the check after the loop fails the
        // test if the condition still doesn't hold.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** The activity that the app started last, opened. */
    <T extends Activity> T next(Class<T> type) {
        // Each call takes the next started intent off the queue, so calls must follow the order in
        // which the app started activities. A different activity fails the assert, and with none
        // started the intent is null.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Builds the started activity from its intent and runs it to resumed, as the system would.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The text of the next toast. */
    static String toast() throws InterruptedException {
        waitFor(() -> ShadowToast.getLatestToast() != null);
        String text = ShadowToast.getTextOfLatestToast();
        // Reset so that the next call waits for a fresh toast.
        ShadowToast.reset();
        return text;
    }

    /** The text of the message dialog (view_dialog_box) once it shows. */
    static String message() throws InterruptedException {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.txtDiaMsg) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Dismissed first so it doesn't stay over later steps, while its views can still be read
        // afterwards.
        dialog.dismiss();
        return ((TextView) dialog.findViewById(R.id.txtDiaMsg)).getText().toString();
    }

    /** Opens the menu with button_tools and picks the item of that title. */
    void menu(String title) {
        click(R.id.button_tools);
        ListView list = find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Every item with that title is clicked, not only the first.
            if (adapter.getItem(i).toString().equals(title)) list.performItemClick(null, i, i);
        }
        idle();
    }

    static ListView find(View view) {
        if (view instanceof ListView) return (ListView) view;
        // Searches depth-first and returns the first ListView found. A child that is not a
        // ViewGroup is skipped, and null means no list was found.
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            ListView found = group.getChildAt(i) instanceof ViewGroup ? find(group.getChildAt(i)) : null;
            if (found != null) return found;
        }
        return null;
    }
}
