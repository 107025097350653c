/*
 * Background task that resends every cached dispatch body and then empties the cache. It reads the
 * string Dispatcher stored and splits it on the separator. Each part is then posted to the same
 * endpoint as a form-encoded request.
 */
package com.torvovan;

import android.content.Context;
import android.os.AsyncTask;

import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class FlushManager extends AsyncTask<Void, Void, Void> {

	private Context context;

	public FlushManager(Context parent) {
		context = parent;
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			String existingDispatchCache = context.getSharedPreferences(
					"TORVOVAN_DISPATCH_CACHE", Context.MODE_PRIVATE).getString("DSPT_CACHE", "");
			if (existingDispatchCache != null
					&& !existingDispatchCache.equalsIgnoreCase("")) {

				String dt = "";

				// A trailing separator leaves no empty last entry, since Java's split drops
				// trailing empty strings: "a----------b----------" gives ["a", "b"].
				String[] pendingDispatches = existingDispatchCache
						.split("----------");

				HttpPost post = new HttpPost(
						System.getProperty("torvovan.dispatch.url",
						"http://api.torvovan.com/dispatch.php"));
				HttpClient client = new DefaultHttpClient();
				// Parts are posted in turn with one reused post object. An exception from any send
				// jumps to the catch and skips the cache reset, so the whole cache, parts already
				// sent included, stays for the next run.
				for (String dispatch : pendingDispatches) {

					dt = "request=" + URLEncoder.encode(dispatch, "UTF-8");

					post.setEntity(new StringEntity(dt));
					post.setHeader("Content-Type",
							"application/x-www-form-urlencoded");

					HttpResponse response = client.execute(post);

					// Reading the body consumes the response, freeing the client's connection for
					// the next execute.
					String data = EntityUtils.toString(response.getEntity());
					char initialByte = data.charAt(0);

				}
				// reset the dispatch cache
				context.getSharedPreferences("TORVOVAN_DISPATCH_CACHE", Context.MODE_PRIVATE).edit()
						.putString("DSPT_CACHE", "").commit();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
