/*
 * Robolectric tests of the folder picker, which the user screen opens from its share-path field.
 * The picker lists real subfolders of the test share folder, with ".." first, and lets the user go
 * into them and back up. A checked row fills the share path with a trailing slash, while Back
 * leaves the field unchanged. The tests also cover making new folders with name checks, keeping
 * the radio choice when rows are redrawn, and a path without a slash.
 */
package net.jaldanix.AthenaTool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

public class PathListTest extends AppTestBase {

	/** The user screen with its share-path field at path, and the folder screen that it opened. */
	private UserSettingActivity user;

	/**
	 * The route runs from the menu to row 1, then to Add user, where the path is typed into the
	 * share field and the field is tapped. The user screen is kept in the field so tests can read
	 * the value sent back.
	 */
	private pathListActivity openFrom(String path) throws Exception {
		MainActivity main = loggedInMain();
		shadowOf(main.<ListView>findViewById(R.id.listview01)).performItemClick(1);
		GeneralSetting general = next(main, 3);
		click(general, R.id.btnAdd);
		user = next(general, 1);
		type(user, R.id.editText2, path);
		click(user, R.id.editText2);
		return next(user, 11);
	}

	/**
	 * populateItems makes the ListView create its child rows, and each row's tag is its
	 * DeviceHolder2 holder. Names are joined by spaces, with "*" after a checked row, so a result
	 * looks like ".. a* b".
	 */
	private static String rows(pathListActivity screen) {
		ListView list = screen.findViewById(R.id.listPath);
		shadowOf(list).populateItems();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			pathList_Adapte.DeviceHolder2 row = (pathList_Adapte.DeviceHolder2) list.getChildAt(i).getTag();
			sb.append(row.name.getText()).append(row.status.isChecked() ? "*" : "").append(' ');
		}
		return sb.toString().trim();
	}

	private static void tapRow(pathListActivity screen, int position) {
		shadowOf(screen.<ListView>findViewById(R.id.listPath)).performItemClick(position);
	}

	@Test
	public void pickedFolderFillsTheSharePathAndBackKeepsIt() throws Exception {
		new File(share, "pick/music").mkdirs();
		new File(share, "pick/video/clips").mkdirs();
		pathListActivity screen = openFrom("/pick/old");
		// The path "/pick/old" lists /pick, the part before the last slash, and old does not have
		// to exist. Its subfolders appear after "..".
		assertEquals(".. music video", rows(screen));
		click(screen, R.id.btn_select);
		// With no row checked, Select warns instead of returning.
		assertDialog(R.string.lblPathIsNAMessage);

		// Row 2 is video, because row 0 is "..". Tapping it enters the folder and shows its full
		// canonical path, and tapping ".." goes back up.
		tapRow(screen, 2);
		assertEquals(".. clips", rows(screen));
		assertEquals(share.getCanonicalPath() + "/pick/video", screen.<TextView>findViewById(R.id.tv_allPath).getText().toString());
		tapRow(screen, 0);
		assertEquals(".. music video", rows(screen));

		// Checking row 1 (music) and pressing Select sends back "/pick/music/", ending in a slash.
		radio(screen, 1).setChecked(true);
		click(screen, R.id.btn_select);
		returnTo(user, screen);
		assertEquals("/pick/music/", user.<EditText>findViewById(R.id.editText2).getText().toString());

		click(user, R.id.editText2);
		screen = next(user, 11);
		// Back returns to the user screen without changing the field.
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		returnTo(user, screen);
		assertEquals("/pick/music/", user.<EditText>findViewById(R.id.editText2).getText().toString());
	}

	/**
	 * The helper opens the new-folder dialog, types the name and confirms it.
	 */
	private static void newFolder(pathListActivity screen, String name) {
		click(screen, R.id.btn_add_Dir);
		ShadowAlertDialog.getLatestAlertDialog().<EditText>findViewById(R.id.et_DirName).setText(name);
		confirmDialog();
	}

	@Test
	public void newFolderIsMadeAndShownChecked() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		new File(share, "make/b").mkdirs();
		pathListActivity screen = openFrom("/make/x");
		newFolder(screen, "a");
		assertTrue(new File(share, "make/a").isDirectory());
		// The new folder is listed in sorted place and already checked.
		assertEquals(".. a* b", rows(screen));

		// A name with ":" breaks the naming rule, and "b" already exists. The sorted listing shows
		// that neither rejected name created a folder.
		newFolder(screen, "c:d");
		assertDialog(R.string.lblinputDirNameRule);
		newFolder(screen, "b");
		assertDialog(R.string.lblfilenameIsexistMessage);
		String[] names = new File(share, "make").list();
		Arrays.sort(names);
		assertEquals("[a, b]", Arrays.toString(names));
	}

	private static RadioButton radio(pathListActivity screen, int position) {
		return ((pathList_Adapte.DeviceHolder2) screen.<ListView>findViewById(R.id.listPath).getChildAt(position).getTag()).status;
	}

	@Test
	public void tappedChoiceSurvivesARedrawAndSelectMovesIt() throws Exception {
		new File(share, "tap/music").mkdirs();
		new File(share, "tap/video").mkdirs();
		pathListActivity screen = openFrom("/tap/x");
		ListView list = screen.findViewById(R.id.listPath);
		assertEquals(".. music video", rows(screen));
		// After row 1 is tapped and redrawn, a tap on row 2 moves the check. A second redraw of
		// row 1 must not bring back its old check.
		radio(screen, 1).performClick();
		list.getAdapter().getView(1, null, list);
		radio(screen, 2).performClick();
		// row 1 scrolls back into view and is drawn again
		list.getAdapter().getView(1, null, list);
		assertEquals(".. music video*", rows(screen));

		((pathList_Adapte) list.getAdapter()).select(1);
		assertEquals(".. music* video", rows(screen));
		click(screen, R.id.btn_select);
		returnTo(user, screen);
		assertEquals("/tap/music/", user.<EditText>findViewById(R.id.editText2).getText().toString());
	}

	@Test
	public void aPathWithNoSeparatorOpensTheRoot() throws Exception {
		// "music" has no separator, so the picker opens the share root, shown as its canonical
		// path plus "/".
		pathListActivity screen = openFrom("music");
		assertEquals(share.getCanonicalPath() + "/", screen.<TextView>findViewById(R.id.tv_allPath).getText().toString());
	}
}
