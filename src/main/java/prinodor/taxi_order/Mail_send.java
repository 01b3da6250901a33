/*
 * Sends the client's letter by SMTP. The button builds a body headed by MainActivity.client_phone
 * and client_name, and a background thread calls send, then posts a toast back on the UI thread.
 * send reads the host, port, sender, password and recipient from MainActivity's static fields, so
 * they must be set before the click. The screen closes only after a successful send.
 */
package prinodor.taxi_order;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * A letter from the client to the service: over SMTP (MainActivity.mail_host, mail_port) from
 * im_mail, logged in with im_password, to where_mail.
 */
public class Mail_send extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mail);
        final EditText text = findViewById(R.id.mail_text);
        findViewById(R.id.mail_send).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The body is captured on the UI thread before the thread starts, so edits made
                // after the click don't reach this letter.
                final String body = "Телефон: " + MainActivity.client_phone + "\nИмя: "
                        + MainActivity.client_name + "\n\n" + text.getText().toString();
                // Transport.send blocks on the network, so it runs off the UI thread, while the
                // toast and finish must run back on it.
                new Thread(new Runnable() {
                    public void run() {
                        final boolean sent = send(body);
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(Mail_send.this, sent ? "Письмо отправлено"
                                        : "Не удалось отправить письмо", Toast.LENGTH_LONG).show();
                                if (sent) finish();
                            }
                        });
                    }
                }).start();
            }
        });
    }

    /**
     * Returns true once Transport.send completes; any MessagingException, such as a rejected login
     * or an unreachable host, is printed and reported as false.
     */
    static boolean send(String body) {
        Properties props = new Properties();
        props.put("mail.smtp.host", MainActivity.mail_host);
        props.put("mail.smtp.port", MainActivity.mail_port);
        // With auth on, the address and password passed to Transport.send are used to log in.
        props.put("mail.smtp.auth", "true");
        try {
            MimeMessage message = new MimeMessage(Session.getInstance(props));
            message.setFrom(new InternetAddress(MainActivity.im_mail));
            message.setRecipient(Message.RecipientType.TO, new InternetAddress(MainActivity.where_mail));
            // Subject and body are set as UTF-8 so the Cyrillic text arrives intact.
            message.setSubject("Письмо клиента " + MainActivity.client_phone, "UTF-8");
            message.setText(body, "UTF-8");
            Transport.send(message, MainActivity.im_mail, MainActivity.im_password);
            return true;
        } catch (MessagingException e) {
            e.printStackTrace();
            return false;
        }
    }
}
