/*
 * Drives the account methods through KUtil's name-based bridge after launching GameAct, and checks
 * what reaches the DkPlatform stub and what comes back through IF_OnLogin. setUp launches the
 * activity, resets sign-in with nulls, and registers an IF_OnLogin handler that turns each reply
 * into one line of logins. Each test compares those lines, or the values the platform stub
 * recorded, against expected ones.
 */
package cn.galtatro.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.galtatro.cos.Engine;
import cn.galtatro.cos.GameAct;
import cn.galtatro.cos.KUtil;
import cn.galtatro.util.ByteArray;

import com.duoku.platform.DkPlatform;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The account methods, called by name by the engine, and the login results it gets back. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * One entry per IF_OnLogin reply: the success flag, then the two strings, joined by single
	 * spaces.
	 */
	private final List<String> logins = new ArrayList<String>();
	private final DkPlatform dk = DkPlatform.getInstance();

	@Before
	public void setUp() {
		Engine.launch();
		dk.signIn(null, null);
		KUtil.RegisterMethod("IF_OnLogin", new KUtil.IMethodCallback() {
			public ByteArray DoMethod(ByteArray dat) {
				byte[] b = dat.toArray();
				// The first byte is the flag; the two UTF strings follow it, so they are decoded
				// from a copy that starts at index 1.
				ByteArray strings = new ByteArray(Arrays.copyOfRange(b, 1, b.length));
				// Only a first byte of 1 gives "true"; flag 1 with strings "" and
				// "sessionid=abc&uid=42" becomes "true  sessionid=abc&uid=42", with two spaces
				// because the first string is empty.
				logins.add((b[0] == 1) + " " + strings.readUTF() + " " + strings.readUTF());
				return new ByteArray();
			}
		});
	}

	@Test
	public void loginResultAndLogoutReachTheEngine() throws Exception {
		dk.signIn("abc", "42");
		KUtil.DoJNIMethod("IF_AccountLogin", new byte[0]);
		GameAct.gameAccount.OnExit();
		KUtil.DoJNIMethod("IF_AccountLogin", new byte[0]);
		GameAct.gameAccount.OnTouchLoginErr();
		// Runs callbacks posted to the main looper so every reply has arrived before the list is
		// compared: one successful login, then three failures.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("true  sessionid=abc&uid=42", "false  ", "false  ", "false  "), logins);
	}

	@Test
	public void accountCentreAndRechargeReachThePlatform() throws Exception {
		// The count is taken first and compared relatively, because setUp never resets this
		// counter.
		int asked = dk.accountManagerRequests;
		KUtil.DoJNIMethod("IF_AccountOpen", new byte[0]);
		assertEquals(asked + 1, dk.accountManagerRequests);

		// Three strings and the int 30 are sent; the expected exchange ratio of 10 comes from none
		// of them.
		KUtil.DoJNIMethod("IF_AccountRecharge", Engine.payload("order-1", "iap-9", "Gold", 30));
		assertEquals("order-1", dk.payOrderId);
		assertEquals("Gold", dk.payCoinName);
		assertEquals(30, dk.payAmount);
		assertEquals(10, dk.payExchangeRatio);
	}

	@Test
	public void extInfoFeedsThePaymentAndPayNeedsAPrice() throws Exception {
		GameAccount acc = GameAct.gameAccount.gameAcc;
		KUtil.DoJNIMethod("IF_SetExtInfo", Engine.payload("price", "none"));
		// Pay parses the stored price as a number at pay time, so "none" throws here rather than
		// in IF_SetExtInfo.
		assertThrows(NumberFormatException.class, () -> acc.Pay());
		// A second value for the same key replaces the first; orderID is stored under its own key.
		KUtil.DoJNIMethod("IF_SetExtInfo", Engine.payload("price", "12"));
		KUtil.DoJNIMethod("IF_SetExtInfo", Engine.payload("orderID", "order-2"));
		acc.Pay();
		assertEquals(12, dk.payAmount);
		assertEquals("order-2", dk.payOrderId);
	}
}
