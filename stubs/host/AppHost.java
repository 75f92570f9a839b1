/*
 * Stand-in for the phone: Robolectric hosts the app. It starts the server stand-in on 127.0.0.1
 * with a share folder under target/, launches MainActivity as the launcher does, logs in by IP
 * with the server's admin password as a user would, and prints what each screen shows.
 * Run: mvn -q test -Dtest=AppHost
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.io.File;

import net.jaldanix.AthenaTool.LoginActivity;
import net.jaldanix.AthenaTool.MainActivity;
import net.jaldanix.AthenaTool.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import server.ShareServer;

@RunWith(RobolectricTestRunner.class)
public class AppHost {

	@Test
	public void run() throws Exception {
		File share = new File("target/share");
		share.mkdirs();
		ShareServer server = new ShareServer("--share", share.getPath()).start();
		try {
			MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
			LoginActivity login = Robolectric.buildActivity(LoginActivity.class, started.intent).setup().get();
			((TextView) login.findViewById(R.id.edtServerIP)).setText(server.settings.get("--address"));
			((TextView) login.findViewById(R.id.edtPassword)).setText(server.settings.get("--password"));
			show("Login", login);
			login.findViewById(R.id.btnOK).performClick();
			// On a device Android hands the finished login screen's result to the menu by itself.
			// Under Robolectric in this host it is passed along by hand with receiveResult.
			shadowOf(main).receiveResult(started.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
			show("Menu", main);
		} finally {
			server.stop();
		}
	}

	private static void show(String title, Activity screen) {
		System.out.println("== " + title + " ==");
		show(screen.getWindow().getDecorView(), "");
	}

	private static void show(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView) {
			TextView tv = (TextView) view;
			System.out.println(indent + view.getClass().getSimpleName() + ": " + (tv.getText().length() > 0 ? tv.getText() : "(" + tv.getHint() + ")"));
		} else if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
			for (int i = 0; i < ((AdapterView<?>) view).getAdapter().getCount(); i++)
				System.out.println(indent + "row " + i + ": " + ((AdapterView<?>) view).getAdapter().getItem(i));
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				show(((ViewGroup) view).getChildAt(i), indent);
		}
	}
}
