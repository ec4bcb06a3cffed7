/*
 * Runs when the reservation alarm fires. Started through ReserveRecever, it clears the reservation
 * notification, wakes and brightens the screen with a wake lock, launches RunActivity in a new
 * task and stops itself.
 */
package com.pelbenia.eng.bite;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;

import com.pelbenia.eng.bite.util.Noti;

public class ReserveService extends Service {

	private NotificationManager mManager;

	@Override
	public IBinder onBind(Intent arg0) {
		// Returning null means the service can only be started, not bound.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// The alarm may fire in a fresh process where no screen has handed Noti a context.
		Noti.getInstance().setContext(getApplicationContext());

		Intent intent1 = new Intent(getApplicationContext(), ReserveRecever.class);
		PendingIntent pender = PendingIntent.getBroadcast(getApplicationContext(), 1515, intent,
				PendingIntent.FLAG_NO_CREATE);

		Noti.getInstance().cancelNoti();

		PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
		// ACQUIRE_CAUSES_WAKEUP turns the screen on at acquire; ON_AFTER_RELEASE keeps it lit a
		// little after the release at the end of onStart.
		PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP
				| PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,
				"I'm your father");
		wl.acquire();

		Intent intentSubActivity = new Intent(getApplicationContext(), RunActivity.class);
		// Needed because a service has no activity task to start RunActivity in.
		intentSubActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intentSubActivity);
		stopSelf();
		wl.release();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
