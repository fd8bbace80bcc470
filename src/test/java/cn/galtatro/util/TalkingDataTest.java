/*
 * Calls each analytics method by name through KUtil.DoJNIMethod and checks the newest entry in
 * TalkingDataGA.EVENTS. It then drives the activity through pause and resume to check the session
 * events. EVENTS is static and only grows, so the test looks at its end or at an index taken just
 * before an action.
 */
package cn.galtatro.util;

import static org.junit.Assert.assertEquals;

import cn.galtatro.cos.Engine;
import cn.galtatro.cos.GameAct;
import cn.galtatro.cos.KUtil;

import com.tendcloud.tenddata.TalkingDataGA;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The analytics methods, called by name by the engine, and the activity's sessions. */
@RunWith(RobolectricTestRunner.class)
public class TalkingDataTest {

	private static List<Object> last() {
		return TalkingDataGA.EVENTS.get(TalkingDataGA.EVENTS.size() - 1);
	}

	@Test
	public void eachEventIsRecordedWithItsValues() throws Exception {
		GameAct act = Engine.launch();
		// Each account event records this device id as the account id.
		String device = TalkingDataGA.getDeviceId(act);
		KUtil.DoJNIMethod("TD_SetAccount", Engine.payload("player-1", "server-2"));
		// The name event already carries server-2, so the server was set on the account before its
		// name; the level is still 0.
		assertEquals(Arrays.<Object>asList("TDGAAccount.setAccountName", device, "player-1", "server-2", 0), last());
		KUtil.DoJNIMethod("TD_SetLevel", Engine.payload("player-1", 7));
		// Name and server stay from the earlier call, since one account is kept per id.
		assertEquals(Arrays.<Object>asList("TDGAAccount.setLevel", device, "player-1", "server-2", 7), last());
		KUtil.DoJNIMethod("TD_ChargeRequest", Engine.payload("order-1", "iap-9", 6, "CNY", 60, "card"));
		assertEquals(Arrays.<Object>asList("TDGAVirtualCurrency.onChargeRequest", "order-1", "iap-9", 6, "CNY", 60, "card"), last());
		KUtil.DoJNIMethod("TD_ChargeSuccess", Engine.payload("order-1"));
		assertEquals(Arrays.<Object>asList("TDGAVirtualCurrency.onChargeSuccess", "order-1"), last());
		KUtil.DoJNIMethod("TD_ItemPurchase", Engine.payload("sword", 2, 50));
		assertEquals(Arrays.<Object>asList("TDGAItem.onPurchase", "sword", 2, 50), last());
		KUtil.DoJNIMethod("TD_MissionBegin", Engine.payload("m1"));
		assertEquals(Arrays.<Object>asList("TDGAMission.onBegin", "m1"), last());
		KUtil.DoJNIMethod("TD_MissionCompleted", Engine.payload("m1"));
		assertEquals(Arrays.<Object>asList("TDGAMission.onCompleted", "m1"), last());

		int before = TalkingDataGA.EVENTS.size();
		// Pause records TCAgent.onPause and then TalkingDataGA.onPause, starting at the saved
		// index; resume ends with TalkingDataGA.onResume.
		Engine.controller.pause().resume();
		assertEquals(Arrays.<Object>asList("TCAgent.onPause", act.getLocalClassName()), TalkingDataGA.EVENTS.get(before));
		assertEquals(Arrays.<Object>asList("TalkingDataGA.onPause", act.getLocalClassName()), TalkingDataGA.EVENTS.get(before + 1));
		assertEquals(Arrays.<Object>asList("TalkingDataGA.onResume", act.getLocalClassName()), last());
	}
}
