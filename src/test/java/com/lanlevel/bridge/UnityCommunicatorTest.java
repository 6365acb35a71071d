/*
 * Robolectric tests drive the SDK through UnityCommunicator's string requests and check what it
 * uploads to a Collector that runs for the whole class. Before each test, restart clears the SDK's
 * singletons and a new activity is built. After each test, the collector accepts again and
 * leftover uploads are drained so they cannot reach the next test. init calls initSDK and idles
 * the main looper. nextUpload and nextEvent each take one upload, and settle waits for the SDK's
 * background queues. Several tests call restart and init again to check what survives as if in a
 * new process.
 */
package com.lanlevel.bridge;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;

import com.lanlevel.nxsignal.NxActivityManager;
import com.lanlevel.nxsignal.config.NxAnalyticsConfiguration;
import com.lanlevel.nxsignal.event.NxSDKGeneratedValues;
import com.lanlevel.nxsignal.queue.DispatchQueue;
import com.lanlevel.stateofchaos.UnityTrap;

import collector.Collector;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UnityCommunicatorTest {

	/**
	 * Shared by all tests, so uploads from one test can still be pending when the next begins;
	 * drain takes them.
	 */
	private static Collector collector;
	private ActivityController<Activity> controller;

	@BeforeClass
	public static void startCollector() throws Exception {
		collector = Collector.start();
	}

	@AfterClass
	public static void stopCollector() {
		collector.stop();
	}

	@Before
	public void launch() throws Exception {
		restart();
		controller = Robolectric.buildActivity(Activity.class).setup();
	}

	@After
	public void drain() throws Exception {
		// Refusing is switched off first so that held-back uploads can arrive. Uploads are then
		// taken until none comes within 300 ms.
		collector.setRefusing(false);
		while (collector.next(300) != null) { }
	}

	/** Forgets the SDK's singletons, as a new process would; what is kept on the device stays. */
	static void restart() throws Exception {
		// Each row is a class name and a static field that reflection sets to null. If a class or
		// field is renamed, Class.forName or getDeclaredField throws and every test fails in
		// launch.
		String[][] singletons = {
				{"com.lanlevel.nxsignal.NxActivityManager", "sharedInstance"},
				{"com.lanlevel.nxsignal.event.NxSDKGeneratedValues", "instance"},
				{"com.lanlevel.nxsignal.adapters.NxAdapterManager", "instance"},
				{"com.lanlevel.nxsignal.config.NxConfigurationManager", "instance"},
				{"com.lanlevel.nxsignal.utils.NxAndroidHelper", "instance"},
				{"com.lanlevel.bridge.UnityCommunicator", "currentInstance"}};
		for (String[] singleton : singletons) {
			java.lang.reflect.Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
			field.setAccessible(true);
			field.set(null, null);
		}
		// The DispatchQueue registry is cleared as well, so queues from earlier tests are no
		// longer found by key.
		java.lang.reflect.Field queues = Class.forName("com.lanlevel.nxsignal.queue.DispatchQueue").getDeclaredField("queues");
		queues.setAccessible(true);
		((java.util.Map<?, ?>) queues.get(null)).clear();
	}

	/** Waits until the SDK's queues have run what was given to them before. */
	private static void settle() throws InterruptedException {
		// For each of the three queues in turn, a latch task is queued after the work already
		// there. Because the queues are serial, its countdown means that earlier work has run. A
		// queue still busy after 5 seconds fails the test.
		for (String key : new String[] {"io.Nexon.ActivityManager.Bootstrap", "io.Nexon.ActivityManager.ActivityQueue", "io.Nexon.EventHandler.Upload"}) {
			java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
			DispatchQueue.getQueueWithKey(key, DispatchQueue.DrainStrategy.SERIAL).add(done::countDown);
			assertTrue(done.await(5, java.util.concurrent.TimeUnit.SECONDS));
		}
	}

	private void init() {
		UnityCommunicator.initSDK(controller.get(), "key-1", "dev");
		// Robolectric runs posted main-thread tasks only when the looper is idled, so this runs
		// what initSDK posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The events of the next upload the collector takes. */
	private static JSONArray nextUpload() throws Exception {
		String body = collector.next(5000);
		assertNotNull("no upload reached the collector", body);
		return new JSONObject(body).getJSONArray("events");
	}

	private static JSONObject nextEvent() throws Exception {
		JSONArray events = nextUpload();
		// Fails unless the upload holds exactly one event, so each nextEvent call ties one upload
		// to one event.
		assertEquals(1, events.length());
		return events.getJSONObject(0);
	}

	private static void send(String type, String payload) {
		// The payload is spliced in as raw JSON, so callers pass an object literal, not a quoted
		// string.
		UnityCommunicator.handleNativeRequest("{\"message_type\":\"" + type + "\",\"payload\":" + payload + "}");
	}

	private static void gameEvent(String fields) {
		send("custom_event", "{\"event_type\":\"game_event\",\"fields\":" + fields + "}");
	}

	@Test
	public void initSdkDeliversAppOpenUnderShortNames() throws Exception {
		init();
		String body = collector.next(5000);
		JSONObject upload = new JSONObject(body);
		// The first upload carries the key and environment given to initSDK. Its launch event uses
		// short names (et, lt, pf, did), and the long name launch_type is absent.
		assertEquals("key-1", upload.getString("api_key"));
		assertEquals("dev", upload.getString("environment"));
		JSONObject launch = upload.getJSONArray("events").getJSONObject(0);
		assertEquals("launch_f", launch.getString("et"));
		assertEquals("APP_OPEN", launch.getString("lt"));
		assertEquals("android", launch.getString("pf"));
		assertEquals(NxSDKGeneratedValues.getInstance().getUUID(), launch.getString("did"));
		assertFalse(launch.has("launch_type"));
	}

	@Test
	public void customEventsAreDeliveredOrDroppedByTheConfiguration() throws Exception {
		init();
		// Takes the launch upload first so that the next upload is the game event.
		nextUpload();
		// Only the last call is valid. An extra field, a string event_value, a missing event_name
		// and an unknown event type are each rejected, which is why four "Invalid parameters" log
		// lines and one delivered event are expected.
		gameEvent("{\"event_name\":\"level_up\",\"extra\":1}");
		gameEvent("{\"event_name\":\"level_up\",\"event_value\":\"three\"}");
		gameEvent("{\"event_value\":3}");
		send("custom_event", "{\"event_type\":\"unknown_f\",\"fields\":{\"event_name\":\"x\"}}");
		gameEvent("{\"event_name\":\"level_up\",\"event_value\":3}");
		JSONObject delivered = nextEvent();
		assertEquals("game_event", delivered.getString("et"));
		assertEquals("level_up", delivered.getString("en"));
		assertEquals(3, delivered.getInt("ev"));
		List<String> dropped = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogs())
			if (item.msg.startsWith("[eventInternal] Invalid parameters")) dropped.add(item.msg);
		assertEquals(4, dropped.size());
	}

	private static NxAnalyticsConfiguration configuration(String json) throws Exception {
		java.lang.reflect.Constructor<NxAnalyticsConfiguration> parse = NxAnalyticsConfiguration.class.getDeclaredConstructor(JSONObject.class);
		parse.setAccessible(true);
		return parse.newInstance(new JSONObject(json));
	}

	@Test
	public void configurationReportsRepeatedNamesAndMissingSections() throws Exception {
		// Two errors are expected: event a's level reuses the short name et, and event b declares
		// the name event_type a second time. The configuration is invalid, yet validateEventData
		// still accepts an event of type b.
		NxAnalyticsConfiguration repeated = configuration("{\"analytics_configuration\":{\"version\":1},\"adapters\":[],"
				+ "\"parameters_for_all_events\":[{\"name\":\"event_type\",\"short_name\":\"et\",\"type\":\"string\"}],"
				+ "\"events\":{\"a\":{\"priority\":1,\"parameters\":[{\"name\":\"level\",\"short_name\":\"et\",\"type\":\"integer\"}]},"
				+ "\"b\":{\"priority\":1,\"parameters\":[{\"name\":\"event_type\",\"short_name\":\"t\",\"type\":\"integer\"}]}}}");
		assertEquals(2, repeated.getErrors().size());
		assertFalse(repeated.isValid());
		Map<String, Object> event = new HashMap<>();
		event.put("event_type", "b");
		assertTrue(repeated.validateEventData(event));

		// Leaving out the adapters section gives exactly one error.
		NxAnalyticsConfiguration noAdapters = configuration("{\"analytics_configuration\":{\"version\":1},\"parameters_for_all_events\":[],\"events\":{}}");
		assertEquals(1, noAdapters.getErrors().size());
		assertFalse(noAdapters.isValid());
	}

	@Test
	public void defaultValuesMergeInOrderAndKeepThePlayerId() throws Exception {
		init();
		nextUpload();
		// event_value null in the defaults removes that field, so the first event has no ev.
		send("default_values", "{\"developer_player_id\":\"p1\",\"platform\":\"unity-android\",\"event_value\":null}");
		gameEvent("{\"event_name\":\"a\"}");
		JSONObject first = nextEvent();
		assertEquals("p1", first.getString("pid"));
		assertEquals("unity-android", first.getString("pf"));
		assertFalse(first.has("ev"));
		// A field in the event itself overrides the default for that event only.
		gameEvent("{\"event_name\":\"b\",\"developer_player_id\":\"p2\",\"event_value\":null}");
		assertEquals("p2", nextEvent().getString("pid"));

		// After a restart the launch event again carries p1, so the player id from default_values
		// is kept and the p2 given with one event is not.
		restart();
		init();
		assertEquals("p1", nextEvent().getString("pid"));
	}

	@Test
	public void setOptionsTurnsConsoleLoggingOffOrFiltersByLevel() throws Exception {
		init();
		// settle first, so logs from startup work are finished before the options change.
		settle();
		send("set_options", "{\"logging_enabled\":false,\"log_level\":\"verbose\"}");
		ShadowLog.clear();
		gameEvent("{\"bad\":1}");
		assertTrue(ShadowLog.getLogsForTag("NxActivityManager").isEmpty());

		send("set_options", "{\"logging_enabled\":true,\"log_level\":\"warn\"}");
		// This message has no logging_enabled. Every log after it must still be WARN or above, so
		// the verbose level here must not lower the filter.
		send("set_options", "{\"log_level\":\"verbose\"}");
		gameEvent("{\"bad\":1}");
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("NxActivityManager");
		assertFalse(logs.isEmpty());
		for (ShadowLog.LogItem item : logs)
			assertTrue(item.type >= Log.WARN);
	}

	@Test
	public void deviceIdRequestsGetTheSameIdAcrossRestarts() throws Exception {
		init();
		Runnable request = () -> send("send_nexon_device_id_request", "{}");
		// Two requests must give two identical callback messages. The id has 36 characters, the
		// length of a hyphenated UUID string.
		List<String> sent = UnityTrap.messages(() -> { request.run(); request.run(); });
		assertEquals(2, sent.size());
		assertEquals(sent.get(0), sent.get(1));
		assertTrue(sent.get(0).startsWith("NativeSystemObject.nativeCallBack "));
		JSONObject response = new JSONObject(sent.get(0).substring("NativeSystemObject.nativeCallBack ".length()));
		assertEquals("send_nexon_device_id_response", response.getString("message_type"));
		String id = response.getJSONObject("payload").getString("nexon_device_id");
		assertEquals(36, id.length());

		restart();
		init();
		// subList(0, 1) holds just the first reply, so the id after restart must match it exactly.
		assertEquals(sent.subList(0, 1), UnityTrap.messages(request));
	}

	@Test
	public void resumeOfTheMainActivitySendsResumeAndOthersNone() throws Exception {
		init();
		nextUpload();
		// Pausing and resuming the activity given to initSDK yields a RESUME event. A second
		// activity set up afterwards must upload nothing, checked after settle with a zero wait.
		controller.pause().resume();
		assertEquals("RESUME", nextEvent().getString("lt"));
		Robolectric.buildActivity(Activity.class).setup();
		settle();
		assertNull(collector.next(0));
	}

	@Test
	public void sessionIdChangesOnlyAfter300SecondsWithoutEvents() throws Exception {
		init();
		nextUpload();
		long now = System.currentTimeMillis() / 1000;
		NxSDKGeneratedValues values = NxSDKGeneratedValues.getInstance();
		// Session 42 with the last event 250 s ago is kept. Moving the last event to 301 s ago,
		// past 300, gives a new id no smaller than the current time in seconds.
		values.storeSessionId(42);
		values.storeLastEventSentTimestamp(now - 250);
		gameEvent("{\"event_name\":\"a\"}");
		assertEquals(42, nextEvent().getLong("sid"));
		values.storeLastEventSentTimestamp(now - 301);
		gameEvent("{\"event_name\":\"b\"}");
		assertTrue(nextEvent().getLong("sid") >= now);
	}

	@Test
	public void eventsBeforeTheValuesAreReadyGoOutInOrder() throws Exception {
		UnityCommunicator.initSDK(controller.get(), "key-1", "dev");
		gameEvent("{\"event_name\":\"first\"}");
		gameEvent("{\"event_name\":\"second\"}");
		// Without idling the main looper nothing is uploaded within 300 ms. After idle, the launch
		// and the two events go out in order, one per upload.
		assertNull(collector.next(300));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("launch_f", nextEvent().getString("et"));
		assertEquals("first", nextEvent().getString("en"));
		assertEquals("second", nextEvent().getString("en"));
	}

	@Test
	public void eventsNotTakenAreKeptAndDeliveredOnALaterStart() throws Exception {
		// While the collector refuses, the launch and the kept event stay stored. After restart
		// and init both arrive together as one upload of two, and the new launch follows
		// separately.
		collector.setRefusing(true);
		init();
		gameEvent("{\"event_name\":\"kept\"}");
		settle();
		collector.setRefusing(false);

		restart();
		init();
		JSONArray kept = nextUpload();
		assertEquals(2, kept.length());
		assertTrue(kept.toString().contains("\"et\":\"launch_f\""));
		assertTrue(kept.toString().contains("\"en\":\"kept\""));
		assertEquals("launch_f", nextEvent().getString("et"));
	}

	@Test
	public void broadcastIsHandedToTheAdapters() throws Exception {
		// The launch upload is refused during init. After the connectivity broadcast reaches
		// NxActivityManager.onReceive, that launch event must be uploaded.
		collector.setRefusing(true);
		init();
		settle();
		collector.setRefusing(false);
		NxActivityManager.onReceive(controller.get(), new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
		assertEquals("launch_f", nextEvent().getString("et"));
	}
}
