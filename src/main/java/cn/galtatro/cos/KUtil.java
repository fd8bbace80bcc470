/*
 * Keeps a name-to-handler table shared by Java and native code: a call by name goes to a
 * registered Java IMethodCallback, and DoMethod falls back to the native doCMethod when no Java
 * handler answers. Arguments and results travel as ByteArray and become plain byte arrays at the
 * native boundary. Helpers here also report Wi-Fi state, the first IPv4 address and a file's
 * contents.
 */
package cn.galtatro.cos;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.galtatro.util.ByteArray;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.HashMap;

public class KUtil {

    /**
     * A null callback removes the name; registering a name again replaces the earlier handler.
     */
    public static void RegisterMethod(String method, IMethodCallback callback) {
        if (callback == null) {
            methodList.remove(method);
        } else {
            methodList.put(method, callback);
        }
    }

    // try the Java handlers first, then fall back to native
    public static ByteArray DoMethod(String method, ByteArray ar) {
        // A Java handler that returns null also falls through to native code, just like a name
        // with no handler.
        ByteArray ret=DoJavaMethod(method, ar);
        if (ret==null)
        	ret=DoCMethod(method, ar);
        return ret;
    }

    private static ByteArray DoCMethod(String method, ByteArray ar) {
    	byte[] bData=GameRenderer.doCMethod(method, ar.toArray());
        return (bData==null)?null:new ByteArray(bData);
    }

    private static ByteArray DoJavaMethod(String method, ByteArray ar) {
        return methodList.containsKey(method) ? methodList.get(method).DoMethod(ar) : null;
    }

    /**
     * Native code enters here; no handler, or a null from the handler, comes back as a null array.
     */
    static public byte[] DoJNIMethod(String name, byte [] data) {
        ByteArray ar=new ByteArray(data);
        ByteArray ret=DoJavaMethod(name, ar);
        return (ret==null)?null:ret.toArray();
    }

    static public void RegisterAllMethod() {
        RegisterMethod("KUtil_IsWifiConnect", new IMethodCallback() {
            @Override
            public ByteArray DoMethod(ByteArray dat) {
                ByteArray ret = new ByteArray();
                ret.writeBoolean(isWifiConnect());
                return ret;
            }
        });

        RegisterMethod("IF_GPSOpen", new IMethodCallback() {
            // Result layout is a boolean then two UTF strings, latitude before longitude, and the
            // reader must take them in that order.
            @Override
            public ByteArray DoMethod(ByteArray dat) {
                ByteArray ret = new ByteArray();

                ret.writeBoolean(GameAct.isEnableLocation);
                ret.writeUTF(GameAct.Latitude);
                ret.writeUTF(GameAct.Longitude);

                return ret;
            }
        });
    }

    /**
     * @return Wifi是否连接
     */
    static public boolean isWifiConnect() {
        ConnectivityManager connectivityManager = (ConnectivityManager) GameAct.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // getNetworkInfo can return null on devices without Wi-Fi, which counts as not connected.
        return mWifi != null && mWifi.isConnected();
    }

    /**
     * Returns the first non-loopback IPv4 address across all interfaces, printing each interface's
     * names, or an empty string if none is found or enumeration throws.
     */
    static public String GetIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                System.out.println("DisplayName:" + intf.getDisplayName());
                System.out.println("Name:" + intf.getName());
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress ip = enumIpAddr.nextElement();
                    if (!ip.isLoopbackAddress() && ip instanceof Inet4Address) {
                        return ip.getHostAddress();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }

	/**
	 * Reads in 1 KB chunks and decodes with the platform default charset; on any exception it
	 * returns what was read so far, or an empty string if nothing was read.
	 */
	public static String ReadFile(String fileName){
		ByteArrayOutputStream out = new ByteArrayOutputStream(1024);
		try {
			FileInputStream in = new FileInputStream(fileName);
			byte[] bytes = new byte[1024];
			int read = 0;
			while ((read = in.read(bytes)) != -1) {
				out.write(bytes, 0, read);
			}
			out.close();
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		byte[] arrayBytes = out.toByteArray();
		String strReturn = new String(arrayBytes);
		return strReturn;
	}

    static private HashMap<String, IMethodCallback> methodList = new HashMap<String, IMethodCallback>();

    /**
     * DoMethod receives the caller's ByteArray; returning null means no result and lets
     * KUtil.DoMethod try native code.
     */
    static public interface IMethodCallback {
        public ByteArray DoMethod(ByteArray dat);
    }

}
