/*
 * Bridges game-side analytics calls to the TDGA analytics library. Init stores the activity and
 * registers seven named handlers through KUtil.RegisterMethod. Each handler reads its arguments
 * from the incoming ByteArray in a fixed order, forwards them to the account, currency, item or
 * mission API, and returns an empty ByteArray. onResume and onPause forward lifecycle events using
 * the stored activity, so Init must come first.
 */
package cn.galtatro.util;

import android.app.Activity;

import cn.galtatro.cos.KUtil;

import com.tendcloud.tenddata.TCAgent;
import com.tendcloud.tenddata.TDGAAccount;
import com.tendcloud.tenddata.TDGAItem;
import com.tendcloud.tenddata.TDGAMission;
import com.tendcloud.tenddata.TDGAVirtualCurrency;
import com.tendcloud.tenddata.TalkingDataGA;

public class TalkingData {
	Activity context = null;
	String AppKey = "";
	TDGAAccount tdAccount = null;
	
	public void Init( Activity act )
	{
		context = act;

		KUtil.RegisterMethod("TD_SetAccount", new KUtil.IMethodCallback(){
			@Override
			public ByteArray DoMethod(ByteArray dat) 
			{				
				ByteArray ret = new ByteArray();
				String pid = dat.readUTF();
				String sid = dat.readUTF();
				
				{
					// The account is identified by the device ID; of the two strings read, the
					// first becomes the account name and the second the game server.
					tdAccount = TDGAAccount.setAccount(TalkingDataGA.getDeviceId(context));
					//标识游戏服务器ID
					tdAccount.setGameServer(sid);
					//标识账户ID
					tdAccount.setAccountName(pid);
				}				
				return ret;
			}						
		});
		
		KUtil.RegisterMethod("TD_SetLevel", new KUtil.IMethodCallback(){
			@Override
			public ByteArray DoMethod(ByteArray dat) 
			{				
				ByteArray ret = new ByteArray();
				// skip the leading string field
				dat.readUTF();
				int level = dat.readInt();

				{
					// The account is set again here instead of reusing tdAccount, so this handler
					// works even if TD_SetAccount was never called.
					tdAccount = TDGAAccount.setAccount(TalkingDataGA.getDeviceId(context));
					//标识等级
					tdAccount.setLevel(level);
				}				
				return ret;
			}						
		});
				
		KUtil.RegisterMethod("TD_ChargeRequest", new KUtil.IMethodCallback(){
			@Override
			public ByteArray DoMethod(ByteArray dat) 
			{				
				ByteArray ret = new ByteArray();
				
				// Java evaluates arguments left to right, so the payload must hold string, string,
				// int, string, int, string in exactly this order.
				TDGAVirtualCurrency.onChargeRequest(dat.readUTF(), dat.readUTF(),
						                            dat.readInt(), dat.readUTF(), 
						                            dat.readInt(), dat.readUTF());
				return ret;
			}						
		});
		
		KUtil.RegisterMethod("TD_ChargeSuccess", new KUtil.IMethodCallback(){
			@Override
			public ByteArray DoMethod(ByteArray dat) 
			{				 
				ByteArray ret = new ByteArray();
				
				TDGAVirtualCurrency.onChargeSuccess(dat.readUTF());
				
				return ret;
			}						
		});
		
		KUtil.RegisterMethod("TD_ItemPurchase", new KUtil.IMethodCallback(){
			@Override
			public ByteArray DoMethod(ByteArray dat) 
			{				 
				ByteArray ret = new ByteArray();
				
				// Reads one string, then two ints, in that order.
				TDGAItem.onPurchase(dat.readUTF(), dat.readInt(), dat.readInt());
				
				return ret;
			}						
		});
		
		KUtil.RegisterMethod("TD_MissionBegin", new KUtil.IMethodCallback(){
			@Override
			public ByteArray DoMethod(ByteArray dat) 
			{				 
				ByteArray ret = new ByteArray();

				TDGAMission.onBegin(dat.readUTF());
				
				return ret;
			}						
		});
		
		KUtil.RegisterMethod("TD_MissionCompleted", new KUtil.IMethodCallback(){
			@Override
			public ByteArray DoMethod(ByteArray dat) 
			{				 
				ByteArray ret = new ByteArray();
				
				TDGAMission.onCompleted(dat.readUTF());
				
				return ret;
			}						
		});		
	}	
	

	
	public void onResume() 
    { 
		TCAgent.onResume(context);
		TalkingDataGA.onResume(context);
		
    }
	
	public void onPause() 
    { 
		  TCAgent.onPause(context);
		  TalkingDataGA.onPause(context);
	
    }	
}
