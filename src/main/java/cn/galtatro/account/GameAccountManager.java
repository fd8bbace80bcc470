/*
 * Bridges the game's named-method channel in KUtil to GameAccount. Init hands this object to
 * GameAccount as the login callback and registers handlers that decode ByteArray arguments, store
 * them with SetExtInfo and then start login, the account center or payment. Login results travel
 * back the other way: OnAccountLogin serializes them and dispatches them as IF_OnLogin. The
 * remaining methods forward lifecycle calls to GameAccount or post UI messages to the GameAct
 * handler.
 */
package cn.galtatro.account;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import cn.galtatro.cos.GameAct;
import cn.galtatro.cos.KUtil;
import cn.galtatro.tgf.dk.R;
import cn.galtatro.util.ByteArray;
import cn.galtatro.util.Utils;

public class GameAccountManager implements GameAccount.IAccountCallback {

    Activity context = null;

    public void Init(Activity act) {

        this.context = act;

        // Passes this object as the callback, so every login result, including logout, ends up in
        // OnAccountLogin.
        this.gameAcc.Init(act, this);

        KUtil.RegisterMethod("IF_SetExtInfo", new KUtil.IMethodCallback() {
            public ByteArray DoMethod(ByteArray dat) {
                ByteArray ret = new ByteArray();
                // Arguments are read in the order the caller wrote them, key first and then value.
                String key = dat.readUTF();
                String val = dat.readUTF();
                gameAcc.SetExtInfo(key, val);
                return ret;
            }
        });

        KUtil.RegisterMethod("IF_AccountLogin", new KUtil.IMethodCallback() {
            public ByteArray DoMethod(ByteArray dat) {
                ByteArray ret = new ByteArray();
                // The app name is stored from the string resource just before each login request.
                gameAcc.SetExtInfo("AppName",
                        context.getString(R.string.app_name));
                gameAcc.Login();
                return ret;
            }
        });

        KUtil.RegisterMethod("IF_AccountOpen", new KUtil.IMethodCallback() {
            public ByteArray DoMethod(ByteArray dat) {
                ByteArray ret = new ByteArray();
                gameAcc.OpenCenter();
                return ret;
            }
        });

        KUtil.RegisterMethod("IF_AccountRecharge", new KUtil.IMethodCallback() {
            public ByteArray DoMethod(ByteArray dat) {
                ByteArray ret = new ByteArray();

                // The payload must be three UTF strings followed by an int, in this order; reading
                // them out of order would mis-parse every later field.
                String orderID = dat.readUTF();
                String iapID = dat.readUTF();
                String proName = dat.readUTF();
                int price = dat.readInt();
                gameAcc.SetExtInfo("orderID", orderID);
                gameAcc.SetExtInfo("iapID", iapID);
                gameAcc.SetExtInfo("proName", proName);
                // Price travels as text because the map holds strings, and Pay parses it back, so
                // 60 becomes "60" and then 60 again.
                gameAcc.SetExtInfo("price", String.valueOf(price));

                gameAcc.Pay();

                return ret;
            }
        });

        // This entry and the two below only answer with an empty ByteArray.
        KUtil.RegisterMethod("IF_AccountOpenBBS", new KUtil.IMethodCallback() {
            public ByteArray DoMethod(ByteArray dat) {
                ByteArray ret = new ByteArray();
                return ret;
            }
        });

        KUtil.RegisterMethod("IF_AccountGMPage", new KUtil.IMethodCallback() {
            public ByteArray DoMethod(ByteArray dat) {
                ByteArray ret = new ByteArray();
                return ret;
            }
        });

        KUtil.RegisterMethod("IF_AccountPausePage", new KUtil.IMethodCallback() {
            public ByteArray DoMethod(ByteArray dat) {
                ByteArray ret = new ByteArray();
                return ret;
            }
        });
    }

    public void Release() {
        gameAcc.Release();
    }

    public GameAccountManager() {

    }

    GameAccount gameAcc = new GameAccount();

    public void Login() {
        // The Thread key reads Main for the duration of the login call and Touch once it returns.
        gameAcc.SetExtInfo("Thread", "Main");
        gameAcc.Login();
        gameAcc.SetExtInfo("Thread", "Touch");
    }

    public void OnAccountLogin(boolean result, String msg, String token) {
        ByteArray ar = new ByteArray();
        // Field order is boolean, msg, token, so whatever handles IF_OnLogin must read them in
        // that same order.
        ar.writeBoolean(result);
        ar.writeUTF(msg);
        ar.writeUTF(token);
        KUtil.DoMethod("IF_OnLogin", ar);
    }

    public void OnTouchLoginErr() {
        // A delay of 0 still queues the message onto the looper of GameAct's handler.
        GameAct.instance.mHandler.sendEmptyMessageDelayed(GameAct.UI_LOGIN, 0);
    }

    public void OnInitCB() {
        Log.d("--------", "Nd channel has initialized");
        GameAct.instance.mHandler.sendEmptyMessageDelayed(GameAct.UI_GAME_START, 0);
    }

    public void OnOpenWebView(String url) {
        // The URL goes into a static field before the message is posted, so the handler can read
        // it when UI_WEBBROWSER is processed.
        GameAct.webviewUrl = url;
        GameAct.instance.mHandler.sendEmptyMessageDelayed(GameAct.UI_WEBBROWSER, 0);
    }

    public boolean DoExit() {
        // Returns whatever GameAccount.DoExit gives, which in the code here is always true.
        return this.gameAcc.DoExit();
    }

    public void OnExit() {
        this.gameAcc.OnExit();
    }

    public void onResume() {
        this.gameAcc.onResume();
    }

    public void onPause() {
        this.gameAcc.onPause();
    }

    public void onStop() {
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        boolean isOnForeground = Utils.isAppOnForeground(am,
                context.getPackageName());
    }
}
