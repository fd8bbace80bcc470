/*
 * Feeds synthetic MotionEvents and KeyEvents to GameView and checks, through the Engine stub's
 * call log, which touch callbacks reach the engine, with what pointer count, coordinates and id,
 * and on which thread. Touches reach the engine on the GL thread, so each test waits with
 * Engine.await before reading the log. The last test holds the GL thread busy to show a touch's
 * data is read before its event is recycled.
 */
package cn.galtatro.cos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Touches and keys, as the game view receives them. */
@RunWith(RobolectricTestRunner.class)
public class InputTest {

	/** A touch by the fingers with these ids, in order; finger id stands at (10 + 20 id, 20 + 20 id). */
	private static MotionEvent event(int action, int... ids) {
		// One pointer per id, placed from its id so each expected coordinate names its finger: id
		// 2 stands at (50, 60).
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[ids.length];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[ids.length];
		for (int p = 0; p < ids.length; p++) {
			props[p] = new MotionEvent.PointerProperties();
			props[p].id = ids[p];
			coords[p] = new MotionEvent.PointerCoords();
			coords[p].x = 10 + 20 * ids[p];
			coords[p].y = 20 + 20 * ids[p];
		}
		// The pointer count equals the number of ids; the x and y precision are both 1.
		return MotionEvent.obtain(0, 0, action, ids.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void touchesReachTheEngineOnTheGlThreadAndKeysReachIt() throws Exception {
		Engine engine = Engine.start();
		GameView view = GameView.mInstance;
		// Fingers keep their ids when an earlier one lifts, and a cancel ends the touch.
		view.onTouchEvent(event(MotionEvent.ACTION_DOWN, 0));
		// The pointer index, shifted left 8 bits into the action, is a position in the id list
		// rather than the id itself.
		view.onTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | (1 << 8), 0, 1));
		view.onTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | (2 << 8), 0, 1, 2));
		// Lifting index 1 releases id 1 while 0 and 2 stay down; the engine gets the count before
		// the lift, 3, and id 1's position (30, 40).
		view.onTouchEvent(event(MotionEvent.ACTION_POINTER_UP | (1 << 8), 0, 1, 2));
		// The stub logs only the first pointer of a move, so this appears as count 2 at id 0's
		// position.
		view.onTouchEvent(event(MotionEvent.ACTION_MOVE, 0, 2));
		// After the earlier lift, index 1 now holds id 2, so the up reports id 2 at (50, 60).
		view.onTouchEvent(event(MotionEvent.ACTION_POINTER_UP | (1 << 8), 0, 2));
		// A cancel reaches the engine as an up for the one remaining finger, id 0.
		view.onTouchEvent(event(MotionEvent.ACTION_CANCEL, 0));
		// Polls every 10 ms for up to about 2 seconds until seven calls are logged.
		engine.await(7);
		assertEquals(Arrays.asList("onTouchDown 1 10.0 20.0 0", "onTouchDown 2 30.0 40.0 1",
				"onTouchDown 3 50.0 60.0 2", "onTouchUp 3 30.0 40.0 1", "onTouchMove 2 10.0 20.0 0",
				"onTouchUp 2 50.0 60.0 2", "onTouchUp 1 10.0 20.0 0"), engine.calls);
		for (String thread : engine.threads) {
			assertTrue(thread, thread.startsWith("GLThread"));
		}

		// The key is read from the log right away, with no await; 29 is KEYCODE_A's value.
		view.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
		assertEquals("onKeyDown 29", engine.calls.get(7));
	}

	@Test
	public void moveDropsPointersThatAreNotPressed() throws Exception {
		Engine engine = Engine.start();
		GameView view = GameView.mInstance;
		view.onTouchEvent(event(MotionEvent.ACTION_DOWN, 0));
		view.onTouchEvent(event(MotionEvent.ACTION_UP, 0));
		// With id 0 already up, the move is expected as count 0 with its first entry at id 1's
		// position (30, 40).
		view.onTouchEvent(event(MotionEvent.ACTION_MOVE, 0, 1));
		engine.await(3);
		assertEquals("onTouchMove 0 30.0 40.0 1", engine.calls.get(2));
	}

	@Test
	public void aTouchIsReadAsItWasAfterTheViewHandsItBack() throws Exception {
		Engine engine = Engine.start();
		GameView view = GameView.mInstance;
		final CountDownLatch busy = new CountDownLatch(1);
		// Blocks the GL thread until the latch opens, so both touches below wait in its queue.
		view.queueEvent(new Runnable() {
			public void run() {
				try {
					busy.await();
				} catch (InterruptedException e) {
				}
			}
		});
		MotionEvent down = event(MotionEvent.ACTION_DOWN, 0);
		view.onTouchEvent(down);
		// As the framework does once dispatch returns: the event goes back to the pool for the next.
		down.recycle();
		// The event for id 3, at (70, 80), may reuse the recycled one; the down must still be
		// logged at (10, 20) with id 0.
		view.onTouchEvent(event(MotionEvent.ACTION_UP, 3));
		// Frees the GL thread so the queued touches run.
		busy.countDown();
		engine.await(2);
		assertEquals(Arrays.asList("onTouchDown 1 10.0 20.0 0", "onTouchUp 1 70.0 80.0 3"), engine.calls);
	}
}
