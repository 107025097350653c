/*
 * Gathers app and device details, installs a global crash handler, and turns custom events and
 * feedback into JSON envelopes that it hands to a dispatch task. activate must run first with an
 * 8-character token: it stores the token and context in static fields that every later call reads,
 * fills the SystemVariables singleton with package, display and memory data, installs the handler
 * and starts a FlushManager. The addReportExtra overloads write into one shared JSONObject, and
 * the crash handler is built with a reference to it. Each sendLEvent overload and
 * dispatchFeedbackForm builds the same app and device fields, adds its own payload, and passes the
 * serialized string to a new ServiceDispatchHelper with type code "2" for events or "3" for
 * feedback.
 */
package com.torvovan;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.MalformedJsonException;
import android.view.Display;
import android.view.WindowManager;

import java.text.DateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
Exception analytics and Event tracker SDK for android platform
**/

public class Torvovan {

	/**
	 * Token accepted by activate; it stays empty until a valid 8-character token arrives, and
	 * every envelope and dispatch task reads it from here.
	 */
	private static String ACCESS_KEY = "";
	/**
	 * Context kept from activate; the envelope builders and configureSystemVariables dereference
	 * it, so calling them before a successful activate throws a NullPointerException.
	 */
	private static Context parentContext;
	/**
	 * Extras shared by all addReportExtra overloads and passed by reference to the crash handler
	 * when it is constructed; later puts with the same key replace the earlier value.
	 */
	private static JSONObject crashReportExtra = new JSONObject();

	/**
	 * @param context
	 *            : Caller context instance
	 * 
	 * @param apptoken
	 *            : TorvoVan token (8 characters)
	 * 
	 *            activate : Initialize and hook TorvoVan library with the
	 *            caller application.
	 */
	public static void activate(Context context, String apptoken) {
		// Only a non-null token of exactly 8 characters goes on: "abcd1234" passes, while "abc" or
		// null only logs an error and leaves every static field and the default handler as they
		// were.
		if (apptoken != null && apptoken.length() == 8) {
			ACCESS_KEY = apptoken;
			parentContext = context;
			// The key and context must be stored first because configureSystemVariables and
			// setupExceptionHandler both read the static fields rather than taking parameters.
			configureSystemVariables();
			setupExceptionHandler();
			// A new FlushManager is built and executed on every successful activate call, so
			// calling activate twice starts it twice, even though the handler itself is installed
			// only once.
			FlushManager flushManager = new FlushManager(context);
			flushManager.execute();
		} else {
			Log.e("TorvoVan", "invalid app id");
		}
	}

	
	/**
	 * @param key, value
	 *            : Info key and values to be send.
	 * 
	 * addReportExtra(String,String) : Send extra Information with crash report. ex: logged in email address etc.
	 */
	public static void addReportExtra(String key, String value) {
		try {
			// Keys must be non-null and non-empty, and for this overload the value must be
			// non-null too. Comparing with "" ignoring case is the same as an emptiness test. Any
			// JSON exception is swallowed, so a rejected entry fails silently.
			if (key != null && value != null && !key.equalsIgnoreCase("")) {
				crashReportExtra.put(key, value);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * @param key, value
	 *            : Info key and values to be send.
	 * 
	 * addReportExtra(String,bolean) : Send extra Information with crash report. ex: Loggedin or not etc.
	 */
	public static void addReportExtra(String key, boolean value) {
		try {
			if (key != null && !key.equalsIgnoreCase("")) {
				// Booleans are stored as the strings "true" or "false", not as JSON booleans, so
				// the receiver sees quoted text.
				String val = "false";
				if (value)
					val = "true";
				crashReportExtra.put(key, val);
			}

		} catch (Exception e) {
		}
	}

	/**
	 * @param key, value
	 *            : Info key and values to be send.
	 * 
	 * addReportExtra(String,int) : Send extra Information with crash report. ex: battery level etc.
	 */
	public static void addReportExtra(String key, int value) {
		try {
			if (key != null && !key.equalsIgnoreCase("")) {
				// Ints are stored as JSON numbers, unlike the boolean overload, which converts its
				// value to text.
				crashReportExtra.put(key, value);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * @param key, value
	 *            : Info key and values to be send.
	 * 
	 * addReportExtra(String,float) : Send extra Information with crash report.
	 */
	public static void addReportExtra(String key, float value) {
		try {
			if (key != null && !key.equalsIgnoreCase("")) {
				// The float widens to double before it is stored, so 0.1f is kept as
				// 0.10000000149011612. NaN or infinity makes JSONObject throw, and the empty catch
				// drops the entry.
				crashReportExtra.put(key, value);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * @param key, value
	 *            : Info key and values to be send.
	 * 
	 * addReportExtra(String,double) : Send extra Information with crash report.
	 */
	public static void addReportExtra(String key, double value) {
		try {
			if (key != null && !key.equalsIgnoreCase("")) {
				// A NaN or infinite double is rejected by JSONObject with an exception that the
				// empty catch swallows, so such an entry is never recorded.
				crashReportExtra.put(key, value);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * setupExceptionHandler() : initialize exception handler
	 */
	private static void setupExceptionHandler() {
		Thread.UncaughtExceptionHandler currentHandler = Thread
				.getDefaultUncaughtExceptionHandler();
		// Only installs a handler when the current default is not already a
		// TorvovanExceptionHandler, so repeated activate calls leave a single handler in place.
		if (!(currentHandler instanceof TorvovanExceptionHandler)) {
			// The previous default handler, possibly null, is handed to the new handler along with
			// the context, the current token string and the shared extras object.
			Thread.setDefaultUncaughtExceptionHandler(new TorvovanExceptionHandler(
					currentHandler, parentContext, ACCESS_KEY,crashReportExtra));
		}
	}

	
	/**
	 * configureSystemVariables : capture Device specific details like RAM
	 * usage,device density etc..
	 */
	private static void configureSystemVariables() {

		// Each of the three blocks has its own try, so a failure reading package info does not
		// stop display or memory capture, and the reverse. Only this block prints its stack trace;
		// the other two fail silently.
		try {
			PackageManager pm = parentContext.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(parentContext.getPackageName(),
					0);
			SystemVariables.getInstance().setPackageInfo(pi);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Metrics come from the default display of the window service at the moment activate runs,
		// so later screen changes are not reflected in the stored width, height or density.
		try {
			DisplayMetrics metrics = new DisplayMetrics();
			Display display = ((WindowManager) parentContext
					.getSystemService(Context.WINDOW_SERVICE))
					.getDefaultDisplay();
			display.getMetrics(metrics);
			SystemVariables.getInstance().setDensity(metrics.density);
			SystemVariables.getInstance().setWidth_pixel(metrics.widthPixels);
			SystemVariables.getInstance().setHeight_pixel(metrics.heightPixels);
			SystemVariables.getInstance().setX_dpi(metrics.xdpi);
			SystemVariables.getInstance().setY_dpi(metrics.ydpi);
			// Display.getRotation returns one of the Surface rotation constants, 0 to 3, which is
			// a different value set from Configuration.orientation used in the envelopes.
			SystemVariables.getInstance().setOrientation(
					display.getRotation());

		} catch (Exception ex) {
		}

		// availMem, threshold and lowMemory describe the whole system as reported by
		// ActivityManager, while the Runtime figures below describe only this process's Java heap.
		// All of them are a snapshot taken at activation and are not refreshed before each event.
		try {
			ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
			((ActivityManager) parentContext
					.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(mi);
			SystemVariables.getInstance().setAvail_mem(mi.availMem);
			SystemVariables.getInstance().setThres_memory(mi.threshold);
			// With Runtime, totalMemory is the heap currently reserved, maxMemory the most the
			// heap may grow to, and freeMemory the unused part of the reserved heap, so free is
			// always at most total.
			SystemVariables.getInstance().setTotal_memory(
					Runtime.getRuntime().totalMemory());
			SystemVariables.getInstance().setIs_low_mem(mi.lowMemory);
			SystemVariables.getInstance().setMax_memory(
					Runtime.getRuntime().maxMemory());
			SystemVariables.getInstance().setFree_memory(
					Runtime.getRuntime().freeMemory());

		} catch (Exception ex) {

		}

	}

	/**
	 * @param key
	 *            , value : key and value for the event
	 * 
	 *            sendLEvent(String,String) : capture the event type-String
	 *            material's to be send
	 */
	public static void sendLEvent(String key, String value) {
		// Building fails as a whole: any exception thrown before execute, such as a null
		// parentContext, is caught and printed, and then no task is created, so the event is
		// dropped.
		try {
			JSONObject envelope = new JSONObject();
			envelope.put("lib_client", SystemVariables.getInstance()
					.getCLIENT());
			envelope.put("lib_version", SystemVariables.getInstance()
					.getCLIENT_VERSION());
			// The token is read from the static field when the envelope is built, so an event sent
			// before a valid activate carries an empty token if it gets this far.
			envelope.put("apptoken", ACCESS_KEY);
			envelope.put("app_package", SystemVariables.getInstance()
					.getPackageInfo().packageName);
			envelope.put("app_version", SystemVariables.getInstance()
					.getPackageInfo().versionCode);
			envelope.put("app_name", SystemVariables.getInstance()
					.getPackageInfo().applicationInfo.name);

			envelope.put("device_os_ver", Build.VERSION.SDK_INT);
			envelope.put("device_manufacturer", Build.MANUFACTURER);
			envelope.put("device_brand", Build.BRAND);
			// The locale name comes from the default Locale.getDisplayName, so it is localized
			// text, not a language code.
			envelope.put("device_locale",
					parentContext.getResources().getConfiguration().locale
							.getDisplayName());
			// The timestamp is a string formatted in the device's default locale and time zone,
			// not an epoch value, so its layout varies between devices.
			envelope.put("system_dateString", DateFormat
					.getDateTimeInstance().format(new Date()));
			// The Configuration orientation stored here (1 for portrait, 2 for landscape) is
			// replaced further down, because a second put on the same key overwrites the first;
			// the sent value is the rotation captured at activate.
			envelope.put("device_orientation", parentContext.getResources()
					.getConfiguration().orientation);
			// The root check and the network and GPS checks below run at the time of each call,
			// unlike the display and memory fields, which come from the stored snapshot.
			envelope.put("device_root_access", SystemVariables.isRooted());
			envelope.put("event_key", key);
			envelope.put("event_value", value);

			envelope.put("device_density", SystemVariables.getInstance()
					.getDensity());
			envelope.put("device_width", SystemVariables.getInstance()
					.getWidth_pixel());
			envelope.put("device_height", SystemVariables.getInstance()
					.getHeight_pixel());
			envelope.put("device_xdpi", SystemVariables.getInstance()
					.getX_dpi());
			envelope.put("device_ydpi", SystemVariables.getInstance()
					.getY_dpi());
			envelope.put("device_orientation", SystemVariables
					.getInstance().getOrientation());
			envelope.put("device_total_memory", SystemVariables
					.getInstance().getTotal_memory());
			envelope.put("device_max_memory", SystemVariables.getInstance()
					.getMax_memory());
			envelope.put("device_is_low_memory", SystemVariables
					.getInstance().isIs_low_mem());
			envelope.put("device_free_memory", SystemVariables.getInstance()
					.getFree_memory());
			// Two separate getStatus calls with "MOBILE" and "WIFI" fill device_data and
			// device_wifi.
			envelope.put("device_data", SystemVariables.getStatus(
					parentContext, "MOBILE"));
			envelope.put("device_wifi", SystemVariables.getStatus(
					parentContext, "WIFI"));
			envelope.put("device_gps", SystemVariables
					.getStatusLocation(parentContext));

			String payload = envelope.toString();

			// Type code "2" is used by every sendLEvent overload; the three null arguments take no
			// part for events. A new task is created for each call.
			ServiceDispatchHelper task = new ServiceDispatchHelper(payload,
					null, null, parentContext, ACCESS_KEY, null, "2");
			task.execute();

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * @param key
	 *            , value : key and value for the event
	 * 
	 *            sendLEvent(String,int) : capture the event type-int
	 *            material's to be send
	 */
	public static void sendLEvent(String key, int value) {
		// Identical to the String overload apart from the value type; any change to the envelope
		// fields has to be repeated in all five overloads and in dispatchFeedbackForm.
		try {

			JSONObject envelope = new JSONObject();
			envelope.put("lib_client", SystemVariables.getInstance()
					.getCLIENT());
			envelope.put("lib_version", SystemVariables.getInstance()
					.getCLIENT_VERSION());
			envelope.put("apptoken", ACCESS_KEY);
			envelope.put("app_package", SystemVariables.getInstance()
					.getPackageInfo().packageName);
			envelope.put("app_version", SystemVariables.getInstance()
					.getPackageInfo().versionCode);
			envelope.put("app_name", SystemVariables.getInstance()
					.getPackageInfo().applicationInfo.name);

			envelope.put("device_os_ver", Build.VERSION.SDK_INT);
			envelope.put("device_manufacturer", Build.MANUFACTURER);
			envelope.put("device_brand", Build.BRAND);
			envelope.put("device_locale",
					parentContext.getResources().getConfiguration().locale
							.getDisplayName());
			envelope.put("system_dateString", DateFormat
					.getDateTimeInstance().format(new Date()));
			envelope.put("device_orientation", parentContext.getResources()
					.getConfiguration().orientation);
			envelope.put("device_root_access", SystemVariables.isRooted());
			envelope.put("event_key", key);
			// The int goes into event_value as a JSON number, whereas the JSONObject overload
			// sends its value as text.
			envelope.put("event_value", value);

			envelope.put("device_density", SystemVariables.getInstance()
					.getDensity());
			envelope.put("device_width", SystemVariables.getInstance()
					.getWidth_pixel());
			envelope.put("device_height", SystemVariables.getInstance()
					.getHeight_pixel());
			envelope.put("device_xdpi", SystemVariables.getInstance()
					.getX_dpi());
			envelope.put("device_ydpi", SystemVariables.getInstance()
					.getY_dpi());
			envelope.put("device_orientation", SystemVariables
					.getInstance().getOrientation());
			envelope.put("device_total_memory", SystemVariables
					.getInstance().getTotal_memory());
			envelope.put("device_max_memory", SystemVariables.getInstance()
					.getMax_memory());
			envelope.put("device_is_low_memory", SystemVariables
					.getInstance().isIs_low_mem());
			envelope.put("device_free_memory", SystemVariables.getInstance()
					.getFree_memory());
			envelope.put("device_data", SystemVariables.getStatus(
					parentContext, "MOBILE"));
			envelope.put("device_wifi", SystemVariables.getStatus(
					parentContext, "WIFI"));
			envelope.put("device_gps", SystemVariables
					.getStatusLocation(parentContext));

			String payload = envelope.toString();

			ServiceDispatchHelper task = new ServiceDispatchHelper(payload,
					null, null, parentContext, ACCESS_KEY, null, "2");
			task.execute();

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * @param key
	 *            , value : key and value for the event
	 * 
	 *            sendLEvent(String,boolean) : capture the event type-boolean
	 *            material's to be send
	 */
	public static void sendLEvent(String key, boolean value) {
		try {

			JSONObject envelope = new JSONObject();
			envelope.put("lib_client", SystemVariables.getInstance()
					.getCLIENT());
			envelope.put("lib_version", SystemVariables.getInstance()
					.getCLIENT_VERSION());
			envelope.put("apptoken", ACCESS_KEY);
			envelope.put("app_package", SystemVariables.getInstance()
					.getPackageInfo().packageName);
			envelope.put("app_version", SystemVariables.getInstance()
					.getPackageInfo().versionCode);
			envelope.put("app_name", SystemVariables.getInstance()
					.getPackageInfo().applicationInfo.name);

			envelope.put("device_os_ver", Build.VERSION.SDK_INT);
			envelope.put("device_manufacturer", Build.MANUFACTURER);
			envelope.put("device_brand", Build.BRAND);
			envelope.put("device_locale",
					parentContext.getResources().getConfiguration().locale
							.getDisplayName());
			envelope.put("system_dateString", DateFormat
					.getDateTimeInstance().format(new Date()));
			envelope.put("device_orientation", parentContext.getResources()
					.getConfiguration().orientation);
			envelope.put("device_root_access", SystemVariables.isRooted());
			envelope.put("event_key", key);
			// The boolean goes in as a real JSON boolean here, unlike addReportExtra, which stores
			// booleans as strings.
			envelope.put("event_value", value);

			envelope.put("device_density", SystemVariables.getInstance()
					.getDensity());
			envelope.put("device_width", SystemVariables.getInstance()
					.getWidth_pixel());
			envelope.put("device_height", SystemVariables.getInstance()
					.getHeight_pixel());
			envelope.put("device_xdpi", SystemVariables.getInstance()
					.getX_dpi());
			envelope.put("device_ydpi", SystemVariables.getInstance()
					.getY_dpi());
			envelope.put("device_orientation", SystemVariables
					.getInstance().getOrientation());
			envelope.put("device_total_memory", SystemVariables
					.getInstance().getTotal_memory());
			envelope.put("device_max_memory", SystemVariables.getInstance()
					.getMax_memory());
			envelope.put("device_is_low_memory", SystemVariables
					.getInstance().isIs_low_mem());
			envelope.put("device_free_memory", SystemVariables.getInstance()
					.getFree_memory());
			envelope.put("device_data", SystemVariables.getStatus(
					parentContext, "MOBILE"));
			envelope.put("device_wifi", SystemVariables.getStatus(
					parentContext, "WIFI"));
			envelope.put("device_gps", SystemVariables
					.getStatusLocation(parentContext));

			String payload = envelope.toString();

			ServiceDispatchHelper task = new ServiceDispatchHelper(payload,
					null, null, parentContext, ACCESS_KEY, null, "2");
			task.execute();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * @param key
	 *            , value : key and value (float) for the event
	 * 
	 *            sendLEvent(String,float) : capture the event type-float
	 *            material's to be send
	 */
	public static void sendLEvent(String key, float value) {
		try {
			JSONObject envelope = new JSONObject();
			envelope.put("lib_client", SystemVariables.getInstance()
					.getCLIENT());
			envelope.put("lib_version", SystemVariables.getInstance()
					.getCLIENT_VERSION());
			envelope.put("apptoken", ACCESS_KEY);
			envelope.put("app_package", SystemVariables.getInstance()
					.getPackageInfo().packageName);
			envelope.put("app_version", SystemVariables.getInstance()
					.getPackageInfo().versionCode);
			envelope.put("app_name", SystemVariables.getInstance()
					.getPackageInfo().applicationInfo.name);

			envelope.put("device_os_ver", Build.VERSION.SDK_INT);
			envelope.put("device_manufacturer", Build.MANUFACTURER);
			envelope.put("device_brand", Build.BRAND);
			envelope.put("device_locale",
					parentContext.getResources().getConfiguration().locale
							.getDisplayName());
			envelope.put("system_dateString", DateFormat
					.getDateTimeInstance().format(new Date()));
			envelope.put("device_orientation", parentContext.getResources()
					.getConfiguration().orientation);
			envelope.put("device_root_access", SystemVariables.isRooted());
			envelope.put("event_key", key);
			// The float widens to double as in addReportExtra, so 0.1f is sent as
			// 0.10000000149011612, and NaN or infinity throws, which the catch prints and the
			// event is not sent.
			envelope.put("event_value", value);

			envelope.put("device_density", SystemVariables.getInstance()
					.getDensity());
			envelope.put("device_width", SystemVariables.getInstance()
					.getWidth_pixel());
			envelope.put("device_height", SystemVariables.getInstance()
					.getHeight_pixel());
			envelope.put("device_xdpi", SystemVariables.getInstance()
					.getX_dpi());
			envelope.put("device_ydpi", SystemVariables.getInstance()
					.getY_dpi());
			envelope.put("device_orientation", SystemVariables
					.getInstance().getOrientation());
			envelope.put("device_total_memory", SystemVariables
					.getInstance().getTotal_memory());
			envelope.put("device_max_memory", SystemVariables.getInstance()
					.getMax_memory());
			envelope.put("device_is_low_memory", SystemVariables
					.getInstance().isIs_low_mem());
			envelope.put("device_free_memory", SystemVariables.getInstance()
					.getFree_memory());
			envelope.put("device_data", SystemVariables.getStatus(
					parentContext, "MOBILE"));
			envelope.put("device_wifi", SystemVariables.getStatus(
					parentContext, "WIFI"));
			envelope.put("device_gps", SystemVariables
					.getStatusLocation(parentContext));

			String payload = envelope.toString();

			ServiceDispatchHelper task = new ServiceDispatchHelper(payload,
					null, null, parentContext, ACCESS_KEY, null, "2");
			task.execute();

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * @param key
	 *            , value : key and value (json object) for the event
	 * 
	 *            sendLEvent(String,JSONObject) : capture the event type-json
	 *            material's to be send
	 */
	public static void sendLEvent(String key, JSONObject value) {
		try {
			JSONObject envelope = new JSONObject();
			envelope.put("lib_client", SystemVariables.getInstance()
					.getCLIENT());
			envelope.put("lib_version", SystemVariables.getInstance()
					.getCLIENT_VERSION());
			envelope.put("apptoken", ACCESS_KEY);
			envelope.put("app_package", SystemVariables.getInstance()
					.getPackageInfo().packageName);
			envelope.put("app_version", SystemVariables.getInstance()
					.getPackageInfo().versionCode);
			envelope.put("app_name", SystemVariables.getInstance()
					.getPackageInfo().applicationInfo.name);

			envelope.put("device_os_ver", Build.VERSION.SDK_INT);
			envelope.put("device_manufacturer", Build.MANUFACTURER);
			envelope.put("device_brand", Build.BRAND);
			envelope.put("device_locale",
					parentContext.getResources().getConfiguration().locale
							.getDisplayName());
			envelope.put("system_dateString", DateFormat
					.getDateTimeInstance().format(new Date()));
			envelope.put("device_orientation", parentContext.getResources()
					.getConfiguration().orientation);
			envelope.put("device_root_access", SystemVariables.isRooted());
			envelope.put("event_key", key);
			// The nested object is sent as a serialized string, not as a nested JSON object, so
			// the receiver must parse it a second time. A null value throws here and the event is
			// dropped.
			envelope.put("event_value", value.toString());

			envelope.put("device_density", SystemVariables.getInstance()
					.getDensity());
			envelope.put("device_width", SystemVariables.getInstance()
					.getWidth_pixel());
			envelope.put("device_height", SystemVariables.getInstance()
					.getHeight_pixel());
			envelope.put("device_xdpi", SystemVariables.getInstance()
					.getX_dpi());
			envelope.put("device_ydpi", SystemVariables.getInstance()
					.getY_dpi());
			envelope.put("device_orientation", SystemVariables
					.getInstance().getOrientation());
			envelope.put("device_total_memory", SystemVariables
					.getInstance().getTotal_memory());
			envelope.put("device_max_memory", SystemVariables.getInstance()
					.getMax_memory());
			envelope.put("device_is_low_memory", SystemVariables
					.getInstance().isIs_low_mem());
			envelope.put("device_free_memory", SystemVariables.getInstance()
					.getFree_memory());
			envelope.put("device_data", SystemVariables.getStatus(
					parentContext, "MOBILE"));
			envelope.put("device_wifi", SystemVariables.getStatus(
					parentContext, "WIFI"));
			envelope.put("device_gps", SystemVariables
					.getStatusLocation(parentContext));

			String payload = envelope.toString();

			ServiceDispatchHelper task = new ServiceDispatchHelper(payload,
					null, null, parentContext, ACCESS_KEY, null, "2");
			task.execute();

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * @param obj
	 *            : Json Object of feedback material
	 * 
	 *            dispatchFeedbackForm : dispatch feedback data to the server.
	 */
	public static void dispatchFeedbackForm(JSONObject obj)
			throws MalformedJsonException {

		// Every statement is inside this try and its catch takes any Exception, so the declared
		// MalformedJsonException never leaves the method body; callers must still handle it
		// because it is a checked exception.
		try {

			JSONObject envelope = new JSONObject();
			envelope.put("lib_client", SystemVariables.getInstance()
					.getCLIENT());
			envelope.put("lib_version", SystemVariables.getInstance()
					.getCLIENT_VERSION());
			envelope.put("apptoken", ACCESS_KEY);
			envelope.put("app_package", SystemVariables.getInstance()
					.getPackageInfo().packageName);
			envelope.put("app_version", SystemVariables.getInstance()
					.getPackageInfo().versionCode);
			envelope.put("app_name", SystemVariables.getInstance()
					.getPackageInfo().applicationInfo.name);

			envelope.put("device_os_ver", Build.VERSION.SDK_INT);
			envelope.put("device_manufacturer", Build.MANUFACTURER);
			envelope.put("device_brand", Build.BRAND);
			envelope.put("device_locale",
					parentContext.getResources().getConfiguration().locale
							.getDisplayName());
			envelope.put("system_dateString", DateFormat
					.getDateTimeInstance().format(new Date()));
			envelope.put("device_orientation", parentContext.getResources()
					.getConfiguration().orientation);
			envelope.put("device_root_access", SystemVariables.isRooted());

			envelope.put("device_density", SystemVariables.getInstance()
					.getDensity());
			// The feedback object is embedded as text, like the JSONObject event value; a null obj
			// throws here, and the catch prints it without dispatching anything.
			envelope.put("feedback_payload", obj.toString());
			envelope.put("device_width", SystemVariables.getInstance()
					.getWidth_pixel());
			envelope.put("device_height", SystemVariables.getInstance()
					.getHeight_pixel());
			envelope.put("device_xdpi", SystemVariables.getInstance()
					.getX_dpi());
			envelope.put("device_ydpi", SystemVariables.getInstance()
					.getY_dpi());
			envelope.put("device_orientation", SystemVariables
					.getInstance().getOrientation());
			envelope.put("device_total_memory", SystemVariables
					.getInstance().getTotal_memory());
			envelope.put("device_max_memory", SystemVariables.getInstance()
					.getMax_memory());
			envelope.put("device_is_low_memory", SystemVariables
					.getInstance().isIs_low_mem());
			envelope.put("device_free_memory", SystemVariables.getInstance()
					.getFree_memory());
			envelope.put("device_data", SystemVariables.getStatus(
					parentContext, "MOBILE"));
			envelope.put("device_wifi", SystemVariables.getStatus(
					parentContext, "WIFI"));
			envelope.put("device_gps", SystemVariables
					.getStatusLocation(parentContext));

			String payload = envelope.toString();

			// Feedback uses type code "3", which is the only difference in dispatch from events;
			// the rest of the envelope matches sendLEvent apart from the missing event_key and
			// event_value.
			ServiceDispatchHelper task = new ServiceDispatchHelper(payload,
					null, null, parentContext, ACCESS_KEY, null, "3");
			task.execute();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

}
