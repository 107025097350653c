/*
 * Activates the Torvovan library with the application context and an app ID when the process
 * starts.
 */
package com.belvelia.freecalldialer;

import android.app.Application;

import com.torvovan.Torvovan;

public class FreeDialerApplication extends Application {
    @Override
    public void onCreate() {

        super.onCreate();

        Torvovan.activate(getApplicationContext(),"YOUR_TORVOVAN_APP_ID");
    }
}
