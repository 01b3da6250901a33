/*
 * Robolectric tests of the menu screens: bonuses, referal count and order history after placed
 * orders, letters sent through a local GreenMail SMTP server, and card binding. Helpers open a
 * menu entry, wait for the activity it starts and read that activity's text or list.
 */
package prinodor.taxi_order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import javax.mail.internet.MimeMessage;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import prinodor.taxi_order.paypost.CardActivity;
import prinodor.taxi_order.tools.tool;

public class MenuTest extends TaxiTest {
    <T extends android.app.Activity> T menuScreen(String title, Class<T> type) throws Exception {
        // Waits until the menu has started an activity before taking it with next.
        menu(title);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return next(type);
    }

    String info(android.app.Activity screen) {
        return ((TextView) screen.findViewById(R.id.text_info)).getText().toString();
    }

    /**
     * Picks the history period at that position in the menu's dialog and returns the number of
     * rows shown.
     */
    int history(int period) throws Exception {
        menu("История заказов");
        OptionsTest.alert().getListView().performItemClick(null, period, period);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return ((ListView) next(history_order.class).findViewById(R.id.list_view)).getCount();
    }

    @Test
    public void bonusReferalsAndHistory() throws Exception {
        route();
        // Orders are placed under two phones with the same referal phone, so that phone later
        // shows two invited clients.
        MainActivity.referal_phone = "9001234567";
        MainActivity.client_phone = "9000000002";
        order(0);
        MainActivity.client_phone = "9000000001";
        order(0);
        order(R.id.btn_propustit);

        // The bonus screen shows the count, then the text on the next line.
        assertEquals("Ваши бонусы: 22\n10% стоимости каждой завершённой поездки",
                info(menuScreen("Мои бонусы", bonus_activity.class)));
        // Period 0 lists both orders of this phone, period 1 none.
        assertEquals(2, history(0));
        assertEquals(0, history(1));
        MainActivity.client_phone = "9001234567";
        assertEquals("Приглашено клиентов: 2", info(menuScreen("Реферальная сеть", referal_activity.class)));
    }

    @Test
    public void lettersArriveAndAWrongPasswordFails() throws Exception {
        // A dynamic port avoids clashes; MainActivity's mail_host and mail_port are then pointed
        // at it.
        GreenMail mail = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
        mail.start();
        // The server accepts only this login, so the letter sent with another password fails.
        mail.setUser(MainActivity.im_mail, MainActivity.im_password);
        MainActivity.mail_host = "127.0.0.1";
        MainActivity.mail_port = String.valueOf(mail.getSmtp().getPort());
        open();
        String password = MainActivity.im_password;
        for (String letter : new String[]{"Забыл зонт в машине", "Спасибо водителю", "Не дойдёт"}) {
            // Only the third letter uses the wrong password.
            MainActivity.im_password = letter.equals("Не дойдёт") ? "неверный" : password;
            Mail_send screen = menuScreen("Написать письмо", Mail_send.class);
            ((EditText) screen.findViewById(R.id.mail_text)).setText(letter);
            screen.findViewById(R.id.mail_send).performClick();
            assertEquals(letter.equals("Не дойдёт") ? "Не удалось отправить письмо" : "Письмо отправлено", toast());
        }
        // Restores the shared static password.
        MainActivity.im_password = password;
        MimeMessage[] letters = mail.getReceivedMessages();
        mail.stop();
        // Only the two letters with the right password arrive, in send order, each body ending
        // with the typed text after the phone and name header.
        assertEquals(2, letters.length);
        assertEquals(MainActivity.where_mail, letters[1].getAllRecipients()[0].toString());
        assertTrue(letters[0].getContent().toString().endsWith("Забыл зонт в машине"));
        assertTrue(letters[1].getContent().toString().endsWith("Спасибо водителю"));
    }

    @Test
    public void cardIsBoundOnlyWhenPaidAndUnboundWhenRefused() throws Exception {
        route();
        MainActivity.client_phone = "123";
        menu("Привязать карту");
        // Phone "123" gets the registration prompt instead of the card screen.
        assertEquals("Для регистрации карты, необходима регистрация первичных данных", toast());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.btnOk_register));
        MainActivity.client_phone = "9001234567";
        CardActivity card = menuScreen("Привязать карту", CardActivity.class);
        ((EditText) card.findViewById(R.id.card_number)).setText("4111111111111111");
        card.findViewById(R.id.card_pay).performClick();
        // The first payment is refused, so no card is bound.
        assertEquals("Оплата не прошла, карта не привязана", toast());
        // With server.paid set, the payment succeeds and "pay1" is saved as pay_order_id.
        server.paid = true;
        card.findViewById(R.id.card_pay).performClick();
        assertEquals("Карта привязана", toast());
        assertEquals("pay1", tool.loadText(activity, "pay_order_id"));

        click(R.id.lay_tip_pay);
        // The second payment type shows as card payment, and the next order carries "pay1".
        OptionsTest.alert().getListView().performItemClick(null, 1, 1);
        assertEquals("Банковской картой", text(R.id.order_tip_pay_label));
        order(0);
        assertEquals("pay1", server.orders.get("1").get("pay_order_id"));
        // With the server's cards cleared, the next order reports the card unbound, which resets
        // payment to cash and clears the saved id.
        server.cards.clear();
        click(R.id.zakaz_taxi);
        assertEquals("Ваша карта успешно отвязанна!", message());
        assertEquals("Наличные", text(R.id.order_tip_pay_label));
        assertEquals("", tool.loadText(activity, "pay_order_id"));
    }
}
