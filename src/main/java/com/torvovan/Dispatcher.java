/*
 * Sends one log payload to the dispatch endpoint as a form-encoded POST. When the host cannot be
 * resolved, it keeps the request body in shared preferences instead. Stored bodies are appended
 * with a "----------" separator so FlushManager can later split them apart and resend them.
 */
package com.torvovan;

import android.content.Context;

import java.net.URLEncoder;
import java.net.UnknownHostException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class Dispatcher {
	private Context parent;

	public Dispatcher(Context context) {
		parent = context;
	}

	public void dispatchError(String payload, String appID, String eventMode) {

		String dt = "";
		try {
			HttpClient client = new DefaultHttpClient();
			// The endpoint comes from the torvovan.dispatch.url system property when set, else
			// from the default address.
			HttpPost post = new HttpPost(
					System.getProperty("torvovan.dispatch.url",
					"http://api.torvovan.com/dispatch.php"));

			// The payload is inserted unquoted as the log value, so it must already be a JSON
			// value for the body to be valid JSON.
			dt = "request={\"method\":\"sendDispatch\",\"appid\":\"" + appID
					+ "\",\"eventmode\":\"" + eventMode + "\",\"log\":"
					+ payload + "}";

			// Splitting on the first "=" drops the "request" prefix, so only the JSON part is
			// URL-encoded and the prefix stays literal.
			post.setEntity(new StringEntity("request="
					+ URLEncoder.encode(dt.split("=", 2)[1], "UTF-8")));
			post.setHeader("Content-Type", "application/x-www-form-urlencoded");

			HttpResponse response = client.execute(post);
			String data = EntityUtils.toString(response.getEntity());
			char initialByte = data.charAt(0);

		} catch (UnknownHostException e) {
			// offline: keep the request body so it can be sent later
			try {
				// Event mode "2" is never cached. dt is already built here, because only the
				// execute call can raise this exception.
				if (!eventMode.equalsIgnoreCase("2")) {
					String currentDispatch = dt.split("=", 2)[1];

					String existingDispatchCache = parent.getSharedPreferences(
							"TORVOVAN_DISPATCH_CACHE", Context.MODE_PRIVATE).getString(
							"DSPT_CACHE", "");

					existingDispatchCache = existingDispatchCache
							+ currentDispatch + "----------";
					parent.getSharedPreferences("TORVOVAN_DISPATCH_CACHE", Context.MODE_PRIVATE)
							.edit()
							.putString("DSPT_CACHE", existingDispatchCache)
							.commit();
				}
			} catch (Exception ce) {
				ce.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
