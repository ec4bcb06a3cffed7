/*
 * Robolectric test of a full internal-storage wipe, with external storage unmounted and the files
 * directory's stats fixed at 1290 blocks. Opening RunActivity cancels a pending reservation alarm,
 * fills the free space, then deletes what it wrote and shows a finishing dialog.
 */
package com.pelbenia.eng.bite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class RunActivityTest {

	@Test
	public void wipeFillsInternalSpaceThenDeletes() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		// 1290 blocks of 4096 bytes: 5 whole MB. The shadowed stats do not shrink as files are
		// written, so the tail then takes 1280 blocks more.
		ShadowStatFs.registerStats(app.getFilesDir(), 4096, 1290, 1290);
		// A pending alarm is set up first so the check below can show that opening RunActivity
		// cancels it.
		ReservationPreferenceNewer reservation = Robolectric.setupActivity(ReservationPreferenceNewer.class);
		ReservationTest.change(reservation, "reservation_dateItem", "2099-01-02");
		assertEquals(1, ReservationTest.alarms().getScheduledAlarms().size());

		RunActivity activity = Robolectric.setupActivity(RunActivity.class);
		assertTrue(ReservationTest.alarms().getScheduledAlarms().isEmpty());
		TextView info = activity.findViewById(R.id.txtInfo);
		TextView status = activity.findViewById(R.id.txtStatus2);
		TextView result = activity.findViewById(R.id.txtResult);
		// Polls at most 100 times, 100 ms apart, for about ten seconds. Each round idles the main
		// looper so posted UI updates land, and the loop stops once the result text reads the
		// completion message.
		for (int i = 0; i < 100 && !"Delete complete.....".equals(result.getText().toString()); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(info.getText().toString().contains("IN free space MB: 4"));
		assertEquals("Delete complete.....", result.getText().toString());
		// runMB holds the 5 whole MB of the registered stats.
		assertEquals(5, activity.runMB);
		// The tail below one MB is written once the whole MB are counted down to zero.
		assertTrue(status.getText().toString().matches("available-IN::0MB\\(\\d+sec\\)"));
		// Every file the wipe wrote in the files directory has been deleted, the first shown
		// dialog's progress reached 100, and the last alert carries the finishing message.
		assertEquals(0, app.fileList().length);
		assertEquals(100, ((ProgressDialog) ShadowDialog.getShownDialogs().get(0)).getProgress());
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		assertEquals("Wipe finish.", shadowOf(alert).getMessage().toString());
	}
}
