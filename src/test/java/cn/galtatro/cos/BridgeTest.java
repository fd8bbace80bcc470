/*
 * Exercises the method bridge from both entry points: Engine.doJNIMethod with raw bytes as native
 * code would call it, and KUtil.DoMethod with ByteArray payloads. Tests register handlers, call
 * them by name, and decode replies with a DataInputStream to check they keep the DataOutput
 * encoding. Other tests cover unregistering, the IP address and file readers, and how GameAct
 * rounds and clears the location it reports.
 */
package cn.galtatro.cos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;

import cn.galtatro.util.ByteArray;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLocationManager;

/** The method bridge, as the engine calls it, and the location it reports. */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Only for methods that reply: a null reply makes the ByteArrayInputStream constructor throw
	 * NullPointerException.
	 */
	static DataInputStream reply(String method, byte[] data) {
		return new DataInputStream(new ByteArrayInputStream(new Engine().doJNIMethod(method, data)));
	}

	@Test
	public void engineCallsReachJavaHandlersAndRepliesKeepTheEncoding() throws Exception {
		GameAct act = Engine.launch();
		// The reply is a boolean followed by two UTF strings, matching GameAct's static location
		// fields.
		DataInputStream gps = reply("IF_GPSOpen", new byte[0]);
		assertEquals(GameAct.isEnableLocation, gps.readBoolean());
		assertEquals(GameAct.Latitude, gps.readUTF());
		assertEquals(GameAct.Longitude, gps.readUTF());
		ConnectivityManager cm = (ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE);
		assertEquals(cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected(),
				reply("KUtil_IsWifiConnect", new byte[0]).readBoolean());

		KUtil.RegisterMethod("Echo", new KUtil.IMethodCallback() {
			public ByteArray DoMethod(ByteArray dat) {
				ByteArray ret = new ByteArray();
				// Reads two UTF strings in order and writes back their concatenation as a single
				// string.
				ret.writeUTF(dat.readUTF() + dat.readUTF());
				return ret;
			}
		});
		// "hé" makes the round trip carry a multi-byte character; the reply must equal, byte for
		// byte, the payload of the one joined string.
		assertArrayEquals(Engine.payload("héllo"), new Engine().doJNIMethod("Echo", Engine.payload("hé", "llo")));
		assertArrayEquals(Engine.payload("ab"), KUtil.DoMethod("Echo", new ByteArray(Engine.payload("a", "b"))).toArray());
	}

	@Test
	public void removedOrUnknownMethodsGetNoReply() throws Exception {
		Engine.launch();
		KUtil.RegisterMethod("Echo", new KUtil.IMethodCallback() {
			public ByteArray DoMethod(ByteArray dat) {
				return dat;
			}
		});
		// Registering null removes the handler, after which both entry points answer null, just as
		// for a name never registered.
		KUtil.RegisterMethod("Echo", null);
		assertNull(KUtil.DoJNIMethod("Echo", Engine.payload("a")));
		assertNull(KUtil.DoMethod("Echo", new ByteArray(Engine.payload("a"))));
		assertNull(new Engine().doJNIMethod("Unknown", new byte[0]));
	}

	@Test
	public void ipAddressAndFilesAreRead() throws Exception {
		String ip = KUtil.GetIpAddress();
		// Either result is accepted because the address depends on the host's interfaces; an empty
		// string means none was found.
		assertTrue(ip.isEmpty() || !InetAddress.getByName(ip).isLoopbackAddress());
		File f = tmp.newFile("data.txt");
		FileOutputStream out = new FileOutputStream(f);
		out.write("line1\nline2".getBytes());
		out.close();
		assertEquals("line1\nline2", KUtil.ReadFile(f.getPath()));
		// A missing file reads as an empty string rather than throwing.
		assertEquals("", KUtil.ReadFile(new File(tmp.getRoot(), "missing.txt").getPath()));
	}

	@Test
	public void locationKeepsTwoDecimalsAndIsClearedWhenTheProviderGoesOff() {
		GameAct act = Engine.launch();
		LocationManager lm = (LocationManager) act.getSystemService(Context.LOCATION_SERVICE);
		ShadowLocationManager slm = shadowOf(lm);
		Location loc = new Location(LocationManager.GPS_PROVIDER);
		loc.setLatitude(39.9042);
		loc.setLongitude(116.4074);
		slm.setLastKnownLocation(LocationManager.GPS_PROVIDER, loc);
		act.getLocation(act);
		assertTrue(GameAct.isEnableLocation);
		// Rounded to two decimals: 39.9042 becomes "39.90" and 116.4074 becomes "116.41".
		assertEquals("39.90", GameAct.Latitude);
		assertEquals("116.41", GameAct.Longitude);

		loc.setLatitude(-33.8688);
		slm.simulateLocation(loc);
		// The simulated fix reaches the listener through the main looper, so idle runs it before
		// the check.
		Engine.idle();
		assertEquals("-33.87", GameAct.Latitude);

		// Turning the provider off resets the flag and sets both coordinates to "0.00".
		slm.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		Engine.idle();
		assertFalse(GameAct.isEnableLocation);
		assertEquals("0.00", GameAct.Latitude);
		assertEquals("0.00", GameAct.Longitude);
	}
}
