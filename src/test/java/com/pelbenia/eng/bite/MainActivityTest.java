/*
 * Robolectric test that starts MainActivity, clicks button1 then button2, and checks that each
 * click queued an intent for the expected activity class.
 */
package com.pelbenia.eng.bite;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void buttonsOpenWipeAndReservation() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		Button wipe = activity.findViewById(R.id.button1);
		Button reserve = activity.findViewById(R.id.button2);
		// Prints the button labels to the test log only; nothing is asserted on them.
		System.out.println("MainActivity started: [" + wipe.getText() + "] [" + reserve.getText() + "]");

		wipe.performClick();
		// getNextStartedActivity removes the intent it returns, so the check after the second
		// click sees the reservation intent rather than the wipe one.
		assertEquals(RunActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		reserve.performClick();
		assertEquals(ReservationPreferenceNewer.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
