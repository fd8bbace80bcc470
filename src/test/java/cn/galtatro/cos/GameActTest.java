/*
 * Launches GameAct under Robolectric and checks its start-up: the static channel fields, the
 * bridge methods registered during launch, and the splash with its video and text. It then checks
 * the switch to GameView when the splash video completes or the splash is tapped, and the UUID
 * that is written to, or read from, uuid.dat under external storage. IS_CHINESE is checked under
 * the default locale and under a Chinese one.
 */
package cn.galtatro.cos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.galtatro.util.ByteArray;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Launch: GameAct shows its splash, and the end of the splash video starts the game. */
@RunWith(RobolectricTestRunner.class)
public class GameActTest {

	@Test
	public void launchShowsSplashThenGameViewWithKeptUuid() throws Exception {
		GameAct act = Engine.launch();
		assertSame(act, GameAct.instance);
		assertEquals("dk", GameAct.channel);
		assertEquals("0", GameAct.subchannel);
		assertFalse(GameAct.IS_CHINESE);
		// A non-null reply shows the name is registered by the time launch returns; the bytes 0,
		// 1, 'm' are a UTF string of length one.
		assertNotNull(KUtil.DoMethod("IF_GPSOpen", new ByteArray()));
		assertNotNull(KUtil.DoMethod("IF_AccountOpenBBS", new ByteArray()));
		assertNotNull(KUtil.DoMethod("TD_MissionBegin", new ByteArray(new byte[] {0, 1, 'm'})));

		ViewGroup splash = (ViewGroup) Engine.content(act).getChildAt(0);
		ScaleVideoView video = (ScaleVideoView) splash.getChildAt(0);
		assertTrue(splash.getChildAt(1) instanceof TextView);
		assertEquals("android.resource://cn.galtatro.tgf.dk/2131034112", shadowOf(video).getVideoURIString());

		// Fires the shadow's completion listener directly, so the splash ends without any video
		// being played.
		shadowOf(video).getOnCompletionListener().onCompletion(new MediaPlayer());
		assertTrue(Engine.content(act).getChildAt(0) instanceof GameView);
		// Once the game starts, the UUID is stored at this path as one UTF string.
		File kept = new File(Environment.getExternalStorageDirectory(), ".galtatro/data/uuid.dat");
		DataInputStream in = new DataInputStream(new FileInputStream(kept));
		assertEquals(GameAct.UUID, in.readUTF());
		in.close();
	}

	@Test
	public void tappingTheSplashStartsTheGameWithTheKeptUuid() throws Exception {
		// Written before launch, so GameAct finds it and reuses "kept-id" instead of making a new
		// UUID.
		File dir = new File(Environment.getExternalStorageDirectory(), ".galtatro/data");
		dir.mkdirs();
		DataOutputStream out = new DataOutputStream(new FileOutputStream(new File(dir, "uuid.dat")));
		out.writeUTF("kept-id");
		out.close();
		GameAct act = Engine.launch();
		// Tapping the splash also starts the game; on this path GameView.mInstance is the first
		// child of the content's first child.
		Engine.content(act).getChildAt(0).performClick();
		ViewGroup game = (ViewGroup) Engine.content(act).getChildAt(0);
		assertSame(GameView.mInstance, game.getChildAt(0));
		assertEquals("kept-id", GameAct.UUID);
	}

	@Test
	@Config(qualifiers = "zh-rCN")
	public void chineseOnlyForTheCnCountry() {
		Engine.launch();
		assertTrue(GameAct.IS_CHINESE);
	}
}
