/*
 * Stand-in for the Duoku game platform (sign-in, account centre, billing), which can't be had
 * here. Only the members cn.galtatro.account.GameAccount calls. No account is signed in unless a
 * test's own call to signIn signs one in; the account centre only notes that it was asked, and
 * billing always answers unpaid.
 */
package com.duoku.platform;

import android.app.Activity;

public class DkPlatform {
	public static final int LOGIN_SUCCESS = 1021;
	public static final int LOGIN_FAILED = 1106;

	private static final DkPlatform sInstance = new DkPlatform();

	DkPlatformSettings settings;
	int screenOrientation;
	private DkProCallbackListener.OnUserLogoutLister logoutListener;
	private String sessionId;
	private String loginUid;
	public int accountManagerRequests;
	public int payExchangeRatio;
	public String payCoinName;
	public String payOrderId;
	public int payAmount;
	public String payDesc;

	public static DkPlatform getInstance() {
		return sInstance;
	}

	public void init(Activity context, DkPlatformSettings info) {
		settings = info;
	}

	public void dkSetScreenOrientation(int orient) {
		screenOrientation = orient;
	}

	public void dkSetOnUserLogoutListener(DkProCallbackListener.OnUserLogoutLister listener) {
		logoutListener = listener;
	}

	/** Signs an account in; only a test's own call does this. */
	public void signIn(String session, String uid) {
		sessionId = session;
		loginUid = uid;
	}

	public void dkLogin(Activity context, DkProCallbackListener.OnLoginProcessListener listener) {
		listener.onLoginProcess(sessionId == null ? LOGIN_FAILED : LOGIN_SUCCESS);
	}

	public String dkGetSessionId() {
		return sessionId;
	}

	public String dkGetLoginUid() {
		return loginUid;
	}

	public void dkAccountManager(Activity context) {
		accountManagerRequests++;
	}

	public void dkUniPayForCoin(Activity context, int exchangeRatio, String coinName, String orderId,
			int amount, String desc, DkProCallbackListener.OnExitChargeCenterListener listener) {
		payExchangeRatio = exchangeRatio;
		payCoinName = coinName;
		payOrderId = orderId;
		payAmount = amount;
		payDesc = desc;
		listener.doOrderCheck(false, orderId);
	}

	public void dkLogout(Activity context) {
		sessionId = null;
		loginUid = null;
		if (logoutListener != null) {
			logoutListener.onUserLogout();
		}
	}

	public void dkReleaseResource(Activity context) {
	}
}
