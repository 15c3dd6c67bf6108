/*
 * Checks the update page against a local HTTP server, started by UpdateServer on port 8765. The
 * server serves a version file of three lines: a number, a version name and an .apk link. With 2
 * and 1.1 the page offers the download, and the dialog's positive button starts an ACTION_VIEW of
 * the link. With 1 and 1.0, or with no server listening, the page reports the latest version and
 * no dialog appears. stopServer stops whatever server a test leaves running.
 */
package com.bluetooth.light;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.bluetooth.light.stubs.UpdateServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

public class UpdatePageTest extends AppTestBase {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private HttpServer server;

	@After
	public void stopServer() {
		if (server != null) {
			server.stop(0);
		}
	}

	private void serve(String versionFile) throws Exception {
		File file = folder.newFile();
		Files.write(file.toPath(), versionFile.getBytes("UTF-8"));
		server = UpdateServer.start(8765, file);
	}

	private String openUpdatePage() {
		// Index 3 is the update page while the hidden test entry is switched off.
		openFunction(3);
		return ((TextView) view(R.id.updateInfo)).getText().toString();
	}

	@Test
	public void newerVersionOffersTheDownload() throws Exception {
		serve("2\n1.1\nhttp://127.0.0.1:8765/light-1.1.apk\n");
		launch();
		assertEquals(activity.getString(R.string.version_update), openUpdatePage());
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(activity.getString(R.string.message, "1.1"), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent download = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("http://127.0.0.1:8765/light-1.1.apk", download.getDataString());
	}

	@Test
	public void installedVersionOrNoServerIsTheLatest() throws Exception {
		serve("1\n1.0\nhttp://127.0.0.1:8765/light-1.0.apk\n");
		launch();
		String latest = activity.getString(R.string.latest_version);
		assertEquals(latest, openUpdatePage());
		// The server is stopped and cleared here so that stopServer does not stop it a second
		// time.
		server.stop(0);
		server = null;
		// Leaving and reopening the page makes it look for the version again, now with nothing
		// listening on the port.
		openFunction(0);
		assertEquals(latest, openUpdatePage());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
