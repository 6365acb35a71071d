package com.tnkfactory.ad;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import adserver.AdServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

/**
 * The ad library's example, run by the README in Robolectric with the ad server stand-in: an
 * activity creates the five ad services, prepares and shows an ad with each and prints what its
 * listener hears and which ad view is on screen; then it builds the ad wall.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AdExample {

	/**
	 * Prints every callback with the service's name, so the output shows which service heard what.
	 */
	static TnkAdListener printer(final String service) {
		return new TnkAdListener() {
			public void onClose(int type) { System.out.println(service + ": onClose " + type); }
			public void onShow() { System.out.println(service + ": onShow"); }
			public void onFailure() { System.out.println(service + ": onFailure"); }
			public void onLoad() { System.out.println(service + ": onLoad"); }
		};
	}

	/** Lets the ad server's answers reach the main thread. */
	static void await(long millis) throws InterruptedException {
		// The ad server answers on other threads. The main looper is idled every 20 ms until the
		// time is up, so posted answers are delivered.
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(20))
			shadowOf(Looper.getMainLooper()).idle();
	}

	/** Prints the ad view on screen and closes it, then waits for the service's next fetch. */
	static void printAdOnScreen(Activity activity) throws InterruptedException {
		ViewGroup content = activity.findViewById(android.R.id.content);
		// The last child added to the content view is the one drawn on top.
		View top = content.getChildAt(content.getChildCount() - 1);
		System.out.println("  on screen: " + (top instanceof AbstractAdView ? top.getClass().getSimpleName() : "no ad"));
		if (top instanceof AbstractAdView)
			content.removeView(top);
		await(1000);
	}

	@Test
	public void run() throws Exception {
		// Started first, because the services fetch ads as soon as they are prepared.
		AdServer server = AdServer.start();
		try {
			Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
			// One core, task and session are shared by all five services.
			TnkCore core = TnkCore.getInstance(activity);
			ServiceTask task = core.serviceTask();
			SessionInfo session = core.getSessionInfo();

			InterstitialAdService interstitial = new InterstitialAdService(activity, task, session);
			interstitial.prepareInterstitialAd(activity, "example", printer("InterstitialAdService"));
			await(1000);
			// The interstitial's listener was given at prepare time, so none is passed here. The
			// other services take theirs at show time.
			interstitial.showInterstitialAd(activity, null);
			printAdOnScreen(activity);

			CpcInterstitialAdService cpc = new CpcInterstitialAdService(activity, task, session);
			cpc.prepareInterstitialAd(activity);
			await(1000);
			cpc.showInterstitialAd(activity, printer("CpcInterstitialAdService"));
			printAdOnScreen(activity);

			PpiInterstitialAdService ppi = new PpiInterstitialAdService(activity, task, session);
			ppi.prepareFeaturedAd(activity);
			await(1000);
			ppi.showFeaturedAd(activity, printer("PpiInterstitialAdService"));
			printAdOnScreen(activity);

			CpcFeaturedAdService cpcFeatured = new CpcFeaturedAdService(activity, task, session);
			cpcFeatured.prepareFeaturedAd(activity, "Just a moment");
			await(1000);
			cpcFeatured.showFeaturedAd(activity, printer("CpcFeaturedAdService"));
			printAdOnScreen(activity);

			PpiFeaturedAdService ppiFeatured = new PpiFeaturedAdService(activity, task, session);
			ppiFeatured.prepareFeaturedAd(activity, "Recommended");
			await(1000);
			ppiFeatured.showFeaturedAd(activity, printer("PpiFeaturedAdService"));
			printAdOnScreen(activity);

			AdWallView wall = AdWallView.inflate(activity);
			System.out.println("AdWallView built with " + wall.getChildCount() + " views, footer: "
					+ ((android.widget.TextView) wall.findViewById(AdWallView.ID_BOTTOM_TEXT)).getText());
		} finally {
			server.stop();
		}
	}
}
