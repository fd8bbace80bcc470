/*
 * Bridges a native game library and Android: the GL thread drives it through onSurfaceCreated,
 * onSurfaceChanged and onDrawFrame, and the public Java methods offer sound, text textures, image
 * decoding, vibration and activity actions. Setup in onSurfaceCreated must run before the others,
 * because it creates the SoundManager, keeps the GL10 handle that genTextQuad uses, and publishes
 * the static instance after initGame. Text reaches native code through the volatile inputText and
 * isInputText pair, which onDrawFrame drains after each frame. Activity actions are posted as
 * messages to GameAct's handler, with their arguments left in GameAct static fields.
 */
package cn.galtatro.cos;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.util.Log;

import cn.galtatro.tgf.dk.R;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

// Wrapper for native library

public class GameRenderer implements GLSurfaceView.Renderer {
    static {
        System.loadLibrary("gameapp");
    }
    public static native byte[] doCMethod(String method, byte[] data);
    public static GameRenderer instance;
    /**
     * Read and cleared in onDrawFrame; both fields are volatile, so values written on another
     * thread are seen on the GL thread.
     */
    public static volatile boolean isInputText=false;
    public static volatile String inputText="";
    public static boolean mSoundAllow=true;
    public static boolean mSoundPlaying=false;
    
    /**
     * Makes the setup in onSurfaceCreated run once per renderer, even when the surface is
     * recreated.
     */
    private boolean mIsCreated=false;
   public native void renderFrame();
   public native void initGame();
   public native void resizeWindow(int w, int h);
   public native void releaseGame();
   public native void onTouchDown(int n, float x, float y,int pid);
   public native void onTouchMove(int n, float[] x, float[] y,int pid[]);
   public native void onTouchUp(int n, float x, float y,int pid);
   public native void onKeyDown(int keyCode);
   public native void onPause();
   public native void onResume();
   public native void onStop();
   public native void onNativeImageLoaded(int w,int h,int[] pixels);
   public native void setEditResult(String result);
   public native void setLanguage(int lang);
   public native void setApkFile(String str);
   public native void setFilesDir(String str);
   public native void setCacheDir(String str);
   public native void setSDCardDir(String str);
   public native void sendChatMsg(String str);
    
   private GL10 mGL;
   private SoundManager mSM;
    
   @Override
   public void onDrawFrame(GL10 gl) {
         // Frame pacing measures from the start of the previous renderFrame, taken after any
         // sleep, and sleeps off any shortfall below 33 ms, capping the rate near 30 frames per
         // second; 20 ms elapsed gives a 13 ms sleep, while 40 ms gives none.
         endTime=System.currentTimeMillis();
         long dtms=endTime-startTime; // dt in ms
         if (dtms<33) {
        	 try {
	       	 	Thread.sleep(33-dtms);
	        	} catch (InterruptedException e) {
	        	e.printStackTrace();
	        	}
        }
         startTime=System.currentTimeMillis();
      renderFrame();
      // Text posted since the last frame is delivered after rendering, and clearing the flag stops
      // the same text being sent again next frame.
      if (isInputText) {
    	  setEditResult(inputText);
    	  isInputText=false;
      }
   }

   @Override
   public void onSurfaceChanged(GL10 gl, int width, int height) {
      resizeWindow(width, height);
   }
   
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {

        if(mIsCreated) return;
        mIsCreated=true;
        mGL=gl;
        String extensions = gl.glGetString(GL10.GL_EXTENSIONS);
        if (extensions.contains("draw_texture")) {
        }
        if(extensions.contains("vertex_buffer_object ")){
        }
        String renderer = gl.glGetString(GL10.GL_RENDERER);
        if (renderer.contains("PixelFlinger")) {
        }
        // The native game is released before setup. The SoundManager and the paths below need
        // GameView.mInstance, which GameView sets before it installs this renderer.
        releaseGame();
        mSM=new SoundManager(GameView.mInstance.getContext());
        ApplicationInfo appInfo=GameView.mInstance.getContext().getApplicationInfo();
        this.setApkFile(appInfo.sourceDir);
        File ds=GameView.mInstance.getContext().getFilesDir();
        if (ds!=null)
        	this.setFilesDir(ds.getPath());
        ds=GameView.mInstance.getContext().getCacheDir();
        if (ds!=null)
        	this.setCacheDir(ds.getPath());
        ds=Environment.getExternalStorageDirectory();
        if (ds!=null)
        	this.setSDCardDir(ds.getPath());
        int curLang=0;
        if (GameAct.IS_CHINESE) curLang=1;
    	this.setLanguage(curLang);
        initGame(); //切记此函数应放最后
        // Assigned only after initGame returns, so static readers see this renderer only once
        // native setup has finished.
        instance=this;
   }

   /**
    * This and the other sound and music wrappers forward to the SoundManager, which exists only
    * after onSurfaceCreated; earlier calls are logged and return -1 or false where a result is
    * expected.
    */
   public long loadSound(String resName) {
	long ret=-1;
   	if (mSM!=null) {
   		ret=mSM.loadSound(resName);
   	} else
   		Log.e("cos","loadSound called with mSM equal null!");
   	return ret;
   }
   
   public void playSound(int sndID) {
   	if (mSM!=null) {
   		mSM.playSound(sndID);
   	} else 
   		Log.e("cos","playSound called with mSM equal null!");
   }
   
   public void stopSound(int sndID) {
   	if (mSM!=null) {
   		mSM.stopSound(sndID);
   	} else 
   		Log.e("cos","stopSound called with mSM equal null!");
   }
   
   public void setFxPitch(int sndID,float fxPitch) {
	if (mSM!=null) {
   		mSM.setFxPitch(sndID,fxPitch);
   	} else 
   		Log.e("cos","setFxPitch called with mSM equal null!");
   }
   
   public void unloadSound(int sndID) {
  	if (mSM!=null) {
   		mSM.unloadSound(sndID);
   	} else 
   		Log.e("cos","unloadSound called with mSM equal null!");
   }
   
   public boolean loadMusic(String resName) { 
   	boolean bret=false;
   	if (mSM!=null) {
   		bret=mSM.loadMusic(resName);
   	} else 
   		Log.e("cos","loadMusic called with mSM equal null!");
   	return bret;
   }
   
   public void playMusic() {
   	if (mSM!=null) {
   		mSM.playMusic();
   	} else 
   		Log.e("cos","playMusic called with mSM equal null!");
	   
   }
   
   public void pauseMusic() {
   	if (mSM!=null) {
   		mSM.pauseMusic();
   	} else 
   		Log.e("cos","pauseMusic called with mSM equal null!");
   }
   
   public void stopMusic() {
   	if (mSM!=null) {
   		mSM.stopMusic();
   	} else 
   		Log.e("cos","stopMusic called with mSM equal null!");
   }
   
   public void setMusicLoop(boolean isLoop) {
	   	if (mSM!=null) {
	   		if (mSM.mMedPlayer!=null)
	   			mSM.mMedPlayer.setLooping(isLoop);
	   	} else 
	   		Log.e("cos","setMusicLoop called with mSM equal null!");
	   }
   
   public void unloadMusic() {
   	if (mSM!=null) {
   		Log.d("cos", "unloadMusic called!");
   		mSM.unloadMusic();
   	} else 
   		Log.e("cos","unloadMusic called with mSM equal null!");
   }
   
   /**
    * Returns the byte offset of an asset inside the APK whose path was given to setApkFile, or -1
    * when openFd throws, as it does for compressed assets.
    */
   public long getAssetFileOffset(String assetFile)
   {
	   long retOff=-1;
	   try
	   {
	   AssetFileDescriptor afd=GameView.mInstance.getContext().getAssets().openFd(assetFile);
	   retOff=afd.getStartOffset();
	   afd.close();
	   } 
	   catch (IOException e) 
	   {
		e.printStackTrace();
	   }
	   return retOff;
   }
   
   private int mLastTextWidth;
   private int mLastTextHeight;
   private int mLastTTexWidth;
   private int mLastTTexHeight;
    
   /**
    * Renders white multi-line text into texture texID; must run on the GL thread after
    * onSurfaceCreated, because it uses the stored mGL.
    */
   public boolean genTextQuad(int texID, String textToDraw, float fntSize) {
	   int w;
	   int h;
       String[] strs=textToDraw.split("\n");
       int strLines=strs.length;
       mLastTextHeight=mLastTextWidth=0;
       
       Paint textPaint = new Paint();
       textPaint.setStyle(Paint.Style.FILL);
       textPaint.setColor(0xFFFFFFFF);
       textPaint.setTextSize(fntSize);
       textPaint.setAntiAlias(true);
       textPaint.setTypeface(Typeface.MONOSPACE);
       // Line height is the rounded-up ascent plus descent; the block is lh times the line count
       // tall and as wide as its widest line.
       int dAscent=(int)Math.ceil(-textPaint.ascent());
       int dDescent=(int)Math.ceil(textPaint.descent());
       int lh=dAscent+dDescent;
       for (int sl=0; sl<strLines; sl++) {
    	   w=(int)Math.ceil(textPaint.measureText(strs[sl]));
    	   mLastTextHeight+=lh;
    	   if (mLastTextWidth<w) mLastTextWidth=w;
       }
       
       // round texture size up to a power of two
       mLastTTexWidth=mLastTextWidth;
       // A size that is not a power of two is rounded up by doubling: a width of 100 walks 1, 2, 4
       // up to 128, while 64 passes the bit test and is kept.
       if(mLastTTexWidth != 1 && (mLastTTexWidth & (mLastTTexWidth - 1)) != 0){
           int i;
           for(i = 1; i < mLastTTexWidth; i *= 2){
           }
           mLastTTexWidth = i;
       }
       
       mLastTTexHeight=mLastTextHeight;
       if(mLastTTexHeight != 1 && (mLastTTexHeight & (mLastTTexHeight - 1)) != 0){
           int i;
           for(i = 1; i < mLastTTexHeight; i *= 2){
           }
           mLastTTexHeight = i;
       }

       // ALPHA_8 stores coverage only, so the texture keeps the glyph shapes as alpha and not the
       // white paint colour.
       Bitmap bitmap = Bitmap.createBitmap(mLastTTexWidth, mLastTTexHeight, Bitmap.Config.ALPHA_8);
       Canvas canvas = new Canvas(bitmap);

       // Clearing leaves the power-of-two padding right of and below the text fully transparent.
       bitmap.eraseColor(0x00000000);      

       // Each baseline sits at dAscent plus lh per line, so the first line's top touches y=0; with
       // ascent 12 and descent 4, baselines fall at 12, 28 and 44.
       for (int sl=0; sl<strLines; sl++) 
    	   canvas.drawText(strs[sl], 0, dAscent+lh*sl, textPaint);
       
       // The bind selects which texture texImage2D fills; its level-0 image becomes the bitmap at
       // its full power-of-two size.
       mGL.glBindTexture(GL10.GL_TEXTURE_2D, texID);

       GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
       
       bitmap.recycle();
 
       return true;
   }
   
   public void gameExit() {
	   // GameExit runs on a new thread that prepares its own Looper, so code needing a looper
	   // works there; loop() then keeps that thread processing messages.
	   Thread action = new Thread() {
		    public void run() {
		      Looper.prepare();
		      GameView.mGameAct.GameExit();
		      Looper.loop();
		    }
		  };
	   action.start();
   }
   
   /**
    * 0 turns sound off and any other value turns it on; music is paused or resumed only when the
    * setting changes, so repeated calls do nothing.
    */
   public void setSoundAllow(int soundAllow) {
	  if (soundAllow==0) {
		  if (mSoundAllow) { //要停止声音
			  pauseMusic();
			  mSoundPlaying=false;
		  }
		  mSoundAllow=false;
	  } else {
		  if (!mSoundAllow) { //打开声音
			  playMusic();
			  mSoundPlaying=true;
		  }
		  mSoundAllow=true;
	  }
   }
   
   public boolean checkVibrator() {
	   boolean ret=false;
	   Vibrator vib = (Vibrator)GameView.mInstance.getContext().getSystemService(Context.VIBRATOR_SERVICE);
	   // hasVibrator is found by reflection so the call works where it does not exist: no such
	   // method counts as having a vibrator, while no class or a failed invoke gives false.
	   Class<?> clazz=null;
	   try {
		clazz = Class.forName("android.os.Vibrator");
	   } catch (ClassNotFoundException e) {
		e.printStackTrace();
	   }
	   if(null!=clazz) {
		   Method method=null;
		   try {
			method=clazz.getDeclaredMethod("hasVibrator");
		   } catch (SecurityException e) {
			e.printStackTrace();
		   } catch (NoSuchMethodException e) {
			e.printStackTrace();
		   }
		   // older systems without hasVibrator are assumed to have one
		   if(null==method) return true;
		   try {
			ret = (Boolean)method.invoke(vib);
		   } catch (IllegalArgumentException e) {
			e.printStackTrace();
		   } catch (IllegalAccessException e) {
			e.printStackTrace();
		   } catch (InvocationTargetException e) {
			e.printStackTrace();
		   }
	   }
	   return ret;
  } 
  
  public void vibrate(long milliseconds)  {
	  Log.d("cos","vibrate "+milliseconds+" ms");
	  Vibrator vib = (Vibrator)GameView.mInstance.getContext().getSystemService(Context.VIBRATOR_SERVICE);
	  vib.vibrate(milliseconds);
  }
  
  public void OFSubmitScore(String boardId, int score, String displayText)
  {

  }
  
  public void OFUnlockAchievement(String AchievementID)
  {

  }
  
  
  public void OFOpenLeaderboards()
  {
	
  }
  
  public boolean nativeLoadImage(String strImgFile) {
	  // Decodes the file and hands its pixels to native code as packed ARGB ints, row by row with
	  // stride iw, so a 4 by 3 image gives 12 ints. Returns false without calling native code when
	  // decoding fails.
	  Bitmap bmpTemp = BitmapFactory.decodeFile(strImgFile);
	
	  if (bmpTemp==null) {
		Log.e("cos","nativeLoadImage failed to load image file!"+strImgFile);
		return false;
	  } else {
		int iw=bmpTemp.getWidth();
		int ih=bmpTemp.getHeight();
		int[] tempData=new int[iw*ih];
		bmpTemp.getPixels(tempData, 0, iw, 0, 0, iw, ih);
	    onNativeImageLoaded(iw,ih,tempData);
		bmpTemp.recycle();
		return true;
	  }
  }
  
  public void addTextField(String value, int type, int x, int y, int w, int h)
  {
      instance = this;
      // Posting to GameAct's handler moves the work onto that handler's thread; the zero delay
      // only queues it.
      GameAct.instance.mHandler.sendEmptyMessageDelayed(GameAct.UI_SHOW_INPUT, 0);
  }
  
  public void openChatUI(String chatTitle, String defaultInput) {
      instance = this;
      // Arguments go into GameAct static fields before the message is posted, so the handler finds
      // them when it runs; updateClient and openWebView follow the same order.
      GameAct.chatTitle = chatTitle;
      GameAct.defaultInput = defaultInput;
      GameAct.instance.mHandler.sendEmptyMessageDelayed(GameAct.UI_SHOW_CHAT, 0);
  }
  
  /**
   * This path reaches only Java handlers; unlike KUtil.DoMethod it has no fallback to native code.
   */
  byte[] doJNIMethod(String name, byte [] data) {
	  return KUtil.DoJNIMethod(name, data);
  }
  
  public String getChannel() {
	  return GameAct.channel;
  }
  
  public String getSubChannel() {
	  return GameAct.subchannel;
  }
  
  public int getLoginFlag() {
	  int result = 0;
	  try {
          // R.string.loginFlag is looked up by reflection, so the code builds without that
          // resource; no such field, or a value that is not a number, yields 0, since
          // NumberFormatException is an IllegalArgumentException.
          Class r_string_class = R.string.class;
          Field field=r_string_class.getField("loginFlag");
          if (field!=null)
				try {
					result = Integer.parseInt(GameAct.instance.getString(field.getInt(null)));
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}

      } catch (NoSuchFieldException e) {
          e.printStackTrace();
      }
	  return result;
  }
  
  public int getPayFlag() {
	  int result = 0;
	  try {
          Class r_string_class = R.string.class;
          Field field=r_string_class.getField("payFlag");
          if (field!=null)
				try {
					result = Integer.parseInt(GameAct.instance.getString(field.getInt(null)));
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}

      } catch (NoSuchFieldException e) {
          e.printStackTrace();
      }
	  return result;
  }
  
  public String getUUID() {
	  return GameAct.UUID;
  }
 
  public void openLocationSetting() {
	  GameAct.instance.mHandler.sendEmptyMessageDelayed(GameAct.UI_LOCATION_SETTING, 0);
  }
  
  public void openCamera() {
	  GameAct.instance.mHandler.sendEmptyMessageDelayed(GameAct.UI_CAMERA, 0);
  }
  
  public void updateClient(String url) {
	  GameAct.updateUrl = url;
	  GameAct.instance.mHandler.sendEmptyMessageDelayed(GameAct.UI_DOWNLOAD, 0);
  } 
  
  public void openWebView(String url) {
	  GameAct.webviewUrl = url;
	  GameAct.instance.mHandler.sendEmptyMessageDelayed(GameAct.UI_WEBBROWSER, 0);
  }
   
	/**
	 * Frame timing stamps for onDrawFrame; starting at 0 makes the first gap huge, so the first
	 * frame never sleeps.
	 */
	long startTime = 0;
	long endTime = 0;
}
