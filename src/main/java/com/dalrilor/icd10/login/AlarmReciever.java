/*
 * Handles a broadcast by raising the static SearchFragment.bolAlarm flag, resetting the "count"
 * value in the "count_val" preferences to 0 and showing a toast.
 */
package com.dalrilor.icd10.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.dalrilor.icd10.search.SearchFragment;

public class AlarmReciever extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent arg1) {
		SearchFragment.bolAlarm=true;
		SharedPreferences pref = context.getApplicationContext().getSharedPreferences("count_val", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt("count",0);
		// commit writes synchronously, so the reset count is stored before the toast appears.
		editor.commit();
        Toast.makeText(context, "Alarm Triggered", Toast.LENGTH_LONG).show();
	}

}
