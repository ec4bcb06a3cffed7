/*
 * Robolectric tests of the reservation flow: preference changes in ReservationPreferenceNewer
 * schedule or clear an RTC alarm and an ongoing notice. The fired alarm reaches ReserveRecever and
 * then ReserveService, which starts the wipe screen, and the date and time text helpers are
 * checked on their own. The helpers fetch the application's alarm and notification shadows afresh
 * on each call. Every test resets the Noti singleton first, since its context would otherwise
 * carry over between tests in one process.
 */
package com.pelbenia.eng.bite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;

import com.pelbenia.eng.bite.util.DateTimeUtil;
import com.pelbenia.eng.bite.util.Noti;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.Calendar;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class ReservationTest {

	/**
	 * Calls the preference's change listener directly, running the activity's reaction without
	 * going through a dialog; the preference must have a listener set, or this throws
	 * NullPointerException.
	 */
	static void change(ReservationPreferenceNewer activity, String key, Object value) {
		Preference pref = activity.findPreference(key);
		pref.getOnPreferenceChangeListener().onPreferenceChange(pref, value);
	}

	static ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
	}

	static ShadowNotificationManager notices() {
		return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/**
	 * Noti is process-wide and survives from test to test in the same JVM; clearing its context
	 * makes each test begin as a newly started process would.
	 */
	@Before
	public void freshProcess() {
		Noti.getInstance().setContext(null);
	}

	@Test
	public void switchSchedulesFutureReservationWithNotice() {
		ReservationPreferenceNewer activity = Robolectric.setupActivity(ReservationPreferenceNewer.class);
		// The date item starts disabled and is enabled only once the switch goes on.
		assertFalse(activity.findPreference("reservation_dateItem").isEnabled());
		change(activity, "reservation_dateItem", "2099-01-02");
		change(activity, "reservation_timeItem", "14:05");
		change(activity, "reservation_switch", true);
		assertTrue(activity.findPreference("reservation_dateItem").isEnabled());

		ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC, alarm.type);
		// Calendar months count from zero, so 0 is January. Both sides are divided by 60000, so
		// only whole minutes are compared and seconds or milliseconds in the trigger time do not
		// matter.
		assertEquals(new GregorianCalendar(2099, 0, 2, 14, 5).getTimeInMillis() / 60000,
				alarm.triggerAtTime / 60000);
		assertEquals(ReserveRecever.class.getName(),
				shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		Notification notice = notices().getNotification(7979);
		assertEquals("Complete Wipe", notice.extras.getString(Notification.EXTRA_TITLE));
		// The notice text uses day-month-year order and a 12-hour clock, so 14:05 on 2099-01-02
		// reads 02-01-2099 02:05 PM.
		assertEquals("Reservation : 02-01-2099 02:05 PM",
				notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		// Turning the switch off undoes everything: the date item is disabled again, notice 7979
		// is removed and no alarm remains.
		change(activity, "reservation_switch", false);
		assertFalse(activity.findPreference("reservation_dateItem").isEnabled());
		assertNull(notices().getNotification(7979));
		assertTrue(alarms().getScheduledAlarms().isEmpty());
	}

	@Test
	public void pastReservationSchedulesNothing() {
		ReservationPreferenceNewer activity = Robolectric.setupActivity(ReservationPreferenceNewer.class);
		// No time is set here; a date already in the past is enough for the switch to schedule no
		// alarm and post no notice.
		change(activity, "reservation_dateItem", "2000-01-02");
		change(activity, "reservation_switch", true);
		assertTrue(alarms().getScheduledAlarms().isEmpty());
		assertEquals(0, notices().size());
	}

	@Test
	public void firedAlarmStartsWipeInNewTask() {
		Application app = RuntimeEnvironment.getApplication();
		ReservationPreferenceNewer activity = Robolectric.setupActivity(ReservationPreferenceNewer.class);
		// Only the date changes and the switch is left alone, yet an alarm is scheduled, since the
		// next line fires it.
		change(activity, "reservation_dateItem", "2099-01-02");
		alarms().fireAlarm(alarms().peekNextScheduledAlarm());
		// The fired alarm is a broadcast delivered on the main looper; idling it lets
		// ReserveRecever run and start ReserveService.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(ReserveService.class.getName(), started.getComponent().getClassName());

		Noti.getInstance().setContext(null); // the alarm may fire in a fresh process
		// startCommand(0, 1) passes no flags and start id 1. The service then removes notice 7979,
		// takes a wake lock, starts RunActivity and stops itself.
		ReserveService service = Robolectric.buildService(ReserveService.class, started).create()
				.startCommand(0, 1).get();
		assertNull(notices().getNotification(7979));
		assertNotNull(ShadowPowerManager.getLatestWakeLock());
		Intent run = shadowOf(app).getNextStartedActivity();
		assertEquals(RunActivity.class.getName(), run.getComponent().getClassName());
		// FLAG_ACTIVITY_NEW_TASK is needed when an activity is started from a service, which has
		// no task of its own.
		assertTrue((run.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void dateAndTimeTextRules() {
		DateTimeUtil util = DateTimeUtil.getInstance();
		Calendar cal = Calendar.getInstance();
		cal.setTime(util.parseDate("2030-05-06"));
		assertEquals(2030, cal.get(Calendar.YEAR));
		assertEquals(Calendar.MAY, cal.get(Calendar.MONTH));
		assertEquals(6, cal.get(Calendar.DAY_OF_MONTH));
		cal.setTime(util.parseTime("21:07"));
		assertEquals(21, cal.get(Calendar.HOUR_OF_DAY));
		assertEquals(7, cal.get(Calendar.MINUTE));
		// Text that does not parse gives now.
		assertTrue(Math.abs(util.parseDate("tomorrow").getTime() - System.currentTimeMillis()) < 5000);
		assertTrue(Math.abs(util.parseTime("noon").getTime() - System.currentTimeMillis()) < 5000);

		// Created with new and never started, since the text getters use no activity state. The
		// month comes back as the written 5, not Calendar's zero-based 4.
		ReservationPreferenceNewer activity = new ReservationPreferenceNewer();
		assertEquals(2030, activity.getYear("2030-05-06"));
		assertEquals(5, activity.getMonth("2030-05-06"));
		assertEquals(6, activity.getDay("2030-05-06"));
		assertEquals(9, activity.getHour("09:30"));
		assertEquals(30, activity.getMinute("09:30"));
		// A date with only two parts has no day element, and a non-numeric hour fails in number
		// parsing; neither case is caught by the getters.
		assertThrows(ArrayIndexOutOfBoundsException.class, () -> activity.getDay("2030-05"));
		assertThrows(NumberFormatException.class, () -> activity.getHour("nine:30"));
	}
}
