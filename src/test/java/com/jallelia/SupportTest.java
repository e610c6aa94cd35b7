/*
 * Robolectric tests of the Support screen, which mails a problem report over SMTP. Each test
 * starts a GreenMail SMTP server with one user, seeds a stored name and phone, and opens Support
 * from home. It then either reads the delivered message or checks that validation or a stopped
 * server keeps the screen open. The server is stopped after each test so the next one can start it
 * on the same port again.
 */
package com.jallelia;

import static com.jallelia.Ui.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.jallelia.Navigation.Support;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import jakarta.mail.internet.MimeMessage;

/** Support mail goes to GreenMail on this machine, where MailService's settings point. */
@RunWith(RobolectricTestRunner.class)
public class SupportTest {

    /**
     * A new GreenMail instance per test; ServerSetupTest.SMTP fixes its port, which the app's mail
     * settings must match.
     */
    GreenMail mailServer;

    @Before
    public void mailServer() {
        mailServer = new GreenMail(ServerSetupTest.SMTP);
        mailServer.setUser("app@localhost", "app@localhost", "app-password");
        mailServer.start();
        // The stored name and phone are seeded, so Support prefills the name field and both appear
        // in the mail body.
        prefs().edit().putString("myName", "Ana Silva").putString("myPhoneNo", "+447700 900123").commit();
    }

    @After
    public void stopMailServer() {
        mailServer.stop();
    }

    private static Support openFromHome() {
        click(start(MainActivity.class), R.id.main_support);
        return start(nextStarted(Support.class));
    }

    @Test
    public void problemIsMailedToSupport() throws Exception {
        Support support = openFromHome();
        assertEquals("Ana Silva", ((EditText) support.findViewById(R.id.user_name)).getText().toString());
        type(support, R.id.user_email, "ana@example.org");
        type(support, R.id.user_problem, "App closes on save");
        click(support, R.id.support_btn);
        // A successful send toasts and finishes Support at once.
        assertEquals("Thank you. We will reply at provided email as soon as possible.", ShadowToast.getTextOfLatestToast());
        assertTrue(support.isFinishing());

        // Delivery can lag the tap, so the test waits up to 5 s for one message.
        assertTrue(mailServer.waitForIncomingEmail(5000, 1));
        MimeMessage mail = mailServer.getReceivedMessages()[0];
        assertEquals("support@localhost", mail.getAllRecipients()[0].toString());
        assertEquals("JalleLia Support", mail.getSubject());
        String body = GreenMailUtil.getBody(mail);
        // Each labelled part must appear somewhere in the body, and the whole body is shown in the
        // failure message.
        for (String part : new String[]{"(Version: 1.0)", "Name: Ana Silva", "Phone Number: +447700 900123",
                "Reply at : ana@example.org", "Support description: App closes on save"}) {
            assertTrue(body, body.contains(part));
        }
    }

    @Test
    public void failedSendKeepsTheProblemOnScreen() {
        Support support = openFromHome();
        type(support, R.id.user_email, "ana@example.org");
        type(support, R.id.user_problem, "App closes on save");
        // Stopping the server before the tap makes the send fail, which must show a retry toast
        // and keep the typed problem on screen.
        mailServer.stop();
        click(support, R.id.support_btn);
        assertEquals("Could not send. Please try again.", ShadowToast.getTextOfLatestToast());
        assertFalse(support.isFinishing());
        assertEquals("App closes on save", ((EditText) support.findViewById(R.id.user_problem)).getText().toString());
    }

    @Test
    public void eachFieldIsCheckedInTurnAndNothingIsSent() throws Exception {
        Support support = openFromHome();
        // Fields are checked in the order name, email presence, email format, problem; the test
        // clears each failure before the next tap.
        type(support, R.id.user_name, "");
        click(support, R.id.support_btn);
        assertEquals("Required", error(support, R.id.user_name));
        type(support, R.id.user_name, "Ana Silva");
        click(support, R.id.support_btn);
        assertEquals("Required", error(support, R.id.user_email));
        type(support, R.id.user_email, "ana@");
        click(support, R.id.support_btn);
        assertEquals("Invalid email", error(support, R.id.user_email));
        type(support, R.id.user_email, "ana@example.org");
        click(support, R.id.support_btn);
        assertEquals("Required", error(support, R.id.user_problem));
        assertFalse(support.isFinishing());
        // A short 300 ms wait must see no message, showing that no failed check sent mail.
        assertFalse(mailServer.waitForIncomingEmail(300, 1));
    }
}
