/*
 * Handles uncaught throwables by turning each into a JSON crash report and handing that report to
 * ServiceDispatchHelper. That helper sends the report on a background task and then calls the
 * previously installed handler with the same thread and throwable. The report mixes the
 * throwable's stack trace and cause, values stored in the SystemVariables singleton, live
 * connectivity, GPS and su probes, and the caller's metadata. If building the report or starting
 * the task throws, the previous handler receives the crash directly instead.
 */
package com.torvovan;

import android.content.Context;
import android.os.Build;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class TorvovanExceptionHandler.
 */
public class TorvovanExceptionHandler implements Thread.UncaughtExceptionHandler {

	/** The default exception handler. */
	private Thread.UncaughtExceptionHandler defaultExceptionHandler;

	/** The context. */
	private Context context = null;

	/** The Entered Application identifier by dev */
	private String appIdentifier = "";
	/**
	 * Caller-supplied extras sent as the metaData string; if it is null, building the report
	 * throws and the crash goes straight to the previous handler.
	 */
	private JSONObject crashMetaData;

	/**
	 * Instantiates a new torvovan exception handler.
	 * 
	 * @param pDefaultExceptionHandler
	 *            the exception handler
	 * @param pContext
	 *            the context
	 */
	public TorvovanExceptionHandler(Thread.UncaughtExceptionHandler pDefaultExceptionHandler, Context pContext, String appIdentifier, JSONObject metaData) {
		defaultExceptionHandler = pDefaultExceptionHandler;
		context = pContext;
		this.appIdentifier = appIdentifier;
		crashMetaData = metaData;
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Thread.UncaughtExceptionHandler#uncaughtException(java.lang.Thread, java.lang.Throwable)
	 */
	@Override
	public void uncaughtException(Thread t, Throwable e) {
		try {
			String jsonString = processDispatchPacket(e);
			// Hands the payload off to a background task; the previous handler is called from that
			// task after dispatch; a failure before this line hands the crash to it from the catch
			// below.
			new ServiceDispatchHelper(jsonString, t, e, context, appIdentifier, defaultExceptionHandler, "1").execute();
		} catch (Exception ex) {
			// Any Exception from report building, including JSONException or a
			// NullPointerException from unset package info, lands here, so the previous handler
			// still runs when reporting fails.
			ex.printStackTrace();
			if (defaultExceptionHandler != null) {
				defaultExceptionHandler.uncaughtException(t, e);
			}
		}

	}

	/**
	 * Process dispatch packet.
	 * 
	 * @param e
	 *            the exception thrown unhandledly
	 * @return the string
	 * @throws JSONException
	 *             the jSON exception
	 */
	private String processDispatchPacket(Throwable e) throws JSONException {
		// The full stack trace, including nested causes, is captured as text by printing into an
		// in-memory writer.
		final StringWriter result = new StringWriter();
		final PrintWriter printWriter = new PrintWriter(result);
		e.printStackTrace(printWriter);
		String stackTrace = result.toString();

		// Without a cause the report carries the literal text null rather than an absent key.
		String cause = "null";
		if (e.getCause() != null) {
			cause = e.getCause().toString();
		}

		String error_loc = "";

		JSONObject json = new JSONObject();
		json.put("lib_client", SystemVariables.getInstance().getCLIENT());
		json.put("lib_version", SystemVariables.getInstance().getCLIENT_VERSION());
		json.put("apptoken", appIdentifier);

		json.put("caused_by", cause);
		json.put("error_location", error_loc);
		json.put("app_package", SystemVariables.getInstance().getPackageInfo().packageName);
		json.put("app_version", SystemVariables.getInstance().getPackageInfo().versionCode);
		json.put("app_name", SystemVariables.getInstance().getPackageInfo().applicationInfo.name);
		json.put("device_os_ver", Build.VERSION.SDK_INT);
		json.put("device_manufacturer", Build.MANUFACTURER);
		json.put("device_brand", Build.BRAND);

		// The locale is reported by display name, and the date just below uses the device's
		// default date-time format, so both vary with the device language.
		json.put("device_locale", context.getResources().getConfiguration().locale.getDisplayName());
		DateFormat dateFormat = DateFormat.getDateTimeInstance();
		String date = dateFormat.format(new Date());

		json.put("system_dateString", date);
		// JSONObject.put replaces an existing key, so device_orientation ends up holding the
		// SystemVariables value put further down.
		json.put("device_orientation", context.getResources().getConfiguration().orientation);

		json.put("device_root_access", SystemVariables.isRooted());

		json.put("error_dmp", stackTrace);

		json.put("device_density", SystemVariables.getInstance().getDensity());
		json.put("device_width", SystemVariables.getInstance().getWidth_pixel());
		json.put("device_height", SystemVariables.getInstance().getHeight_pixel());
		json.put("device_xdpi", SystemVariables.getInstance().getX_dpi());
		json.put("device_ydpi", SystemVariables.getInstance().getY_dpi());
		json.put("device_orientation", SystemVariables.getInstance().getOrientation());
		json.put("device_total_memory", SystemVariables.getInstance().getTotal_memory());
		json.put("device_max_memory", SystemVariables.getInstance().getMax_memory());
		json.put("device_is_low_memory", SystemVariables.getInstance().isIs_low_mem());
		json.put("device_free_memory", SystemVariables.getInstance().getFree_memory());

		// Data and wifi are 1 or 0, and GPS is -1, 0 or 1, as returned by the SystemVariables
		// probes.
		json.put("device_data", SystemVariables.getStatus(context, "MOBILE"));
		json.put("device_wifi", SystemVariables.getStatus(context, "WIFI"));
		json.put("device_gps", SystemVariables.getStatusLocation(context));
		
		// The metadata is stored as its serialized string, so the receiver sees nested JSON text
		// rather than a nested object.
		json.put("metaData", crashMetaData.toString());
		
		return json.toString();
	}
}
