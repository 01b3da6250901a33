package prinodor.taxi_order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class OptionsTest extends TaxiTest {
    /**
     * Waits for an alert dialog and returns the latest one. A dialog stays the latest until
     * ShadowAlertDialog.reset(), so a caller that expects a new dialog resets first.
     */
    static AlertDialog alert() throws Exception {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void timeWhenAllowedAndRestricted() throws Exception {
        open();
        click(R.id.lay_address_clock);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Android picker months are zero-based, so 0 is January and the label shows 01.
        date.updateDate(2027, 0, 15);
        // Confirming the date is expected to open the time picker, and idle() runs the step that
        // shows it.
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(9, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("15.01.2027 09:30", text(R.id.order_clock_label));

        // get_clock_time now answers true, so tapping the row should give the refusal alert
        // instead of the pickers. The date and time pickers are alert dialogs too, so the reset
        // makes alert() wait for the new dialog.
        server.clock_restricted = true;
        ShadowAlertDialog.reset();
        click(R.id.lay_address_clock);
        assertEquals("Доступ Ограничен!", shadowOf(alert()).getMessage());
    }

    @Test
    public void tariffAndExtrasChangeThePrice() throws Exception {
        route();
        click(R.id.lay_tarif);
        AlertDialog tariffs = alert();
        // Position 1 is the second tariff in the server's list, Комфорт, and its info text shows
        // in the dialog before it is confirmed.
        tariffs.getListView().performItemClick(null, 1, 1);
        assertEquals("Подача 150 руб., 30 руб./км", ((TextView) tariffs.findViewById(R.id.textView_inf_tarif)).getText());
        tariffs.findViewById(R.id.button_inf).performClick();
        assertEquals("Комфорт", text(R.id.order_tarif_label));
        // 174 = 150 pickup + 30 × 0.8 km for Комфорт.
        waitFor(() -> text(R.id.set_cost).startsWith("Стоимость: 174 руб."));

        click(R.id.detaly);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Activity_details details = next(Activity_details.class);
        // The first two rows are Детское кресло (100) and Багаж (50) in the server's order, which
        // together make the +150 that the label shows.
        LinearLayout rows = details.findViewById(R.id.list_details);
        ((CheckBox) rows.getChildAt(0)).setChecked(true);
        ((CheckBox) rows.getChildAt(1)).setChecked(true);
        details.findViewById(R.id.btn_details).performClick();
        assertEquals("Детское кресло, Багаж (+150 руб.)", text(R.id.order_details_label));
        // 324 = 174 + 150 for the two extras.
        waitFor(() -> text(R.id.set_cost).startsWith("Стоимость: 324 руб."));
    }

    @Test
    public void cardWithoutBindingAsksToBindIt() throws Exception {
        open();
        click(R.id.lay_tip_pay);
        // Item 1 is Банковской картой, and there is no paid pay order, so the app is expected to
        // refuse it and keep cash, type 0.
        alert().getListView().performItemClick(null, 1, 1);
        assertEquals("Необходимо привязать карту!", message());
        assertEquals("Наличные", text(R.id.order_tip_pay_label));
        assertEquals(0, order_activity.tip_oplaty);

        ShadowAlertDialog.reset();
        click(R.id.lay_tip_pay);
        // Item 0 is cash, which should be accepted without a message box.
        alert().getListView().performItemClick(null, 0, 0);
        idle();
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.txtDiaMsg));
    }
}
