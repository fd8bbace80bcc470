/*
 * Replacement for the TalkingData app analytics agent, whose server can't be had here: it records
 * the session's start and end with the events of TalkingDataGA.
 */
package com.tendcloud.tenddata;

import android.app.Activity;

public class TCAgent {
	public static void onResume(Activity activity) {
		TalkingDataGA.record("TCAgent.onResume", activity.getLocalClassName());
	}

	public static void onPause(Activity activity) {
		TalkingDataGA.record("TCAgent.onPause", activity.getLocalClassName());
	}
}
