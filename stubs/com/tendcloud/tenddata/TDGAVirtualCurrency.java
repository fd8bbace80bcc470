/*
 * Replacement for the TalkingData game analytics charge events, whose server can't be had here:
 * each is recorded with the events of TalkingDataGA.
 */
package com.tendcloud.tenddata;

public class TDGAVirtualCurrency {
	public static void onChargeRequest(String orderId, String iapId, int currencyAmount,
			String currencyType, int virtualCurrencyAmount, String paymentType) {
		TalkingDataGA.record("TDGAVirtualCurrency.onChargeRequest", orderId, iapId, currencyAmount,
				currencyType, virtualCurrencyAmount, paymentType);
	}

	public static void onChargeSuccess(String orderId) {
		TalkingDataGA.record("TDGAVirtualCurrency.onChargeSuccess", orderId);
	}
}
