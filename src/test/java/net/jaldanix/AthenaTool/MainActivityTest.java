/*
 * Robolectric tests of the main menu screen. Starting it first opens the login screen, then lists
 * three menu rows whose text follows the default locale, shown here for English and for Taiwan.
 * Each row opens its own settings screen. Back on the login screen or on the menu kills the app's
 * process. The About dialog appears from the info button and from the options menu of the user and
 * folder screens, and a turn to landscape is handled without recreating the screens.
 */
package net.jaldanix.AthenaTool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.view.KeyEvent;
import android.widget.ListView;

import android.app.Activity;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

public class MainActivityTest extends AppTestBase {

	@Test
	public void startOpensLoginAndListsTheMenu() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(LoginActivity.class.getName(), next(main, 1).getClass().getName());
		ListView list = main.findViewById(R.id.listview01);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Change Password", list.getAdapter().getItem(0));
		assertEquals("HermesDDS Settings", list.getAdapter().getItem(2));

		// The default locale is global to the JVM, so it is restored in the finally block. Without
		// that, later tests would see Traditional Chinese strings. The second activity is built
		// only after the change, so its menu is loaded in zh-TW.
		Locale old = Locale.getDefault();
		Locale.setDefault(Locale.TAIWAN);
		try {
			list = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.listview01);
			assertEquals("變更密碼", list.getAdapter().getItem(0));
			assertEquals("一般設定", list.getAdapter().getItem(1));
		} finally {
			Locale.setDefault(old);
		}
	}

	@Test
	public void menuRowsOpenTheirScreens() throws Exception {
		MainActivity main = loggedInMain();
		ListView list = main.findViewById(R.id.listview01);
		Class<?>[] screens = {ChangePwdActivity.class, GeneralSetting.class, HermesActivity.class};
		// Rows 0, 1 and 2 are matched by index to the screens array, and next receives 2, 3 and 4
		// for them.
		for (int row = 0; row < 3; row++) {
			shadowOf(list).performItemClick(row);
			assertEquals(screens[row], next(main, row + 2).getClass());
		}
	}

	@Test
	public void backOnLoginOrMenuEndsTheProcess() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		LoginActivity login = next(main, 1);
		login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back on the login screen finishes it with result code 20. Once that result reaches the
		// menu through returnTo, the process is expected to be killed.
		assertEquals(20, shadowOf(login).getResultCode());
		returnTo(main, login);
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));

		// The killed-process record would otherwise still hold the first half's kill, and the
		// second assertion would pass even if the menu's own Back did nothing.
		ShadowProcess.clearKilledProcesses();
		main = loggedInMain();
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void aboutShowsNameVersionAndCopyright() throws Exception {
		MainActivity main = loggedInMain();
		click(main, R.id.btnInfo);
		assertAbout();

		// the options menu's About on the user and folder screens
		shadowOf(main.<ListView>findViewById(R.id.listview01)).performItemClick(1);
		GeneralSetting general = next(main, 3);
		click(general, R.id.btnAdd);
		UserSettingActivity user = next(general, 1);
		// clickMenuItem takes a menu item id, so id 1 must be About on both the user screen and
		// the folder screen.
		shadowOf(user).clickMenuItem(1);
		assertAbout();
		click(user, R.id.editText2);
		pathListActivity path = next(user, 11);
		shadowOf(path).clickMenuItem(1);
		assertAbout();
	}

	private void assertAbout() {
		ShadowAlertDialog about = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("AthenaTool", about.getTitle().toString());
		assertEquals("Version 1.0\n\n" + app.getString(R.string.lblCopyright), about.getMessage().toString());
		// Clearing the latest dialog makes each later assertAbout fail unless a new dialog was
		// shown.
		ShadowAlertDialog.reset();
	}

	@Test
	public void orientationChangesAreHandledInPlace() {
		List<ActivityController<? extends Activity>> screens = Arrays.asList(Robolectric.buildActivity(MainActivity.class).setup(),
				Robolectric.buildActivity(UserSettingActivity.class).setup(), Robolectric.buildActivity(pathListActivity.class).setup());
		// The landscape qualifier applies to every configurationChange call below.
		RuntimeEnvironment.setQualifiers("+land");
		for (ActivityController<? extends Activity> screen : screens) {
			Activity before = screen.get();
			// the manifest declares the change, so the screen is kept and its handler runs
			assertSame(before, screen.configurationChange().get());
			// After the change each screen still requests portrait orientation.
			assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, before.getRequestedOrientation());
		}
	}
}
