/*
 * Tests the Torvovan SDK against a local DispatchServer, whose URL reaches the SDK through the
 * torvovan.dispatch.url system property. Each test swaps in a recording default uncaught-exception
 * handler, so crashes that the SDK passes on can be captured. tearDown restores the earlier
 * handler, clears the property and stops the server. The SDK's work runs on AsyncTask's serial
 * executor, so tests call awaitDispatchTasks before reading what the server received or what the
 * shared-preferences cache holds.
 */
package com.torvovan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import dispatch.DispatchServer;

@RunWith(RobolectricTestRunner.class)
public class TorvovanTest {

	/**
	 * This token has eight characters. The first test shows that a seven-character token installs
	 * nothing.
	 */
	private static final String TOKEN = "AB12CD34";
	private static final String URL_SETTING = "torvovan.dispatch.url";

	private final BlockingQueue<Throwable> previousHandlerCalls = new LinkedBlockingQueue<Throwable>();
	private final Thread.UncaughtExceptionHandler previousHandler = new Thread.UncaughtExceptionHandler() {
		@Override
		public void uncaughtException(Thread t, Throwable e) {
			previousHandlerCalls.add(e);
		}
	};
	private Thread.UncaughtExceptionHandler savedHandler;
	private DispatchServer server;
	private Context context;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		// The handler found here is put back in tearDown, so the recording handler does not stay
		// in place for later tests.
		savedHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(previousHandler);
		// Port 0 takes a free port, so the URL is read from the server only after it has started.
		server = new DispatchServer(0);
		System.setProperty(URL_SETTING, server.getUrl());
	}

	@After
	public void tearDown() {
		Thread.setDefaultUncaughtExceptionHandler(savedHandler);
		System.clearProperty(URL_SETTING);
		server.stop();
	}

	@Test
	public void activateInstallsTheCrashHandlerOnceAndOnlyForAnEightCharacterToken() throws Exception {
		// This token is one character short, so the default handler stays the recording one.
		Torvovan.activate(context, "AB12CD3");
		assertSame(previousHandler, Thread.getDefaultUncaughtExceptionHandler());

		Torvovan.activate(context, TOKEN);
		Thread.UncaughtExceptionHandler installed = Thread.getDefaultUncaughtExceptionHandler();
		assertTrue(installed instanceof TorvovanExceptionHandler);
		// A second activation with the same token leaves the installed handler in place instead of
		// putting another one on top.
		Torvovan.activate(context, TOKEN);
		assertSame(installed, Thread.getDefaultUncaughtExceptionHandler());
		// Lets the tasks queued by activate finish before tearDown stops the server.
		awaitDispatchTasks();
	}

	@Test
	public void aCrashIsReportedWithItsExtrasThenPassedToThePreviousHandler() throws Exception {
		Torvovan.activate(context, TOKEN);
		Torvovan.addReportExtra("email", "user@mail.example");
		Torvovan.addReportExtra("battery", 42);
		// A pair with an empty key is left out of the report, as the has("") check below shows.
		Torvovan.addReportExtra("", "ignored");

		IllegalStateException crash = crashAThread();

		JSONObject report = onlyDispatch();
		// Across these tests, eventmode "1" marks a crash, "2" an event and "3" a feedback form.
		assertEquals("1", report.getString("eventmode"));
		assertEquals(TOKEN, report.getString("appid"));
		JSONObject log = report.getJSONObject("log");
		assertTrue(log.getString("error_dmp").contains("IllegalStateException: boom"));
		// metaData holds JSON as a string inside log, so it is parsed a second time.
		JSONObject extras = new JSONObject(log.getString("metaData"));
		assertEquals("user@mail.example", extras.getString("email"));
		assertEquals(42, extras.getInt("battery"));
		assertFalse(extras.has(""));
		// The zero timeout works because crashAThread joined the crashing thread, so the handler
		// has already been called.
		assertSame(crash, previousHandlerCalls.poll(0, TimeUnit.SECONDS));
	}

	@Test
	public void aCrashWhoseReportCannotBeBuiltStillReachesThePreviousHandler() throws Exception {
		Torvovan.activate(context, TOKEN);
		// Lets the tasks queued by activate finish first, so the empty dispatch list below
		// reflects only the crash.
		awaitDispatchTasks();
		PackageInfo packageInfo = SystemVariables.getInstance().getPackageInfo();
		// Removing the package info stops the report from being built. The finally puts it back
		// because SystemVariables is a shared instance that later tests read.
		SystemVariables.getInstance().setPackageInfo(null);
		try {
			IllegalStateException crash = crashAThread();
			assertSame(crash, previousHandlerCalls.poll(0, TimeUnit.SECONDS));
			assertTrue(server.getDispatches().isEmpty());
		} finally {
			SystemVariables.getInstance().setPackageInfo(packageInfo);
		}
	}

	@Test
	public void sendLEventPostsAnEvent() throws Exception {
		Torvovan.activate(context, TOKEN);
		Torvovan.sendLEvent("calls", 3);
		awaitDispatchTasks();

		JSONObject event = onlyDispatch();
		assertEquals("2", event.getString("eventmode"));
		assertEquals("calls", event.getJSONObject("log").getString("event_key"));
		assertEquals(3, event.getJSONObject("log").getInt("event_value"));
	}

	@Test
	public void dispatchFeedbackFormPostsTheForm() throws Exception {
		Torvovan.activate(context, TOKEN);
		// The note holds +, & and %, which all have meanings in a url-encoded form body, so it
		// checks that the payload survives encoding and decoding.
		Torvovan.dispatchFeedbackForm(new JSONObject().put("rating", 5).put("note", "1+1 & 100%"));
		awaitDispatchTasks();

		JSONObject feedback = onlyDispatch();
		assertEquals("3", feedback.getString("eventmode"));
		JSONObject form = new JSONObject(feedback.getJSONObject("log").getString("feedback_payload"));
		assertEquals(5, form.getInt("rating"));
		assertEquals("1+1 & 100%", form.getString("note"));
	}

	@Test
	public void offlineCrashesAndFeedbackAreCachedButEventsAreDropped() throws Exception {
		// With no URL set, nothing can be sent, so work that is kept goes to the cache.
		System.clearProperty(URL_SETTING);
		Torvovan.activate(context, TOKEN);
		crashAThread();
		Torvovan.sendLEvent("calls", 3);
		Torvovan.dispatchFeedbackForm(new JSONObject().put("rating", 5));
		awaitDispatchTasks();

		// Cached entries are each followed by a separator of ten dashes. split drops the trailing
		// empty string, so two entries give length 2: the crash and then the feedback form, with
		// the event absent.
		String[] cached = cache().split("----------");
		assertEquals(2, cached.length);
		assertEquals("1", new JSONObject(cached[0]).getString("eventmode"));
		assertEquals("3", new JSONObject(cached[1]).getString("eventmode"));
	}

	@Test
	public void activateFlushesTheCacheInOrderAndKeepsItWholeWhenOffline() throws Exception {
		System.clearProperty(URL_SETTING);
		Torvovan.activate(context, TOKEN);
		Torvovan.dispatchFeedbackForm(new JSONObject().put("rating", 1).put("note", "1+1 & 100%"));
		Torvovan.dispatchFeedbackForm(new JSONObject().put("rating", 2));
		awaitDispatchTasks();
		String cached = cache();

		// Activating again while still offline must leave the cache exactly as it was.
		Torvovan.activate(context, TOKEN);
		awaitDispatchTasks();
		assertEquals(cached, cache());

		System.setProperty(URL_SETTING, server.getUrl());
		Torvovan.activate(context, TOKEN);
		awaitDispatchTasks();
		List<String> sent = server.getDispatches();
		assertEquals(2, sent.size());
		// The cache equals each sent dispatch followed by the separator, so the flush sends
		// entries in the order they were cached. The check below shows the cache is emptied
		// afterwards.
		assertEquals(cached, sent.get(0) + "----------" + sent.get(1) + "----------");
		assertEquals("", cache());
	}

	/** Throws from a new thread, so the exception reaches the default handler as a crash would. */
	private IllegalStateException crashAThread() throws InterruptedException {
		final IllegalStateException crash = new IllegalStateException("boom");
		// The thread has no handler of its own, so the exception goes to the default handler, as a
		// crash would.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				throw crash;
			}
		});
		thread.start();
		// The default handler runs on the dying thread, so join returns only after the handler has
		// finished.
		thread.join();
		awaitDispatchTasks();
		return crash;
	}

	/** The SDK's tasks run one after another on AsyncTask's serial executor; waits for those queued. */
	private static void awaitDispatchTasks() throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		// The latch task queues behind the tasks already on the serial executor, so its count-down
		// means those tasks are done. The 30-second cap makes a stuck task fail the test instead
		// of hanging it.
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		assertTrue(done.await(30, TimeUnit.SECONDS));
		// Runs any work those tasks posted back to the main thread.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private JSONObject onlyDispatch() throws Exception {
		List<String> received = server.getDispatches();
		assertEquals(1, received.size());
		return new JSONObject(received.get(0));
	}

	private String cache() {
		// Reads an empty string when nothing is cached.
		return context.getSharedPreferences("TORVOVAN_DISPATCH_CACHE", Context.MODE_PRIVATE).getString("DSPT_CACHE", "");
	}
}
