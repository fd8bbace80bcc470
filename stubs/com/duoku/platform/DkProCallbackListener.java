/*
 * Stand-in for the listener interfaces of the Duoku game platform, which can't be had here. Only
 * the three that cn.galtatro.account.GameAccount implements.
 */
package com.duoku.platform;

public class DkProCallbackListener {
	public interface OnUserLogoutLister {
		void onUserLogout();
	}

	public interface OnLoginProcessListener {
		void onLoginProcess(int iResultCode);
	}

	public interface OnExitChargeCenterListener {
		void doOrderCheck(boolean hasOrder, String orderId);
	}
}
