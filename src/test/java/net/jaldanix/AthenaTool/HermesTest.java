/*
 * Drives the Hermes screen from the menu. One test saves all fields, leaves with Back, reopens the
 * screen and checks that the server's values fill it again. The other test walks through each
 * validation warning and checks that nothing was stored, then makes the server refuse a save.
 */
package net.jaldanix.AthenaTool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;

public class HermesTest extends AppTestBase {

	private static HermesActivity open(MainActivity main) throws Exception {
		// Menu item 2 opens HermesActivity with request code 4.
		shadowOf(main.<ListView>findViewById(R.id.listview01)).performItemClick(2);
		return next(main, 4);
	}

	/**
	 * Checks both boxes, so that every validation in Save applies, before typing and saving.
	 */
	private static void fill(HermesActivity screen, String id, String password, String device, String port) {
		((CheckBox) screen.findViewById(R.id.checkBox1)).setChecked(true);
		((CheckBox) screen.findViewById(R.id.chk_StaticPortEnable)).setChecked(true);
		type(screen, R.id.editUserName, id);
		type(screen, R.id.editText2, password);
		type(screen, R.id.editUserName2, device);
		type(screen, R.id.editText4, port);
		click(screen, R.id.button1);
	}

	private static String text(HermesActivity screen, int id) {
		return ((EditText) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void savedSettingsAreLoadedWhenTheScreenOpensAgain() throws Exception {
		MainActivity main = loggedInMain();
		HermesActivity screen = open(main);
		fill(screen, "member1", "pw1", "phone", "8080");
		assertDialog(R.string.lblSaveHermessettingOKMessage);
		assertEquals("member1", server.hermes.get("MemberID"));
		// Sends Back straight to onKeyDown with a fresh key event, whose repeat count is 0.
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(10, shadowOf(screen).getResultCode());

		// A new screen loads from the server in onCreate, so these values show that the save
		// really reached the server.
		screen = open(main);
		assertTrue(((CheckBox) screen.findViewById(R.id.checkBox1)).isChecked());
		assertTrue(((CheckBox) screen.findViewById(R.id.chk_StaticPortEnable)).isChecked());
		assertEquals("member1 pw1 phone 8080", text(screen, R.id.editUserName) + " " + text(screen, R.id.editText2) + " "
				+ text(screen, R.id.editUserName2) + " " + text(screen, R.id.editText4));
	}

	@Test
	public void enabledHermesNeedsEveryFieldAndAValidPort() throws Exception {
		HermesActivity screen = open(loggedInMain());
		// Each call leaves exactly one field bad, following the order of the checks in Save.
		fill(screen, "", "pw", "phone", "80");
		assertDialog(R.string.lblNoMemberIDWarning);
		fill(screen, "id", "", "phone", "80");
		assertDialog(R.string.lblNoPasswordWarning);
		fill(screen, "id", "pw", "", "80");
		assertDialog(R.string.lblNoDeviceWarning);
		fill(screen, "id", "pw", "phone", "");
		assertDialog(R.string.lblNoStaticPortWarning);
		fill(screen, "id", "pw", "phone", "65536");
		assertDialog(R.string.lblPortIsNotValid);
		// Still "" from the reset, so none of the rejected attempts was sent.
		assertEquals("", server.hermes.get("MemberID"));

		// With a stale admin hash the server answers something other than OK, which shows the
		// failure message.
		server.adminMD5 = md5("changed elsewhere");
		fill(screen, "id", "pw", "phone", "65535");
		assertDialog(R.string.lblSaveHermessettingFailedMessage);
	}
}
