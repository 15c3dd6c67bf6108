package com.bluetooth.light.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.bluetooth.light.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks the update server for the newest version and offers to download it when it is newer.
 */
public class UpdateManager {
	private static final int TIMEOUT_MS = 3000;

	private Context mContext;
	private boolean mUpdate = false;

	public UpdateManager(Context context) {
		this.mContext = context;
	}

	/**
	 * Checks for a newer version; shows a dialog if there is one.
	 * Blocks until the answer is in (or the wait times out).
	 */
	public void checkToUpdate() {
		mUpdate = false;
		final String address = mContext.getString(R.string.update_url);
		// The answer of the server: version code, version name, download address
		final String[][] answer = new String[1][];
		// No network on the main thread: fetch on a worker and wait for it
		Thread worker = new Thread(new Runnable() {
			@Override
			public void run() {
				String[] lines = fetchVersion(address);
				synchronized (answer) {
					answer[0] = lines;
				}
			}
		});
		worker.start();
		try {
			worker.join(3 * TIMEOUT_MS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		String[] lines;
		synchronized (answer) {
			lines = answer[0];
		}
		if (lines == null || Integer.parseInt(lines[0]) <= getVersionCode()) {
			return;
		}
		mUpdate = true;
		showUpdateDialog(lines[1], lines[2]);
	}

	public boolean isUpdate() {
		return mUpdate;
	}

	// Reads the three lines of the version file; null when there is no good answer
	private String[] fetchVersion(String address) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(address).openConnection();
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			try {
				String code = reader.readLine();
				String name = reader.readLine();
				String url = reader.readLine();
				if (code == null || name == null || url == null
						|| name.trim().length() == 0 || url.trim().length() == 0) {
					return null;
				}
				Integer.parseInt(code.trim()); // must be a number
				return new String[] { code.trim(), name.trim(), url.trim() };
			} finally {
				reader.close();
			}
		} catch (Exception e) {
			// server down or malformed file: no update
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private int getVersionCode() {
		try {
			return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	private void showUpdateDialog(String newVersionName, final String url) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.version_update);
		builder.setMessage(mContext.getString(R.string.message, newVersionName));
		builder.setPositiveButton(R.string.download, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			}
		});
		builder.setNegativeButton(R.string.later, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
}
