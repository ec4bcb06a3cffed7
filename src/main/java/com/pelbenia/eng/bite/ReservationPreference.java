package com.pelbenia.eng.bite;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.Toast;

/**
 * Screen built from preference_reservation, where ticking the "second" checkbox enables or
 * disables the "first" item.
 */
public class ReservationPreference extends PreferenceActivity {

	Preference mFirst;
	CheckBoxPreference mSecond;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//리소스에 저장된 Preference 명세를 모두 읽어들인다(inflate)
		addPreferencesFromResource(R.xml.preference_reservation);

		//첫 번째 항목이 체크박스가 아니므로 Preference로 받으면 된다
		mFirst = findPreference("first");

		//두 번째 항목은 체크박스이므로 CheckBoxPreference 타입으로 받아두어야 한다
		mSecond = (CheckBoxPreference)findPreference("second");

		//클릭한 컨트롤의 타이틀을 가져와서 그것을 토스트 메시지로 출력하는 리스너의 구현
		mFirst.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				Toast.makeText(getApplicationContext(), preference.getTitle(), Toast.LENGTH_SHORT).show();
				return false;
			}
		});

		//2번째 항목을 클릭하면 그것의 변경된 값을 가져온 후 그 값에 따라 첫 번째 항목의 ReadOnly 속성을 변경한다
		mSecond.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				//체크박스 값 가져오기 
				Boolean newValue = preference.getSharedPreferences().getBoolean("second", false);

				//가져온 값을 토스트 메시지로 출력 
				Toast.makeText(getApplicationContext(), "새로운 값: " + newValue.toString(), Toast.LENGTH_SHORT).show();

				//첫번째 항목의 ReadOnly 속성을 반대로 셋팅 
				mFirst.setEnabled(newValue);
				return false;
			}
		});
	}
}
