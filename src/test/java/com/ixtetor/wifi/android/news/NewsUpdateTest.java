/*
 * Publishes two banners and two news items on the test news server, runs the app's banner and news
 * update queries, then polls the controller's stored lists and the server's download and check
 * logs until they match. setUp gives every test freshly reset news and push state, an initialised
 * SDK context and a Wi-Fi network reported as connected. check() asks the way the app does:
 * banners by the batch id held in preferences, news by the server time of the newest stored item.
 * The last two tests drive push registration and message delivery through GCMRegistrar and then
 * run the resulting service intent by hand.
 */
package com.ixtetor.wifi.android.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.google.android.gcm.GCMRegistrar;
import com.ixtetor.wifi.android.GCMIntentService;
import com.ixtetor.wifi.android.settings.ACNSharedPreferences;
import com.lordalin.wifi.android.AppTestRunner;
import com.lordalin.wifi.android.TestSdk;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.NewsServer;
import standin.StandInServer;

/**
 * News and banner checks against the news server stand-in, with their file downloads, and push
 * registration and messages through the GCM stand-in.
 */
@RunWith(AppTestRunner.class)
public class NewsUpdateTest {
	/**
	 * Time sent with the news query while no news is stored yet, so there is no stored server time
	 * to send.
	 */
	private static final String START = "1970-01-01 00:00:00 +0800";
	/**
	 * File body that every published banner carries; the tests only check that the downloaded file
	 * exists.
	 */
	private static final byte[] PNG = { (byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, 0, 0, 0 };

	private StandInServer server;
	private NewsServer news;
	private Context context;
	private NewsController controller;

	@Before
	public void setUp() throws Exception {
		// The server outlives a single test, so resetting its news and push state here stops one
		// test's items, downloads, checks and devices from leaking into the next.
		server = StandInServer.start();
		news = server.news();
		news.reset();
		server.push().reset();
		context = TestSdk.init();
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Reports Wi-Fi as connected and available in the shadow ConnectivityManager, so a network
		// check made before querying or downloading finds one.
		Shadows.shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		controller = new NewsController();
	}

	private void publish() {
		// Banner 11 has a file plus a default page, and banner 12 has a link. News 5 has a file,
		// English and Simplified Chinese text and a page, while news 6 has a link and English text
		// only.
		news.publishBanners(new NewsServer.Banner(11, "file", null, PNG).page("default", "<p>offer</p>"),
				new NewsServer.Banner(12, "url", "http://example.com/a", PNG));
		news.putNews(new NewsServer.News(5, "file", null).text("en", "Faster hotspots", "More partners")
				.text("zh-Hans", "\u66f4\u5feb", "\u66f4\u591a").page("default", "<p>news five</p>"));
		news.putNews(new NewsServer.News(6, "url", "http://example.com/n6").text("en", "New city", "Madrid"));
	}

	private void check() {
		NewsUpdateManager manager = new NewsUpdateManager();
		// After a successful banner update this id equals the server's batch id (asserted later);
		// the push test's first recorded check, "banner:0", shows the starting value.
		manager.queryUpdate("banner", String.valueOf(new ACNSharedPreferences().getBatchId()));
		List<NewsModel> stored = controller.getDownloadedNews();
		// getDownloadedNews returns null while nothing is stored; otherwise index 0 holds the
		// newest item (news 6 in the first test), so its server time is sent.
		manager.queryUpdate("news", stored == null ? START : stored.get(0).getServerTime());
	}

	/**
	 * The stored lists fill in after check() returns, so conditions are polled every 50 ms for up
	 * to 10 seconds; an exception thrown by the condition ends the wait at once.
	 */
	private static void await(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(50);
		}
	}

	private static int size(List<?> list) {
		// Treats null as empty so an await can poll before the controller holds any list.
		return list == null ? 0 : list.size();
	}

	@Test
	public void checkStoresBannersAndNewsAndUnpacksTheirFiles() throws Exception {
		publish();
		check();
		await("banners", () -> size(controller.getDownloadedBanner()) == 2);
		await("news", () -> size(controller.getDownloadedNews()) == 2);

		assertEquals(news.batchId(), new ACNSharedPreferences().getBatchId());
		List<BannerModel> banners = controller.getDownloadedBanner();
		assertEquals(11, banners.get(0).getBid());
		assertEquals("http://example.com/a", banners.get(1).getLinkURL());
		assertTrue(new File(controller.getBannerImagePath(0)).isFile());
		assertTrue(new File(controller.getBannerContentPath(0)).isFile());
		assertTrue(new File(controller.getNewsContentPath(5)).isFile());
		// Distinct downloaded names: banner 11's image and page, banner 12's image and news 5's
		// page make 4; the set drops repeated requests for one name.
		assertEquals(4, new java.util.HashSet<String>(news.downloads()).size());
		NewsModel newest = controller.getDownloadedNews().get(0);
		// News 6 was published after news 5 and sorts first.
		assertEquals(6, newest.getNewsId());
		assertEquals("New city", newest.getTitle(java.util.Locale.ENGLISH));
	}

	@Test
	public void secondCheckWithNothingNewerChangesNothing() throws Exception {
		publish();
		check();
		await("news", () -> size(controller.getDownloadedNews()) == 2 && size(controller.getDownloadedBanner()) == 2);
		// Download count after the first check, compared after the second check to show nothing
		// was fetched again.
		int downloads = news.downloads().size();

		check();
		assertEquals(2, size(controller.getBannerList()));
		assertEquals(2, size(controller.getNewsList()));
		// A poll cannot prove that something never happens, so a fixed pause gives any late
		// download time to appear before the count is compared.
		Thread.sleep(300);
		assertEquals(downloads, news.downloads().size());
		// The first check logs banner then news at indices 0 and 1, and the second at 2 and 3;
		// index 3 must carry the newest stored server time instead of START.
		assertEquals("news:" + controller.getDownloadedNews().get(0).getServerTime(), news.checks().get(3));
	}

	@Test
	public void downloadWithOtherMd5IsMarkedFailed() throws Exception {
		publish();
		// Makes these two files fail their check when downloaded; the later assertions tie the
		// third banner file to the second banner.
		news.corrupt(news.newsFileUrl(5));
		news.corrupt(news.bannerFileUrls().get(2));
		check();
		await("failed banner", () -> "download_error".equals(controller.getBannerList().get(1).getImgDownloadState()));
		// The download log records the last path segment of each URL, so the count below is
		// matched on that name.
		String file = news.newsFileUrl(5).substring(news.newsFileUrl(5).lastIndexOf('/') + 1);
		// each attempt asks for the file twice (size, then bytes); the failed file is retried once
		await("failed news", () -> java.util.Collections.frequency(news.downloads(), file) == 4
				&& "download_error".equals(controller.getNewsList().get(1).getFileDownloadState()));
		assertEquals("download_error", controller.getNewsList().get(1).getFileDownloadState());
		assertEquals(6, controller.getDownloadedNews().get(0).getNewsId());
		// The batch id still moves to the server's even though one banner failed, and only the
		// good banner 11 is kept.
		await("the batch with one good banner", () -> new ACNSharedPreferences().getBatchId() == news.batchId());
		assertEquals(11, controller.getDownloadedBanner().get(0).getBid());
		assertEquals(1, size(controller.getDownloadedBanner()));
	}

	@Test
	public void removedNewsLeavesTheList() throws Exception {
		publish();
		check();
		await("news", () -> size(controller.getDownloadedNews()) == 2);

		news.removeNews(6);
		// Asserted with no wait, so the news list must already be updated when check() returns.
		check();
		assertEquals(1, size(controller.getNewsList()));
		assertEquals(5, controller.getNewsList().get(0).getNewsId());
	}

	private void runNextGcmIntent() {
		Application app = RuntimeEnvironment.getApplication();
		// Registration and message delivery only record a started service, so the test takes the
		// next recorded intent, checks its target and runs GCMIntentService on it: create, then
		// one start command with flags 0 and start id 1.
		Intent intent = Shadows.shadowOf(app).getNextStartedService();
		assertEquals(GCMIntentService.class.getName(), intent.getComponent().getClassName());
		Robolectric.buildService(GCMIntentService.class, intent).create().startCommand(0, 1);
	}

	@Test
	public void pushRegistrationSendsTokenAndMessageTriggersNewsCheck() throws Exception {
		GCMRegistrar.checkManifest(context);
		GCMRegistrar.register(context, "sender");
		String regId = GCMRegistrar.getRegistrationId(context);
		runNextGcmIntent();
		await("token on the push server", () -> server.push().devices().containsKey(regId));
		assertEquals("10", server.push().devices().get(regId).get("messageType"));
		assertEquals("100", server.push().devices().get(regId).get("CID"));
		await("registered on server", () -> GCMRegistrar.isRegisteredOnServer(context));

		publish();
		Bundle data = new Bundle();
		data.putString("type", "banner");
		// Empty batch id and a URL-encoded message text, as a push payload would carry them.
		data.putString("batchID", "");
		data.putString("message", "New%20offers");
		assertTrue(GCMRegistrar.deliverMessage(context, data));
		runNextGcmIntent();
		await("banners after the push", () -> size(controller.getDownloadedBanner()) == 2);
		// No check() ran in this test, so the first logged check comes from the push and sends
		// batch id 0.
		assertEquals("banner:0", news.checks().get(0));
	}

	@Test
	public void tokenChangesKeepThePhoneRegisteredUnderTheNewestId() throws Exception {
		for (int i = 0; i < 3; i++) { // the first registration, then two token changes
			GCMRegistrar.register(context, "sender");
			String regId = GCMRegistrar.getRegistrationId(context);
			runNextGcmIntent();
			await("token on the push server", () -> server.push().devices().containsKey(regId));
			await("registered on server", () -> GCMRegistrar.isRegisteredOnServer(context));
		}
		// Three registrations leave a single entry, so each token change replaces the phone's
		// earlier id on the push server.
		assertEquals(1, server.push().devices().size());
	}
}
