/*
 * Runs GameRenderer's callbacks on the Engine stub directly on the test thread, with a proxy GL10
 * that logs each GL call by name and arguments. Tests check the order of engine calls at surface
 * creation, frame pacing, and pause, resume and stop forwarded from the activity controller.
 * Others check how text is laid into power-of-two textures, image decoding, asset offsets inside
 * the resource package, vibration, and the channel, flags and UUID the engine reads.
 */
package cn.galtatro.cos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Vibrator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The renderer's life, and what the engine asks of it. */
@RunWith(RobolectricTestRunner.class)
public class RendererTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** GL calls the renderer makes, by name and arguments. */
	static final List<String> glCalls = new ArrayList<String>();

	static GL10 gl() {
		return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
				new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						glCalls.add(method.getName() + Arrays.toString(args));
						// Returns "" for String methods and null otherwise; a GL method with a
						// primitive return type would make the proxy throw NullPointerException.
						return method.getReturnType() == String.class ? "" : null;
					}
				});
	}

	static Engine created() {
		Engine engine = Engine.start();
		engine.onSurfaceCreated(gl(), null);
		// Cleared after surface creation so each test sees only its own calls.
		engine.calls.clear();
		return engine;
	}

	private static int field(Engine engine, String name) throws Exception {
		// Reads a private int field of GameRenderer by name, so renaming that field breaks these
		// tests.
		Field f = GameRenderer.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.getInt(engine);
	}

	@Test
	public void lifeSetsUpOnceResizesPacesFramesAndForwardsPauseResumeStop() throws Exception {
		Engine engine = Engine.start();
		engine.onSurfaceCreated(gl(), null);
		// releaseGame comes first, then the four paths, language 0, and initGame last.
		assertEquals(Arrays.asList("releaseGame", "setApkFile", "setFilesDir", "setCacheDir", "setSDCardDir",
				"setLanguage 0", "initGame"), engine.calls);
		assertTrue(GameRenderer.instance == engine);
		// A second surface creation adds no calls, so the resize is the eighth call.
		engine.onSurfaceCreated(gl(), null);
		engine.onSurfaceChanged(null, 800, 480);
		assertEquals("resizeWindow 800 480", engine.calls.get(7));

		engine.onDrawFrame(null);
		long start = System.currentTimeMillis();
		engine.onDrawFrame(null);
		// The second frame takes at least 30 ms, showing frames are paced; two frames bring the
		// log to 10 calls.
		assertTrue(System.currentTimeMillis() - start >= 30);
		assertEquals(10, engine.calls.size());

		// Each lifecycle step is forwarded once, logged after the 10 earlier calls.
		Engine.controller.pause().resume().pause().stop();
		assertEquals(Arrays.asList("onPause", "onResume", "onPause", "onStop"), engine.calls.subList(10, 14));
	}

	@Test
	public void textQuadIsPaddedToPowersOfTwoAndUploaded() throws Exception {
		Engine engine = created();
		glCalls.clear();
		assertTrue(engine.genTextQuad(7, "Hello, world\nsecond line", 20f));
		// The first GL call binds texture 7, the name passed in.
		assertEquals("glBindTexture[3553, 7]", glCalls.get(0));
		int w = field(engine, "mLastTextWidth");
		int h = field(engine, "mLastTextHeight");
		int tw = field(engine, "mLastTTexWidth");
		int th = field(engine, "mLastTTexHeight");
		// Each texture side is the smallest power of two not below the text's size: a width of 100
		// gives 128, which has one bit set and is at least 100 but under 200.
		assertTrue(w > 0 && tw >= w && tw < 2 * w && Integer.bitCount(tw) == 1);
		assertTrue(h > 0 && th >= h && th < 2 * h && Integer.bitCount(th) == 1);

		engine.genTextQuad(7, "Hello, world", 20f);
		assertEquals(w, field(engine, "mLastTextWidth"));
		// With one line instead of two, the width stays and the height halves, so height grows
		// with the line count.
		assertEquals(h / 2, field(engine, "mLastTextHeight"));
	}

	@Test
	public void imagePixelsReachTheEngineAndAnUndecodableFileIsRefused() throws Exception {
		Engine engine = created();
		Bitmap bmp = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(0xff3366cc);
		File png = tmp.newFile("img.png");
		FileOutputStream out = new FileOutputStream(png);
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		assertTrue(engine.nativeLoadImage(png.getPath()));
		// The engine gets width 3, height 2, the first pixel as ARGB hex and the pixel count 6.
		assertEquals("onNativeImageLoaded 3 2 ff3366cc 6", engine.calls.get(0));

		File text = tmp.newFile("img.txt");
		// An empty file cannot be decoded: the call returns false and nothing reaches the engine.
		assertFalse(engine.nativeLoadImage(text.getPath()));
		assertEquals(1, engine.calls.size());
	}

	@Test
	public void assetOffsetPointsAtTheStoredAssetOrIsMinusOne() throws Exception {
		Engine engine = created();
		// The offset is where the asset's bytes begin inside the resource package; the four bytes
		// read there must be the WAV header "RIFF".
		long offset = engine.getAssetFileOffset("tone.wav");
		assertTrue(offset > 0);
		RandomAccessFile apk = new RandomAccessFile("target/test-resources.ap_", "r");
		byte[] head = new byte[4];
		apk.seek(offset);
		apk.readFully(head);
		apk.close();
		assertArrayEquals("RIFF".getBytes(), head);
		// An asset not in the package gives -1.
		assertEquals(-1, engine.getAssetFileOffset("missing.wav"));
	}

	@Test
	public void vibratorIsCheckedAndVibrates() {
		Engine engine = created();
		Vibrator vib = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
		assertEquals(vib.hasVibrator(), engine.checkVibrator());
		engine.vibrate(120);
		// The shadow vibrator records the 120 ms that was passed in.
		assertEquals(120, shadowOf(vib).getMilliseconds());
	}

	@Test
	public void engineQueriesAnswerFromTheStringsAndTheDeviceUuid() {
		Engine engine = created();
		assertEquals("dk", engine.getChannel());
		assertEquals("0", engine.getSubChannel());
		assertEquals(1, engine.getLoginFlag());
		assertEquals(1, engine.getPayFlag());
		assertEquals(GameAct.UUID, engine.getUUID());
		// 36 characters is the length of a standard UUID string.
		assertEquals(36, engine.getUUID().length());
	}
}
