/*
 * Builds tariff-choice dialogs from a JSON array of objects with the keys tariff_name, tariff_id
 * and tariff_info, and writes the chosen tariff into order_activity's static fields. dialogs
 * applies a tariff as soon as a row is tapped. dialogs_group first shows the tariff's info and
 * applies it only when its button is pressed, then sends a message through
 * order_activity.Message_getCost. Both methods overwrite the shared static arrays, so the
 * listeners always read the arrays from the most recent call. dialogs_group also keeps its dialog
 * in a static field so that its listeners and Button_Clicker can close it later.
 */
package prinodor.taxi_order.tarif;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import prinodor.taxi_order.R;
import prinodor.taxi_order.order_activity;

public class tarif_activity {
	 /**
	  * These are parallel arrays: entry i of the name, id and info arrays all come from JSON
	  * object i.
	  */
	 static String list_tarif_name[]= null;
	 static String list_tarif_id[]= null;
	 static String list_tarif_info[]= null;
	 static Button Button_;
     static ArrayList<item_list_tarif> tarif_Array; 
     // index of the tariff last picked in dialogs_group, -1 if none
     static int selected_item = -1;
     static ListView List_;
     static Dialog dialog;
	/**
	 * Shows a plain list of tariff names. Tapping row i copies list_tarif_id[i] into
	 * order_activity.tarif_id and list_tarif_name[i] into order_activity.text_tarif, then closes
	 * the dialog.
	 */
	public static void dialogs(
			Activity con,
			JSONArray tarifsJsonArray) {
		
		// Each array is sized to the JSON array, so index i matches adapter row i. An empty JSON
		// array gives an empty list.
		list_tarif_name = new String[tarifsJsonArray.length()];
		list_tarif_id = new String[tarifsJsonArray.length()];
		list_tarif_info = new String[tarifsJsonArray.length()];

		try {
			for (int i = 0; i < tarifsJsonArray.length(); i++) {
				list_tarif_name[i] = tarifsJsonArray.getJSONObject(i).optString(
						"tariff_name");
				list_tarif_id[i] = tarifsJsonArray.getJSONObject(i).optString(
						"tariff_id");
				list_tarif_info[i] = tarifsJsonArray.getJSONObject(i).optString(
						"tariff_info");
			}
		} catch (JSONException e) {
			// A missing key gives an empty entry, so no row of the dialog is null.
			e.printStackTrace();
		}

		// The rows show names only, and the tapped position whichButton indexes the id and name
		// arrays.
		ArrayAdapter array_tarif = new ArrayAdapter(con, android.R.layout.select_dialog_item,list_tarif_name);

		LinearLayout confirmView = new LinearLayout(con);
		AlertDialog.Builder builder = new AlertDialog.Builder(con);
		builder.setIcon(android.R.drawable.ic_dialog_info)

				.setOnDismissListener(
						new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								 // The flag is cleared on dismiss, so it is reset whether the
								 // dialog closes by a pick or by a cancel.
								 order_activity.boolean_check_http_open = false;
								 dialog.dismiss();
							}

						}).setView(confirmView).setTitle("Выбрать тариф")
				.setAdapter(array_tarif, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						 order_activity.tarif_id = list_tarif_id[whichButton];
						 order_activity.text_tarif.setText(list_tarif_name[whichButton]);
						 order_activity.boolean_check_http_open = false;
						 dialog.dismiss();
					}
				});

		AlertDialog alert = builder.create();
		alert.show();
	}
	/**
	 * Shows a single-choice list with no row checked. Picking a row reveals that tariff's info and
	 * the button, and only the button applies the choice.
	 */
	public static void dialogs_group (
			Activity con,
			JSONArray tarifsJsonArray) {
		

		list_tarif_name = new String[tarifsJsonArray.length()];
		list_tarif_id = new String[tarifsJsonArray.length()];
		list_tarif_info = new String[tarifsJsonArray.length()];
		try {
			for (int i = 0; i < tarifsJsonArray.length(); i++) {
				list_tarif_name[i] = tarifsJsonArray.getJSONObject(i).optString(
						"tariff_name");
				list_tarif_id[i] = tarifsJsonArray.getJSONObject(i).optString(
						"tariff_id");
				list_tarif_info[i] = tarifsJsonArray.getJSONObject(i).optString(
						"tariff_info");
			}
			
			 }
		catch (JSONException e) {
			e.printStackTrace();
		}

		
		LayoutInflater li = LayoutInflater.from(con);
		View promptsView = li.inflate(R.layout.radio_group_tarif, null);
		
		
		AlertDialog.Builder builder = new AlertDialog.Builder(con);
		builder.setTitle("Выбрать тариф");
		builder.setView(promptsView);
        final TextView text_info = promptsView
				.findViewById(R.id.textView_inf_tarif);
		// The info text and the button start hidden and appear only after a row is tapped.
		text_info.setVisibility(View.GONE);
		final Button Button_inf = promptsView
				.findViewById(R.id.button_inf);
		Button_inf.setVisibility(View.GONE);
		Button_inf.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// With no recorded pick a toast is shown instead. The dialog closes in both cases.
				if (selected_item != -1) {
					 order_activity.tarif_id = list_tarif_id[selected_item];
					 
					 
					 order_activity.text_tarif.setText(list_tarif_name[selected_item]);
					 order_activity.boolean_check_http_open = false;
					 // An empty message sent through Message_getCost asks order_activity to act on
					 // the newly set tariff.
					 Message mess_get_cost = order_activity.Message_getCost.obtainMessage();
					 order_activity.Message_getCost.sendMessage(mess_get_cost);
				
				} else
				{Toast.makeText(con, "????? ??????? ?????", Toast.LENGTH_SHORT).show();
			    }
				dialog.dismiss();
			}
		});

		// A cancel leaves tarif_id as it was but still clears the flag and sends the same message.
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				 order_activity.boolean_check_http_open = false;
				 Message mess_get_cost = order_activity.Message_getCost.obtainMessage();
				 order_activity.Message_getCost.sendMessage(mess_get_cost);
				 dialog.dismiss();
			}
		});

		// The value -1 means no row starts checked. A tap only records the index and shows that
		// row's info; it does not close the dialog.
		builder.setSingleChoiceItems(list_tarif_name, -1,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						text_info.setVisibility(View.VISIBLE);
						text_info.setText(list_tarif_info[item]);
						selected_item = item;
						Button_inf.setVisibility(View.VISIBLE);
					}
				});
		// The dialog is stored in the static field before it is shown, so the listeners that run
		// later dismiss this instance.
		dialog = builder.create();
		dialog.show();
	}
	 /**
	  * Shows a short toast centred on screen, using the application context.
	  */
	 public static void showToast(String message,Activity con) {
			Toast toast = Toast.makeText(con.getApplicationContext(), message,Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	 /**
	  * Closes the dialog held in the static field and clears the flag, but only when the clicked
	  * view is the static Button_; clicks on any other view are ignored.
	  */
	 public static class Button_Clicker implements View.OnClickListener {
			public void onClick(View v) {
				if (v == Button_) {
					 order_activity.boolean_check_http_open = false;
					 dialog.dismiss();
				}
			}
		}
}
