package com.jallelia.Widget;

import java.util.Properties;
import java.util.concurrent.FutureTask;

import javax.mail.Authenticator;
import javax.mail.Message;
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

    /**
     * The mail goes out on a thread of its own, because Android allows no network on the UI thread.
     * The caller waits for it, so a failed send is thrown to the caller; the timeouts bound the wait.
     */
    public void send(String subject, String body) throws Exception {
        Properties props = new Properties();
        props.put("mail.smtp.host", SMTP_HOST);
        props.put("mail.smtp.port", String.valueOf(SMTP_PORT));
        props.put("mail.smtp.auth", "true");
        props.put("mail.smtp.connectiontimeout", "10000");
        props.put("mail.smtp.timeout", "10000");
        Session session = Session.getInstance(props, new Authenticator() {
            @Override
            protected PasswordAuthentication getPasswordAuthentication() {
                return new PasswordAuthentication(ACCOUNT, PASSWORD);
            }
        });
        FutureTask<Void> sending = new FutureTask<>(() -> {
            MimeMessage message = new MimeMessage(session);
            message.setFrom(new InternetAddress(ACCOUNT));
            message.setRecipient(Message.RecipientType.TO, new InternetAddress(SUPPORT_ADDRESS));
            message.setSubject(subject);
            message.setText(body);
            Transport.send(message);
            return null;
        });
        new Thread(sending).start();
        sending.get();
    }
}
