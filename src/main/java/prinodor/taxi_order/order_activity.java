/*
 * Drives the taxi order form: it inflates the order layout, restores the saved card binding and
 * pickup address, and routes taps on its rows to address entry, time, tariff, extra-details and
 * payment choices. Form state lives in public static fields shared with other classes, so the
 * values survive screen changes and other code can read them. Static Handlers take results on the
 * thread that created them and turn them into dialogs, a toast, an activity launch or a sound
 * notification. Placing an order goes through a phone-length check and a pickup check, then sends
 * create_order and shows a progress dialog held in dialog_progres. While boolean_check_http_open
 * is true, the clock, tariff and details handlers do nothing, and neither do the details and
 * payment rows.
 */
package prinodor.taxi_order;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import prinodor.taxi_order.autocomplete.AutoCompleteString_yandex;
import prinodor.taxi_order.datetime.dialog_picker;
import prinodor.taxi_order.tarif.tarif_activity;
import prinodor.taxi_order.tools.tool;

/**
 * The fragment itself listens for taps on the six layout rows, while the order and call buttons
 * get their own Button_Clicker instances.
 */
public class order_activity extends Fragment implements View.OnClickListener  {

    Button Button_call,Button_zakaz;
    LinearLayout view;
    TextView txtDisplay;

    private static Context mContext;
    static final String USER_AGENT = "Mozilla/5.0";

    /**
     * Coordinates are kept as strings, and an empty string means the value has not been set yet.
     * Because these fields are static, each new instance of the fragment sees the values the last
     * one left.
     */
    public static String
            real_lat="",//реальная широта
            real_lon="",//реальная долгота
            from_city="",//город
            from_street="",//улица
            from_house="",//номер дома
            from_housing="",//корпус
            from_porch="",//подъезд
            from_lat="",//широта
            from_lon="",//долгота
            from_region="",
            driver_lat="",//широта местоположения водителя
            driver_lon="";//долгота местоположения водителя
    public static Integer
            fixeds_gps=0;//разрешение получения геолокации при заказе такси
    public static String 	additional_options="",//дополнительные услуги
            dop_order_options="";

    public static double
            doplata_uslug=0;
    public static Activity
            activ_card,
            resultActiv;
    /**
     * Unlike the strings around them, id_order and pay_order_id start as null. pay_order_id is
     * read from saved text in onCreateView, and the payment chooser calls length() on it, so it
     * must be loaded before that chooser runs.
     */
    public static String
            id_order,
            pay_order_id,
            to_city="",//город
            to_street="",//улица, куда заказываем
            to_house="",//номер дома
            to_housing="",//номер корпуса
            to_porch="",//номер подъезда
            to_lat="",//широта
            to_lon="";//долгота

    public static double
            order_cost=0,
            order_dist=0;

    /**
     * Points at the view from the most recently inflated layout. Message_state_cancel_pay and the
     * payment chooser write to it, so both need onCreateView to have run first.
     */
    static TextView label_text_pay_id;
    /**
     * Shared with the static handlers: Message_getCost reads the two address texts to decide
     * whether a cost request is worth sending.
     */
    public static TextView
            text_from_adres,
            text_to_adres,
            text_tarif,
            text_clock,
            text_cost,text_details;
    public static String
            req_lat="",req_lon="";
    /**
     * Reset to "0" by every path that sends create_order, just before the request goes out.
     */
    public static String
            get_poziv_gps="0";
    public static String tarif_id = "";
    /**
     * Holds the index picked in the payment chooser: 0 for cash and 1 for card.
     * Message_state_cancel_pay forces it back to 0.
     */
    public static int tip_oplaty=0;

    public ImageButton Button_location;

    /**
     * Any message, whatever it carries, starts a fresh get_clock_time request with the "clock"
     * tag. The Handler is bound to the looper of the thread that creates the fragment.
     */
    Handler hRefresh =new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            new RequestTask().execute("get_clock_time", "", "clock");
        }
    };

    /**
     * Checked before the clock, tariff and details dialogs are shown and before the details and
     * payment rows start requests. When true, those taps and results are dropped without any
     * feedback.
     */
    public static boolean boolean_check_http_open=false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is inflated with a null root, so the root's XML layout parameters are not
        // resolved against the container. The returned view is attached by the fragment framework.
        View v = inflater.inflate(R.layout.order, null);

        // Each time the view is built, the default address target goes back to 1, the value the
        // pickup row sets.
        metoda=1;

        RelativeLayout rt_from = v.findViewById(R.id.lay_address_from);
        rt_from.setOnClickListener(this);

        RelativeLayout rt_to = v.findViewById(R.id.lay_address_to);
        rt_to.setOnClickListener(this);

        RelativeLayout rt_clock = v.findViewById(R.id.lay_address_clock);
        rt_clock.setOnClickListener(this);

        RelativeLayout rt_tarif = v.findViewById(R.id.lay_tarif);
        rt_tarif.setOnClickListener(this);

        RelativeLayout rt_detaly = v.findViewById(R.id.detaly);
        rt_detaly.setOnClickListener(this);

        RelativeLayout rt_tip_pay = v.findViewById(R.id.lay_tip_pay);
        rt_tip_pay.setOnClickListener(this);

        text_from_adres = v.findViewById(R.id.value_from);
        text_to_adres = v.findViewById(R.id.value_to);
        text_tarif = v.findViewById(R.id.order_tarif_label);
        text_clock = v.findViewById(R.id.order_clock_label);
        text_cost = v.findViewById(R.id.set_cost);
        text_details = v.findViewById(R.id.order_details_label);

        Button_zakaz = v.findViewById (R.id.zakaz_taxi);
        Button_zakaz.setOnClickListener(new Button_Clicker());
        Button_call = v.findViewById (R.id.zakaz_call);
        Button_call.setOnClickListener(new Button_Clicker());

        label_text_pay_id = v.findViewById (R.id.order_tip_pay_label);

        // The card binding and the last pickup address with its coordinates are restored from
        // saved text, so the form reopens with the previous values; with none saved the pickup
        // keeps its "не выбрано" placeholder.
        pay_order_id = tool.loadText(MainActivity.activ_,"pay_order_id");

        // The saved pickup text is stored in MainActivity.full_from_adres as well as shown here,
        // so other code reading that field sees the same value.
        MainActivity.full_from_adres = tool.loadText(MainActivity.activ_,"full_from_adres");
        if (!MainActivity.full_from_adres.equals("")) text_from_adres.setText(MainActivity.full_from_adres);
        from_lon = tool.loadText(MainActivity.activ_, "from_lon");
        from_lat = tool.loadText(MainActivity.activ_,"from_lat");

        // The tools button passes both the tapped view and its id to MainActivity.showMenu.
        Button button = v.findViewById(R.id.button_tools);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.showMenu(v,v.getId());

            }
        });

        return v;
    }

    /**
     * Both buttons lead to the same create_order request. They differ only in the second argument,
     * "1" for the confirm button and "" for the skip button. The progress dialog is always built
     * on MainActivity.activ_, even when a different context was passed in.
     */
    public static void dialog_sh(Context context,String Str)
    {
        //диалог с двумя кнопками перед созданием заказа
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_two_button_box);
        final TextView text_message= dialog.findViewById(R.id.txtDiaMsg_ip);
        text_message.setText(Str);

        Button dialogButton = dialog.findViewById(R.id.btn_zapros_ip);
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                get_poziv_gps="0";
                new RequestTask_Post().sendPostRequest("", "1", "create_order");
                // The progress dialog is kept only in the static dialog_progres, so each new order
                // overwrites the previous reference.
                dialog_progres = createProgressDialog(MainActivity.activ_, "Создание заказа");
                dialog_progres.show();
                dialog.dismiss();
            }
        });

        Button dialogButton_cancel = dialog.findViewById(R.id.btn_propustit);
        dialogButton_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                get_poziv_gps="0";
                new RequestTask_Post().sendPostRequest("", "", "create_order");
                dialog_progres = createProgressDialog(MainActivity.activ_, "Создание заказа");
                dialog_progres.show();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Shows a long toast centred on screen, always on MainActivity.activ_ whatever screen is in
     * front.
     */
    public static void showToast(String mes) {
        Toast toast=Toast.makeText(MainActivity.activ_,mes,Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER,0,0);
        toast.show();
    }

    /**
     * msg.obj must be the String to show. The handler only opens the two-button confirmation built
     * by dialog_sh.
     */
    public static Handler Message_dialog_bonus_order = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            dialog_sh(MainActivity.activ_, (String) msg.obj);
        }
    };

    /**
     * msg.obj must be a String. Exactly "false" opens the date-time picker, and any other text,
     * such as "true", shows the "Доступ Ограничен!" alert instead.
     */
    @SuppressLint("HandlerLeak")
    static Handler Message_clock = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            if(boolean_check_http_open == false)
            {
                if (((String) msg.obj).equals("false")) {
                    dialog_picker.dialog_create(MainActivity.activ_);
                }
                else
                {
                    AlertDialog.Builder builder=new AlertDialog.Builder(MainActivity.activ_);
                    builder.setMessage("Доступ Ограничен!")
                            .setCancelable(false)
                            .setNegativeButton("OK",new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                    AlertDialog alert=builder.create();
                    alert.show();
                }
            }
        }
    };

    /**
     * msg.obj must be the JSONArray of tariffs, which is handed straight to
     * tarif_activity.dialogs_group.
     */
    static Handler Message_tarifs = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            if(boolean_check_http_open == false)
            {
                tarif_activity.dialogs_group(MainActivity.activ_, (JSONArray) msg.obj);
            }
        }
    };

    /**
     * Returns the dialog without showing it, so the caller decides when show() runs.
     */
    public static Dialog createProgressDialog( Context context, String str) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(str);

        return dialog;
    }

    public  static Dialog dialog_progres;


    /**
     * General message box: msg.obj is the text, and the single button cancels the box. The other
     * handlers send their user messages through here, so every such box is built on this handler's
     * thread.
     */
    @SuppressLint("HandlerLeak")
    public static Handler Message_dialog_order_mes = new Handler()
    {
        public void handleMessage(Message msg)
        {
            final Dialog dialog_message = new Dialog(MainActivity.activ_);
            dialog_message.setContentView(R.layout.view_dialog_box);
            TextView txtDiaMsg_ = dialog_message.findViewById(R.id.txtDiaMsg);
            txtDiaMsg_.setText((String) msg.obj);

            Button Button_1 = dialog_message.findViewById(R.id.btnOk_1);
            Button_1.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v) {
                    dialog_message.cancel();
                }
            });

            dialog_message.show();
        }
    };


    /**
     * Posts a notification with sound, using the application icon as the small icon. The id is
     * always 1, so a new message replaces the one before it. FLAG_CANCEL_CURRENT replaces any
     * earlier PendingIntent, and auto-cancel removes the notice once it is tapped.
     */
    @SuppressLint("HandlerLeak")
    public static Handler Message_sound_mes = new Handler()
    {
        public void handleMessage(Message msg)
        {
            PackageManager pm = MainActivity.activ_.getPackageManager();
            ApplicationInfo applicationInfo = null;
            try {
                applicationInfo = pm.getApplicationInfo(MainActivity.activ_.getPackageName(), PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            NotificationManager notificationManager = (NotificationManager) MainActivity.activ_.getSystemService(Context.NOTIFICATION_SERVICE);
            Intent resultIntent = new Intent(MainActivity.activ_, MainActivity.class);
            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(MainActivity.activ_)
                            .setSmallIcon(applicationInfo.icon)
                            .setContentTitle(MainActivity.activ_.getString(R.string.app_name))
                            .setContentText((String) msg.obj)
                            .setSound(soundUri)//звук сообщения
                            .setDefaults(Notification.DEFAULT_ALL)
                            .setContentIntent(PendingIntent.getActivity(MainActivity.activ_, 0, resultIntent, PendingIntent.FLAG_CANCEL_CURRENT))
                            .setAutoCancel(true);

            notificationManager.notify(1, mBuilder.build());
        }
    };


    /**
     * Clears the card binding both in memory and in saved text. It puts the label back to cash and
     * sets tip_oplaty to 0, so a later order cannot go out as card. The confirmation is queued
     * through Message_dialog_order_mes instead of being shown directly.
     */
    static Handler Message_state_cancel_pay = new Handler()
    {
        public void handleMessage(Message msg)
        {
            pay_order_id="";
            tool.saveText(MainActivity.activ_, "pay_order_id", pay_order_id);
            label_text_pay_id.setText("Наличные");
            tip_oplaty = 0;
            Message mess_dialog=Message_dialog_order_mes.obtainMessage();
            mess_dialog.obj="Ваша карта успешно отвязанна!";
            Message_dialog_order_mes.sendMessage(mess_dialog);
        }
    };

    static Handler Message_details = new Handler()
    {
        public void handleMessage(Message msg)
        {
            if (boolean_check_http_open == false) {
                // msg.obj must be a JSONArray. Each element supplies "text_details" to list1 and
                // "doplata" to list2, which are passed to Activity_details; an element that lacks
                // either goes to neither list.
                JSONArray jArrayBuffer = (JSONArray) msg.obj;
                ArrayList<String> listBuffer1 = new ArrayList<String>();
                ArrayList<String> listBuffer2 = new ArrayList<String>();
                for (int i = 0; i < jArrayBuffer.length(); i++) {
                    JSONObject jObjectBuffer = null;
                    try {
                        jObjectBuffer = jArrayBuffer.getJSONObject(i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {
                        // Reading doplata before adding anything keeps list1 and list2 the same
                        // length and aligned by index. For example,
                        // [{text_details:"A",doplata:"50"},{text_details:"B"}] gives list1 ["A"]
                        // and list2 ["50"].
                        String doplata = jObjectBuffer.getString("doplata");
                        listBuffer1.add(jObjectBuffer.getString("text_details"));
                        listBuffer2.add(doplata);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                // The details activity is started even when both lists are empty.
                Intent intent3 = new Intent(MainActivity.activ_, Activity_details.class);
                intent3.putStringArrayListExtra("list1", listBuffer1);
                intent3.putStringArrayListExtra("list2", listBuffer2);

                MainActivity.activ_.startActivity(intent3);

            }

        }
    };
    /**
     * The message content is ignored. A cost request is sent only when both address texts are
     * non-empty and neither is the "не выбрано" placeholder, so a route with one end missing never
     * asks for a price.
     */
    public static Handler Message_getCost = new Handler() {
        public void handleMessage(Message msg) {
            if (text_to_adres.getText().toString().length() > 0 && !text_to_adres.getText().toString().equals("не выбрано")
                    && text_from_adres.getText().toString().length() > 0 && !text_from_adres.getText().toString().equals("не выбрано")) {
                new RequestTask_Post().sendPostRequest("", "", "call_cost");
            }
        }
    };

    /**
     * Builds the cash-or-card chooser from list_pay. The empty LinearLayout set as the dialog view
     * adds nothing visible above the list.
     */
    static Handler Message_state_tip_pay = new Handler()
    {
        public void handleMessage(Message msg)
        {
            final String[] list_pay ={
                    "Наличные",
                    "Банковской картой"};

            final ArrayAdapter<Object> array_pay =new ArrayAdapter<Object>(MainActivity.activ_,
                    android.R.layout.select_dialog_item,
                    list_pay);

            LinearLayout confirmView = new LinearLayout(MainActivity.activ_);

            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.activ_);
            builder.setIcon(android.R.drawable.ic_dialog_info)
                    .setOnDismissListener(new DialogInterface.OnDismissListener()
                    {
                        @Override
                        public void onDismiss(DialogInterface dialog)
                        {
                            dialog.dismiss();
                        }
                    })
                    .setView(confirmView)
                    .setTitle("Выбрать оплату")
                    .setAdapter(array_pay, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // whichButton is the index into list_pay, so 0 is cash and 1 is card.
                            // The cancel-pay handler relies on 0 meaning cash.
                            // A pay_order_id longer than 2 characters counts as a bound card; card
                            // needs one, cash does not.
                            if(whichButton==0 || pay_order_id.length()>2) {
                                tip_oplaty = whichButton;
                                label_text_pay_id.setText(list_pay[whichButton]);
                            }
                            else
                            {
                                Message mess_dialog = Message_dialog_order_mes.obtainMessage();
                                mess_dialog.obj = "Необходимо привязать карту!";
                                Message_dialog_order_mes.sendMessage(mess_dialog);
                            }
                            dialog.dismiss();
                        }
                    });

            AlertDialog alert = builder.create();
            alert.show();
        }
    };

    /**
     * Records which row opened the address autocomplete: 1 for the pickup row and 2 for the
     * destination row.
     */
    public static int metoda=0;

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lay_address_from:
                metoda = 1;
                MainActivity.x_city = from_lat;
                MainActivity.y_city = from_lon;
                // The test is > 0, so setobject is set only when ">" appears after the first
                // character; a leading ">" does not count. Nothing here resets setobject to false.
                if (text_from_adres.getText().toString().indexOf(">") > 0)
                {
                    MainActivity.setobject=true;
                }

                Intent intent2 = new Intent(MainActivity.activ_,AutoCompleteString_yandex.class);
                startActivity(intent2);
                break;

            case R.id.lay_address_to:
                metoda = 2;
                // With no destination yet, the destination is seeded from the pickup coordinates,
                // so the search opens centred on the pickup. The seeded values stay in to_lat and
                // to_lon even if the user leaves without choosing.
                if (to_lat.equals("")) {
                    to_lat = from_lat;
                    to_lon = from_lon;
                    MainActivity.x_city = from_lat;
                    MainActivity.y_city = from_lon;

                } else {
                    MainActivity.x_city = to_lat;
                    MainActivity.y_city = to_lon;
                }
                Intent intent3 = new Intent(MainActivity.activ_,AutoCompleteString_yandex.class);
                startActivity(intent3);

                break;
            case R.id.lay_address_clock:
                RequestTask.sendGet("get_clock_time", "", "clock", true);
                break;

            case R.id.lay_tarif:
                // The pickup coordinates go into the query string as they stand. If they are
                // unset, the request carries "from_lon=&from_lat=".
                RequestTask.sendGet("get_tariffs_list?", "from_lon=" + from_lon + "&from_lat=" + from_lat, "tariffs", true);
                break;

            case R.id.detaly:
                try {
                    if (boolean_check_http_open == false) {
                        RequestTask.sendGet("get_list_details", "", "dop_details", true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.lay_tip_pay:
                try {
                    if (boolean_check_http_open == false)
                    {
                        // The payment list is requested only when the integer resource
                        // alba_service_id is greater than 0. Otherwise the user is told that only
                        // cash is possible.
                        int s_id = getResources().getInteger(R.integer.alba_service_id);
                        if (s_id > 0)
                        {
                            // Unlike the other rows, this one starts its request through execute
                            // on a new RequestTask instead of RequestTask.sendGet.
                            new RequestTask().execute("get_list_pay", "", "get_list_pay");
                        }
                        else
                        {
                            showToast("Оплата возможна только наличными");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Only the zakaz_taxi id has a branch; any other id falls through to default and nothing
     * happens.
     */
    public class Button_Clicker implements View.OnClickListener {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.zakaz_taxi:

                    get_poziv_gps="0";

                    //проверка номера клиента
                    if(MainActivity.client_phone.length()<10)
                    {
                        Dialog_register_Message();
                        break;
                    }

                    // from_street is overwritten with the whole displayed pickup text, not only a
                    // street part, before the placeholder check.
                    from_street = text_from_adres.getText().toString();
                    if (from_street.equals("не выбрано")) {
                        Message mess_dialog = Message_dialog_order_mes.obtainMessage();
                        mess_dialog.obj = "Выберите адрес подачи!";
                        Message_dialog_order_mes.sendMessage(mess_dialog);
                        break;
                    }

                    //создание заказа
                    new RequestTask_Post().sendPostRequest("","","create_order");
                    dialog_progres = createProgressDialog(MainActivity.activ_, "Создание заказа");
                    dialog_progres.show();
                    break;


                default:
                    break;
            }
        }
    }

    /**
     * Opens register_activity with an empty referal_phone extra, then cancels the prompt. It calls
     * the fragment's startActivity, so the fragment must still be attached when the button is
     * tapped.
     */
    public void Dialog_register_Message()
    {
        final Dialog dialog_register = new Dialog(MainActivity.activ_);
        dialog_register.setContentView(R.layout.view_dialog_register);
        Button Button_1 = dialog_register.findViewById(R.id.btnOk_register);
        Button_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(MainActivity.activ_,register_activity.class);
                intent.putExtra("referal_phone","");
                startActivity(intent);
                dialog_register.cancel();
            }
        });
        dialog_register.show();
    }

}
