/*
 * Static helpers for external storage files, network status and foreground detection. The file
 * methods first check that external storage is mounted and otherwise do nothing. The write and
 * read methods catch any exception, print its stack trace and return false or an empty string. The
 * write helper joins the storage root, dir and fileName itself, while the read and delete helpers
 * take a full path.
 */
package cn.galtatro.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;

import org.apache.http.util.EncodingUtils;

public class Utils 
{
	/**
	 * 写入SD卡方法
	 * 
	 * @param fileName
	 *            文件名
	 * @param message
	 *            写入内容
	 * @param dir
	 *            目录
	 */
	public static Boolean writeUTF2SKD(String fileName, String message, String dir) 
	{
		Boolean result = false;
		//如果手机已插入sd卡
		String sDStateString = Environment.getExternalStorageState();
		Log.d("------------GaltaTro.cos-------------", "1");  
		if (sDStateString.equals(Environment.MEDIA_MOUNTED))
		{
			Log.d("------------GaltaTro.cos-------------", "2");  
			try
			{
				File SDFile = Environment.getExternalStorageDirectory();
				File destDir = new File(SDFile.getAbsolutePath()+File.separator+dir);
				Log.d("------------GaltaTro.cos-------------", "3");  
				if (!destDir.exists())
                {
					Log.d("------------GaltaTro.cos-------------", "4 " + destDir);  
					// mkdir creates only the last folder, so every parent of dir must already
					// exist under the storage root.
					destDir.mkdir();
               }

				File myFile = new File(destDir+File.separator+fileName);
				Log.d("------------GaltaTro.cos-------------", "5 "+fileName);
				if (!myFile.exists()) 
					myFile.createNewFile();

				Log.d("------------GaltaTro.cos-------------", "6"); 
				// Opening without append replaces any existing content, and getBytes uses the
				// platform default charset rather than a fixed one.
				FileOutputStream outputStream = new FileOutputStream(myFile);
				outputStream.write(message.getBytes());	
				
				Log.d("------------GaltaTro.cos-------------", "7"+"  写入文件成功:"+fileName);  
				
				// Set only after the write call returns, so any exception before this point yields
				// false.
				result = true;
				outputStream.close();
			} catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
		return result;
	}	
	
	/**
	 * 删除sd卡中的文件
	 * @param path
	 */
	public static void deleteFile(String path) 
	{
		File delFile = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
        	delFile = new File(path);
		
            if (delFile.exists())
  		    {	  //如果目标文件已经存在，则删除
            	delFile.delete();
            	Log.d("------------GaltaTro.cos----------delFile:---", delFile.getAbsolutePath());
             }
		}
	}

	/**
	 * 读取文件
	 * @param fileName
	 * @return
	 */
	public static String readUTFFromSKD(String fileName)
	{
		String result = "";
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
	    {
			try{
				FileInputStream fin = new FileInputStream(fileName);
				
				// available() sizes the buffer and a single read fills it, so the whole file is
				// expected to be readable at once.
				int length = fin.available();
				
				byte [] buffer = new byte[length];
				fin.read(buffer);
				
				result = EncodingUtils.getString(buffer,"UTF-8");
				fin.close();
				
			}catch(Exception e){
				e.printStackTrace();
			}
	    }
		Log.d("------------GaltaTro.cos-----------result:--", result);
		return result;
	}	
	
	/**
	 * 检查网络
	 * @param activity
	 * @return
	 */
	public static boolean isNetAvailable(Activity activity) 
	{
		boolean result = false;
		ConnectivityManager cm = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A null info means there is no active network at all; true needs an active network that
		// also reports itself available.
		if (null != info && info.isAvailable()) 
		{
			result = true;
		}
		return result;
	}

	/**
	 * 判断应用是否在前台
	 */
	public static boolean isAppOnForeground(ActivityManager activityManager,
			String packageName) {
		boolean result = false;
		// Returns a list of application processes that are running on the
		// device

		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		// The process list can be null, which counts as not in the foreground.
		if (appProcesses == null) {
			return result;
		}

		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			// The name of the process that this object is associated with.
			if( appProcess.processName.equals(packageName)&& appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND ) 
			{
				result = true;
			}
		}
		return result;
	}
}
