package cn.galtatro.cos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Touches and keys, as the game view receives them. */
@RunWith(RobolectricTestRunner.class)
public class InputTest {

	private static MotionEvent event(int action, int pointers) {
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[pointers];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
		for (int p = 0; p < pointers; p++) {
			props[p] = new MotionEvent.PointerProperties();
			props[p].id = p;
			coords[p] = new MotionEvent.PointerCoords();
			coords[p].x = 10 + 20 * p;
			coords[p].y = 20 + 20 * p;
		}
		return MotionEvent.obtain(0, 0, action, pointers, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void touchesReachTheEngineOnTheGlThreadAndKeysReachIt() throws Exception {
		Engine engine = Engine.start();
		GameView view = GameView.mInstance;
		view.onTouchEvent(event(MotionEvent.ACTION_DOWN, 1));
		view.onTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | (1 << 8), 2));
		view.onTouchEvent(event(MotionEvent.ACTION_MOVE, 2));
		view.onTouchEvent(event(MotionEvent.ACTION_POINTER_UP | (1 << 8), 2));
		view.onTouchEvent(event(MotionEvent.ACTION_MOVE, 1));
		view.onTouchEvent(event(MotionEvent.ACTION_UP, 1));
		engine.await(6);
		assertEquals(Arrays.asList("onTouchDown 1 10.0 20.0 0", "onTouchDown 2 30.0 40.0 1",
				"onTouchMove 2 10.0 20.0 0", "onTouchUp 2 30.0 40.0 1", "onTouchMove 1 10.0 20.0 0",
				"onTouchUp 1 10.0 20.0 0"), engine.calls);
		for (String thread : engine.threads) {
			assertTrue(thread, thread.startsWith("GLThread"));
		}

		view.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
		assertEquals("onKeyDown 29", engine.calls.get(6));
	}

	@Test
	public void moveDropsPointersThatAreNotPressed() throws Exception {
		Engine engine = Engine.start();
		GameView view = GameView.mInstance;
		view.onTouchEvent(event(MotionEvent.ACTION_DOWN, 1));
		view.onTouchEvent(event(MotionEvent.ACTION_UP, 1));
		view.onTouchEvent(event(MotionEvent.ACTION_MOVE, 2));
		engine.await(3);
		assertEquals("onTouchMove 0 30.0 40.0 1", engine.calls.get(2));
	}
}
