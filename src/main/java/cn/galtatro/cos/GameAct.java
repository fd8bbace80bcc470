/*
 * Plays an intro video from the app's raw resources and then replaces it with a GameView, either
 * when playback completes or when the intro layout is tapped. Once the game view exists, it also
 * builds the text-input and chat overlays and loads a per-device id. MainHandler turns integer UI
 * codes into actions on the thread that constructed the activity: showing those overlays, opening
 * settings, camera or URLs, exiting, or logging in. Static fields such as instance, the URLs, the
 * chat defaults and the location strings are the state shared with those actions, and instance is
 * only set in onCreate. Location updates fill Latitude and Longitude; they are registered in
 * getLocation and onResume and removed in onPause.
 */
package cn.galtatro.cos;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import cn.galtatro.account.GameAccountManager;
import cn.galtatro.tgf.dk.R;
import cn.galtatro.util.TalkingData;
import cn.galtatro.util.Utils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.UUID;

public class GameAct extends Activity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener
{
	// debug log tag
	public static final String DEBUG_TAG = "cos";
	
	// is current language Chinese, default is false
	public static boolean IS_CHINESE = false;
	
	// game start
	public static final int UI_GAME_START = 11;
	
	// show chat UI
	public static final int UI_SHOW_CHAT = 3;
	
	// show input UI
	public static final int UI_SHOW_INPUT = 1;
	
	// open camera
	public static final int UI_CAMERA = 5;
	
	// set GPS
	public static final int UI_LOCATION_SETTING = 4;
	
	// update user head png
	public static final int UI_UPDATE_USERHEAD  =6;
	
	// update game apk
	public static final int UI_DOWNLOAD = 7;
	
	// show advertisement in webView
	public static final int UI_WEBBROWSER = 9;
	
	// test message
	public static final int UI_TEST = -1;
	
	// close game
	public static final int UI_CLOSE_APPLICATION = 10;

	// login
	public static final int UI_LOGIN = 13;
	
	// handler to manage the main thread
	public static Handler handler = null;
	
	
	// is Input UI show
	public static boolean isShowInput = false;
	
	// is chat UI show
	public static boolean isShowChat = false;
	
	// emotion icons
	private static int[] emoButton = new int[]{
		R.drawable.emo1,
		R.drawable.emo2,
		R.drawable.emo3,
		R.drawable.emo4,
		R.drawable.emo5,
		R.drawable.emo6,
		R.drawable.emo7,
		R.drawable.emo8,
		R.drawable.emo9,
		R.drawable.emo10,
		R.drawable.emo11,
		R.drawable.emo12,
		R.drawable.emo13,
		R.drawable.emo14,
		R.drawable.emo15
	};
	

	// singleton, always instance
	public static GameAct instance = null;
	/**
	 * Written only by updateWithNewLocation. After onCreate, Latitude and Longitude always hold
	 * two-decimal strings, and "0.00" means no fix; String.format uses the default locale, so the
	 * decimal separator can be a comma.
	 */
	public static boolean isEnableLocation = false;
	public static String Latitude = "";
	public static String Longitude = "";
	/**
	 * A field named UUID, but in type positions such as the local variable in getUUID the name
	 * still resolves to java.util.UUID.
	 */
	public static String UUID;
	/**
	 * updateUrl and webviewUrl are read only when UI_DOWNLOAD or UI_WEBBROWSER is handled, so they
	 * must be set before those codes are posted.
	 */
	public static String updateUrl;
	public static String webviewUrl;
	public static String channel;
	public static String subchannel;
	public static TalkingData talkingData = new TalkingData();
	public static GameAccountManager gameAccount = new GameAccountManager();
	/**
	 * Read when UI_SHOW_CHAT is handled. setChatDefault writes chatTitle into the chat header and
	 * defaultInput into the edit box, and the chat OK button also compares defaultInput with
	 * "leaveMessage" to choose where the text goes.
	 */
	public static String defaultInput = "";
	public static String chatTitle = "";

	
	/**
	 * Every case calls methods on the activity or on instance, so messages must arrive after
	 * onCreate; the input and chat cases also need the game view to have been created, because
	 * their layouts are built then.
	 */
	private class MainHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// jni connect success!
			case UI_TEST:
				Toast.makeText(instance, "jni_connect_success!",
						Toast.LENGTH_LONG).show();
				break;
			case UI_SHOW_INPUT: {
			    // The flag stops a repeated show message from re-adding the overlay; the overlay's
			    // own buttons clear it when it is hidden.
			    if (!isShowInput) {
			    	if (!hasAddedInputLayout) {
			    		instance.addContentView(inputlayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
			    			    ViewGroup.LayoutParams.MATCH_PARENT));
			    		hasAddedInputLayout = true;
			    	}
			    	inputlayout.bringToFront();
			    	inputlayout.setVisibility(View.VISIBLE);
			    	inputlayout.setVisibility(View.GONE);
			    	inputlayout.bringToFront();
			    	inputlayout.setVisibility(View.VISIBLE);
			        isShowInput = true;
			    }
				break;
			}
			case UI_SHOW_CHAT: {
			    if (!isShowChat) {
			    	// Defaults are applied before the layout is attached; this works on the first
			    	// show because initChatLayout has already added all children to chatlayout.
			    	setChatDefault(chatTitle, defaultInput);
			    	if (!hasAddedChatLayout) {
			    		instance.addContentView(chatlayout,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			    		hasAddedChatLayout = true;
			    	}
			    	chatlayout.bringToFront();
			    	chatlayout.setVisibility(View.VISIBLE);
			    	chatlayout.setVisibility(View.GONE);
			    	chatlayout.bringToFront();
			    	chatlayout.setVisibility(View.VISIBLE);
			        isShowChat = true;
			    }
				break;
			}
			// set the GPS
			case UI_LOCATION_SETTING: {
				// Both this and the camera case use request code 0, so a result cannot tell them
				// apart by code.
				Intent intent = new Intent(
						Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				startActivityForResult(intent, 0);
				break;
			}
			// open the camera
			case UI_CAMERA: {
				startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 0);
				break;
			}
			case UI_UPDATE_USERHEAD:

				break;
			// open the update url
			case UI_DOWNLOAD: {
				// Opens updateUrl in whatever app handles ACTION_VIEW and then finishes this
				// activity.
				Intent it = new Intent(Intent.ACTION_VIEW,
						Uri.parse(updateUrl));
				startActivity(it);
				instance.finish();
				break;
			}
			// advertisement
			case UI_WEBBROWSER: {
				// The dialog and its CosWebViewClient are bound to each other, so the client is
				// given the dialog it belongs to.
				WebBrowser dialog = new WebBrowser(instance, webviewUrl);
				dialog.setWebViewClient(new CosWebViewClient(dialog));
				dialog.show();
				break;
			}
			case UI_CLOSE_APPLICATION: {
			  instance.GameExit();
				break;
			}
			case UI_GAME_START: {
				// Shows the intro layout; this is how the intro appears on channel "wl", where
				// onCreate skips setContentView.
				setContentView(layout);
				break;
			}
			case UI_LOGIN: {
				gameAccount.Login();
				break;
			}
			}
		}
	}

	/**
	 * Created during construction with no looper argument, so messages are handled on the thread
	 * that constructed the activity.
	 */
	public Handler mHandler = new MainHandler();

	// private variable
	private PowerManager.WakeLock mWL = null;
	private GameView mGV = null;
	private ScaleVideoView videoView = null;
	private TextView tv = null;
	/**
	 * Intro screen: the video fills it and tv sits on top; tapping it skips to the game view.
	 */
	RelativeLayout layout = null;
	private int currentChannel;

	

	/**
	 * addContentView attaches a view permanently, so these flags make sure each overlay is added
	 * to the content only once for this activity.
	 */
	private boolean hasAddedInputLayout = false;
	private boolean hasAddedChatLayout = false;

	public int getCurrentChannel() {
		return currentChannel;
	}
	
	/**
	 * Resets the flag first, so a configuration whose country is not "CN" clears it. It checks the
	 * country, not the language: zh_TW gives false and en_CN gives true.
	 */
	public static void initLanguage(Resources res) {
		IS_CHINESE = false;
		Locale locale = res.getConfiguration().locale;
    	if (locale.getCountry().equals("CN")) {
    		IS_CHINESE = true;
    	}
	}
	
	@Override
	public void onBackPressed() {
		// Posting with zero delay, rather than calling GameExit directly, builds the exit dialog
		// on a later pass of the handler's queue, through the most recently created instance.
		instance.mHandler.sendEmptyMessageDelayed(UI_CLOSE_APPLICATION, 0);
	}
	
	/**
	 * The confirmation dialog appears only when DoExit returns true; otherwise back presses do
	 * nothing here. Confirming calls OnExit, finishes the activity and ends the process.
	 */
	public void GameExit() {
		if (gameAccount.DoExit()) {
			new AlertDialog.Builder(instance)
			.setTitle(getString(R.string.app_name))
			.setMessage(getString(R.string.ui_quit_conment))
			.setPositiveButton(getString(R.string.ui_quit_ok),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
							gameAccount.OnExit();
							instance.finish();
							System.exit(0);
						}
					})
			.setNegativeButton(getString(R.string.ui_quit_cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					}).show();
		}
	}

	@Override
	protected void onDestroy() {
		// After the game and wake lock are released, System.exit ends the whole process, so no
		// static state survives into a later launch.
		Log.d(DEBUG_TAG, "onDestory");
		super.onDestroy();
		if (mGV != null) {
			mGV.mGR.releaseGame();
		}
		if (mWL != null) {
			mWL.release();
		}
		System.exit(0);
	}

	@Override
	protected void onPause() {
		Log.d(DEBUG_TAG, "onPause");

		// The renderer is paused before super.onPause, and the location listener registered in
		// onResume is removed so no fixes arrive while paused.
		if (mGV != null) {
			mGV.mGR.onPause();
		}
		super.onPause();
		locationManager.removeUpdates(locationListener);
		talkingData.onPause();
		gameAccount.onPause();
	}

	@Override
	protected void onRestart() {
		Log.d(DEBUG_TAG, "onRestart");
		super.onRestart();
	}

	@Override
	protected void onResume() {

		Log.d(DEBUG_TAG, "onResume");

		super.onResume();
		// Asks for fixes at most every 2000 ms or 10 m. Registering the same listener again
		// replaces its earlier request instead of adding a second one, so repeated resumes do not
		// stack listeners.
		locationManager.requestLocationUpdates(provider, 2000, 10, locationListener);
		if (mGV != null) {
			mGV.mGR.onResume();
		}
		talkingData.onResume();
		gameAccount.onResume();
	}

	@Override
	protected void onStart() {

		Log.d(DEBUG_TAG, "onStart");

		super.onStart();
	}

	@Override
	protected void onStop() {
		Log.d(DEBUG_TAG, "onStop");
		if (mGV != null) {
			mGV.mGR.onStop();
		}
		super.onStop();
		gameAccount.onStop();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// The steps run in order: instance is set before getLocation and before anything that
		// posts through the handler, and window flags and features are set before any
		// setContentView.
		super.onCreate(savedInstanceState);
		
		// The sensor landscape orientation is only accepted from SDK 9. Older devices keep the
		// default orientation.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}
		initLanguage(getResources());
		instance = this;
		getLocation(instance);
		handler = new Handler();
		channel = getString(R.string.channel); 
		subchannel = getString(R.string.subchannel); 
		KUtil.RegisterAllMethod();
		// This screen-bright wake lock is held for the activity's whole life and is released only
		// in onDestroy.
		mWL = ((PowerManager) (getSystemService(Context.POWER_SERVICE)))
				.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, DEBUG_TAG);
		mWL.acquire();
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// requestWindowFeature must run before content is set; the first setContentView comes
		// later in this method or from the handler.
		requestWindowFeature( Window.FEATURE_NO_TITLE );

		gameAccount.Init(this);
		talkingData.Init(this);
		videoView = new ScaleVideoView(this);
		String packageName = getPackageName();
		// An android.resource URI built from the package name and raw resource id, so the video is
		// read from the APK itself.
		videoView.setVideoURI(Uri.parse("android.resource://"+packageName+"/"+R.raw.logov));
		videoView.setOnPreparedListener(this);
		videoView.setOnCompletionListener(this);
		layout = new RelativeLayout(this);
		tv = new TextView(this);
		tv.setText("");
		tv.setTextSize(24);
		tv.setGravity(Gravity.RIGHT);
		tv.setTextColor(Color.WHITE);
		tv.setId(1);
		// Tapping the intro stops the video and builds the same game state as onCompletion, except
		// that the GameView is wrapped in a new RelativeLayout before it becomes the content.
		layout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				videoView.stopPlayback();
				mGV = new GameView(getApplication(), instance);
				mGV.requestFocus();
				mGV.setFocusable(true);
				initInputLayout();
				initChatLayout();
				UUID = getUUID();
			 
				RelativeLayout gameLayout = new RelativeLayout(GameAct.this);
			    // Add game view
				gameLayout.addView(mGV);
			    // add the whole view
			    setContentView(gameLayout);
			}
		});
		RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		textParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		textParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		textParams.addRule(RelativeLayout.ABOVE, 1);

		RelativeLayout.LayoutParams videoParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		layout.addView(videoView, videoParams);
		layout.addView(tv, textParams);
		tv.bringToFront();
		// For channel "wl" nothing is shown yet; the intro appears only when UI_GAME_START is
		// handled or checkNetAndStart finds a network.
		if (!"wl".equals(channel)) { 
			setContentView(layout);
		}
	}
	
	/**
	 * Makes the overlay text visible and starts playback directly; onPrepared also starts playback
	 * once the media is prepared.
	 */
	public void startGame() {
		tv.setVisibility(View.VISIBLE);
		videoView.start();
	}
	
	/**
	 * Shows the intro only when Utils reports a network. Otherwise the retry button calls this
	 * method again, which opens a fresh dialog after each failed check, and the cancel button ends
	 * the process.
	 */
	public void checkNetAndStart() {
		if (Utils.isNetAvailable(instance)) {
			setContentView(layout);
		} else {
			new AlertDialog.Builder(instance)
					.setTitle(getString(R.string.app_name))
					.setMessage(getString(R.string.des_nonet))
					.setPositiveButton(getString(R.string.ui_quit_restart),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									checkNetAndStart();
								}
							})
					.setNegativeButton(getString(R.string.ui_quit_cancel),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
									gameAccount.OnExit();
									instance.finish();
									System.exit(0);
								}
							}).show();
		}
	}
	
	/**
	 * Depends on the child order built by initChatLayout: child 0 is the header row, whose first
	 * child is the label, and child 1 is the edit box. The count check makes sure both exist
	 * before the casts.
	 */
	public void setChatDefault(String title, String defaultInput) {
		if (chatlayout.getChildCount() > 1) {
			TextView tmpTitle = (TextView)((LinearLayout)chatlayout.getChildAt(0)).getChildAt(0);
			tmpTitle.setText(title);
			TextView tmpInput = (TextView)chatlayout.getChildAt(1);
			tmpInput.setText(defaultInput);
		}
	}

	/**
	 * Runs once, because onPrepared turns looping off. It replaces the intro with the game view
	 * and then builds both overlays and reads the device id, so the overlay show messages work
	 * after this point.
	 */
	public void onCompletion(MediaPlayer mp) {
		mp.stop();
		mGV = new GameView(getApplication(), this);
		setContentView(mGV);
		mGV.requestFocus();
		mGV.setFocusable(true);
		initInputLayout();
		initChatLayout();
		UUID = getUUID();
	}

	public void onPrepared(MediaPlayer mp) {
		mp.setLooping(false);
		mp.start();
	}

	/**
	 * Returning true marks the error as handled, so MediaPlayer does not call onCompletion; the
	 * intro then stays until it is tapped.
	 */
	public boolean onError(MediaPlayer mp, int what, int extra) {
		return true;
	}

	// 信息输入对话框
	private LinearLayout inputlayout;

	/**
	 * Builds a vertical panel with a header label, a single-line edit box and a row holding Cancel
	 * on the left and OK on the right. Each call builds a new panel, and that panel is attached
	 * later by UI_SHOW_INPUT.
	 */
	private void initInputLayout() {
		inputlayout = new LinearLayout(instance);
		inputlayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		inputlayout.setBackgroundColor(0xff6f7179);
		inputlayout.setOrientation(LinearLayout.VERTICAL);
		
		LinearLayout llText = new LinearLayout(instance);
		llText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		llText.setOrientation(LinearLayout.HORIZONTAL);
		llText.setGravity(Gravity.CENTER_HORIZONTAL);
		llText.setBackgroundColor(0xff000000);
		TextView label = new TextView(instance);
		label.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		label.setText(R.string.ui_input_label);
		label.setTextSize(30);
		llText.addView(label);
		inputlayout.addView(llText);
		
		final EditText edittext = new EditText(instance);
		edittext.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		edittext.setSingleLine(true);
		edittext.setText("");
		inputlayout.addView(edittext);
		
		RelativeLayout inputlayout2 = new RelativeLayout(instance);
		inputlayout2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		
		RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		Button btnCancel = new Button(instance);
		btnCancel.setText(R.string.ui_input_btncancel);
		btnCancel.setWidth(200);
		btnCancel.setBackgroundResource(R.drawable.tmp_bg_btn);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Cancel hides the panel and empties the box without passing anything to the
				// renderer, and clears isShowInput so the next show message works.
				inputlayout.setVisibility(View.GONE);
				isShowInput = false;
				edittext.setText("");
			}
		});
		inputlayout2.addView(btnCancel, lp1);
		
		RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		Button btnOK = new Button(instance);
		btnOK.setText(R.string.ui_input_btnok);
		btnOK.setWidth(200);
		btnOK.setBackgroundResource(R.drawable.tmp_bg_btn);
		btnOK.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The text is stored before isInputText is raised; GameRenderer reads both
				// statics, so the flag signals that new input is waiting.
				GameRenderer.inputText = edittext.getText().toString();
				GameRenderer.isInputText = true;
				inputlayout.setVisibility(View.GONE);
				isShowInput = false;
				edittext.setText("");
			}
		});
		inputlayout2.addView(btnOK, lp2);
		
		
		inputlayout.addView(inputlayout2);
	}
	

	// 聊天对话框
	private LinearLayout chatlayout;

	/**
	 * Builds children in the fixed order header, edit box, button row, emotion grid;
	 * setChatDefault reaches children 0 and 1 by index, so adding or reordering children here
	 * breaks it.
	 */
	private void initChatLayout() {
		chatlayout = new LinearLayout(instance);
		chatlayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		chatlayout.setBackgroundColor(0xff6f7179);
		chatlayout.setOrientation(LinearLayout.VERTICAL);
		
		LinearLayout llText = new LinearLayout(instance);
		llText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		llText.setOrientation(LinearLayout.HORIZONTAL);
		llText.setGravity(Gravity.CENTER_HORIZONTAL);
		llText.setBackgroundColor(0xff000000);
		TextView label = new TextView(instance);
		label.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		label.setText(R.string.ui_input_label);
		label.setTextSize(30);
		llText.addView(label);
		chatlayout.addView(llText);
		
		
		final EditText edittext = new EditText(instance);
		edittext.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		edittext.setSingleLine(true);
		edittext.setText("");
		chatlayout.addView(edittext);
		
		
		RelativeLayout inputlayout2 = new RelativeLayout(instance);
		inputlayout2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		
		RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		Button btnCancel = new Button(instance);
		btnCancel.setBackgroundResource(R.drawable.tmp_bg_btn);
		btnCancel.setText(R.string.ui_input_btncancel);
		btnCancel.setWidth(200);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Unlike the input panel, Cancel keeps the typed text; it stays until the next
				// setChatDefault overwrites it or OK clears it.
				chatlayout.setVisibility(View.GONE);
				isShowChat = false;
			}
		});
		inputlayout2.addView(btnCancel, lp1);
		
		RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp3.addRule(RelativeLayout.CENTER_HORIZONTAL);
		RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		Button btnOK = new Button(instance);
		btnOK.setText(R.string.ui_input_btnok);
		btnOK.setWidth(200);
		btnOK.setBackgroundResource(R.drawable.tmp_bg_btn);
		btnOK.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The value of defaultInput chooses the target: "leaveMessage" sends the text to
				// setEditResult, and anything else sends it as a chat message.
				if ("leaveMessage".equals(defaultInput)) {
					GameRenderer.instance.setEditResult(edittext.getText().toString());
				} else {
					GameRenderer.instance.sendChatMsg(edittext.getText().toString());
				}
				chatlayout.setVisibility(View.GONE);
				isShowChat = false;
				edittext.setText("");
			}
		});
		inputlayout2.addView(btnOK, lp2);
		
		chatlayout.addView(inputlayout2);
		
		RelativeLayout inputlayout3 = new RelativeLayout(instance);
		inputlayout3.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		
		RelativeLayout.LayoutParams lp0 = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		
		ScrollView sv = new ScrollView(instance);
		TableLayout tl = new TableLayout(instance);
		
		// Three rows of five give 15 buttons, matching the 15 entries of emoButton; curid = y*5+x,
		// so y=2, x=4 gives 14, the last index. The check above 14 stops the loop from reading
		// past the array.
		for(int y=0;y<3;y++){
		    TableRow tr= new TableRow(instance);
		    tr.setOrientation(LinearLayout.HORIZONTAL);
		    tr.setGravity(Gravity.CENTER_HORIZONTAL);

		    for(int x=0;x<5;x++) {
		    	final int curid = y*5+x;
		    	if (curid > 14) {
		    		break;
		    	}
		        ImageButton ibtn = new ImageButton(instance);
		        ibtn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Inserts a 1-based tag, so the button with curid 0 appends "[GIF1]" and
						// the one with curid 14 appends "[GIF15]".
						edittext.append("[GIF"+(curid+1)+"]");
					}
				});
		        ibtn.setImageResource(emoButton[curid]);
		        ibtn.setBackgroundColor(Color.TRANSPARENT);
		        tr.addView(ibtn);
		    }

		    tl.addView(tr);
		}
		sv.addView(tl, lp3);
		
		inputlayout3.addView(sv, lp3);
		
		chatlayout.addView(inputlayout3);
	}

	/**
	 * Returns the id stored in uuid.dat under external storage. If the file is missing, an empty
	 * file is created and an id is derived, written with writeUTF and returned.
	 */
	private String getUUID() {
		String uuidpath = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/.galtatro/data/";
		String uuidname = "uuid.dat";
		File tmpFile = new File(uuidpath);
		if (!tmpFile.exists()) {
			tmpFile.mkdirs();
		}
		String uniqueId = "";
		File ufile = new File(uuidpath+uuidname);
		if (ufile.exists()) {
			try {
				FileInputStream fis = new FileInputStream(ufile);
				DataInputStream dis = new DataInputStream(fis);
				uniqueId = dis.readUTF();
				dis.close();
				fis.close();
				// Only a successful readUTF returns here. An unreadable file, such as an empty one
				// that readUTF hits EOF on, falls through, and a new id is derived and overwrites
				// it.
				return uniqueId;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			try {
				ufile.createNewFile();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		
		final TelephonyManager tm = (TelephonyManager) getBaseContext().getSystemService(
		Context.TELEPHONY_SERVICE);

				final String tmDevice, tmSerial, androidId;
				// Concatenating with "" turns a null id or serial into the text "null", so the
				// hashes below never dereference null.
				tmDevice = "" + tm.getDeviceId();
				tmSerial = "" + tm.getSimSerialNumber();
				androidId = ""
				+ Settings.Secure.getString(getContentResolver(),
		Settings.Secure.ANDROID_ID);

				// The most significant 64 bits come from the ANDROID_ID hash and the least
				// significant from the device id hash shifted into the top half, ORed with the SIM
				// serial hash. For example, a device hash of 1 and a serial hash of 2 give
				// 0x0000000100000002. The serial hash is widened without its sign, so a negative hash
				// leaves the device id hash in place.
				UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32)
		| (tmSerial.hashCode() & 0xffffffffL));
				uniqueId = deviceUuid.toString();
				Log.d("debug", "uuid="+uniqueId);
				try {
					FileOutputStream fos = new FileOutputStream(ufile);
					DataOutputStream dos = new DataOutputStream(fos);
					dos.writeUTF(uniqueId);
					dos.close();
					fos.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return uniqueId;
	}

	// 定位管理器
	private LocationManager locationManager;
	private Location location;
	private String provider;

	/**
	 * Picks a provider, reads its last known fix (which may be null and then gives "0.00") and
	 * registers the listener; the fix is returned as read.
	 */
	public Location getLocation(Context context) {
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		getProvider();
		openGPS();
		location = locationManager.getLastKnownLocation(provider);

		updateWithNewLocation(location);
		// 直接从location获得位置
		locationManager.requestLocationUpdates(provider, 2000, 10,
				locationListener);// 这里再次触发请求监听
		return location;
	}

	private void openGPS() {
		if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			if (locationManager
					.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
				return;
			}
		}
	}

	/**
	 * getBestProvider with true considers only enabled providers; when none fits, the network
	 * provider's name is used anyway so later calls have a non-null provider.
	 */
	private void getProvider() {
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		criteria.setAltitudeRequired(false);
		criteria.setBearingRequired(false);
		criteria.setCostAllowed(true);
		criteria.setPowerRequirement(Criteria.POWER_LOW); // 低功耗

		provider = locationManager.getBestProvider(criteria, true);
		if (provider == null) {
			provider = LocationManager.NETWORK_PROVIDER;
		}
	}

	/**
	 * With a fix, each coordinate is formatted to two decimals, so 39.9042 and 116.4074 become
	 * "39.90" and "116.41"; a null fix clears isEnableLocation and sets both to "0.00".
	 */
	private void updateWithNewLocation(Location location) {
		if (location != null) {
			double lat = location.getLatitude();
			double lng = location.getLongitude();
			isEnableLocation = true;
			Latitude = String.format("%.2f", lat);
			Longitude = String.format("%.2f", lng);
		} else {
			isEnableLocation = false;
			Latitude = "0.00";
			Longitude = "0.00";
		}
	}

	/**
	 * Each new fix updates the shared strings, and a disabled provider resets them to "0.00";
	 * enabling a provider changes nothing until the next fix arrives.
	 */
	private final LocationListener locationListener = new LocationListener() {
		public void onLocationChanged(Location location) {
			updateWithNewLocation(location);
		}

		public void onProviderDisabled(String provider) {
			updateWithNewLocation(null);
		}

		public void onProviderEnabled(String provider) {
		};

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};
	// 定位结束

}
