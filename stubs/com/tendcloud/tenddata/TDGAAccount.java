/*
 * Replacement for the TalkingData game analytics account, whose server can't be had here. One
 * account is kept for each id; each change records the account as it then stands.
 */
package com.tendcloud.tenddata;

import java.util.HashMap;
import java.util.Map;

public class TDGAAccount {
	private static final Map<String, TDGAAccount> ACCOUNTS = new HashMap<String, TDGAAccount>();

	private final String accountId;
	private String accountName;
	private String gameServer;
	private int level;

	private TDGAAccount(String accountId) {
		this.accountId = accountId;
	}

	public static TDGAAccount setAccount(String accountId) {
		TDGAAccount account = ACCOUNTS.get(accountId);
		if (account == null) {
			account = new TDGAAccount(accountId);
			ACCOUNTS.put(accountId, account);
		}
		return account;
	}

	public void setAccountName(String name) {
		accountName = name;
		record("TDGAAccount.setAccountName");
	}

	public void setGameServer(String server) {
		gameServer = server;
		record("TDGAAccount.setGameServer");
	}

	public void setLevel(int level) {
		this.level = level;
		record("TDGAAccount.setLevel");
	}

	private void record(String event) {
		TalkingDataGA.record(event, accountId, accountName, gameServer, level);
	}
}
