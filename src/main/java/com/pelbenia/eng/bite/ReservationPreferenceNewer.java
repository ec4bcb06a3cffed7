/*
 * Lets the user turn a single scheduled run on or off and pick its date and time. The chosen year,
 * month, day, hour and minute are held in fields that the change listeners update and setAlarmRun
 * reads. onCreate restores the switch from the default shared preferences and seeds the fields
 * from the date and time summaries. Each listener then stores the new value, re-arms the one-shot
 * broadcast to ReserveRecever under request code 1515, and refreshes the reservation notification.
 * Noti is given its context in onCreate, before any listener can call it.
 */
package com.pelbenia.eng.bite;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.pelbenia.eng.bite.util.DateTimeUtil;
import com.pelbenia.eng.bite.util.Noti;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Editor for one scheduled run (switch, date and time). Every accepted change reschedules through
 * setAlarmRun, and switching off cancels the alarm.
 */
public class ReservationPreferenceNewer extends PreferenceActivity {

	/**
	 * Default shared preferences; each listener commits its new value here before rescheduling.
	 */
	private SharedPreferences pref = null;
	private CheckBoxPreference switchPref = null;
	private Preference categoryPref = null;
	private Preference datePref = null;
	private Preference timePref = null;
	/**
	 * Target moment read by setAlarmRun. mMonth stays zero-based, as Calendar.MONTH returns it,
	 * which is the form Calendar.set expects, so no month adjustment is needed anywhere.
	 */
	private int mYear = 0;
	private int mMonth = 0;
	private int mDay = 0;
	private int mHour = 0;
	private int mMinute = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Noti.getInstance().setContext(getApplicationContext());
		setContentView(R.layout.activiby_prefrence);
		addPreferencesFromResource(R.xml.preference_reservation);

		switchPref = (CheckBoxPreference) findPreference("reservation_switch");
		categoryPref = findPreference("reservation_category");
		datePref = findPreference("reservation_dateItem");
		timePref = findPreference("reservation_timeItem");

		pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		boolean checked = pref.getBoolean("reservation_switch", false);
		switchPref.setChecked(checked);

		// Category items are usable only while the switch is on; the switch listener keeps this in
		// step.
		categoryPref.setEnabled(checked);

		Calendar cal = Calendar.getInstance();
		// Seeds the date fields from the date item's summary, so setAlarmRun has a full target
		// even if only the time is changed later.
		cal.setTime(DateTimeUtil.getInstance().parseDate((String) datePref.getSummary()));
		mYear = cal.get(Calendar.YEAR);
		mMonth = cal.get(Calendar.MONTH);
		mDay = cal.get(Calendar.DAY_OF_MONTH);

		cal.setTime(DateTimeUtil.getInstance().parseTime((String) timePref.getSummary()));
		mHour = cal.get(Calendar.HOUR_OF_DAY);
		mMinute = cal.get(Calendar.MINUTE);

		switchPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				categoryPref.setEnabled((Boolean) newValue);
				ReservationPreferenceNewer.this.pref.edit().putBoolean("reservation_switch",
						(Boolean) newValue).commit();

				// Turning on arms the alarm from the fields as they stand; turning off removes
				// both the alarm and the shown notification.
				if ((Boolean) newValue) {
					setAlarmRun();
				} else {
					// Cancels the alarm setAlarmRun set, under the same request code and intent.
					((AlarmManager) getSystemService(ALARM_SERVICE)).cancel(PendingIntent.getBroadcast(
							getApplicationContext(), 1515,
							new Intent(getApplicationContext(), ReserveRecever.class),
							PendingIntent.FLAG_ONE_SHOT));
					Noti.getInstance().cancelNoti();
				}
				// Returning true lets the checkbox take the new state.
				return true;
			}
		});

		datePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				String val = (String) newValue;
				Calendar cal = Calendar.getInstance();
				// Only the date fields change here; the hour and minute kept from earlier are
				// combined with the new day when setAlarmRun runs.
				cal.setTime(DateTimeUtil.getInstance().parseDate(val));
				mYear = cal.get(Calendar.YEAR);
				mMonth = cal.get(Calendar.MONTH);
				mDay = cal.get(Calendar.DAY_OF_MONTH);
				System.out.println(val);
				ReservationPreferenceNewer.this.pref.edit().putString("reservation_dateItem",
						val).commit();
				setAlarmRun();

				return true;
			}
		});

		timePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				String val = (String) newValue;
				Calendar cal = Calendar.getInstance();
				// Mirrors the date listener: the new hour and minute join the date already held in
				// the fields.
				cal.setTime(DateTimeUtil.getInstance().parseTime(val));
				mHour = cal.get(Calendar.HOUR_OF_DAY);
				mMinute = cal.get(Calendar.MINUTE);
				System.out.println(val);
				ReservationPreferenceNewer.this.pref.edit().putString("reservation_timeItem",
						val).commit();
				setAlarmRun();
				return true;
			}
		});
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onBuildHeaders(List<Header> target) {
		super.onBuildHeaders(target);
	}

	/**
	 * Split helpers over "-" or ":" separated text; for "07:45", getHour gives 7 and getMinute
	 * gives 45. A missing segment throws ArrayIndexOutOfBoundsException and non-digits throw
	 * NumberFormatException.
	 */
	public int getYear(String date) {
		String split[] = date.split("-");
		return Integer.parseInt(split[0]);
	}

	public int getMonth(String date) {
		String split[] = date.split("-");
		return Integer.parseInt(split[1]);
	}

	public int getDay(String date) {
		String split[] = date.split("-");
		return Integer.parseInt(split[2]);
	}

	public int getHour(String time) {
		String split[] = time.split(":");
		return Integer.parseInt(split[0]);
	}

	public int getMinute(String time) {
		String split[] = time.split(":");
		return Integer.parseInt(split[1]);
	}

	public void setAlarmRun() {
		int requestCode = 1515;
		AlarmManager alarm = (AlarmManager) this.getSystemService(ALARM_SERVICE);
		Intent intent = new Intent(getApplicationContext(), ReserveRecever.class);

		// FLAG_CANCEL_CURRENT drops any earlier pending intent with request code 1515, so at most
		// one reservation is pending; FLAG_ONE_SHOT lets it fire once.
		PendingIntent pender = PendingIntent.getBroadcast(getApplicationContext(), requestCode,
				intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_CANCEL_CURRENT); // 알람설정

		Calendar calendar = Calendar.getInstance();
		long prevMil = calendar.getTimeInMillis();
		/** 알람 실행 시간을 인자로 지정된 데이터(시간)로 설정 (시간을 설정해 놓지 않으면, 호출된 시간으로 부터)
		 * */
		calendar.set(mYear, mMonth, mDay, mHour, mMinute);

		// calendar.set leaves seconds and milliseconds as getInstance filled them, so the target
		// carries the current second.
		long nowMil = calendar.getTimeInMillis();

		// 예약 시간이 현재보다 뒤일 때만 알람을 등록한다
		if (prevMil < nowMil) {
			// RTC does not wake a sleeping device; the broadcast is delivered when it next wakes.
			// Example: at 10:00, a target of 09:30 the same day fails the check above, and nothing
			// is scheduled or shown.
			alarm.set(AlarmManager.RTC, calendar.getTimeInMillis(), pender);
			Noti.getInstance().cancelNoti();
			// hh with a gives a 12-hour clock, so 14:05 prints as 02:05 PM.
			SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy hh:mm a", Locale.US);
			Noti.getInstance().showNoti("Complete Wipe",
					"Reservation : " + formatter.format(calendar.getTime()));
		}
	}

}
