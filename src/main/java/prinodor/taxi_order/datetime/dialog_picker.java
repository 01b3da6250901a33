/*
 * Asks for the order time with a date dialog and then, once a date is set, a time dialog, both
 * starting from now. The result is formatted into time_order and shown in
 * order_activity.text_clock, and RequestTask_Post sends it with the order.
 */
package prinodor.taxi_order.datetime;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import prinodor.taxi_order.order_activity;

/**
 * Date, then time of the order; shown in order_activity.text_clock and sent as time_order
 * ("" is as soon as possible).
 */
public class dialog_picker {
	/**
	 * Stays "" until a time is picked; cancelling either dialog leaves it unchanged.
	 */
	public static String time_order = "";

	public static void dialog_create(final Activity activity) {
		final Calendar c = Calendar.getInstance();
		new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, int month, int day) {
				// c carries the chosen date into the time callback, so hour and minute are set on
				// that day.
				c.set(year, month, day);
				new TimePickerDialog(activity, new TimePickerDialog.OnTimeSetListener() {
					public void onTimeSet(TimePicker view, int hour, int minute) {
						c.set(Calendar.HOUR_OF_DAY, hour);
						c.set(Calendar.MINUTE, minute);
						// Two-digit day and month, four-digit year and 24-hour time, so 9:07 shows
						// as 09:07.
						time_order = new SimpleDateFormat("dd.MM.yyyy HH:mm").format(c.getTime());
						order_activity.text_clock.setText(time_order);
					}
				}, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true).show();
			}
		}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
	}
}
