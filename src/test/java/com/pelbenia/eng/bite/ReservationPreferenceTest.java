/*
 * Robolectric test of ReservationPreference's two preferences, clicked against the activity's
 * preference screen. Clicking "first" toasts "First", and each click of "second" flips whether
 * "first" is enabled and toasts the new value.
 */
package com.pelbenia.eng.bite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.Preference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReservationPreferenceTest {

	@Test
	public void secondTogglesFirst() {
		ReservationPreference activity = Robolectric.setupActivity(ReservationPreference.class);
		Preference first = activity.findPreference("first");
		Preference second = activity.findPreference("second");
		first.performClick(activity.getPreferenceScreen());
		assertEquals("First", ShadowToast.getTextOfLatestToast());

		// The enabled state before these clicks is not asserted; the pair shows that two clicks of
		// second take first from enabled to disabled, and the last toast reports false.
		second.performClick(activity.getPreferenceScreen());
		assertTrue(first.isEnabled());
		second.performClick(activity.getPreferenceScreen());
		assertFalse(first.isEnabled());
		assertEquals("새로운 값: false", ShadowToast.getTextOfLatestToast());
	}
}
