package cn.galtatro.cos;

import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.view.ViewGroup;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Plays the engine: each native call that reaches it is kept, with the thread it came on. */
public class Engine extends GameRenderer {
	/**
	 * The GL thread appends while the test thread reads, so both lists are synchronized. Index i
	 * of each list belongs to the same call.
	 */
	public final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
	public final List<String> threads = Collections.synchronizedList(new ArrayList<String>());

	void record(Object... call) {
		StringBuilder sb = new StringBuilder();
		for (Object o : call) {
			// A space goes only between items.
			sb.append(sb.length() == 0 ? "" : " ").append(o);
		}
		calls.add(sb.toString());
		threads.add(Thread.currentThread().getName());
	}

	/** Waits for the GL thread to hand on n calls. */
	void await(int n) throws InterruptedException {
		// Gives up after 200 × 10 ms, about 2 s, without failing. The caller's asserts then show
		// what did arrive.
		for (int i = 0; i < 200 && calls.size() < n; i++) {
			Thread.sleep(10);
		}
	}

	/** The last launch, to drive GameAct's life; never destroy it: onDestroy ends the process. */
	public static ActivityController<GameAct> controller;

	/** Launches GameAct as its users do; the splash is left showing. */
	public static GameAct launch() {
		// These statics carry over from launch to launch, so each launch sets them back.
		GameAct.isShowInput = false;
		GameAct.isShowChat = false;
		GameRenderer.mSoundAllow = true;
		controller = Robolectric.buildActivity(GameAct.class).setup();
		return controller.get();
	}

	/** Launches GameAct, ends the splash video and puts an engine in the game view. */
	static Engine start() {
		GameAct act = launch();
		// Ends the splash as if the video had finished.
		act.onCompletion(new MediaPlayer());
		Engine engine = new Engine();
		// Both the view's renderer and the static instance point at this engine, so calls from
		// either side are recorded.
		GameView.mInstance.mGR = engine;
		GameRenderer.instance = engine;
		return engine;
	}

	/** A payload as native code writes it: an Integer as an int, anything else as UTF. */
	public static byte[] payload(Object... values) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		for (Object v : values) {
			if (v instanceof Integer) {
				// An int is 4 big-endian bytes. Anything other than an Integer must be a String,
				// or the cast throws.
				out.writeInt((Integer) v);
			} else {
				out.writeUTF((String) v);
			}
		}
		return bytes.toByteArray();
	}

	static ViewGroup content(GameAct act) {
		return (ViewGroup) act.findViewById(android.R.id.content);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Override public void renderFrame() { record("renderFrame"); }
	@Override public void initGame() { record("initGame"); }
	@Override public void resizeWindow(int w, int h) { record("resizeWindow", w, h); }
	@Override public void releaseGame() { record("releaseGame"); }
	@Override public void onTouchDown(int n, float x, float y, int pid) { record("onTouchDown", n, x, y, pid); }
	/**
	 * Only the count and the first pointer are kept.
	 */
	@Override public void onTouchMove(int n, float[] x, float[] y, int[] pid) { record("onTouchMove", n, x[0], y[0], pid[0]); }
	@Override public void onTouchUp(int n, float x, float y, int pid) { record("onTouchUp", n, x, y, pid); }
	@Override public void onKeyDown(int keyCode) { record("onKeyDown", keyCode); }
	@Override public void onPause() { record("onPause"); }
	@Override public void onResume() { record("onResume"); }
	@Override public void onStop() { record("onStop"); }
	/**
	 * Only the first pixel, in hex, and the pixel count are kept.
	 */
	@Override public void onNativeImageLoaded(int w, int h, int[] pixels) { record("onNativeImageLoaded", w, h, Integer.toHexString(pixels[0]), pixels.length); }
	@Override public void setEditResult(String result) { record("setEditResult", result); }
	@Override public void setLanguage(int lang) { record("setLanguage", lang); }
	/**
	 * Paths differ from machine to machine, so only the call is kept.
	 */
	@Override public void setApkFile(String str) { record("setApkFile"); }
	@Override public void setFilesDir(String str) { record("setFilesDir"); }
	@Override public void setCacheDir(String str) { record("setCacheDir"); }
	@Override public void setSDCardDir(String str) { record("setSDCardDir"); }
	@Override public void sendChatMsg(String str) { record("sendChatMsg", str); }
}
