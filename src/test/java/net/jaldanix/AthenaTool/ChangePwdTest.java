/*
 * Opens the password screen from the logged-in menu and checks that a confirmed change moves the
 * server to the new password. It also checks that bad input never reaches the server and that a
 * refused change keeps the screen open.
 */
package net.jaldanix.AthenaTool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import org.junit.Test;

public class ChangePwdTest extends AppTestBase {

	private ChangePwdActivity open() throws Exception {
		MainActivity main = loggedInMain();
		// Menu item 0 opens ChangePwdActivity with request code 2.
		shadowOf(main.<ListView>findViewById(R.id.listview01)).performItemClick(0);
		return next(main, 2);
	}

	private static void change(ChangePwdActivity screen, String password, String confirm) {
		type(screen, R.id.editUserName, password);
		type(screen, R.id.editText2, confirm);
		click(screen, R.id.button1);
	}

	@Test
	public void onlyTheNewPasswordLogsInAfterTheChange() throws Exception {
		ChangePwdActivity screen = open();
		change(screen, "s3cret", "s3cret");
		assertDialog(R.string.lblPDChangeOKMessage);
		confirmDialog();
		assertEquals(10, shadowOf(screen).getResultCode());
		// Logs in directly through Setting against the same server, once with the new password and
		// once with the old.
		assertTrue(app.Login("127.0.0.1", 9540, "s3cret"));
		assertFalse(app.Login("127.0.0.1", 9540, ADMIN));
	}

	@Test
	public void emptyOrMismatchedPairWarnsAndARefusalIsShown() throws Exception {
		ChangePwdActivity screen = open();
		change(screen, "one", "two");
		assertDialog(R.string.lblPDErrorMessage);
		change(screen, "", "");
		assertDialog(R.string.lblPDErrorMessage);
		// The server still holds the original hash, which shows that neither warning sent a
		// request.
		assertEquals(md5(ADMIN), server.adminMD5);

		// Changing the hash on the server makes the app's stored hash stale, so the server refuses
		// the next change.
		server.adminMD5 = md5("changed elsewhere");
		change(screen, "s3cret", "s3cret");
		assertDialog(R.string.lblPDChangeErrorMessage);
		assertFalse(screen.isFinishing());
	}
}
