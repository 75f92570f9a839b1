package net.jaldanix.AthenaTool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.Map;

import org.junit.Test;

public class UsersTest extends AppTestBase {

	/**
	 * Each given name is added to the server before the screen opens, with share path "/" plus the
	 * name, MD5 of "old" as password and role "0". The list therefore loads them.
	 */
	private GeneralSetting openGeneral(String... users) throws Exception {
		for (String name : users)
			server.users.put(name, Map.of("UserName", name, "SharePath", "/" + name, "Password", md5("old"), "Role", "0"));
		MainActivity main = loggedInMain();
		shadowOf(main.<ListView>findViewById(R.id.listview01)).performItemClick(1);
		return next(main, 3);
	}

	/**
	 * As used here, a row's child 0 is the name, 2 the role label, 3 the modify button and 4 the
	 * delete button.
	 */
	private static TableRow row(GeneralSetting general, int index) {
		return (TableRow) general.<TableLayout>findViewById(R.id.dictTable).getChildAt(index);
	}

	private static UserSettingActivity modify(GeneralSetting general, int index) throws Exception {
		row(general, index).getChildAt(3).performClick();
		return next(general, 1);
	}

	/**
	 * The helper fills name, share path and password, checks the given role button, then presses
	 * the save button.
	 */
	private static void save(UserSettingActivity user, String name, String path, String password, int roleButton) {
		type(user, R.id.editText1, name);
		type(user, R.id.editText2, path);
		type(user, R.id.editText3, password);
		user.<RadioButton>findViewById(roleButton).setChecked(true);
		click(user, R.id.button1);
	}

	@Test
	public void addedUserIsStoredOnTheServerAndListed() throws Exception {
		GeneralSetting general = openGeneral();
		click(general, R.id.btnAdd);
		UserSettingActivity user = next(general, 1);
		// radio2 is stored as role "1" and listed as "Download", and the password is stored as its
		// MD5. A successful save finishes the screen with result code 10.
		save(user, "carol", "/docs", "pw", R.id.radio2);
		assertEquals(10, shadowOf(user).getResultCode());
		assertEquals(Map.of("UserName", "carol", "SharePath", "/docs", "Password", md5("pw"), "Role", "1"), server.users.get("carol"));
		returnTo(general, user);
		assertEquals("carol", ((TextView) row(general, 0).getChildAt(0)).getText().toString());
		assertEquals("Download", ((TextView) row(general, 0).getChildAt(2)).getText().toString());
	}

	@Test
	public void modifiedUserKeepsOrChangesItsPassword() throws Exception {
		GeneralSetting general = openGeneral("dave");
		UserSettingActivity user = modify(general, 0);
		assertEquals("dave", user.<EditText>findViewById(R.id.editText1).getText().toString());
		assertEquals("/dave", user.<EditText>findViewById(R.id.editText2).getText().toString());
		// The stored password is shown as six asterisks. Saving them unchanged keeps MD5 of "old",
		// while any other text is hashed and replaces it.
		assertEquals("******", user.<EditText>findViewById(R.id.editText3).getText().toString());
		save(user, "dave", "/music", "******", R.id.radio1);
		assertEquals(Map.of("UserName", "dave", "SharePath", "/music", "Password", md5("old"), "Role", "2"), server.users.get("dave"));

		returnTo(general, user);
		save(modify(general, 0), "dave", "/music", "new", R.id.radio1);
		assertEquals(md5("new"), server.users.get("dave").get("Password"));
	}

	@Test
	public void deleteAsksThenRemovesTheUser() throws Exception {
		GeneralSetting general = openGeneral("erin", "frank");
		row(general, 0).getChildAt(4).performClick();
		assertDialog(R.string.lblDeleteWarningMessage);
		confirmDialog();
		assertEquals("[frank]", server.users.keySet().toString());
		assertEquals(1, general.<TableLayout>findViewById(R.id.dictTable).getChildCount());

		// The app still sends the old admin MD5, and the server answers every command with Fail
		// when Auth does not match. The second delete therefore shows the failure dialog.
		server.adminMD5 = md5("changed elsewhere");
		row(general, 0).getChildAt(4).performClick();
		confirmDialog();
		assertDialog(R.string.lblDeleteFailedWarningMessage);
		// Back from the list also returns result code 10.
		general.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(10, shadowOf(general).getResultCode());
	}

	@Test
	public void userScreenWarnsAndKeepsItsFields() throws Exception {
		GeneralSetting general = openGeneral("gina");
		click(general, R.id.btnAdd);
		UserSettingActivity user = next(general, 1);
		// The checks run in this order: empty name, empty path, a name already on the server, then
		// a failed request. After a failure the screen stays open.
		save(user, "", "/x", "pw", R.id.radio0);
		assertDialog(R.string.lblUserNameIsNaMseeage);
		save(user, "hal", "", "pw", R.id.radio0);
		assertDialog(R.string.lblSharePathIsNaMseeage);
		save(user, "gina", "/x", "pw", R.id.radio0);
		assertDialog(R.string.lblUserExistMseeage);
		server.adminMD5 = md5("changed elsewhere");
		save(user, "hal", "/x", "pw", R.id.radio0);
		assertDialog(R.string.lblAddUserFailedMseeage);
		assertFalse(user.isFinishing());

		// Modifying also fails once the admin MD5 no longer matches.
		save(modify(general, 0), "gina", "/x", "******", R.id.radio0);
		assertDialog(R.string.lblModifyUserFailedMseeage);
	}
}
