package com.pelbenia.eng.bite;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** 알람시간이 되었을때 안드로이드 시스템이 전송해 주는 broadcastr를 받을 receiver
 * */
public class ReserveRecever extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// Starting ReserveService is the only work done here when the alarm fires.
		context.startService(new Intent(context, ReserveService.class));
	}

}
