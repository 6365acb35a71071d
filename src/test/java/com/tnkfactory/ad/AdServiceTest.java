/*
 * Robolectric tests that run the ad services against a local AdServer started once for the class,
 * and check what each service puts on screen and what it reports to a shared listener. Before each
 * test, TnkCore's static instance is cleared and a fresh activity is built, so every test gets its
 * own ServiceTask and SessionInfo from a new core. Network work runs off the main thread, so tests
 * wait with waitFor, which idles the main looper until the expected event appears in heard. After
 * each test, the server's switches return to their defaults and pending main-looper work is
 * drained.
 */
package com.tnkfactory.ad;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import adserver.AdServer;

import com.tnkfactory.framework.vo.ValueObject;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AdServiceTest {

	/**
	 * Shared by every test; its switches are reset in resetServer, so a test that changes one does
	 * not affect the next.
	 */
	private static AdServer server;
	private Activity activity;
	private ServiceTask task;
	private SessionInfo session;
	/**
	 * Events in arrival order ("load", "show", "failure", "close <type>"); tests compare whole
	 * lists, so both order and count matter.
	 */
	private final List<String> heard = new ArrayList<>();
	private final TnkAdListener listener = new TnkAdListener() {
		public void onClose(int type) { heard.add("close " + type); }
		public void onShow() { heard.add("show"); }
		public void onFailure() { heard.add("failure"); }
		public void onLoad() { heard.add("load"); }
	};

	@BeforeClass
	public static void startServer() throws Exception {
		server = AdServer.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void setUp() throws Exception {
		// Nulling the static instance makes the next getInstance build a core for this test's
		// activity instead of reusing one left by an earlier test.
		java.lang.reflect.Field core = TnkCore.class.getDeclaredField("instance");
		core.setAccessible(true);
		core.set(null, null);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		task = TnkCore.getInstance(activity).serviceTask();
		session = TnkCore.getInstance(activity).getSessionInfo();
	}

	@After
	public void resetServer() throws Exception {
		// These values equal AdServer's initial field values: any kind 1 (PPI), ads present, click
		// URL sent, no error, no delay.
		server.setAnyKind(1);
		server.setNoAd(false);
		server.setWithClickUrl(true);
		server.setServerError(false);
		server.setDelayMillis(0);
		// Lets requests still running finish, then runs what they posted to the main looper, so
		// late work does not fall into the next test.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, for at most 5 s. */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// The condition is checked before the deadline, so one that already holds returns at once
		// without idling; otherwise each round idles the looper and then sleeps 20 ms.
		for (long end = System.currentTimeMillis() + 5000; !condition.getAsBoolean(); Thread.sleep(20)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private void waitToHear(String event) throws InterruptedException {
		waitFor(() -> heard.contains(event));
	}

	/**
	 * Only direct children of the content frame are searched, and the first view of the type is
	 * returned; a view nested deeper gives null.
	 */
	private <T extends View> T adOnScreen(Class<T> type) {
		ViewGroup content = activity.findViewById(android.R.id.content);
		for (int i = 0; i < content.getChildCount(); i++)
			if (type.isInstance(content.getChildAt(i))) return type.cast(content.getChildAt(i));
		return null;
	}

	/**
	 * Depth-first with the root before its children, so index 0 is the first matching view in tree
	 * order.
	 */
	private static <T extends View> List<T> views(View root, Class<T> type) {
		List<T> found = new ArrayList<>();
		if (type.isInstance(root)) found.add(type.cast(root));
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				found.addAll(views(((ViewGroup) root).getChildAt(i), type));
		return found;
	}

	/**
	 * Labels must match exactly; a missing button throws AssertionError, which fails the test.
	 */
	private static Button button(View root, String label) {
		for (Button button : views(root, Button.class))
			if (button.getText().toString().equals(label)) return button;
		throw new AssertionError("no button " + label);
	}

	@Test
	public void interstitialShowsPpiOrCpcViewAndReportsToTheListener() throws Exception {
		InterstitialAdService service = new InterstitialAdService(activity, task, session);
		service.prepareInterstitialAd(activity, "bridge", listener);
		waitToHear("load");
		// Although null is passed here, "show" and "close 0" still reach heard, so the listener
		// given to prepareInterstitialAd is the one that gets notified.
		service.showInterstitialAd(activity, null);
		PpiInterstitialAdView ppi = adOnScreen(PpiInterstitialAdView.class);
		assertNotNull(ppi);
		button(ppi, "Close").performClick();
		assertNull(adOnScreen(PpiInterstitialAdView.class));
		assertEquals(List.of("load", "show", "close 0"), heard);

		// From here on, requests for either kind get a CPC ad, so the same service must now show
		// CpcInterstitialAdView.
		server.setAnyKind(2);
		heard.clear();
		service.prepareInterstitialAd(activity, "bridge", listener);
		waitToHear("load");
		service.showInterstitialAd(activity, listener);
		CpcInterstitialAdView cpc = adOnScreen(CpcInterstitialAdView.class);
		assertNotNull(((ImageView) cpc.findViewById(3)).getDrawable());
		cpc.findViewById(2).performClick();
		assertNull(adOnScreen(CpcInterstitialAdView.class));
		assertEquals(List.of("load", "show", "close 0"), heard);
	}

	@Test
	public void noAdGivesFailure() throws Exception {
		server.setNoAd(true);
		InterstitialAdService service = new InterstitialAdService(activity, task, session);
		service.prepareInterstitialAd(activity, "bridge", listener);
		waitToHear("failure");
		service.showInterstitialAd(activity, listener);
		// Failure is reported twice: once when prepare gets no ad, and again when show finds none.
		assertEquals(List.of("failure", "failure"), heard);
	}

	private CpcInterstitialAdView showCpcInterstitial() throws Exception {
		CpcInterstitialAdService service = new CpcInterstitialAdService(activity, task, session);
		// This prepare takes no listener, so there is no "load" to wait for; the fixed 500 ms
		// sleep stands in for it.
		service.prepareInterstitialAd(activity);
		Thread.sleep(500);
		service.showInterstitialAd(activity, listener);
		waitToHear("show");
		return adOnScreen(CpcInterstitialAdView.class);
	}

	@Test
	public void cpcClickOpensClickUrlOrAsksTheServerForIt() throws Exception {
		CpcInterstitialAdView view = showCpcInterstitial();
		view.findViewById(3).performClick();
		// The served CPC ad has app_id 2002 and, with click URLs on, clck_url BASE/click/2002,
		// which opens at once without another request.
		assertEquals(AdServer.BASE + "/click/2002", shadowOf(activity).getNextStartedActivity().getDataString());

		server.setWithClickUrl(false);
		// Closes the current view before a second ad, without a click URL, is shown.
		view.findViewById(2).performClick();
		heard.clear();
		view = showCpcInterstitial();
		view.findViewById(3).performClick();
		// Without clck_url the click needs a server round trip, answered as BASE/promotion/<first
		// argument>, so the test must wait for the activity start.
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		assertEquals(AdServer.BASE + "/promotion/2002", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void ppiInterstitialShowsImageDescriptionAndFrame() throws Exception {
		PpiInterstitialAdService service = new PpiInterstitialAdService(activity, task, session);
		service.prepareFeaturedAd(activity);
		Thread.sleep(500);
		service.showFeaturedAd(activity, listener);
		waitToHear("show");
		PpiInterstitialAdView view = adOnScreen(PpiInterstitialAdView.class);
		List<ImageView> images = views(view, ImageView.class);
		assertTrue(((BitmapDrawable) images.get(0).getDrawable()).getBitmap().getWidth() > 0);
		assertNotNull(images.get(1).getDrawable());
		// For kind 1, the text is app_nm and app_desc joined by a newline.
		assertEquals("Placeholder Game\nInstall and play to get 100 gold.", views(view, TextView.class).get(0).getText().toString());
	}

	private void showCpcFeatured(CpcFeaturedAdService service) throws Exception {
		service.prepareFeaturedAd(activity, "Wait!");
		Thread.sleep(500);
		service.showFeaturedAd(activity, listener);
	}

	@Test
	public void cpcFeaturedIsNotShownWithin24HoursOfNotToday() throws Exception {
		CpcFeaturedAdService service = new CpcFeaturedAdService(activity, task, session);
		showCpcFeatured(service);
		waitToHear("show");
		CpcFeaturedAdView view = adOnScreen(CpcFeaturedAdView.class);
		assertEquals("Wait!", view.getTitleView().getText().toString());
		button(view, "Not today").performClick();
		assertEquals(List.of("show", "close 0"), heard);

		heard.clear();
		// There is no event to wait for when nothing is shown, so fixed sleeps plus an idle give
		// the service time before checking that neither a view nor an event appeared.
		Thread.sleep(500);
		showCpcFeatured(service);
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(adOnScreen(CpcFeaturedAdView.class));
		assertTrue(heard.isEmpty());

		// 25 h ago is 90,000,000 ms back, past the 24 h window, so the featured ad shows again.
		Settings.setLastNoTodayTime(activity, System.currentTimeMillis() - 25 * 60 * 60 * 1000L);
		showCpcFeatured(service);
		waitToHear("show");
		assertNotNull(adOnScreen(CpcFeaturedAdView.class));
	}

	@Test
	public void ppiFeaturedShowsTitleAndDescription() throws Exception {
		PpiFeaturedAdService service = new PpiFeaturedAdService(activity, task, session);
		service.prepareFeaturedAd(activity, "Recommended");
		Thread.sleep(500);
		service.showFeaturedAd(activity, listener);
		waitToHear("show");
		PpiFeaturedAdView view = adOnScreen(PpiFeaturedAdView.class);
		assertEquals("Recommended", view.getTitleView().getText().toString());
		assertTrue(view.getDescriptionView().getText().toString().startsWith("Placeholder Game"));
		assertNotNull(view.getImageView().getDrawable());
	}

	@Test
	public void adArrivingAfterShowIsShownWithinFiveSecondsElseFails() throws Exception {
		InterstitialAdService service = new InterstitialAdService(activity, task, session);
		service.prepareInterstitialAd(activity, "bridge", listener);
		// Show is called before the ad has loaded; the ad still appears once it arrives.
		service.showInterstitialAd(activity, listener);
		waitToHear("show");
		assertNotNull(adOnScreen(PpiInterstitialAdView.class));

		heard.clear();
		service.prepareInterstitialAd(activity, "bridge", listener);
		service.showInterstitialAd(activity, listener);
		// Moving showMillis back by AD_TIMEOUT makes the show look that old already, so the ad
		// arriving now is too late and only failure is reported.
		service.showMillis -= AbstractInterstitialAdService.AD_TIMEOUT;
		waitToHear("failure");
		assertEquals(List.of("failure"), heard);
	}

	@Test
	public void adWallHasTitleAndListWithHeaderAndVersionFooter() {
		AdWallView wall = AdWallView.inflate(activity);
		assertNotNull(wall.findViewById(AdWallView.ID_TITLE_TEXT));
		ListView list = wall.findViewById(AdWallView.ID_AD_LIST);
		assertEquals(1, list.getHeaderViewsCount());
		assertEquals(1, list.getFooterViewsCount());
		assertNotNull(wall.getHeaderView());
		assertTrue(((TextView) wall.findViewById(AdWallView.ID_BOTTOM_TEXT)).getText().toString().endsWith(" " + Constants.VERSION_NUMBER));
		assertEquals(TnkStyle.AdWall.backgroundColor, ((android.graphics.drawable.ColorDrawable) wall.getBackground()).getColor());
	}

	@Test
	public void packetServiceRoundTripErrorsAndConcurrentCalls() throws Exception {
		PacketService packets = new PacketService(session, new ConcurrentInvokeControl());
		// A first argument of 2 asks for a CPC ad, so ad_type is 2.
		ValueObject ad = (ValueObject) packets.invoke(Constants.SERVICE_INTERSTITIAL, Constants.METHOD_GET_CPC_FAD, new Object[] {2, 1, 0});
		assertEquals(2, ad.getInt("ad_type"));
		assertEquals(AdServer.BASE + "/promotion/7", packets.invoke(Constants.SERVICE_PROMOTION, Constants.METHOD_GET_CPC_URL, new Object[] {7L, 3}));

		assertTrue(packets.invokeHttp("/img/close.png", "ISO-8859-1").startsWith("\u0089PNG"));
		// The server answers 404 for unknown image names, and invokeHttp gives null for it.
		assertNull(packets.invokeHttp("/img/missing.png", "UTF-8"));

		server.setServerError(true);
		try {
			packets.invoke(Constants.SERVICE_INTERSTITIAL, Constants.METHOD_GET_FEATURED_AD, new Object[] {1});
			fail("no PacketException");
		} catch (PacketException e) {
			// With the error switch on, every packet carries header p 11, and invoke turns it into
			// a PacketException with the server's message.
			assertEquals("server error", e.getMessage());
		}

		server.setServerError(false);
		server.setDelayMillis(1000);
		Thread first = new Thread(() -> packets.invoke(Constants.SERVICE_INTERSTITIAL, Constants.METHOD_GET_FEATURED_AD, new Object[] {1}));
		first.start();
		Thread.sleep(300);
		// The first call is still held by the 1000 ms delay, so this identical second call returns
		// null.
		assertNull(packets.invoke(Constants.SERVICE_INTERSTITIAL, Constants.METHOD_GET_FEATURED_AD, new Object[] {1}));
		first.join();
	}
}
