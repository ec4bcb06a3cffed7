/*
 * Routes the launcher screen's two buttons through one shared click listener that switches on the
 * clicked view's id. Button1 starts RunActivity and button2 starts ReservationPreferenceNewer, and
 * the activity keeps no other state.
 */
package com.pelbenia.eng.bite;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Launcher, and the screen the reservation notice opens: one button wipes now, the other opens
 * the reservation.
 */
public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		findViewById(R.id.button1).setOnClickListener(mClickListener);
		findViewById(R.id.button2).setOnClickListener(mClickListener);
	}

	/**
	 * Held as a field so both buttons share one listener; any other view id matches no case and is
	 * ignored.
	 */
	View.OnClickListener mClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.button1:
				startActivity(new Intent(MainActivity.this, RunActivity.class));
				break;
			case R.id.button2:
				startActivity(new Intent(MainActivity.this, ReservationPreferenceNewer.class));
				break;
			}
		}
	};
}
