/*
 * Hosts the GL surface that runs GameRenderer and turns key and touch input into the renderer's
 * native input calls. Touch events are copied and queued onto the GL thread, which keeps
 * per-pointer state in the arrays below and filters move events down to pointers known to be
 * pressed. The static mInstance and mGameAct let GameRenderer reach the Context and activity, so a
 * GameView must exist before its renderer's surface is created.
 */
package cn.galtatro.cos;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

public class GameView extends GLSurfaceView {
	public static GameAct mGameAct;
	public static GameView mInstance;
	public GameRenderer mGR;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key goes to native code first; on SDK 4 or lower, including a version that failed
		// to parse as 0, Back also exits the game and is consumed.
		if (mGR != null) {
			mGR.onKeyDown(keyCode);
		}
		final int ver = getAndroidSDKVersion();
		boolean ret = false;
		if (ver <= 4) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				mGameAct.GameExit();
				ret = true;
			}
		}
		if (!ret)
			ret = super.onKeyDown(keyCode, event);
		return ret;
	}

	public GameView(Context context, AttributeSet attrs, GameAct act) {
		super(context, attrs);

		// Set before setRenderer starts the GL thread, since onSurfaceCreated reads it for the
		// Context.
		mInstance = this;

		mGR = new GameRenderer();

		this.setRenderer(mGR);

		this.requestFocus();

		this.setFocusableInTouchMode(true);

		mIsTouchDown = false;
		mGameAct = act;
	}

	public GameView(Context context, GameAct act) {
		super(context);

		mInstance = this;

		mGR = new GameRenderer();

		this.setRenderer(mGR);

		this.requestFocus();

		this.setFocusableInTouchMode(true);

		mGameAct = act;
	}

	final int MAX_POINT_CNT = 10;
	float[] ptx = new float[MAX_POINT_CNT];
	float[] pty = new float[MAX_POINT_CNT];
	float[] ptx0 = new float[MAX_POINT_CNT];
	float[] pty0 = new float[MAX_POINT_CNT];
	int[] ptid0 = new int[MAX_POINT_CNT];
	/**
	 * bdown0 records which pointer ids are held down, so ACTION_MOVE can drop pointers whose down
	 * was never reported.
	 */
	boolean[] bdown0 = new boolean[MAX_POINT_CNT];
	private boolean mIsTouchDown = false;

	/**
	 * The event is copied, since the framework recycles it once this returns; the copy is read on
	 * the GL thread via queueEvent, so native touch callbacks run on the same thread as rendering.
	 */
	public boolean onTouchEvent(MotionEvent dispatched) {
		final MotionEvent event = MotionEvent.obtain(dispatched);

		int ver = getAndroidSDKVersion();
		final int action = event.getAction();
		if (ver >= Build.VERSION_CODES.ECLAIR) {
			queueEvent(new Runnable() {
				public void run() {
					try {
						if (mGR != null) {
							int pc = event.getPointerCount();

							for (int p = 0; p < pc; p++) {
								ptx0[p] = event.getX(p);
								pty0[p] = event.getY(p);
								int pi = event.getPointerId(p);
								ptid0[p] = pi;
								// ptx/pty/bdown0 are indexed by pointer id, while ptx0/pty0/ptid0
								// follow event order; ids must stay below MAX_POINT_CNT or the
								// catch drops the event.
								ptx[pi] = ptx0[p];
								pty[pi] = pty0[p];
							}

							if (action == MotionEvent.ACTION_DOWN) {
								mGR.onTouchDown(pc, ptx0[0], pty0[0],
										ptid0[0]);
								bdown0[ptid0[0]] = true;
								mIsTouchDown = true;
							} else if (MotionEvent.ACTION_UP == action
									|| MotionEvent.ACTION_CANCEL == action) {
								mGR.onTouchUp(pc, ptx0[0], pty0[0],
										ptid0[0]);
								bdown0[ptid0[0]] = false;
								mIsTouchDown = false;
							} else if (MotionEvent.ACTION_MOVE == action) {
								// drop points that are not pressed
								int p = 0;
								// Compacting copies the last entry into a dropped slot and
								// rechecks that slot; ids 0, 1, 2 with 1 not down become 0, 2 and
								// pc becomes 2.
								while (p < pc) {
									if (!bdown0[ptid0[p]]) {
										if (p != (pc - 1)) {
											ptx0[p] = ptx0[pc - 1];
											pty0[p] = pty0[pc - 1];
											ptid0[p] = ptid0[pc - 1];
										}
										pc--;
									} else
										p++;
								}

								mGR.onTouchMove(pc, ptx0, pty0, ptid0);
							} else {
								// Older encoding packs the pointer index into bits 8 and up; the
								// id at that index is reported.
								int pid = ptid0[action >> 8];
								int actionCode = action & 0xff;
								if (MotionEvent.ACTION_POINTER_DOWN == actionCode) {
									mGR.onTouchDown(pc, ptx[pid], pty[pid],
											pid);
									bdown0[pid] = true;
								} else if (MotionEvent.ACTION_POINTER_UP == actionCode) {
									mGR.onTouchUp(pc, ptx[pid], pty[pid],
											pid);
									bdown0[pid] = false;
								}
							}

						}

					} catch (Exception e) {
					}
					event.recycle();

				}
			});

			// The UI thread pauses 10 ms after each queued event, which limits how fast events are
			// fed to the GL thread.
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		} else {
			queueEvent(new Runnable() {
				public void run() {
					if (mGR != null) {
						// Before Eclair only one pointer is handled, always with id 0, and cancel
						// events are not forwarded.
						int pc = 1;
						for (int p = 0; p < pc; p++) {
							ptx[p] = event.getX();
							pty[p] = event.getY();
							ptid0[p] = 0;
						}

						if (action == MotionEvent.ACTION_DOWN) {
							mGR.onTouchDown(pc, ptx[0], pty[0], 0);
							mIsTouchDown = true;
						} else if (MotionEvent.ACTION_UP == action) {
							mGR.onTouchUp(pc, ptx[0], pty[0], 0);
							mIsTouchDown = false;
						} else if (MotionEvent.ACTION_MOVE == action) {
							mGR.onTouchMove(pc, ptx, pty, ptid0);

						}

					}
					event.recycle();

				}
			});

			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		return true;
	}

	/**
	 * Parses the Build.VERSION.SDK string, returning 0 if it is not a number.
	 */
	public static int getAndroidSDKVersion() {
		int version = 0;
		try {
			version = Integer.valueOf(android.os.Build.VERSION.SDK);
		} catch (NumberFormatException e) {
			Log.e("getAndroidSDKVersion", e.toString());
		}
		return version;
	}

}
