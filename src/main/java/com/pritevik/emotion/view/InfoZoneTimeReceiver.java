/*
 * Broadcast receiver that calls initTime on its EmotionInfoZone for every broadcast it gets,
 * whatever the intent.
 */
package com.pritevik.emotion.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class InfoZoneTimeReceiver extends BroadcastReceiver {
	
	final EmotionInfoZone zone;
		
	InfoZoneTimeReceiver(EmotionInfoZone zone) {
		super();
		this.zone = zone;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// 收到广播时重新初始化时间
		zone.initTime();
	}
	
}
