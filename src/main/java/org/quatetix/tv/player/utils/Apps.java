/*
 * Static helpers for an Android activity or context: they look up file names at the asset root,
 * read display metrics, switch the decor view to immersive flags, ask for storage and install
 * permissions, and build a sorted map of device facts. getSysInfo fills that map from Build
 * fields, the current locale, the ANDROID_ID setting and getMacAddress. getMacAddress tries a
 * stored preference first, then a shell read of the eth0 sysfs file, then the eth0 and wlan0
 * network interfaces. The two install-permission checks report back through
 * TVCompatActivity.onRequestInstallPermissionResult, either at once or after a system screen or
 * permission dialog returns.
 */
package org.quatetix.tv.player.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.quatetix.tv.TVApplication;
import org.quatetix.tv.player.activity.support.TVCompatActivity;
import org.quatetix.tv.support.enums.GrantedResult;
import org.quatetix.tv.support.utils.Strs;

public class Apps {

    /**
     * Only the top level of the assets folder is listed, so a name with a path such as "dir/file"
     * never matches; an IOException is logged and yields false.
     */
    public static boolean fileExistsInAssets(Context context, String name) {
		AssetManager asset = context.getAssets();
		try {
			String[] names = asset.list("");
			for (String asset_name : names) {
				if(asset_name.equals(name)) {
					return true;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Returns the first given name, in argument order, that exists at the asset root, or null when
	 * none match, none are given or listing fails; the listing goes into a HashSet so each
	 * candidate costs one lookup, e.g. ("a.json", "b.json") with only b.json present returns
	 * "b.json".
	 */
	public static String getFirstAssetFileName(Context context, String ... names) {
		AssetManager asset = context.getAssets();
		if(names != null && names.length > 0) {
			String[] new_names = null;
			Set<String> set;
			try {
				new_names = asset.list("");
				set = new HashSet<>(new_names == null ? 10 : new_names.length);
				for(String new_name : new_names) {
					set.add(new_name);
				}
				for (String asset_name : names) {
					if(set.contains(asset_name)) {
						return asset_name;
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * getRealMetrics measures the whole display, including areas taken by system bars, unlike
	 * getMetrics.
	 */
	public static DisplayMetrics getRealSize(WindowManager wm) {
		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getRealMetrics(metrics);
		return metrics;
	}

	public static void getSize(WindowManager wm) {
		wm.getDefaultDisplay();
		new DisplayMetrics();
	}

	/**
	 * setSystemUiVisibility replaces rather than adds flags, so only the second call's set stays
	 * in effect: content is laid out behind both bars, and the status and navigation bars are
	 * hidden.
	 */
	public static void hideStatusBarAndNavigationBar(Activity activity) {
		activity.getWindow().getDecorView().setSystemUiVisibility(
			View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		activity.getWindow().getDecorView().setSystemUiVisibility(
			View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
	}

	/**
	 * On API 23 and later, when read-storage access is missing, asks in one dialog for
	 * boot-completed, phone-state and both storage permissions with request code 1; the grant
	 * outcome reaches only the activity's permission callback, and this method returns true in
	 * every case.
	 */
	public static boolean has_WRITE_EXTERNAL_STORAGE(Activity activity) {
		boolean hasStorage = true;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (activity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED) {
				String[] PERMISSIONS = {
					Manifest.permission.RECEIVE_BOOT_COMPLETED, Manifest.permission.READ_PHONE_STATE,
					Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
				};
				int REQUEST_PERMISSION_CODE = 1;

				activity.requestPermissions(PERMISSIONS, REQUEST_PERMISSION_CODE);
			}
		}
		return hasStorage;
	}

	public static String get_android_id(Context context) {
		return android.provider.Settings.System.getString(context.getContentResolver(), android.provider.Settings.System.ANDROID_ID);
	}
	
	/**
	 * Formats the locale as language_country, e.g. "en_US"; a locale without a country gives
	 * "en_", and defval is used only when the configuration has no locale.
	 */
	public static String getSysLang(Context context, String defval) {
		String lang = defval;
		Locale locale = context.getResources().getConfiguration().locale;
		if(locale != null) {
			lang = String.format("%s_%s", locale.getLanguage(), locale.getCountry());
		}
		return lang;
	}

	/**
	 * Keys come back in alphabetical order because the map is a TreeMap; an exception stops
	 * filling at that point but still returns what was already put, so a failure while gathering
	 * values gives an empty map.
	 */
	public static Map<String, String> getSysInfo(Activity acty) {
		Map<String, String> map = new TreeMap<>();
		try {
			DisplayMetrics realSize = getRealSize(acty.getWindowManager());
			// Version name and code are joined with an underscore, e.g. name "1.2" and code 5 give
			// "1.2_5".
			String app_version = String.format("%s_%d", TVApplication.getInstance().getVersionName(), TVApplication.getInstance().getVersionCode());
			String os_version = String.format("%s_%d", Build.VERSION.RELEASE, Build.VERSION.SDK_INT);
			String vendor = Build.MANUFACTURER;
			String model = Build.MODEL;
			String[] cpu_abis = Build.SUPPORTED_ABIS;
			Locale locale = acty.getResources().getConfiguration().locale;
			String android_id = get_android_id(acty);
			String mac = getMacAddress(acty);

			map.put("app_version", Strs.toString(app_version, ""));
			map.put("os_version", Strs.toString(os_version, ""));
			map.put("vendor", Strs.toString(vendor, ""));
			map.put("model", Strs.toString(model, ""));
			map.put("cpu_abi", Strs.toString(cpu_abis, ""));
			if (locale != null) {
				map.put("locale", Strs.toString(locale, ""));
				map.put("lang", String.format("%s_%s", locale.getLanguage(), locale.getCountry()));
			}
			map.put("android_id", Strs.toString(android_id, ""));
			map.put("mac", Strs.toString(mac, ""));
			if (realSize != null) {
				// Gives pixels and the float densities, e.g. "1920x1080(320.0x320.0)".
				map.put("display", "" + realSize.widthPixels + "x" + realSize.heightPixels + "(" + realSize.xdpi + "x" + realSize.ydpi + ")");
			}
			map.put("serial", Build.SERIAL);
			map.put("product", Build.PRODUCT);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}
	
	private String getEmptyString(Context context) {
		return "";
	}

	/**
	 * get mac address
	 * @param context Context
	 * @return mac address
	 */
	public static String getMacAddress(Context context) {
		// A non-empty value stored under "mac" in the "live" preferences wins, and no hardware
		// lookup runs; the lookup result is not stored here.
		String mac = context.getSharedPreferences("live", 0).getString("mac", "");
		if(TextUtils.isEmpty(mac)) {
			mac = getMacAddressFromEth0();
			// A sysfs result without a colon is rejected and the eth0 interface is asked instead;
			// wlan0 is tried only when that also yields nothing.
			if(TextUtils.isEmpty(mac) || !mac.contains(":")) {
				mac = getMacAddressFromNetworkInterface("eth0");
			}
			if(TextUtils.isEmpty(mac)) {
				mac = getMacAddressFromNetworkInterface("wlan0");
			}
			if(TextUtils.isEmpty(mac)) {
			}
		}
		if(!TextUtils.isEmpty(mac)) {
			if(mac.contains("00:00:00")) {
			}
		}
		return mac;
	}

	/**
	 * Walks the interfaces and stops at the first whose name matches exactly; returns "" when none
	 * matches or an exception occurs.
	 */
	public static String getMacAddressFromNetworkInterface(String name) {
		String macAddr = "";
		try {
			NetworkInterface ni = null;
			for (Enumeration<NetworkInterface> list = NetworkInterface.getNetworkInterfaces(); list.hasMoreElements(); ) {
				ni = list.nextElement();
				if(ni.getName().equals(name)) {
					macAddr = toMacAddressString(ni.getHardwareAddress());
					return macAddr;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return macAddr;
	}
	
	/**
	 * get eth0 mac address
	 * @return mac address
	 */
	public static String getMacAddressFromEth0() {
		// Runs cat as a child process and keeps only the first line, trimmed; the finally block
		// closes the reader and destroys the process even when reading fails.
		String mac = "";
		LineNumberReader in = null;
		Process process = null;
		try {
			String execute = "cat /sys/class/net/eth0/address";
	    	Runtime runtime = Runtime.getRuntime();
	    	process = runtime.exec(execute);
	    	InputStream inputStream = process.getInputStream();
	    	in = new LineNumberReader(new InputStreamReader(inputStream));
	    	String line = in.readLine();
	    	if(line != null) {
		    	mac = line.trim();
	    	}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			IOUtils.close(in);
			if (process != null) {
				process.destroy();
			}
		}
	    return mac;
	}

	/**
	 * Each byte is masked with 0xFF so a negative byte prints as two hex digits instead of a
	 * sign-extended int, padded to two digits and joined with colons in lower case, e.g. {0x0A,
	 * (byte)0xB1} gives "0a:b1".
	 */
	private static String toMacAddressString(byte[] macAddress) {
		StringBuffer buf = new StringBuffer();
		int i = 0;
		int length = macAddress.length;
		while (i < length) {
			String temp = Integer.toHexString(0xFF & macAddress[i]);
			if(temp.length() < 2) {
				buf.append("0");
			}
			buf.append(temp);
			if (i != length - 1) {
				buf.append(":");
			}
			i++;
		}
		return buf.toString();
	}

	/**
	 * On API 26 and later, asks Apks for the unknown-sources status. Granted and any other
	 * non-denied result go straight to the activity. Denied opens the system settings screen for
	 * this package, and its answer returns through onActivityResult with request code 2023. Older
	 * versions report SDK_VERSION.
	 */
	@SuppressLint({"ObsoleteSdkInt", "ResourceType"})
	public static void checkCanRequestPackageInstalls(TVCompatActivity activity) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			GrantedResult result = Apks.canRequestPackageInstalls(activity);
			if(result.isGranted()) {
				activity.onRequestInstallPermissionResult(result);
			} else if(result.isDenied()) {
				Uri packageURI = Uri.parse("package:org.quatetix.tv.player");
				Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
				activity.startActivityForResult(intent, 2023);
			} else {
				activity.onRequestInstallPermissionResult(result);
			}
		} else {
			activity.onRequestInstallPermissionResult(GrantedResult.SDK_VERSION);
		}
	}

	/**
	 * On API 23 and later, reports GRANTED at once when INSTALL_PACKAGES is held, otherwise starts
	 * a runtime request with code 2023 whose outcome arrives in the permission callback; any
	 * Throwable from the check or request is reported as ERROR, and older versions report
	 * SDK_VERSION.
	 */
	@SuppressLint({"ObsoleteSdkInt", "ResourceType"})
	public static void checkInstallPackagesPermission(TVCompatActivity activity) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			try {
				if (activity.checkSelfPermission(Manifest.permission.INSTALL_PACKAGES)
						== PackageManager.PERMISSION_GRANTED) {
					activity.onRequestInstallPermissionResult(GrantedResult.GRANTED);
				} else {
					activity.requestPermissions(new String[]{Manifest.permission.INSTALL_PACKAGES}, 2023);
				}
			} catch(Throwable ex) {
				ex.printStackTrace();
				activity.onRequestInstallPermissionResult(GrantedResult.ERROR);
			}
		} else {
			activity.onRequestInstallPermissionResult(GrantedResult.SDK_VERSION);
		}
	}

}
