/*
 * Singleton of start-up and device helpers that mostly write results into static Macro fields or
 * the app files directory. initClient runs the database check, FileMgr path setup and loading of
 * the saved message type, in that order; saveMessageType writes Macro.msgType back under the same
 * preference key. Other helpers check the active network, copy or unzip assets into the files
 * directory, parse simple name:value files, and read screen size and proxy settings.
 */
package com.norvonix.teacher.manager;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDiskIOException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.norvonix.teacher.BbcApplication;
import com.norvonix.teacher.common.file.FileMgr;
import com.norvonix.teacher.common.util.LogTrace;
import com.norvonix.teacher.common.util.Macro;
import com.norvonix.teacher.database.DataBaseHelper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class InitManager {
	private static InitManager instance = null;
	public boolean isInit = false;

	private InitManager() {
	}

	public static InitManager getInstance() {
		if (instance == null) {
			instance = new InitManager();
		}

		return instance;
	}

	/**
	 * Macro.msgType is loaded last from the "message" preference, defaulting to 0 when nothing was
	 * saved.
	 */
	public void initClient() {
		initDBHelper();
		initSystemProperties();
		FileMgr.initPath();
		initMessageType();
	}
	
	private void initMessageType(){
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(BbcApplication.context);
		Macro.msgType = pref.getInt("message", 0);
		
	}
	
	public void saveMessageType(){
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(BbcApplication.context);
		SharedPreferences.Editor editor = pref.edit();
		// commit writes synchronously; its success result is ignored.
		editor.putInt("message", Macro.msgType);
		editor.commit();
	}

	/**
	 * True only for a Wi-Fi or mobile active network that also has a usable local address; any
	 * other network type, or no active network, gives false.
	 */
	public boolean isNetWorkEnable() {
		boolean isEnable = false;
		ConnectivityManager cm = (ConnectivityManager) BbcApplication.context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();

		if (ni != null) {
			final int type = ni.getType();

			switch (type) {
			case ConnectivityManager.TYPE_WIFI:
			case ConnectivityManager.TYPE_MOBILE:
				String ip = getLocalIpAddress();

				if (ip != null) {
					isEnable = true;
				}

				break;
			}
		}

		return isEnable;
	}

	/**
	 * Returns the first non-loopback address whose text has no "::", which excludes compressed
	 * IPv6 forms such as fe80::1; any exception is logged and yields null.
	 */
	private String getLocalIpAddress() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();

				if (intf != null) {
					String name = intf.getName();

					if (name != null) {
						for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
							InetAddress inetAddress = enumIpAddr.nextElement();

							if (!inetAddress.isLoopbackAddress()) {
								String ip = inetAddress.getHostAddress();

								if (!ip.contains("::")) {
									LogTrace.trace("ip=" + ip, 1);

									return ip;
								}
							}
						}
					}
				}
			}
		} catch (Exception ex) {
			LogTrace.trace("getLocalIpAddress exception" + ex.toString());
		}

		return null;
	}

	/**
	 * isInit is set once the thread starts, so later calls on this instance do nothing;
	 * synchronized keeps two threads from both passing the check.
	 */
	public synchronized void resumeSoRuntime() {
		if (!isInit) {
			new Thread() {
				@Override
				public void run() {
					
				}
			}.start();

			isInit = true;
		}
	}

	private void initSystemProperties() {
	}

	
	
	/**
	 * Every exception in the lookups is caught and dropped, so the caller never sees a failure.
	 */
	public void initTelRuntime() {
		try {
			boolean isChina = false;
			
			TelephonyManager tm = (TelephonyManager) BbcApplication.context.getSystemService(Context.TELEPHONY_SERVICE);
			String imsi = tm.getSubscriberId();

			if (imsi != null && imsi.length() > 0) {
				if (imsi.startsWith("46000") || imsi.startsWith("46002")) {
					isChina = true;
				} else if (imsi.startsWith("46001")) {
					isChina = true;
				} else if (imsi.startsWith("46003")) {
					isChina = true;
				}

			}
			
			if (!isChina){
				Resources rc = BbcApplication.context.getResources();
				if (rc != null) {
					Configuration config = rc.getConfiguration();
					if (config != null) {
						String language = config.locale.getCountry();
						if (language != null) {
							language = language.toLowerCase(Locale.getDefault());
							if ("cn".equals(language)) {
							}
						}
					}
				}
			}
		} catch (Exception ex) {
		}
	}
	
	/**
	 * Parses name:value lines from a file in the app files directory; a missing or unreadable file
	 * gives an empty or partial map.
	 */
	public HashMap<String,String> loadProperties(String filename) {
		HashMap<String, String> properties = new HashMap<String, String>();
		
	    FileInputStream fis = null;
	    BufferedInputStream is = null;
	    int ch = 0;
    	StringBuffer tempStr = new StringBuffer();
    	
	    try {
	    	File mfile = new File(getFilesPath()+ File.separator + filename);
	    	
	    	fis = new FileInputStream(mfile);
	    	is = new BufferedInputStream(fis);
	    	// Reads byte by byte and splits on '\n' (10); each byte is cast straight to char, so
	    	// only single-byte characters come through intact. The outer loop ends after the line
	    	// in progress at end of file has been handled.
	    	while (ch!=-1){
	    		tempStr.delete(0, tempStr.length());
	    		while ((ch = is.read())!=-1){
	    			if (ch==10)
	    				break;
	    			
		    		tempStr.append((char)ch);
	    		}
	    		
	    		// Trimming strips a trailing '\r'. Blank and # lines are skipped; the key is
	    		// everything before the first ':', so "host: a:b" gives key "host" and value "
	    		// a:b" with its space. A later duplicate key replaces the earlier one.
	    		String line = tempStr.toString().trim();
	    		
	    		if (line.length() != 0 && !line.startsWith("#")) {
					int index = line.indexOf(":");
					if (index != -1) {
						properties.put(line.substring(0, index),
								line.substring(index + 1));
					}
				}
	    	}
	    }
	    catch (IOException e) { 
	    }
	    finally{
	    	try {
	    		if (is!=null){
	    			is.close();
	    		}
	    		
	    		if (fis!=null){
	    			fis.close();
	    		}
	    	} catch (IOException e) {
	    	}
	    }
	    
	    return properties;
	}
	
	/**
	 * Copies an asset to the same relative name under the files directory unless it is already
	 * there; IsDelete removes the old copy first so it is always recopied.
	 */
	public void copyResource(String file,boolean IsDelete){
		if (IsDelete){
			delExistResource(file);
		}
		
		if (!isResourceExist(file)) {
			FileOutputStream os = null;
			InputStream is = null;
			try {
				is = BbcApplication.context.getAssets().open(file);
				File mfile = new File(getFilesPath() + File.separator + file);
				mfile.createNewFile();
				byte[] buffer = new byte[256];
				int count;
				
				os = new FileOutputStream(mfile);
				
				try {
					// A read error ends the copy quietly and the bytes written so far remain.
					while ((count = is.read(buffer)) != -1) {
						os.write(buffer, 0, count);
					}
				} catch (IOException e) {
				}
			} catch (IOException e) {
				LogTrace.trace("copyServerIcon exception.");
			}
			finally{
				try {
					if (os!=null){
						os.close();
					}
					
					if (is!=null){
						is.close();
					}
				} catch (IOException e) {
					LogTrace.trace("copyServerIcon exception.");
				}
			}
		}
	}
	
	/**
	 * Null when no application context is set; string concatenation then makes paths built from it
	 * start with "null".
	 */
	private String getFilesPath(){
		String path = null;
		
		if (BbcApplication.context != null) {
			path = BbcApplication.context.getFilesDir().getAbsolutePath();
		}
		
		return path;
	}
	
	/**
	 * Runs only while magic.mgc is absent from the files directory, then unpacks the magic.zip
	 * asset there.
	 */
	private void extractZipfile() {
		if (!isResourceExist("magic.mgc")) {
			ZipInputStream zipInStm = null;
			FileOutputStream fos = null;
			byte[] buffer = new byte[256];
			String extractDir = getFilesPath();

			try {
				zipInStm = new ZipInputStream(BbcApplication.context.getAssets().open("magic.zip"));

				for (ZipEntry zipEntryIn = zipInStm.getNextEntry(); zipEntryIn != null; zipEntryIn = zipInStm.getNextEntry()) {
					File fileOutputFile = new File(extractDir + File.separator + zipEntryIn.getName());

					// The do/while(false) lets a directory entry break out before any file is
					// opened, while closeEntry below still runs for every entry.
					do {
						if (zipEntryIn.isDirectory()) {
							if (!fileOutputFile.exists()) {
								if (!fileOutputFile.mkdirs()) {
									LogTrace.trace("extractZipfile error.");
									break;
								}
							}
							break;
						}

						File fileOutputFileDir = new File(fileOutputFile.getParent());

						// A failed mkdirs is only logged; opening the output stream then throws
						// and ends the whole extraction in the outer catch.
						if (!fileOutputFileDir.exists()) {
							if (!fileOutputFileDir.mkdirs()) {
								LogTrace.trace("extractZipfile error.");
							}
						}

						fos = new FileOutputStream(fileOutputFile);

						int count;

						try {
							while ((count = zipInStm.read(buffer)) != -1) {
								fos.write(buffer, 0, count);
							}
						} catch (IOException e) {
						}

						fos.close();
						fos = null;
					} while (false);
					
					zipInStm.closeEntry();
				}
			} catch (Exception ex) {
				LogTrace.trace(ex.getMessage());
			} finally {
				try {
					if (zipInStm != null) {
						zipInStm.close();
					}
					if (fos!=null){
						fos.close();
					}
				} catch (Exception e) {
				}
			}
		}
	}
	
	/**
	 * Names are resolved relative to the app files directory, as in copyResource.
	 */
	public boolean isResourceExist(String file){
		String files = getFilesPath();
		File mfile = new File(files + File.separator + file); 
		
		return mfile.exists();
	}
	
	public void delExistResource(String file){
		String files = getFilesPath();
		File mfile = new File(files + File.separator + file); 
		if (mfile.exists()){
			mfile.delete();
		}
	}
	
	/**
	 * Returns an empty string when no context is set, otherwise the SSID the platform reports.
	 */
	public String getWifiInfo(){
		String wifiInfo = "";

		if(BbcApplication.context!=null){
			WifiManager wifiManager = (WifiManager) BbcApplication.context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifiManager.getConnectionInfo();
			wifiInfo = info.getSSID();
		}
		
		return wifiInfo;
	}
	
	/**
	 * Opens the database and queries three tables, closing each cursor; a disk IO error skips the
	 * remaining queries and closeDatabase.
	 */
	private void initDBHelper() {
		 DataBaseHelper dataBase = new DataBaseHelper(BbcApplication.context);
		 
		 try{
			 Cursor cursor = dataBase.query("table_notice", null, null, null,null);
			 cursor.close();
			 cursor = dataBase.query("table_cook_course", null, null, null,null);
			 cursor.close();
			 cursor = dataBase.query("table_albumn", null, null, null,null);
			 cursor.close();
			 dataBase.closeDatabase();
		 }
		 catch(SQLiteDiskIOException e){
			 // avoid close
		 }
	}
	
	/**
	 * Without an activity the size falls back to 800x1280 and density keeps its previous value.
	 */
	public void initSysParams(Activity activity) {
		if (activity == null) {
			Macro.width = 800;
			Macro.height = 1280;
		} else {
			DisplayMetrics dm = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			
			Macro.width = dm.widthPixels;
			Macro.height = dm.heightPixels;
			Macro.density = dm.density;
		}
	}
	
	/**
	 * Wi-Fi and any other non-mobile network give false. On mobile, columns 9 and 10 of the
	 * preferred APN row are read as host and port; true needs both non-empty and the port to parse
	 * as an int, so a null port fails parsing and gives false.
	 */
	public boolean isNeedProxy(){
		boolean bIsNeedProxy = false;
		
		final ConnectivityManager cm = (ConnectivityManager) BbcApplication.context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		
		if(ni != null){
			String name = ni.getTypeName();

			if(name.equalsIgnoreCase("WIFI")){
				bIsNeedProxy = false;
			}
			else if (name.equalsIgnoreCase("MOBILE")){
				Uri preferApnUri = Uri.parse("content://telephony/carriers/preferapn");
				Cursor c = BbcApplication.context.getContentResolver().query(preferApnUri, null, null, null, null);
				
				if(c != null){
					// An empty cursor reads as no host and no port.
					boolean isFound = c.moveToFirst();
					
					String hostUrl = isFound ? c.getString(9) : "";
					String port = isFound ? c.getString(10) : "";
					
					c.close();
					
					if(!"".equals(hostUrl)&&!"".equals(port)){
						LogTrace.trace("hostUrl = " + hostUrl);
						
						try{
							int hostPort = Integer.parseInt(port);
							
							LogTrace.trace("hostPort = " + hostPort);
							bIsNeedProxy = true;
						}
						catch(Exception e){
						}								
					}
				}
			}
		}
		else{
			LogTrace.trace("activeNetInfo is not available.");
		}
		
		return bIsNeedProxy;
	}
}
