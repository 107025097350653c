package com.torvovan;

import android.content.Context;
import android.os.AsyncTask;

/**
 * This is separate Worker thread class, created to send the crash report
 * 
 */
public class ServiceDispatchHelper extends AsyncTask<Void, Void, Void> {
	
	/** The Error Payload is a stringified JSONObject */
	String payload = "";
	
	/** The problematic thread */
	Thread thread = null;
	
	/** The exception thrown */
	Throwable exception = null;
	
	/** App tracking token */
	String appIdentifier = "";
	
	/** The dispatch mode of the packet */
	String eventMode = "";
	
	/** The app perspective default exception handler. */
	Thread.UncaughtExceptionHandler defaultExceptionHandler = null;
	
	/** The context of the App */
	Context parent;

	/**
	 * The Constructor
	 * @param payload - The Error Payload
	 * @param thread - The problematic thread
	 * @param exception - The exception thrown
	 * @param parent - The context of the App
	 * @param appIdentifier - App tracking token
	 * @param defaultExceptionHandler - The app perspective default exception handler
	 * @param eventMode - The dispatch mode of the packet
	 */
	public ServiceDispatchHelper(String payload, Thread thread, Throwable exception,
			Context parent, String appIdentifier, Thread.UncaughtExceptionHandler defaultExceptionHandler, String eventMode) {
		this.payload = payload;
		this.thread = thread;
		this.exception = exception;
		this.appIdentifier = appIdentifier;
		this.eventMode = eventMode;
		this.defaultExceptionHandler = defaultExceptionHandler;
		this.parent = parent;
	}

	@Override
	protected Void doInBackground(Void... params) {
		// Runs the network send and then the chained handler on the AsyncTask worker thread, not
		// on the crashed thread.
		new Dispatcher(parent).dispatchError(payload, appIdentifier, eventMode);
		// With no previous handler the crashed thread is not passed on to anyone after the report
		// is sent.
		if(defaultExceptionHandler != null){
			// Called after dispatchError returns, so the previous handler, which may end the
			// process, runs only once the send has finished or failed.
			defaultExceptionHandler.uncaughtException(thread, exception);
		}
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		// DO NOTHING
	}
}
