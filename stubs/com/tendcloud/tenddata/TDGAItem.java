/*
 * Replacement for the TalkingData game analytics item events, whose server can't be had here:
 * each is recorded with the events of TalkingDataGA.
 */
package com.tendcloud.tenddata;

public class TDGAItem {
	public static void onPurchase(String item, int itemNumber, int priceInVirtualCurrency) {
		TalkingDataGA.record("TDGAItem.onPurchase", item, itemNumber, priceInVirtualCurrency);
	}
}
