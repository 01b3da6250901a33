/*
 * The start, the host's part only (not a test): starts the taxi server stand-in and GreenMail's
 * SMTP server on 127.0.0.1, points the app at them, opens MainActivity under Robolectric as a
 * user opens the app and prints what the screen shows. README: the start command.
 */
package server;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import prinodor.taxi_order.MainActivity;
import prinodor.taxi_order.R;

@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        TaxiServer server = new TaxiServer();
        GreenMail mail = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
        mail.start();
        mail.setUser(MainActivity.im_mail, MainActivity.im_password);
        MainActivity.ip_adres = "127.0.0.1";
        MainActivity.port_adres = String.valueOf(server.port);
        MainActivity.mail_host = "127.0.0.1";
        MainActivity.mail_port = String.valueOf(mail.getSmtp().getPort());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Экран: " + activity.getTitle());
        int[] labels = {R.id.value_from, R.id.value_to, R.id.order_clock_label, R.id.order_tarif_label,
                R.id.order_details_label, R.id.order_tip_pay_label, R.id.zakaz_taxi};
        for (int id : labels) {
            System.out.println("  " + activity.getResources().getResourceEntryName(id) + ": "
                    + ((TextView) activity.findViewById(id)).getText());
        }
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            System.out.println("Открыт поверх: " + next.getComponent().getShortClassName());
        }
        mail.stop();
        server.stop();
    }
}
