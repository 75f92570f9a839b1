package net.jaldanix.AthenaTool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import java.net.InetAddress;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWifiInfo;

public class LoginTest extends AppTestBase {

	@Test
	public void loginByIpLoadsTypeSharePathAndUsers() throws Exception {
		// Stores a user on the server the way the app sends one, with the password as an MD5 hash
		// and the role as text.
		server.users.put("bob", Map.of("UserName", "bob", "SharePath", "/bob", "Password", md5("pw"), "Role", "1"));
		loggedInMain();
		assertEquals("A", app.m_szOSType);
		// Compared with the canonical path because the server reports the share path that way.
		assertEquals(share.getCanonicalPath(), app.m_szSysSharePath);
		assertEquals(1, app.m_lstUsers.size());
		Setting.JUserItem bob = app.m_lstUsers.get(0);
		assertEquals("bob /bob 1 " + md5("pw"), bob.m_szUserName + " " + bob.m_szSharePath + " " + bob.m_nRole + " " + bob.m_szPassword);
	}

	@Test
	public void loginWarnsOnEmptyFieldsAndWrongPassword() throws Exception {
		// MainActivity starts the login screen for request 1, which is left open without logging
		// in.
		LoginActivity login = next(Robolectric.buildActivity(MainActivity.class).setup().get(), 1);
		// The IP is checked first, so an empty IP warns even though the password is filled.
		type(login, R.id.edtPassword, ADMIN);
		click(login, R.id.btnOK);
		assertDialog(R.string.lblServiceIPIsNAMessage);
		type(login, R.id.edtServerIP, "127.0.0.1");
		type(login, R.id.edtPassword, "");
		click(login, R.id.btnOK);
		assertDialog(R.string.lblPassWordIsNAMessage);
		type(login, R.id.edtPassword, "wrong");
		click(login, R.id.btnOK);
		assertDialog(R.string.lblLogErrorMessage);
		assertFalse(login.isFinishing());
	}

	@Test
	public void searchListsTheServerAndLogsInToIt() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		LoginActivity login = next(main, 1);
		// a network with no server on it first
		setWifiAddress("127.0.1.1");
		// Checking the search option starts Search through the radio group's listener.
		click(login, R.id.rdoViaSearch);
		waitForSearch(login);
		assertDialog(R.string.lblSerchServerIsNAMessage);

		setWifiAddress("127.0.0.1");
		click(login, R.id.butRefresh);
		waitForSearch(login);
		ListView list = login.findViewById(R.id.listServer);
		// the server answers all three broadcasts, and is listed once
		assertEquals(1, list.getAdapter().getCount());
		// Makes the list build its row views, so that getChildAt returns real rows.
		shadowOf(list).populateItems();
		assertEquals("TestServer", ((TextView) list.getChildAt(0).findViewById(R.id.device_name)).getText().toString());
		assertEquals("127.0.0.1", ((TextView) list.getChildAt(0).findViewById(R.id.device_ip)).getText().toString());
		shadowOf(list).performItemClick(0);
		type(login, R.id.edtPassword, ADMIN);
		click(login, R.id.btnOK);
		assertEquals(10, shadowOf(login).getResultCode());
	}

	/** Robolectric's MulticastLock can't be printed, as SearchServer does: the Wi-Fi manager is a mock. */
	private void setWifiAddress(String ip) throws Exception {
		// GetWifiIP reads the address from getConnectionInfo, so the mock returns a WifiInfo that
		// carries this address.
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setInetAddress(InetAddress.getByName(ip));
		app.m_pWifiManager = mock(WifiManager.class);
		when(app.m_pWifiManager.getConnectionInfo()).thenReturn(info);
		when(app.m_pWifiManager.createMulticastLock(anyString())).thenReturn(mock(WifiManager.MulticastLock.class));
	}

	private static void waitForSearch(LoginActivity login) throws Exception {
		// Polls for up to 400 × 50 ms, or 20 seconds, idling the main looper so that OnSearchOK's
		// posted task runs. An enabled Refresh button marks the end of the search.
		for (int i = 0; i < 400 && !login.findViewById(R.id.butRefresh).isEnabled(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(login.findViewById(R.id.butRefresh).isEnabled());
	}

	@Test
	public void handedOverAddressAndPasswordLogInWithoutTyping() throws Exception {
		// Extras as MainActivity receives them from another app, with the server's address passed
		// as UserID.
		Intent start = new Intent(app, MainActivity.class).putExtra("Action", "UniPCC").putExtra("UserID", "127.0.0.1").putExtra("password", ADMIN);
		LoginActivity login = next(Robolectric.buildActivity(MainActivity.class, start).setup().get(), 1);
		// The login finished with 10 without any typing or click.
		assertEquals(10, shadowOf(login).getResultCode());
		assertTrue(login.isFinishing());
	}
}
