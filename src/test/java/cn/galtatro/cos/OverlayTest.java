/*
 * Opens the text input and chat overlays through the Engine stub, as native code would, and drives
 * their EditText and buttons by position in the view tree. After each open the main looper is
 * idled so the overlay is shown. Each test then checks visibility, what the engine receives
 * through setEditResult or sendChatMsg, and the static flags left behind.
 */
package cn.galtatro.cos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The text input and chat overlays, opened as the engine opens them. */
@RunWith(RobolectricTestRunner.class)
public class OverlayTest {

	/** The overlay the engine last opened: the top child of the content view. */
	private static ViewGroup overlay() {
		ViewGroup content = Engine.content(GameAct.instance);
		// The most recently added overlay is the last child of the content view.
		return (ViewGroup) content.getChildAt(content.getChildCount() - 1);
	}

	private static View button(ViewGroup overlay, int row, int index) {
		// row is the overlay's child index and index the position within that row; in row 2, index
		// 1 acts as OK and index 0 as cancel.
		return ((ViewGroup) overlay.getChildAt(row)).getChildAt(index);
	}

	@Test
	public void textInputOkHandsTheTextToTheEngineOnTheNextFrame() {
		Engine engine = Engine.start();
		engine.addTextField("", 0, 0, 0, 100, 20);
		Engine.idle();
		ViewGroup input = overlay();
		assertEquals(View.VISIBLE, input.getVisibility());
		((EditText) input.getChildAt(1)).setText("hero");
		button(input, 2, 1).performClick();
		assertEquals(View.GONE, input.getVisibility());
		// The text reaches the engine only when a frame is drawn, so a frame is drawn by hand and
		// the result is the last call.
		engine.onDrawFrame(null);
		assertEquals("setEditResult hero", engine.calls.get(engine.calls.size() - 1));

		// The same overlay is shown again, so input still refers to it.
		engine.addTextField("", 0, 0, 0, 100, 20);
		Engine.idle();
		((EditText) input.getChildAt(1)).setText("draft");
		// Cancel hides the overlay, clears its text and leaves isInputText false.
		button(input, 2, 0).performClick();
		assertEquals(View.GONE, input.getVisibility());
		assertEquals("", ((EditText) input.getChildAt(1)).getText().toString());
		assertFalse(GameRenderer.isInputText);
	}

	@Test
	public void chatShowsTitleAndDefaultTextAndOkSendsTheMessage() {
		Engine engine = Engine.start();
		engine.openChatUI("World", "hi");
		Engine.idle();
		ViewGroup chat = overlay();
		assertEquals(View.VISIBLE, chat.getVisibility());
		assertEquals("World", ((TextView) button(chat, 0, 0)).getText().toString());
		EditText text = (EditText) chat.getChildAt(1);
		assertEquals("hi", text.getText().toString());
		// The emoticon rows sit deep in child 3; clicking an item appends its tag, giving [GIF1]
		// for row 0 item 0 and [GIF15] for row 2 item 4.
		ViewGroup emoticons = (ViewGroup) ((ViewGroup) ((ViewGroup) chat.getChildAt(3)).getChildAt(0)).getChildAt(0);
		((ViewGroup) emoticons.getChildAt(0)).getChildAt(0).performClick();
		((ViewGroup) emoticons.getChildAt(2)).getChildAt(4).performClick();
		button(chat, 2, 1).performClick();
		// The tags follow the default text and go out as one message, the first call logged.
		assertEquals("sendChatMsg hi[GIF1][GIF15]", engine.calls.get(0));
		assertEquals(View.GONE, chat.getVisibility());

		engine.openChatUI("Note", "x");
		Engine.idle();
		// Cancel hides the chat and sends nothing, so the call count stays at 1.
		button(chat, 2, 0).performClick();
		assertEquals(View.GONE, chat.getVisibility());
		assertEquals(1, engine.calls.size());
	}

	@Test
	public void leaveMessageChatReturnsTheTextAsTheEditResult() {
		Engine engine = Engine.start();
		// With "leaveMessage" as the default text, OK returns the typed text through setEditResult
		// instead of sendChatMsg.
		engine.openChatUI("Message", "leaveMessage");
		Engine.idle();
		ViewGroup chat = overlay();
		((EditText) chat.getChildAt(1)).setText("see you");
		button(chat, 2, 1).performClick();
		assertEquals("setEditResult see you", engine.calls.get(0));
		assertFalse(GameAct.isShowChat);
	}
}
