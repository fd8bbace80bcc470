/*
 * Checks Utils against Robolectric's shadows. It covers file writes and reads under the external
 * storage directory, which depend on the storage state, and the connectivity check. It also covers
 * the foreground check against the process list.
 */
package cn.galtatro.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/** The device utilities: external storage files, the network and the foreground check. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	@Test
	public void fileIsWrittenReadBackAndDeletedOnMountedStorageOnly() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The non-ASCII text checks that the write and the read use the same encoding.
		assertTrue(Utils.writeUTF2SKD("save.txt", "héllo", "game"));
		String path = Environment.getExternalStorageDirectory() + "/game/save.txt";
		assertEquals("héllo", Utils.readUTFFromSKD(path));
		Utils.deleteFile(path);
		assertFalse(new File(path).exists());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertFalse(Utils.writeUTF2SKD("save.txt", "x", "game"));
		// With storage removed, reading gives an empty string, not null.
		assertEquals("", Utils.readUTFFromSKD(path));
	}

	@Test
	public void networkAndForegroundAreChecked() {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		// Robolectric starts with a connected active network; clearing it to null makes the check
		// fail.
		assertTrue(Utils.isNetAvailable(act));
		ConnectivityManager cm = (ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		assertFalse(Utils.isNetAvailable(act));

		ActivityManager am = (ActivityManager) act.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.RunningAppProcessInfo app = new ActivityManager.RunningAppProcessInfo();
		app.processName = "cn.galtatro.tgf.dk";
		app.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
		shadowOf(am).setProcesses(Arrays.asList(app));
		// A process with that name at background importance is not in the foreground.
		assertFalse(Utils.isAppOnForeground(am, "cn.galtatro.tgf.dk"));
		// Only the importance of the object already passed to setProcesses changes here; the
		// processes are not set again.
		app.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		assertTrue(Utils.isAppOnForeground(am, "cn.galtatro.tgf.dk"));
	}
}
