/*
 * Wraps the DkPlatform SDK for one Activity. Init configures and starts the SDK and installs a
 * logout listener. After that, Login, OpenCenter, Pay and OnExit each forward to an SDK call using
 * the stored Activity. Login and logout results go back through the one IAccountCallback given to
 * Init, and Pay reads its order details from the string map that SetExtInfo fills earlier. Init
 * must run first, since the Activity and callback stay null until then.
 */
package cn.galtatro.account;

import android.app.Activity;

import com.duoku.platform.DkPlatform;
import com.duoku.platform.DkPlatformSettings;
import com.duoku.platform.DkProCallbackListener;

import java.util.HashMap;

public class GameAccount {
	/**
	 * Holds the key/value pairs set by SetExtInfo; a repeated key replaces the earlier value, and
	 * Pay reads proName, orderID and price from here.
	 */
	private HashMap<String, String> infoList = new HashMap<String, String>();
	private boolean bUpdate = false;
	Activity context = null;

	public void Init(Activity context, IAccountCallback accCB) {
		accountCB = accCB;
		this.context = context;

		DkPlatformSettings info = new DkPlatformSettings();
		info.setGameCategory(DkPlatformSettings.GameCategory.ONLINE_Game);
		// 填写正确的ap相关信息
		info.setmAppid("YOUR_APP_ID");
		info.setmAppkey("YOUR_APP_KEY");

		DkPlatform.getInstance().init(context, info);

		// 设置横竖屏的关键代码
		int orient = DkPlatformSettings.SCREEN_ORIENTATION_LANDSCAPE;// 选择所支持的横竖屏方向即可（旋转屏）
		DkPlatform.getInstance().dkSetScreenOrientation(orient);

		// Logout is reported with the same false and empty-string arguments as a failed login.
		DkPlatform.getInstance().dkSetOnUserLogoutListener(
				new DkProCallbackListener.OnUserLogoutLister() {
					@Override
					public void onUserLogout() {
						// 游戏内注销该用户相关信息
						accountCB.OnAccountLogin(false, "", "");
					}
				});
		
		DoCheckUpdate();
	}

	public void Release() {

		DkPlatform.getInstance().dkReleaseResource(context);
	}

	public GameAccount() {
	}

	public void SetExtInfo(String key, String val) {
		this.infoList.put(key, val);
	}

	IAccountCallback accountCB = null;

	public interface IAccountCallback {
		public abstract void OnAccountLogin(boolean result, String msg,
				String token);
	}

	public void Login() {
		DkPlatform.getInstance().dkLogin(context,
				new DkProCallbackListener.OnLoginProcessListener() {

					@Override
					public void onLoginProcess(int iResultCode) {
						switch (iResultCode) {
						case 1021:// 登录成功（只有在调用dkLogin接口后才能取到session）
							String sessionID = DkPlatform.getInstance()
									.dkGetSessionId();
							String aidString = DkPlatform.getInstance()
									.dkGetLoginUid();

							// On success the token packs both values as a query-style string, so
							// session abc and uid 42 give sessionid=abc&uid=42; every other result
							// code reports failure with empty strings.
							accountCB.OnAccountLogin(true, "", "sessionid="+sessionID+"&uid="+aidString);
							break;
						default:
							accountCB.OnAccountLogin(false, "", "");
							break;
						}
					}
				});

		return;
	}

	public void OpenCenter() {
		DkPlatform.getInstance().dkAccountManager(context);
	}

	public void Pay() {

		// 需要充值的游戏币名称
		String gamebi_name = infoList.get("proName");
		// 游戏订单号(自己提供对应开发提供的接口函数)
		String orderid = infoList.get("orderID");
		// 总金额
		String amount = infoList.get("price");
		// Throws NumberFormatException if price was never set or is not a whole number, so callers
		// must store it first; proName serves as both the coin name and the description.
		int amnt = Integer.parseInt(amount);
		// 充值商品描述
		String paydesc = infoList.get("proName");
		// 汇率
		int exchange_ratio = 10;
		// 支付接口
		DkPlatform.getInstance().dkUniPayForCoin(context, exchange_ratio,
				gamebi_name, orderid, amnt, paydesc,
				new DkProCallbackListener.OnExitChargeCenterListener() {

					@Override
					public void doOrderCheck(boolean hasOrder, String orderId) {
					}
				});
	}

	public boolean DoExit() {
		return true;
	}

	public void OnExit() {
		DkPlatform.getInstance().dkLogout(context);
	}

	public void onResume() {

	}

	public void onPause() {

	}

	private void DoCheckUpdate() {
	
	
	}

}
