/*
 * Logs in, then checks that a folder-list request sent through Setting returns the server's reply
 * unchanged.
 */
package net.jaldanix.AthenaTool;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Test;

public class SettingTest extends AppTestBase {

	@Test
	public void folderListComesFromTheServerThroughTheNativeLibrary() {
		// Made as b then a, so the expected a, b order shows the listing comes back sorted rather
		// than in creation order.
		new File(share, "round/b").mkdirs();
		new File(share, "round/a").mkdirs();
		assertEquals(true, app.Login("127.0.0.1", 9540, ADMIN));
		String reply = app.SubmitRequest("GetServerFolderListByPath", "<UniMSG><Path>/round</Path></UniMSG>");
		assertEquals("<UniMSG><SourcePath>/round</SourcePath><Folders><Line>a</Line><Line>b</Line></Folders></UniMSG>", reply);
	}
}
