/*
 * Shows the app's name and version, starts an update check through UpdateManager and, when that
 * check reports no update, shows the latest-version text. The view and the UpdateManager are
 * created anew on each onCreateView.
 */
package com.bluetooth.light;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bluetooth.light.utils.CurrentVersion;
import com.bluetooth.light.utils.UpdateManager;

public class UpdataAppFragment extends Fragment  {
	private MainActivity mMainActivity;
	private View mUpdataView = null;
	private UpdateManager updateManager;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host activity other than MainActivity makes onAttach fail with a
			// ClassCastException.
			mMainActivity = (MainActivity) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement DeviceController callback interface.");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mMainActivity.MainUiTopSetColor(0xFF1985);
		mUpdataView = inflater.inflate(R.layout.updata_app_fragment, container, false);

		TextView textView = mUpdataView.findViewById(R.id.updateInfo);
		TextView appNameView = mUpdataView.findViewById(R.id.appName);
		TextView AppVerView = mUpdataView.findViewById(R.id.verInfo);

		appNameView.setText("Name: " + " " + CurrentVersion.getAppName(getActivity()));
		AppVerView.setText("Ver: " + CurrentVersion.getVerName(getActivity()));

		updateManager = new UpdateManager(mMainActivity);
		// 检查软件更新
		updateManager.checkToUpdate();
		
		// isUpdate is read right after checkToUpdate returns; when it reports an update, the info
		// text keeps the layout's own content.
		if (!updateManager.isUpdate()) {
			textView.setText(R.string.latest_version);
		}

		return mUpdataView;
	}
}
