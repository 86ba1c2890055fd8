/*
 * Static bridge between Java and the native "horque" library. It declares the native entry points
 * that the activities call for lifecycle, messaging, commerce and configuration. It also holds
 * device and app values in public static fields, which other code fills in and plain getters
 * return. Helpers that need the running activity look it up through HorqueActivity.GetActivity and
 * fall back to false, zero or an empty string when none exists.
 */
package com.privera.android.horque;

import android.app.Activity;
import android.content.res.AssetManager;
import android.os.Build;
import android.view.Surface;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

public class NativeBindings {
	static {
		// The library loads in the static initializer, so every native method is bound before
		// first use. If the load fails, this class fails to initialize.
		System.loadLibrary("horque");
	}
  
	public static native void SetAssetManager(AssetManager am);
	public static native void OnStart();
	public static native void OnStop();
	public static native void OnCreate(Activity activity);
	public static native void OnResume();
	public static native void OnPause();
	public static native void OnDestroy();
	public static native void OnSurfaceChanged(Surface surface, int width, int height);
	public static native void OnRestart();

	/**
	 * Sends a named message with any number of arguments. HorqueSKUActivity uses it to report
	 * commerce results and analytics events.
	 */
	public static native void SendNativeMessage(String msg, Object... args);

	public static native void HTTPPostComplete(long request_id, boolean success, int response);
	public static native boolean HTTPPostData(long request_id, byte[] data, int size);
	
	public static native boolean IsProductDelivered(String sku);
	public static native boolean IsProductDelivered_honor(String sku);
	public static native boolean IsConsumable(String sku);
	/**
	 * Called by doPay for each purchase, and the result is sent to the SDK as the unique order ID.
	 */
	public static native String CreateOrderID();
	public static native boolean IsOrderBufa(String OrderID);
	public static native boolean GetCanAffordTicket( String TicketSKU );
	
	public static native String GetCurrentHostAddress();
	public static native boolean IsDevServer();
	public static native String GetCurrentTeamID();

	/**
	 * HorqueSKUActivity uses this to hand the purchase UUID back to native code right after a
	 * purchase command.
	 */
	public static native void PostNativeResult(Object arg);

	public static native String At(int n);
	
	public static native void GoogleGameServicesSignedIn(String id, String name);
	public static native void GoogleGameServicesPic(long op, String url, String pic, String icon) ;
    public static native void GoogleGameServicesQuestComplete(String questId, String frientId);
    public static native void GoogleGameServicesSignedOut();
    
    public static native void GoogleGameServicesFriendsList(long op, String pageToken, String playerId, String[] names, String[] avatarIDs, String[] avatarURLs);

    public static native String GetTuningKey(String tuning_key);
    public static native String GetCurrentPrivateCode();
    public static native String GetScriptKey(String tuning_key);
    
	/**
	 * Returns the OS release string and model name straight from Build, without any caching.
	 */
	public static String GetOS() { return Build.VERSION.RELEASE; }
	public static String GetDeviceType() { return Build.MODEL; }
	public static String GetDeviceId() { return deviceId; }

	/**
	 * These four getters box the primitive fields, which are zero until something sets them.
	 */
	public static Integer GetDisplayWidth() { return displayWidth; }
	public static Integer GetDisplayHeight() { return displayHeight; }
	public static Float GetDpiWidth() { return dpiWidth; }
	public static Float GetDpiHeight() { return dpiHeight; }
	public static String GetDeviceMAC() { return deviceMAC; }
	public static String GetDeviceSerial() { return deviceSerial; }
	public static String GetAndroidID() { return androidID; }
	public static String GetIMEI() { return imei; }
	public static String GetInternalDir() { return internalDir; }
	public static String GetExternalDir() { return externalDir; }
	public static String GetExternalCacheDir() { return externalCacheDir; }
	public static String GetLanguage() { return language; }
	public static String GetAppVersion() { return appVersion; }
	public static String GetUserName() {return userName;}
	public static String GetGcmRegId() {return gcmRegId;}
	public static Boolean IsNetworkAvailable() {
		HorqueActivity activity = HorqueActivity.GetActivity();
		if (activity != null) {
			// Returns false when no activity is available.
			return Utils.IsNetworkAvailable(activity);
		} else {
			return false;
		}
	}
	public static String GetAppSecretString() {
		return appSecretString;
	}


	/**
	 * Returns the digest as 32 lowercase hex digits, leading zeros kept. Returns an empty string
	 * if MD5 is unavailable.
	 */
	public static String GetMD5(String string){
		String md5="";
		try {

			MessageDigest md =MessageDigest.getInstance("MD5");

			md.update(string.getBytes(StandardCharsets.UTF_8));

			md5= String.format("%032x", new BigInteger(1,md.digest()));

		} catch (NoSuchAlgorithmException e) {

			e.printStackTrace();

		}
		return md5;
	}
	
	public static String GetLocal(String name) {
		HorqueActivity activity = HorqueActivity.GetActivity();
		if (activity!= null) {
			// The activity check only decides between the lookup and "", because getLocal is
			// itself static and does not take the activity.
			return HorqueActivity.getLocal(name);
		} else {
			return "";
		}
	}
	
	public static String GetLocalSetting(String name) {
		HorqueActivity activity = HorqueActivity.GetActivity();
		if (activity!= null) {
			return HorqueActivity.GetLocalSetting(name);
		} else {
			return "";
		}
	}
	
    /**
     * Each call returns a new random UUID in its standard 36-character string form.
     */
    public static String GetUUID(){
        UUID uuid = UUID.randomUUID();
        return uuid.toString();
    }


	public static String GetDeepLinkString() {
		String link = deepLinkString.toString();
		// Empties the buffer after reading it, since StringBuffer.delete caps an end index past
		// the length. A second call returns "" until a new link is appended.
		deepLinkString.delete(0, deepLinkString.length() + 1);
		return link;
	}
	
	public static void SendJavaMessage(String msg, Object[] args) {
		// Always sends the message with a tag of 0.
		HorqueActivity.SendMessage(msg, 0L, args);
	}
	
	/**
	 * These public fields are read by the getters above. They stay null or zero until other code
	 * assigns them.
	 */
	public static StringBuffer deepLinkString = new StringBuffer();
	public static String externalDir;
	public static String externalCacheDir;
	public static String internalDir;
	public static String appVersion;
	public static String appVendorName = null;
	public static String userName;
	public static String language;
	public static String deviceId;
	public static String imei;
	public static String deviceMAC;
	public static String deviceSerial;
	public static String androidID;
	public static int displayWidth;
	public static int displayHeight;
	public static float dpiWidth;
	public static float dpiHeight;
	public static String gcmRegId = null;
	public static boolean getTokenFailed = false;
	static public AtomicBoolean shouldPurge = new AtomicBoolean(false);
	public static String appVersionName = null;
	public static String appKeyCode = null;
	public static String appChannelCode = null;
	public static String appSecretString = null;
	public static String GetAppKeyCode() {
		return appKeyCode;
	}
	public static String GetChannelCode() { return appChannelCode; }
	public static String GetAppVendor() {
		return appVendorName;
	}
	public static String GetAppVersionName() {
		return appVersionName;
	}
	public static void HTTPSendJSONRequest(long request_id, String url, String data, String contentType, byte[] postcontent, String[] headers) {
		// Forwards the request to HorqueActivity without any change.
		HorqueActivity.HTTPSendJSONRequest(request_id, url, data, contentType, postcontent, headers);
	}
	
	public static Boolean IsAvailableMemoryLow() {
		HorqueActivity activity = HorqueActivity.GetActivity();
		if (activity!= null) {
			return activity.IsAvailableMemoryLow();
		}
		// Reports false when there is no activity.
		return false;
	}
	
	public static Boolean IsTablet() {
		HorqueActivity activity = HorqueActivity.GetActivity();
		if (activity!= null) {
			return activity.IsTablet();
		}
		return false;
	}
	
	public static Long GetAvailableMemory() {
		// Starts at 0L, so the result is 0 when there is no activity.
		Long availTotalMemory = 0L;
		HorqueActivity activity = HorqueActivity.GetActivity();
		if (activity!= null) {
			availTotalMemory = activity.GetAvailableMemory();
		}
		
		return availTotalMemory;
	}
	
	public static Long GetAllocatedMemory() {
		// Returns 0L when there is no activity.
		Long allocatedMemory = 0L;
		HorqueActivity activity = HorqueActivity.GetActivity();
		if (activity!= null) {
			allocatedMemory = activity.GetAllocatedMemory();
		}
		
		return allocatedMemory;
	}
	
	/**
	 * The short name that is in force now: the daylight-saving one only inside daylight time.
	 * Synchronized so callers are serialized.
	 */
	public static synchronized String GetTimeZoneAbbreviation() {
		// Returns an empty string if no default time zone is available.
		String tz = "";
		TimeZone td = TimeZone.getDefault();
		if (td!= null) {
			tz = td.getDisplayName(td.inDaylightTime(new Date()), TimeZone.SHORT);
		}
		
		return tz;
	}
	
	public static void FlushMessageHandler() {
		HorqueActivity.FlushMessageHandler();
	}
	public static void InitOnGameThread() {
		HorqueActivity.InitOnGameThread();
	}
	
	public static boolean isWifi() {
		HorqueActivity activity = HorqueActivity.GetActivity();
		if (activity!= null) {
			return activity.isWifi();
		}
		
		return false;
	}
	public static String getTeamIDFromExFile() {
		// Both team ID helpers forward directly to Utils.
		return  Utils.getTeamIDFromExFile();
	}
	public static void saveTeamIDtoExFile(String teamID){
		Utils.saveTeamIDtoExFile(teamID);
	}

	public static Boolean DoNativeVendorLogin() {
		HorqueActivity activity = HorqueActivity.GetActivity();
		// Returns false when there is no activity. Otherwise the activity decides.
		return activity != null ? activity.DoVendorLogin() : false;
	}

}
