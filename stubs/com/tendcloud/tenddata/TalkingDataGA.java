/*
 * Replacement for the TalkingData game analytics SDK, whose server can't be had here. Only the
 * members cn.galtatro.util.TalkingData calls. Each event is recorded in memory, in order, with
 * its values, as the SDK would queue it for upload: the event's name first, then the values.
 */
package com.tendcloud.tenddata;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TalkingDataGA {
	public static final List<List<Object>> EVENTS = new ArrayList<List<Object>>();

	static void record(Object... event) {
		EVENTS.add(Arrays.asList(event));
	}

	public static String getDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static void onResume(Activity activity) {
		record("TalkingDataGA.onResume", activity.getLocalClassName());
	}

	public static void onPause(Activity activity) {
		record("TalkingDataGA.onPause", activity.getLocalClassName());
	}
}
