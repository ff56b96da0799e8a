/*
 * Robolectric tests for sending the log journal and the crash report, with a GreenMail SMTP server
 * on the loopback address as the receiver. Setup starts the server and points the mail.smtp system
 * properties, which GMailSender reads, at it. Each test then drives the main activity and waits
 * for a received message or a log entry.
 */
package com.ralnoro.chalathi;

import static com.ralnoro.chalathi.Support.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.ralnoro.chalathi.activites.NewMainActivity;
import com.ralnoro.chalathi.helpers.PreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.mail.Multipart;
import javax.mail.internet.MimeMessage;

/** E-mail logs and the crash report, against an SMTP server on this machine. */
@RunWith(RobolectricTestRunner.class)
public class MailTest {
    private GreenMail server;

    @Before
    public void startServer() {
        // Port 0 lets the server pick a free port, which is read back below once the server has
        // started.
        server = new GreenMail(new ServerSetup(0, "127.0.0.1", "smtp"));
        server.start();
        // the account's password comes from a setting, not from the app
        server.setUser("logs@mail.example", "logs@mail.example", "s3cret");
        System.setProperty("mail.smtp.password", "s3cret");
        System.setProperty("mail.smtp.host", "127.0.0.1");
        System.setProperty("mail.smtp.port", String.valueOf(server.getSmtp().getPort()));
        // The local server speaks plain SMTP, so STARTTLS is turned off.
        System.setProperty("mail.smtp.starttls.enable", "false");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * The place where the app is expected to keep its log journal: under external storage, in
     * AppData followed by the process name.
     */
    private static File journal() {
        return new File(Environment.getExternalStorageDirectory(), "AppData/" + context().getApplicationInfo().processName + "/chalathiLogJournal.txt");
    }

    private MimeMessage awaitMail() throws InterruptedException {
        // Waits up to 10 seconds for one message; only the first received message is returned.
        assertTrue(server.waitForIncomingEmail(10000, 1));
        // the sender posts its toast only after the server has the message
        Thread.sleep(200);
        idle(0);
        return server.getReceivedMessages()[0];
    }

    @Test
    public void emailLogsSendsJournalToSupport() throws Exception {
        NewMainActivity main = startMain();
        // The menu item asks for confirmation, and its positive button starts the send.
        shadowOf(main).clickMenuItem(R.id.emailLogs);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();

        MimeMessage mail = awaitMail();
        assertTrue(mail.getSubject().startsWith("Chalathi LogJournal -"));
        assertEquals("logs@mail.example", mail.getFrom()[0].toString());
        assertEquals("support@mail.example", mail.getAllRecipients()[0].toString());
        Multipart parts = (Multipart) mail.getContent();
        // The body text is part 0 and the journal is part 1, because GMailSender inserts the text
        // at index 0, ahead of the attachments.
        assertTrue(parts.getBodyPart(0).getContent().toString().startsWith(" Android Id -"));
        assertEquals("chalathiLogJournal.txt", parts.getBodyPart(1).getFileName());
        assertTrue(parts.getBodyPart(1).getContent().toString().contains("initDatabase"));
        // The toast is sendMail's returned text, the fixed prefix followed by the recipients.
        assertEquals("Log journal sent to support@mail.example", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void crashIsFlaggedLoggedHandedOnAndMailedAtNextStart() throws Exception {
        List<Throwable> handedOn = new ArrayList<>();
        // The recorder is installed before the app starts, so it is the handler to which the app's
        // own handler is expected to pass the crash on.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.add(e));
        startMain();
        Exception crash = new IllegalStateException("boom", new ArithmeticException("cause"));
        // Calls the handler now in place directly, so no thread dies. The test then checks that
        // the crash reached the recorder once, that the flag is set, and that the trace with its
        // cause was written to the journal.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

        assertEquals(1, handedOn.size());
        assertSame(crash, handedOn.get(0));
        assertTrue(new PreferenceHelper(context()).getIsCrashReported());
        String logged = new String(Files.readAllBytes(journal().toPath()));
        assertTrue(logged.contains("Crash Report \n java.lang.IllegalStateException: boom"));
        assertTrue(logged.contains("--------- Cause ---------\n\njava.lang.ArithmeticException: cause"));
        assertTrue(logged.contains("    com.ralnoro.chalathi.MailTest.crashIsFlaggedLoggedHandedOnAndMailedAtNextStart"));

        // The next start finds the flag, mails a crash report and clears the flag.
        startMain();
        Multipart parts = (Multipart) awaitMail().getContent();
        assertTrue(parts.getBodyPart(0).getContent().toString().startsWith("Crash Report : Android Id -"));
        assertFalse(new PreferenceHelper(context()).getIsCrashReported());
    }

    @Test
    public void failedSendIsLoggedAndAppGoesOn() throws Exception {
        // With the server stopped the send fails. The test polls up to 10 seconds for a SendMail
        // log entry, then checks that no toast was shown and the activity is still open.
        server.stop();
        NewMainActivity main = startMain();
        shadowOf(main).clickMenuItem(R.id.emailLogs);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        boolean logged = false;
        for (int i = 0; i < 100 && !logged; i++) {
            Thread.sleep(100);
            logged = ShadowLog.getLogsForTag("SendMail").size() > 0;
        }
        assertTrue(logged);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
    }
}
