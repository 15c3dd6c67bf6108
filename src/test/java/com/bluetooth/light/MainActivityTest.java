/*
 * Checks MainActivity's start screen, its function list with the hidden test entry, renaming a
 * light from a long press, and the first back key. tapVersion sends single ACTION_UP touches to
 * the version label, with a real pause between them. Eight quick taps switch a fifth entry on or
 * off. functionListOpensEachPage needs that entry switched on before it can open index 3 as
 * LightTestFragment and index 4 as the update page.
 */
package com.bluetooth.light;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bluetooth.light.dao.DatabaseHelper;
import com.drasanex.blue.SDK.DrasanexDevice;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTestBase {

	@Test
	public void startShowsTopBarLogoPageAndScans() {
		launch();
		assertEquals("virtual bulbs", ((TextView) view(R.id.device_name)).getText().toString());
		assertTrue(((TextView) view(R.id.system_time)).getText().toString().matches("\\d\\d:\\d\\d"));
		assertTrue(page() instanceof MainLogoFragment);
		assertFalse(shadowOf(adapter).getLeScanCallbacks().isEmpty());
		assertEquals(View.VISIBLE, view(R.id.pb_scanning).getVisibility());
		// Four entries while the test entry is hidden.
		assertEquals(4, ((ListView) view(R.id.funcList)).getCount());
	}

	@Test
	public void functionListOpensEachPage() {
		launch();
		// While the entry is hidden, index 3 is UpdataAppFragment. After the eight taps
		// LightTestFragment takes index 3 and the update page moves to 4.
		Class<?>[] hidden = { LightColorFragment.class, TimeControlFragment.class, SceneModeFragment.class,
				UpdataAppFragment.class };
		for (int i = 0; i < hidden.length; i++) {
			openFunction(i);
			assertEquals(hidden[i], page().getClass());
		}
		tapVersion(8, 0);
		openFunction(3);
		assertEquals(LightTestFragment.class, page().getClass());
		openFunction(4);
		assertEquals(UpdataAppFragment.class, page().getClass());
	}

	@Test
	public void eightQuickVersionTapsToggleTheTestEntry() {
		launch();
		ListView functions = view(R.id.funcList);
		tapVersion(8, 0);
		assertEquals(5, functions.getCount());
		tapVersion(8, 0);
		assertEquals(4, functions.getCount());
		// With 450 ms between them, eight taps leave the count at four, so taps that far apart do
		// not add up to a toggle.
		tapVersion(8, 450);
		assertEquals(4, functions.getCount());
	}

	private void tapVersion(int taps, long pauseMillis) {
		TextView version = view(R.id.text_version);
		for (int i = 0; i < taps; i++) {
			version.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
			try {
				Thread.sleep(pauseMillis);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	@Test
	public void renameSavesTheNameOrAsksForOne() {
		launch();
		light.comeInRange();
		idle();
		ListView list = view(R.id.lightList);
		AlertDialog dialog = editDialog(list);
		EditText name = (EditText) dialog.findViewById(R.id.edit_name);
		// An empty name on the positive button sets name_hint as the field's error and keeps the
		// dialog attached; only the neutral button closes it.
		name.setText("");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(activity.getString(R.string.name_hint), String.valueOf(name.getError()));
		assertTrue(dialog.getWindow().getDecorView().isAttachedToWindow());
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		idle();
		assertFalse(dialog.getWindow().getDecorView().isAttachedToWindow());

		dialog = editDialog(list);
		((EditText) dialog.findViewById(R.id.edit_name)).setText("Hall");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		DrasanexDevice device = (DrasanexDevice) list.getItemAtPosition(0);
		// The new name must reach all three places: the database record, the list row and the top
		// bar.
		assertEquals("Hall", new DatabaseHelper(app).findByAddress(device).getName());
		assertEquals("Hall", ((TextView) list.getChildAt(0).findViewById(R.id.devicename)).getText().toString());
		assertEquals("Hall", ((TextView) view(R.id.device_name)).getText().toString());
	}

	private AlertDialog editDialog(ListView list) {
		// Calls the list's long-click listener directly for row 0 and takes the newest AlertDialog
		// as the edit dialog it opens.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void firstBackToastsExit() {
		launch();
		// The first back key is consumed (true) and only shows the exit toast.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(activity.getString(R.string.exit), ShadowToast.getTextOfLatestToast());
	}
}
