/*
 * Hosts the taxi-ordering screen and acts as a static hub for the rest of the app. onCreate stores
 * the instance in activ_, loads saved client data with tool.loadText, builds the API base URL and
 * places the order fragment in frgmCont. Static Handlers read msg.obj (a String, a JSONObject, a
 * JSONArray or an Integer) and either open the card, referral, bonus or history screens or swap
 * fragments. While an order is open, a Timer polls its status every ten seconds through
 * RequestTask. The popup menu and the history dialog also start RequestTask calls, and every
 * static member relies on onCreate having set activ_ first.
 */
package prinodor.taxi_order;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.PopupMenu;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import prinodor.taxi_order.autocomplete.AutoCompleteString_yandex;
import prinodor.taxi_order.paypost.CardActivity;
import prinodor.taxi_order.tools.Aferta;
import prinodor.taxi_order.tools.tool;

public class MainActivity extends Activity {
	


	/**
	 * Client fields are filled from saved text in onCreate; client_phone goes into every request's
	 * query and also decides whether card registration is allowed.
	 */
	public static String client_phone = "";
	public static String client_name  = "";
	public static String referal_phone  = "";
	public static String email_order_recur  = "";
	public static String for_save_pay_id_order_recur  = "";
	/**
	 * Has no initializer, so it stays null until onCreate loads it.
	 */
	public static String full_from_adres;

	public static String im_mail = "sender@mail.example";
	public static String im_password = "YOUR_MAIL_PASSWORD";
	public static String where_mail = "orders@mail.example";
	public static String mail_host = "smtp.mail.example";
	public static String mail_port = "25";
	
	public static String name_city = "";
	public static String id_city = "";
	public static String y_city = "59.894444";
	public static String x_city = "30.264168";
	public static String y_search = "";
	public static String x_search = "";


	public static String ip_adres = "203.0.113.10";
	public static String port_adres = "1096";
	/**
	 * Assembled in onCreate from ip_adres and port_adres, so it is null before the first onCreate.
	 */
	public static String PLACES_API_BASE;
	public static String md5_code = "YOUR_MD5_CODE";
	public static boolean setobject=false;
	
	Fragment1 frag1;
	/**
	 * Recreated on each onCreate and read by the static handlers, which swap them into frgmCont.
	 */
	static Fragment2 frag2;
	static order_activity frag_order_activity;
	static status_activity frag_status_activity;
	
	static FragmentTransaction fTrans;
	
	/**
	 * Set in onCreate; every static handler and method uses it as its context, so none may run
	 * before that.
	 */
	public static Activity activ_;

	/**
	 * Holds the single status-polling timer; handlers cancel it before dropping or replacing it.
	 */
	static Timer timer = null;


// Handler
	public static Handler Message_open_pay_register = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// Ignores the message content and opens card registration with a fixed name and a cost
			// of "1".
			Intent intent = new Intent(activ_, CardActivity.class);
			// пересылаем данные на вторую Activity
			intent.putExtra("NAME", 	"Регистрация карты");
			intent.putExtra("COST", 	"1");
			
			activ_.startActivity(intent);
		}
	};



	static Handler Message_referal = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// msg.obj must be a String, or the cast throws.
			Intent intent2 = new Intent( activ_, referal_activity.class);

// пересылаем данные на вторую Activity
			intent2.putExtra("referal_count", 		(String) msg.obj);
			activ_.startActivity(intent2);		}
	};

	static Handler Message_bonus = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			try {
				// Expects a JSONObject with bonus_tel and bonus_text; a missing key throws
				// JSONException, which is printed, and no screen opens.
				String bonus_count = ((JSONObject)msg.obj).getString("bonus_tel");
				String bonus_text = ((JSONObject)msg.obj).getString("bonus_text");


				Intent intent2 = new Intent(activ_, bonus_activity.class);

// пересылаем данные на вторую Activity
				intent2.putExtra("bonus_count", 		bonus_count);
				intent2.putExtra("bonus_text", 		bonus_text);
				activ_.startActivity(intent2);

			} catch (JSONException e) {
				e.printStackTrace();
			}


		}
	};



	static Handler Message_history_orders = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// Seven parallel lists: list1 holds the row index as text, and list2 to list7 hold
			// adress, adress_kuda, name_tarif, payment, tip_sum and time_order; optString gives ""
			// for a missing field.
			ArrayList<String> listBuffer1 = new ArrayList<String>();
			ArrayList<String> listBuffer2 = new ArrayList<String>();
			ArrayList<String> listBuffer3 = new ArrayList<String>();
			ArrayList<String> listBuffer4 = new ArrayList<String>();
			ArrayList<String> listBuffer5 = new ArrayList<String>();
			ArrayList<String> listBuffer6 = new ArrayList<String>();
			ArrayList<String> listBuffer7 = new ArrayList<String>();

			// An empty array still opens the history screen, with seven empty lists.
			JSONArray jArrayBuffer = (JSONArray) msg.obj;

				for (int i = 0; i < jArrayBuffer.length(); i++) {
					listBuffer1.add( String.valueOf(i));
					try {
						listBuffer2.add(jArrayBuffer.getJSONObject(i).optString("adress"));
						listBuffer3.add(jArrayBuffer.getJSONObject(i).optString("adress_kuda"));
						listBuffer4.add(jArrayBuffer.getJSONObject(i).optString("name_tarif"));
						listBuffer5.add(jArrayBuffer.getJSONObject(i).optString("payment"));
						listBuffer6.add(jArrayBuffer.getJSONObject(i).optString("tip_sum"));
						listBuffer7.add(jArrayBuffer.getJSONObject(i).optString("time_order"));
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}


			Intent intent3 = new Intent(activ_, history_order.class);

// пересылаем данные на вторую Activity
			intent3.putStringArrayListExtra("list1", 		listBuffer1);
			intent3.putStringArrayListExtra("list2", 		listBuffer2);
			intent3.putStringArrayListExtra("list3", 		listBuffer3);
			intent3.putStringArrayListExtra("list4", 		listBuffer4);
			intent3.putStringArrayListExtra("list5", 		listBuffer5);
			intent3.putStringArrayListExtra("list6", 		listBuffer6);
			intent3.putStringArrayListExtra("list7", 		listBuffer7);
			activ_.startActivity(intent3);
		}
	};


	@SuppressLint("HandlerLeak")
	static Handler Message_order_status = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// msg.obj must be an Integer: 1 shows the order form and stops polling, 2 shows the
			// status form and restarts polling, and any other value does nothing.
			int r = (Integer)  msg.obj;

			if (r==1){
				fTrans = activ_.getFragmentManager().beginTransaction();
				fTrans.replace(R.id.frgmCont, frag_order_activity);
				fTrans.commit();

				if(timer!=null){
					timer.cancel();
					timer = null;
				}
			}
			if(r==2) {
				fTrans = activ_.getFragmentManager().beginTransaction();
				fTrans.replace(R.id.frgmCont, frag_status_activity);
				fTrans.commit();

				if(timer!=null){
					timer.cancel();
					// A cancelled Timer cannot take new tasks, so a fresh one is created; this
					// keeps only one poller running.
					timer = new Timer();
					// A delay of 0 polls at once, then every 10000 ms.
					timer.schedule(new UpdateTimeTask(),0,10000);
				}else {
					timer = new Timer();
					timer.schedule(new UpdateTimeTask(), 0, 10000);
				}
			}

		}
	};

	/**
	 * run executes on the Timer's own thread, so the request is handed to the UI thread before it
	 * starts.
	 */
	static class UpdateTimeTask extends TimerTask {
		public void run() {

				activ_.runOnUiThread(new Runnable() {
					public void run() {

						// Uses the static order_activity.id_order and sends both photo flags with
						// empty values.
						new RequestTask().execute(new String[]{"get_order_info?", "order_id=" + order_activity.id_order + "&" + "need_car_photo=" + "&" + "need_driver_photo=", "order_info"});
					}
				});
		}
	}








// конец Handler
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		activ_ = this;
		
		// An empty stored value leads to the Aferta screen being opened further down.
		final String af = tool.loadText(activ_, "first_aferta");
		
		// Must be built before any request is sent.
		PLACES_API_BASE = "http://" + ip_adres + ":" + port_adres + "/api_client/";
		client_phone	 = 	tool.loadText(activ_, "client_phone");
		client_name		 = 	tool.loadText(activ_, "client_name");
		referal_phone	 = 	tool.loadText(activ_, "referal_phone");
		full_from_adres	 = 	tool.loadText(activ_, "full_from_adres");
		
		frag1			 = new Fragment1();
		frag2			 = new Fragment2();
		frag_order_activity			 = new order_activity();
		frag_status_activity = new status_activity();
		
		fTrans = getFragmentManager().beginTransaction();
		// The first placement uses add; every later switch in the handlers uses replace on the
		// same container.
		fTrans.add(R.id.frgmCont, frag_order_activity);
		fTrans.commit();

		// An empty saved id means there is no open order.
		order_activity.id_order	 = 	tool.loadText(activ_, "id_order");	

		
		// With no order, the address chooser opens first, and Aferta, started after it, appears on
		// top of it.
		if (order_activity.id_order.equals("")) {
// запуск активити выбор адреса
			Intent intent2 = new Intent(this, AutoCompleteString_yandex.class);
			startActivity(intent2);

			if (af.equals("")) {
// само активити
				Intent Aferta_ = new Intent(activ_, Aferta.class);
				activ_.startActivity(Aferta_);
			}
		} else {
			// Переключаем на оснвную форму
			Message mess_dialog2 = Message_order_status.obtainMessage();
			mess_dialog2.obj = 2;
			Message_order_status.sendMessage(mess_dialog2);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// опрос статуса заказа снова запускает onCreate, пока заказ открыт
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}


	/**
	 * The title is app_name, a hyphen and name_city, so an empty city leaves a trailing "-".
	 */
	public static void setTitleText_(){
		String application_name = activ_.getString(R.string.app_name);
		activ_.setTitle(application_name+"-"+ name_city);
	}

	/**
	 * Returns the application context, which outlives this activity.
	 */
	public static Context getContext(){
		return activ_.getApplicationContext();
	}

	public static void showMenu(View v, final int id) {
		PopupMenu popup = new PopupMenu(activ_, v);
		// Uses reflection to find PopupMenu's mPopup field and call setForceShowIcon(true); if
		// anything fails, the error is printed and the menu shows without icons.
		try { //---- google art for show icon in menu
			final Field[] fields = popup.getClass().getDeclaredFields();
			for (final Field field : fields) {
				if ("mPopup".equals(field.getName())) {
					field.setAccessible(true);
					final Object menuPopupHelper = field.get(popup);
					final Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
					final Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", new Class[]{boolean.class});
					setForceIcons.invoke(menuPopupHelper, new Object[]{true});
					break;
				}
			}
		} catch (Exception e) { e.printStackTrace(); }// ----END------- google art for show icon in menu

// вызываем Menu (*.xml)
		popup.getMenuInflater().inflate(R.menu.start_activity_m, popup.getMenu());

		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// Returns true for the items it handles and false for the rest.
				switch (item.getItemId()) {


					case R.id.zapros_bonus:
						new RequestTask().execute(new String[]{"get_bonus_info?",
								"telefon=" + client_phone,
								"bonus_info"});
						return true;

					case R.id.ref_seti:
						new RequestTask().execute(new String[]{"get_referal_info?",
								"telefon=" + client_phone,
								"referal_info"});
						return true;

					case R.id.history_order:
						dialog_history_order(activ_);
						return true;

					case R.id.send_mail:

						final Intent intent = new Intent(activ_, Mail_send.class);
						activ_.startActivity(intent);

						return true;

					case R.id.send_pay:
							// A phone longer than 9 characters counts as registered; otherwise a
							// toast explains why, and the order fragment's registration dialog
							// opens.
							if (client_phone.length()>9){
								try {
									// The service id comes from an integer resource.
									new RequestTask().execute(new String[]{"get_check_pay_order?",
											"service_id="+activ_.getResources().getInteger(R.integer.alba_service_id),
											"get_check_pay_order"});

								} catch (Exception e) {
									e.printStackTrace();
								}

							}else{
								showToast("Для регистрации карты, необходима регистрация первичных данных");
								frag_order_activity.Dialog_register_Message();

							}
							return true;




					default:
						break;
				}
				return false;
			}
		});
		popup.show();
	}





	private boolean checkPermission() {
		// Reports whether fine-location permission is granted.
		int result = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
		if (result == PackageManager.PERMISSION_GRANTED) {
			return true;
		} else {
			return false;
		}
	}



	public static void showToast(String mes){
		// A long toast centred on screen, which needs activ_.
		Toast toast = Toast.makeText(activ_, mes, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}


	public static void	dialog_history_order(final Context ct){

		final String list_status[] = {
		"За сегодня",
		"За вчера",
		"За текущую неделю",
		"За текущий месяц",
		};

		// The item index (0 to 3) is sent as zapros_id; for example, "За текущую неделю" sends
		// zapros_id=2.
		final ArrayAdapter<Object> array_status = new ArrayAdapter<>(ct,
				android.R.layout.select_dialog_item, list_status);

			LinearLayout confirmView = new LinearLayout(ct);
			AlertDialog.Builder builder = new AlertDialog.Builder( ct);
			// setCancelable(false) means only an item tap or Отмена closes the dialog.
			builder.setIcon(android.R.drawable.ic_dialog_info)
					.setView(confirmView)
					.setTitle("Выбрать запрос")
					.setCancelable(false)
					.setAdapter(array_status, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{

							new RequestTask().execute(new String[]{"get_history_order?",
									"telefon=" + client_phone + "&zapros_id="+String.valueOf(whichButton),
									"history_order"});
							dialog.cancel();
						}
					})

					.setNegativeButton("Отмена", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
			AlertDialog alert = builder.create();
		alert.show();
	}





}
