/*
 * Robolectric tests of the address search through TaxiTest's helpers. They type streets and pick
 * suggestions for the pickup and the destination, and they use a simulated device location for the
 * nearest address. The checks cover the labels, the saved coordinates, the title and the cost that
 * pick sets off.
 */
package prinodor.taxi_order;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import prinodor.taxi_order.autocomplete.AutoCompleteString_yandex;
import prinodor.taxi_order.tools.tool;

public class AddressTest extends TaxiTest {
    /** Types a street on the search screen and picks the suggestion at that row. */
    static void type(AutoCompleteString_yandex search, String street, int count, int row) throws Exception {
        ((EditText) search.findViewById(R.id.search_text)).setText(street);
        ListView list = search.findViewById(R.id.search_list);
        // Replies are asynchronous, so this waits until the list has been refilled to the expected
        // size.
        waitFor(() -> list.getCount() == count);
        // A negative row only checks the list and picks nothing.
        if (row >= 0) list.performItemClick(null, row, row);
    }

    @Test
    public void typedAddressesSetLabelsAndPrice() throws Exception {
        open();
        AutoCompleteString_yandex search = next(AutoCompleteString_yandex.class);
        // A match, then a street with no match; nothing has been picked yet, so the pickup label
        // keeps "не выбрано".
        type(search, "невский", 2, -1);
        type(search, "нет такой", 0, -1);
        assertEquals("не выбрано", text(R.id.value_from));
        type(search, "невский", 2, 0);
        assertEquals("Невский проспект, 1", text(R.id.value_from));
        assertEquals("Такси-Санкт-Петербург", activity.getTitle().toString());
        assertEquals("59.9362", tool.loadText(activity, "from_lat"));
        // With only the pickup set, the cost stays empty.
        assertEquals("", text(R.id.set_cost));

        click(R.id.lay_address_to);
        type(next(AutoCompleteString_yandex.class), "садовая", 1, 0);
        assertEquals("Садовая улица, 10", text(R.id.value_to));
        // The cost appears only after the destination is picked, rounded and with the distance.
        waitFor(() -> text(R.id.set_cost).equals("Стоимость: 116 руб. (0.8 км)"));
        assertEquals("Невский проспект, 1", text(R.id.value_from));
    }

    @Test
    public void nearestAddressToTheDevice() throws Exception {
        // Permission is granted and a GPS fix simulated, so nearest reads 59.887 and 30.318 as the
        // last known location.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(59.887);
        location.setLongitude(30.318);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(location);
        open();
        next(AutoCompleteString_yandex.class).findViewById(R.id.search_nearest).performClick();
        waitFor(() -> text(R.id.value_from).equals("Московский проспект, 100"));
    }
}
