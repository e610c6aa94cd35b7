package com.jallelia.Widget;

import android.util.Log;

import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends a plain-text mail to the support address over SMTP. The settings below point at the mail
 * server on this machine (GreenMail, see README); change them for the real mail account.
 */
public class MailService {

    static final String SMTP_HOST = "localhost";
    static final int SMTP_PORT = 3025;
    static final String ACCOUNT = "app@localhost";
    static final String PASSWORD = "app-password";
    static final String SUPPORT_ADDRESS = "support@localhost";

    /** The mail goes out on a thread of its own, because Android allows no network on the UI thread. */
    public void main(String subject, String body) {
        Properties props = new Properties();
        props.put("mail.smtp.host", SMTP_HOST);
        props.put("mail.smtp.port", String.valueOf(SMTP_PORT));
        props.put("mail.smtp.auth", "true");
        Session session = Session.getInstance(props, new Authenticator() {
            @Override
            protected PasswordAuthentication getPasswordAuthentication() {
                return new PasswordAuthentication(ACCOUNT, PASSWORD);
            }
        });
        new Thread(() -> {
            try {
                MimeMessage message = new MimeMessage(session);
                message.setFrom(new InternetAddress(ACCOUNT));
                message.setRecipient(Message.RecipientType.TO, new InternetAddress(SUPPORT_ADDRESS));
                message.setSubject(subject);
                message.setText(body);
                Transport.send(message);
            } catch (MessagingException e) {
                Log.e("MailService", "Support mail not sent", e);
            }
        }).start();
    }
}
