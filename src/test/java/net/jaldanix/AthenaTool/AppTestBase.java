/*
 * Base for the Robolectric tests. It starts one ShareServer on a temporary share directory and
 * resets its admin password, users and Hermes values before each test. Its helpers drive the
 * screens as a user would: type, click, read the latest dialog, confirm it, follow an activity
 * started for a result and hand its result back. loggedInMain combines these to log in from
 * MainActivity's start.
 */
package net.jaldanix.AthenaTool;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import server.ShareServer;

/** Starts the server stand-in on 127.0.0.1 once, and walks the app's screens as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	static final String ADMIN = "admin";
	static ShareServer server;
	static File share;

	Setting app;

	@Before
	public void resetServer() throws Exception {
		// The server is static and started only once, so every test shares it and relies on the
		// resets below for a known state.
		if (server == null) {
			share = Files.createTempDirectory("share").toFile();
			server = new ShareServer("--share", share.getPath(), "--password", ADMIN, "--name", "TestServer").start();
		}
		server.adminMD5 = ShareServer.md5(ADMIN);
		server.users.clear();
		// Keeps every Hermes key but blanks its value, so a lookup after the reset returns ""
		// rather than null.
		server.hermes.replaceAll((k, v) -> "");
		app = (Setting) RuntimeEnvironment.getApplication();
	}

	/** The activity that from started for requestCode, created and shown. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T next(Activity from, int requestCode) throws Exception {
		// Fails when the next started activity used a different request code, then builds that
		// class from its intent and runs it through create, start and resume.
		ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
		assertEquals(requestCode, started.requestCode);
		Class<T> type = (Class<T>) Class.forName(started.intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, started.intent).setup().get();
	}

	/** Hands child's result back to parent, as the system does when child finishes. */
	static void returnTo(Activity parent, Activity child) {
		// Passes the child's starting intent along, so the parent's onActivityResult sees the
		// original request.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Runs work posted to the main looper, such as dialogs and runOnUiThread tasks, before the
		// test checks the result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Logs in by IP from MainActivity's start and returns the menu. */
	MainActivity loggedInMain() throws Exception {
		// MainActivity opens LoginActivity for request 1 as soon as it starts.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		LoginActivity login = next(main, 1);
		type(login, R.id.edtServerIP, "127.0.0.1");
		type(login, R.id.edtPassword, ADMIN);
		click(login, R.id.btnOK);
		assertEquals(10, shadowOf(login).getResultCode());
		returnTo(main, login);
		return main;
	}

	static String md5(String s) throws Exception {
		return ShareServer.md5(s);
	}

	void assertDialog(int messageId) {
		// Checks only the most recent dialog, so each assert must follow the action that shows it.
		assertEquals(app.getString(messageId), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	static void confirmDialog() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
