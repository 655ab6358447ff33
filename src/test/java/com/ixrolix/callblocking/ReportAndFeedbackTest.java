/*
 * Exercises MainActivity's report and feedback paths against local servers on free ports. The app
 * finds the BlocklistServer through the blocklist.url property and the GreenMail SMTP server
 * through the mail.smtp properties. Each test works the real dialogs, waits for the toast, then
 * checks what the server received. The failure cases keep those properties after the server has
 * stopped, so the app meets a closed port.
 */
package com.ixrolix.callblocking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Build;
import android.os.Looper;
import android.widget.EditText;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.ixrolix.callblocking.apicalls.SendBlockedInfo;
import com.ixrolix.callblocking.utils.RequestCompleteListener;

import jakarta.mail.internet.MimeMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import server.BlocklistServer;

/** Reports reach the blocklist stand-in and feedback reaches an SMTP server here. */
@RunWith(RobolectricTestRunner.class)
public class ReportAndFeedbackTest extends AppTestBase {

	@Test
	public void blockedNumberIsReportedToTheService() throws Exception {
		// Port 0 lets the system pick a free port, which getPort reads back; finally stops the
		// server even when an assertion fails.
		BlocklistServer server = new BlocklistServer(0);
		try {
			System.setProperty("blocklist.url", "http://127.0.0.1:" + server.getPort());
			addContact("5551234", "Bob");
			MainActivity activity = startMain();
			Dialog options = block(activity, R.id.add_number, "5551234");
			((EditText) options.findViewById(R.id.comment)).setText("sales & more");
			options.findViewById(R.id.positive).performClick();
			waitForToast();

			assertEquals(activity.getString(R.string.success_msg), ShadowToast.getTextOfLatestToast());
			assertEquals(1, server.getReports().size());
			Map<String, String> report = server.getReports().get(0);
			assertEquals("5551234", report.get("phone"));
			// The caller name comes from the contact added above, not from the dialog.
			assertEquals("Bob", report.get("caller_name"));
			assertEquals("sales & more", report.get("comments"));
			assertEquals(Build.MANUFACTURER + Build.DEVICE + " | " + Build.VERSION.RELEASE + " | 1.0", report.get("device"));
		} finally {
			server.stop();
		}
	}

	@Test
	public void refusedOrUnsentReportShowsTheFailureToast() throws Exception {
		BlocklistServer server = new BlocklistServer(0);
		try {
			System.setProperty("blocklist.url", "http://127.0.0.1:" + server.getPort());
			MainActivity activity = startMain();
			// The server answers an empty number with status 400 and keeps no report, so the app
			// shows the failure toast.
			block(activity, R.id.add_number, "").findViewById(R.id.positive).performClick();
			waitForToast();
			assertEquals(activity.getString(R.string.failed_msg), ShadowToast.getTextOfLatestToast());
			assertTrue(server.getReports().isEmpty());
		} finally {
			server.stop();
		}
		// Reset so that the next toast read comes from this second attempt, which meets the
		// stopped server's port.
		ShadowToast.reset();
		MainActivity activity = startMain();
		block(activity, R.id.add_number, "5551234").findViewById(R.id.positive).performClick();
		waitForToast();
		assertEquals(activity.getString(R.string.failed_msg), ShadowToast.getTextOfLatestToast());

		// a listener may touch views: the failure reaches it on the main thread
		final Thread[] reportedOn = new Thread[1];
		SendBlockedInfo request = new SendBlockedInfo();
		request.setRequestCompleteListener(new RequestCompleteListener<String>() {
			public void onSuccess(String result) {
			}

			public void onFailure(String message) {
				reportedOn[0] = Thread.currentThread();
			}
		});
		request.execute("device", "5551234", "User", "Unknown", "Caller type", "");
		waitFor(() -> reportedOn[0] != null);
		// With the server stopped the request fails, and onFailure must run on the main looper's
		// thread.
		assertEquals(Looper.getMainLooper().getThread(), reportedOn[0]);
	}

	private MainActivity sendFeedback(String message, String replyTo) {
		MainActivity activity = startMain();
		activity.findViewById(R.id.rate).performClick();
		Dialog feedback = ShadowDialog.getLatestDialog();
		((EditText) feedback.findViewById(R.id.feedback_text)).setText(message);
		((EditText) feedback.findViewById(R.id.feedback_email)).setText(replyTo);
		feedback.findViewById(R.id.positive).performClick();
		return activity;
	}

	@Test
	public void feedbackIsMailedWithItsReplyAddress() throws Exception {
		GreenMail smtp = startSmtp();
		try {
			MainActivity activity = sendFeedback("Works well", "ann@example.org");
			waitForToast();
			assertEquals("Thank you for your feedback", ShadowToast.getTextOfLatestToast());
			MimeMessage[] mails = smtp.getReceivedMessages();
			assertEquals(1, mails.length);
			assertEquals(activity.getString(R.string.mail_subject), mails[0].getSubject());
			// The mail goes to the account it is sent from, set up in startSmtp, while the address
			// typed in the form becomes Reply-To.
			assertEquals("feedback@mailer.example", mails[0].getAllRecipients()[0].toString());
			assertEquals("ann@example.org", mails[0].getReplyTo()[0].toString());
			// Line ends are normalised so that the contains checks can use plain newlines.
			String body = GreenMailUtil.getBody(mails[0]).replace("\r\n", "\n");
			assertTrue(body.contains("Works well"));
			assertTrue(body.contains("android version: " + Build.VERSION.RELEASE));
			assertTrue(body.contains("device model: " + activity.getDeviceName()));
			assertTrue(body.contains("Content of the Email form:\n\nann@example.org"));
		} finally {
			smtp.stop();
		}
	}

	@Test
	public void feedbackWithoutReplyAddressOrServer() throws Exception {
		GreenMail smtp = startSmtp();
		try {
			sendFeedback("No reply wanted", "");
			waitForToast();
			MimeMessage mail = smtp.getReceivedMessages()[0];
			// An empty address leaves out both the Reply-To header and the form section of the
			// body.
			assertNull(mail.getHeader("Reply-To"));
			assertFalse(GreenMailUtil.getBody(mail).contains("Content of the Email form"));
		} finally {
			smtp.stop();
		}
		ShadowToast.reset();
		// The SMTP server is stopped but the port property still points at it, so sending fails.
		sendFeedback("Nobody listens", "");
		waitForToast();
		assertEquals("Sending failed, check your internet connection", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Host, port and password are set as system properties, and the account gets the same password
	 * as mail.password so that sending can log in.
	 */
	private static GreenMail startSmtp() throws Exception {
		int port = freePort();
		System.setProperty("mail.smtp.host", "127.0.0.1");
		System.setProperty("mail.smtp.port", String.valueOf(port));
		System.setProperty("mail.password", "password-from-setting");
		GreenMail smtp = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		smtp.start();
		// the account that MainActivity sends with, its password given by the setting
		smtp.setUser("feedback@mailer.example", "feedback@mailer.example", "password-from-setting");
		return smtp;
	}
}
