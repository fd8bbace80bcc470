/*
 * Replacement for the TalkingData game analytics mission events, whose server can't be had here:
 * each is recorded with the events of TalkingDataGA.
 */
package com.tendcloud.tenddata;

public class TDGAMission {
	public static void onBegin(String missionId) {
		TalkingDataGA.record("TDGAMission.onBegin", missionId);
	}

	public static void onCompleted(String missionId) {
		TalkingDataGA.record("TDGAMission.onCompleted", missionId);
	}
}
