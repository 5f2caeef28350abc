/*
 * Produces a device identifier, preferring a value cached in shared preferences under
 * "uniquemacidis". On a cache miss it reads the eth0 and wlan0 hardware addresses through
 * getMacAddress2, or falls back to a colon-split slice of the Android ID. It then caches the first
 * result and returns every value found. Later blocks retry with eth0 and the Wi-Fi manager's
 * address only if that main block throws. The static preferences and editor fields are shared by
 * all calls.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.google.common.base.Splitter;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class DeviceMac {
	@SuppressLint("HardwareIds")
	public static String getHashedAndroidId(Context context){
		String input = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID).substring(0,12);
		Splitter androidId = Splitter.fixedLength(2);

		if (input == null) {
			throw new NullPointerException();
		}
		Iterable<String> idSplitter = androidId.split(input);

		StringBuilder newId =new  StringBuilder();
		Iterator<String> i = idSplitter.iterator();
		while (i.hasNext()) {
			newId.append(i.next());
			newId.append(":");
		}
		String finalId = newId.toString();
		// Removes the colon appended after the last pair.
		if (null != finalId && finalId.length() > 0 && finalId.charAt(finalId.length() - 1) == ':') {
			finalId = finalId.substring(0, finalId.length() - 1);
		}
		return finalId;
	}
	public static SharedPreferences shp;
	public static SharedPreferences.Editor edit;
	/**
	 * Returns the named interface's address as upper-case hex pairs joined by colons. It returns
	 * an empty string when the interface is absent, has no hardware address, or enumeration fails.
	 */
	public static String getMacAddress2(String interfaceName) {
		try
		{
			List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
			for (final NetworkInterface networkInterface : interfaces) {
				if (networkInterface.getName().equalsIgnoreCase(interfaceName)) {
					byte[] macBytes = networkInterface.getHardwareAddress();
					if (macBytes == null) {
						return "";
					}
					StringBuilder res1 = new StringBuilder();
					for (byte b : macBytes) {

						// For a byte argument, %02X prints negative values as unsigned, so -85 is
						// written as "AB".
						res1.append(String.format("%02X:", b));
					}

					if (res1.length() > 0) {
						res1.deleteCharAt(res1.length() - 1);
					}
					return res1.toString().toUpperCase();
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return "";
	}
	/**
	 * Returns the cached identifier alone when one exists. Otherwise it returns the addresses
	 * found and caches the first one for the next call.
	 */
	public static String[] getMacAddresses(Context context)
	{
		Vector<String> mMacIds = new Vector<>();
		try {

			shp = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
			// "no" marks that nothing is cached, so a stored value of "no" is never returned from
			// the cache.
			String str = shp.getString("uniquemacidis","no");
			if(!str.equals("no"))
			{
				mMacIds.add(str);

				String[] items = new String[mMacIds.size()];
				items = mMacIds.toArray(items);
				Log.d("DEVMAC", "Mac: share "+items[0]);
				return items;
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		try {
			int osSdk = Build.VERSION.SDK_INT;
			String macId2 = getMacAddress2("eth0");

			// eth0 is added before wlan0, so the wired address is the one cached when both exist.
			if (!macId2.isEmpty())
				mMacIds.add(macId2);

			macId2 = getMacAddress2("wlan0");
			if (!macId2.isEmpty())
				mMacIds.add(macId2);

			// The Android ID is used only when neither interface gave an address.
			if (mMacIds.isEmpty()) {
				mMacIds.clear();
				String androidId = getHashedAndroidId(context);
				mMacIds.add(androidId);
			}

			String[] items = new String[mMacIds.size()];
			mMacIds.toArray(items);

			// Only the first entry is stored; commit writes it synchronously.
			if (!mMacIds.get(0).isEmpty() && mMacIds.get(0)!=null && !mMacIds.get(0).equals(""))
			{
				shp = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
				edit = shp.edit();
				edit.putString("uniquemacidis", mMacIds.get(0));
				edit.commit();

			}
			return items;
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		// Reached only when the block above threw. Results are appended to whatever mMacIds
		// already holds.
		try {
			List<NetworkInterface> interfaces =
					Collections.list(NetworkInterface.getNetworkInterfaces());

			for (NetworkInterface intf : interfaces) {


				if (intf.getName().equalsIgnoreCase("eth0")) {
					byte[] mac = intf.getHardwareAddress();

					StringBuilder res1 = new StringBuilder();
					for (int i = 0; i < mac.length; i++) {
						res1.append(String.format("%02X:", mac[i]));
					}

					if (res1.length() > 0) {
						res1.delete(res1.length() - 1, res1.length());
					}
					mMacIds.add(res1.toString().toUpperCase());
				}
			}
		} catch (SocketException e2) {
			e2.printStackTrace();
		}
		String mac_add;
		ConnectivityManager cm;
		cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		cm.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);





		try {

			// The Wi-Fi manager's address, when it can be read, is appended after any eth0 entry.
			WifiManager wim = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			if (wim != null) {
				WifiInfo wInfo = wim.getConnectionInfo();
				mac_add = wInfo.getMacAddress().toUpperCase();
				mMacIds.add(mac_add);
			}


		} catch (Exception e5) {
			e5.printStackTrace();
		}

		try {

			if (!mMacIds.get(0).isEmpty() && mMacIds.get(0)!=null && !mMacIds.get(0).equals(""))
			{
				shp = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
				edit = shp.edit();
				edit.putString("uniquemacidis", mMacIds.get(0));
				edit.commit();
			}

		} catch (Exception e6) {
			e6.printStackTrace();
		}
		// Only the first entry is returned; if nothing was found, get(0) throws.
		String[] mac_final = {mMacIds.get(0)};

		Log.d("DEVMAC", "Mac Down: "+mac_final[0]);
		return mac_final;
	}
}
