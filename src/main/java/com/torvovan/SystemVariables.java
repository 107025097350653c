/*
 * Keeps device and package facts in one process-wide instance that is filled through its setters
 * and read back by the crash handler when it builds a report. It also offers static probes for
 * network connectivity, GPS provider state and the presence of an su binary. The instance is
 * created lazily on the first getInstance call and holds whatever was last set; every field starts
 * at zero, false or null. The network and location probes look up the package name through
 * getInstance().getPackageInfo(), so setPackageInfo must be called before either probe runs.
 */
package com.torvovan;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;

/**
 * The Class SystemVariables.
 */
public class SystemVariables {

	/** The Singleton instance. */
	private static SystemVariables systemVariables = null;
	/**
	 * Sent as lib_client and lib_version in each crash report; both are fixed strings with no
	 * setters.
	 */
	private final String CLIENT = "TorvoVan";
	private final String CLIENT_VERSION = "7.0";
	
	/** The package info. */
	private PackageInfo packageInfo;
			
			/** The density. */
			private float density = 0f;
					/**
					 * These fields are plain holders with no validation or unit conversion; each
					 * value stays at 0 until its setter is called, and the crash report then sends
					 * that 0.
					 */
					private float x_dpi = 0f;
					private float y_dpi = 0f;
					private int density_dpi = 0;
					
					/** The device resolution. */
					private int height_pixel = 0;
					private int width_pixel = 0;
					
					/** The orientation. */
					private int orientation = 0;
					/**
					 * The avail mem
					 */
					private long avail_mem = 0;
					/**
					 * The thres_memory
					 */
					private long thres_memory = 0;
					
					
					/**
					 * Sent as device_free_memory and device_max_memory; like the other memory
					 * fields they are never computed here, only stored from the setters.
					 */
					private long free_memory = 0;
					private long max_memory = 0;
					
					private long total_memory = 0;
					
					private boolean is_low_mem = false;
					
					
					/**
					 * Instantiates a new system variables.
					 */
					private SystemVariables(){}
					
					public String getCLIENT() {
						return CLIENT;
					}
					
					public String getCLIENT_VERSION() {
						return CLIENT_VERSION;
					}
					
					/**
					 * Lazily creates the single instance on first call; later calls return that
					 * same object, so values set through one reference are seen by every caller,
					 * including the static probes.
					 */
					public static SystemVariables getInstance(){
						if( systemVariables == null){
							systemVariables = new SystemVariables();
						}
						
						return systemVariables;
					}
					
					/**
					 * Null until setPackageInfo is called; the probes below and the crash handler
					 * dereference it, so a missing call ends in a NullPointerException.
					 */
					public PackageInfo getPackageInfo() {
						return packageInfo;
					}
					public void setPackageInfo(PackageInfo packageInfo) {
						this.packageInfo = packageInfo;
					}
					
					
					
					public float getDensity() {
						return density;
					}
					
					public void setDensity(float density) {
						this.density = density;
					}
					
					
					public float getX_dpi() {
						return x_dpi;
					}
					
					public void setX_dpi(float x_dpi) {
						this.x_dpi = x_dpi;
					}
					
					public float getY_dpi() {
						return y_dpi;
					}
					
					public void setY_dpi(float y_dpi) {
						this.y_dpi = y_dpi;
					}
					
					public int getDensity_dpi() {
						return density_dpi;
					}
					
					public void setDensity_dpi(int density_dpi) {
						this.density_dpi = density_dpi;
					}
					
					public int getHeight_pixel() {
						return height_pixel;
					}
					
					public void setHeight_pixel(int height_pixel) {
						this.height_pixel = height_pixel;
					}
					
					public int getWidth_pixel() {
						return width_pixel;
					}
					
					public void setWidth_pixel(int width_pixel) {
						this.width_pixel = width_pixel;
					}
					
					public int getOrientation() {
						return orientation;
					}
					
					public void setOrientation(int orientation) {
						this.orientation = orientation;
					}
					
					/**
					 * Gets the avail mem.
					 * 
					 * @return the avail mem
					 */
					public long getAvail_mem() {
						return avail_mem;
					}
					/**
					 * Sets the avail mem.
					 * 
					 * @param avail_mem
					 *            the new avail mem
					 */
					public void setAvail_mem(long avail_mem) {
						this.avail_mem = avail_mem;
					}
					/**
					 * Gets the thres memory.
					 * 
					 * @return the thres memory
					 */
					public long getThres_memory() {
						return thres_memory;
					}
					/**
					 * Sets the thres memory.
					 * 
					 * @param thres_memory
					 *            the new thres memory
					 */
					public void setThres_memory(long thres_memory) {
						this.thres_memory = thres_memory;
					}
					
					
					public long getTotal_memory() {
						return total_memory;
					}
					
					public void setTotal_memory(long total_memory) {
						this.total_memory = total_memory;
					}
					
					public boolean isIs_low_mem() {
						return is_low_mem;
					}
					
					public void setIs_low_mem(boolean is_low_mem) {
						this.is_low_mem = is_low_mem;
					}
					
					public long getFree_memory() {
						return free_memory;
					}
					
					public void setFree_memory(long free_memory) {
						this.free_memory = free_memory;
					}
					
					public long getMax_memory() {
						return max_memory;
					}
					
					public void setMax_memory(long max_memory) {
						this.max_memory = max_memory;
					}
					
					/**
					 * Gets the status.
					 * 
					 * @param context
					 *            the context
					 * @param type
					 *            the type
					 * @return the status
					 */
					public static int getStatus(Context context,
							String type) {
						// Result is 1 if any network whose type name matches type is connected,
						// otherwise 0; 0 is also returned when the package lacks
						// ACCESS_NETWORK_STATE.
						int status_on = 0;
						PackageManager pm = context.getPackageManager();
						int hasPerm = pm.checkPermission(android.Manifest.permission.ACCESS_NETWORK_STATE, getInstance().getPackageInfo().packageName);
						if(hasPerm == PackageManager.PERMISSION_GRANTED){
							
							ConnectivityManager connectivityManager = (ConnectivityManager) context
									.getSystemService(Context.CONNECTIVITY_SERVICE);
							
							NetworkInfo networkinfo[] = connectivityManager.getAllNetworkInfo();
							
							for(int i =0; i < networkinfo.length; i++){
								// Type names compare case-insensitively, so the handler's "MOBILE"
								// and "WIFI" match regardless of how the platform capitalises
								// them.
								if(type.equalsIgnoreCase(networkinfo[i].getTypeName())){
									if(networkinfo[i].isConnected()){
										status_on = 1;
									}
								}
							}
							
							return status_on;
						}
						return status_on;
					}
					
					/**
					 * True only if a file named su exists in one of the listed directories; it
					 * checks existence, not that the file can run.
					 */
					public static boolean isRooted() {
						return findBinary("su");
					}
					
					private static boolean findBinary(String binaryName) {
						boolean found = false;
						if (!found) {
							// Each entry ends in a slash so that appending the name, for example
							// "su", yields a full path such as /sbin/su.
							String[] places = { "/sbin/", "/system/bin/", "/system/xbin/",
									"/data/local/xbin/", "/data/local/bin/",
									"/system/sd/xbin/", "/system/bin/failsafe/", "/data/local/" };
							for (String where : places) {
								// The first existing path stops the search, so the order only
								// affects how many paths are probed.
								if (new File(where + binaryName).exists()) {
									found = true;
									break;
								}
							}
						}
						return found;
					}
					
					/**
					 * Gets the status location.
					 * 
					 * @param context
					 *            the context
					 * @return the status location
					 */
					public static int getStatusLocation(Context context) {
						// Three-way result: -1 when ACCESS_FINE_LOCATION is not granted, 0 when
						// the GPS provider is disabled, 1 when it is enabled; no other location
						// provider is queried.
						int status_on = -1;
						
						PackageManager pm = context.getPackageManager();
						int hasPerm = pm.checkPermission(android.Manifest.permission.ACCESS_FINE_LOCATION, getInstance().getPackageInfo().packageName);
						if(hasPerm == PackageManager.PERMISSION_GRANTED){
							LocationManager locationManager = (LocationManager) context
									.getSystemService(Context.LOCATION_SERVICE);
							if (!locationManager
									.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
								status_on = 0;
							} else {
								status_on = 1;
							}
						}
						
						return status_on;
					}
					
}
