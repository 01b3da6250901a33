/*
 * Tests what starting the app shows: the order form, the offer only on the first start, the
 * address search, and the message shown when the server can't be reached.
 */
package prinodor.taxi_order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

import prinodor.taxi_order.autocomplete.AutoCompleteString_yandex;
import prinodor.taxi_order.tools.Aferta;

public class StartTest extends TaxiTest {
    @Test
    public void firstStartShowsFormSearchAndOfferOnce() {
        start();
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.frgmCont) instanceof order_activity);
        assertEquals("не выбрано", text(R.id.value_from));
        // The offer is accepted here, so the second start below should open only the search.
        next(Aferta.class).findViewById(R.id.buttonAferta).performClick();
        next(AutoCompleteString_yandex.class);

        start();
        next(AutoCompleteString_yandex.class);
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void serverNotReachableShowsMessage() throws Exception {
        start();
        server.stop();
        click(R.id.lay_address_clock);
        assertEquals("Нет связи с сервером", message());
    }
}
