/*
 * Tests the news features under Robolectric against local news and push servers: the main screen's
 * banner ViewPager, the ACNNewsActivity list, GCM registration when connectivity changes, and push
 * messages handled by GCMIntentService. setUp resets both servers, starts a fresh application,
 * reports Wi-Fi as connected and repoints LocaleUtils to the current preferences.
 * NewsUpdateManager.queryUpdate fetches in the background, so tests poll with await(), and
 * NewsController is used to read what was downloaded and where. Robolectric only records started
 * activities and services, so openedUrl() and runGcmIntents() take them off that record in order
 * and check or run them.
 */
package com.ixtetor.wifi.android.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.ixtetor.wifi.android.GCMIntentService;
import com.ixtetor.wifi.android.common.ACNWebviewActivity;
import com.ixtetor.wifi.android.common.IxtetorWifiApplication;
import com.ixtetor.wifi.android.service.ACNService;
import com.ixtetor.wifi.android.settings.ACNNewsActivity;
import com.ixtetor.wifi.android.settings.ACNSharedPreferences;
import com.ixtetor.wifi.android.utils.LocaleUtils;
import com.ixtetor.wifi.database.ACNConfigDb;
import com.ixtetor.wifi.lib.R;
import com.lordalin.wifi.android.AppTestRunner;
import com.lordalin.wifi.android.TelMainActivity;
import com.lordalin.wifi.android.TestSdk;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.NewsServer;
import standin.StandInServer;

/**
 * The news as the app shows them: the main screen's banner carousel, the news list, push
 * registration as the main screen starts it, and push messages reaching GCMIntentService.
 */
@RunWith(AppTestRunner.class)
public class NewsScreensTest {
    /**
     * Earliest possible check date, with a +0800 offset, so a check from it covers all published
     * news.
     */
    private static final String START = "1970-01-01 00:00:00 +0800";

    private StandInServer server;
    private NewsServer news;
    private Application app;
    private NewsController controller;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        news = server.news();
        news.reset();
        server.push().reset();
        app = (Application) TestSdk.init();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports a connected Wi-Fi network, so code that tests connectivity before fetching or
        // registering goes ahead.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Used only to read downloaded banners and news and the file paths they were saved to.
        controller = new NewsController();
        // LocaleUtils keeps the preferences of the first test's application otherwise
        LocaleUtils.mSharedPreference = IxtetorWifiApplication.getRawApplication().getSharedPreferencesClass();
    }

    /** A real PNG of this size, so the carousel's pages tell the banners apart. */
    private static byte[] png(int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A real image lets the app decode it into a bitmap whose width, 40 or 30, identifies the
        // banner.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    private void publishBanners() throws Exception {
        // Banner 11 opens a downloaded HTML page, banner 12 an external link; their image widths
        // tell them apart in the pager.
        news.publishBanners(new NewsServer.Banner(11, "file", null, png(40, 10)).page("default", "<p>offer</p>"),
                new NewsServer.Banner(12, "url", "http://example.com/a", png(30, 10)));
    }

    private void publishNews() {
        // News 5 has English and zh-Hans texts plus a page; news 6 is a link with English text
        // only.
        news.putNews(new NewsServer.News(5, "file", null).text("en", "Faster hotspots", "More partners")
                .text("zh-Hans", "\u66f4\u5feb", "\u66f4\u591a").page("default", "<p>news five</p>"));
        news.putNews(new NewsServer.News(6, "url", "http://example.com/n6").text("en", "New city", "Madrid"));
    }

    private static void await(String what, Callable<Boolean> condition) throws Exception {
        // Ten-second deadline; each pass idles the main looper, then sleeps 30 ms for background
        // threads, and a timeout names what was awaited.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(30);
        }
    }

    private static int size(List<?> list) {
        // null counts as empty so conditions can be polled before anything has been downloaded.
        return list == null ? 0 : list.size();
    }

    /** The main screen, bound to the app's service (Robolectric binds none by itself). */
    private TelMainActivity startMain() {
        ACNService service = Robolectric.buildService(ACNService.class).create().get();
        // Registers the service's binder so the main screen's bindService connects to this
        // instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ACNService.class),
                service.onBind(null));
        TelMainActivity main = Robolectric.buildActivity(TelMainActivity.class).setup().get();
        // Drains activities the main screen started, so openedUrl() later sees only the one opened
        // by a tap.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // what the main screen opened by itself is not under test here
        }
        return main;
    }

    /** The carousel's clickable page (padding pages have no click) showing an image this wide. */
    private static View page(Activity main, int width) {
        // Pages without a click listener are padding; among the rest the bitmap width picks the
        // banner.
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            ImageView image = (ImageView) page.findViewById(R.id.image);
            Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
            if (page.hasOnClickListeners() && bitmap.getWidth() == width) {
                return page;
            }
        }
        throw new AssertionError("no page " + width + " wide");
    }

    private static int pages(Activity main) {
        // The adapter count includes padding pages, e.g. two banners give 4.
        return ((ViewPager) main.findViewById(R.id.viewpager)).getAdapter().getCount();
    }

    private String openedUrl() {
        Intent opened = shadowOf(app).getNextStartedActivity();
        // Every tap under test must open ACNWebviewActivity, with the target in the "URL" extra.
        assertEquals(ACNWebviewActivity.class.getName(), opened.getComponent().getClassName());
        return opened.getStringExtra("URL");
    }

    @Test
    public void carouselShowsDefaultsThenDownloadedBannersAndTapOpensTheirPage() throws Exception {
        TelMainActivity main = startMain();
        // the three built-in images between the two padding pages
        await("default images", () -> pages(main) == 5);

        publishBanners();
        // "0" as the date fetches every published banner; the pager then counts 4: two banners and
        // two padding pages.
        new NewsUpdateManager().queryUpdate("banner", "0");
        await("downloaded banners", () -> pages(main) == 4);
        float density = app.getResources().getDisplayMetrics().density;
        // The pager is 160 dp high: at density 1.5 that is 240 pixels.
        assertEquals(Math.round(160 * density), main.findViewById(R.id.viewpager).getHeight());
        assertTrue(page(main, 40).findViewById(R.id.image).getHeight() > 0);

        page(main, 40).performClick();
        assertEquals("file://" + controller.getBannerContentPath(controller.getDownloadedBanner().get(0).getPosition()),
                openedUrl());
        page(main, 30).performClick();
        assertEquals("http://example.com/a", openedUrl());
    }

    @Test
    public void bannerLinkWhileRoamingOpensOnlyAfterConfirming() throws Exception {
        publishBanners();
        new NewsUpdateManager().queryUpdate("banner", "0");
        // The banners are downloaded before the main screen starts, so it shows them from its
        // first load.
        await("banners", () -> size(controller.getDownloadedBanner()) == 2);
        TelMainActivity main = startMain();
        await("downloaded banners", () -> pages(main) == 4);
        // Roaming is turned on after the pager is built, so only the tap path sees it.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setIsNetworkRoaming(true);

        page(main, 30).performClick();
        // While roaming a link opens nothing at first; it shows the map_use_3g_notice dialog.
        assertNull(shadowOf(app).getNextStartedActivity());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(app.getString(R.string.map_use_3g_notice), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button's action runs on the main looper, so it is idled before checking the
        // opened URL.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://example.com/a", openedUrl());
    }

    @Test
    public void bannerWhoseImageIsGoneIsLeftOutAndTheOthersKeepTheirLinks() throws Exception {
        publishBanners();
        new NewsUpdateManager().queryUpdate("banner", "0");
        await("banners", () -> size(controller.getDownloadedBanner()) == 2);
        // Removes the image of one downloaded banner; the screen must skip that banner, leaving
        // one page.
        assertTrue(new File(controller.getBannerImagePath(controller.getDownloadedBanner().get(0).getPosition())).delete());
        TelMainActivity main = startMain();
        await("the banner left", () -> pages(main) == 1);

        page(main, 30).performClick();
        // The remaining banner still opens its own link, not the one at the removed banner's old
        // position.
        assertEquals("http://example.com/a", openedUrl());
    }

    private static List<String> rows(ListView list, int textId) {
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built from the adapter with no view to reuse, so rows off the screen are
            // read too.
            View row = list.getAdapter().getView(i, null, list);
            texts.add(((TextView) row.findViewById(textId)).getText().toString());
        }
        return texts;
    }

    @Test
    public void newsListShowsTitlesInTheAppLanguageAndTapOpensAnItem() throws Exception {
        publishNews();
        new NewsUpdateManager().queryUpdate("news", START);
        // The news-update flag is set once the news files are downloaded.
        await("news files", () -> new ACNSharedPreferences().isNewsHasUpdate());
        // With the locale setting saved as "3", the list shows the zh-Hans texts where an item has
        // them.
        new ACNSharedPreferences().saveLocale("3");

        ACNNewsActivity activity = Robolectric.buildActivity(ACNNewsActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.news_list);
        await("news list", () -> list.getAdapter() != null);
        // newest first; news 6 has no Chinese text and falls back to English
        assertEquals(List.of("New city", "\u66f4\u5feb"), rows(list, R.id.news_title));
        assertEquals(List.of("Madrid", "\u66f4\u591a"), rows(list, R.id.news_sub_title));

        // Position 1 is news 5, whose file type opens its local page; position 0 is news 6, whose
        // link opens as given.
        list.performItemClick(null, 1, 0);
        assertEquals("file://" + controller.getNewsContentPath(5), openedUrl());
        list.performItemClick(null, 0, 0);
        assertEquals("http://example.com/n6", openedUrl());
    }

    @Test
    public void newsListWithoutNewsShowsNoticeAndReloadsOnResumeAfterACheck() throws Exception {
        new ACNSharedPreferences().saveLocale("0"); // the phone's language: en_US
        ActivityController<ACNNewsActivity> screen = Robolectric.buildActivity(ACNNewsActivity.class).setup();
        View notice = screen.get().findViewById(R.id.tv_no_news_found);
        // With no news downloaded the screen shows the notice instead of the list.
        await("no news notice", () -> notice.getVisibility() == View.VISIBLE);

        publishNews();
        new NewsUpdateManager().queryUpdate("news", START);
        await("news files", () -> new ACNSharedPreferences().isNewsHasUpdate());
        // Pausing and resuming makes the screen read the downloaded news again.
        screen.pause().resume();
        ListView list = (ListView) screen.get().findViewById(R.id.news_list);
        await("news list", () -> list.getAdapter() != null && list.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, notice.getVisibility());
        // English subtitles, since the saved locale is the phone's language.
        assertEquals(List.of("Madrid", "More partners"), rows(list, R.id.news_sub_title));
    }

    /** Runs the intents the GCM stand-in sent to GCMIntentService so far, in order. */
    private int runGcmIntents() {
        int count = 0;
        Intent intent;
        // Takes every recorded service start; only GCMIntentService intents are run, the rest are
        // dropped.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (GCMIntentService.class.getName().equals(intent.getComponent().getClassName())) {
                // Each intent runs in a newly built service, as a separate start would.
                Robolectric.buildService(GCMIntentService.class, intent).create().startCommand(0, 1);
                count++;
            }
        }
        return count;
    }

    private void connectivityChanged() {
        // Idling after the broadcast delivers it to the receivers registered by the main screen.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void mainScreenRegistersForPushWhenTheNetworkConnects() throws Exception {
        startMain();
        connectivityChanged();
        // The registration id is already set when the connectivity change is handled; the one
        // intent then passes it on to be sent to the push server.
        String regId = GCMRegistrar.getRegistrationId(app);
        assertEquals(1, runGcmIntents());
        await("token on the push server", () -> server.push().devices().containsKey(regId));
        await("registered on server", () -> GCMRegistrar.isRegisteredOnServer(app));

        // the next change finds the id registered and asks for nothing more
        connectivityChanged();
        assertEquals(0, runGcmIntents());
        assertEquals(regId, GCMRegistrar.getRegistrationId(app));
        // The second connectivity change adds no request, so the server saw exactly one.
        assertEquals(1, server.push().requests().size());
    }

    @Test
    public void mainScreenSendsAnIdNotYetOnThePushServer() throws Exception {
        // Registers beforehand so an id exists on the device but not yet on the push server; the
        // main screen must send it.
        GCMRegistrar.register(app, "sender");
        String regId = GCMRegistrar.getRegistrationId(app);
        startMain();
        connectivityChanged();
        await("token on the push server", () -> server.push().devices().containsKey(regId));
        await("registered on server", () -> GCMRegistrar.isRegisteredOnServer(app));
    }

    @Test
    public void pushDisabledInTheConfigRegistersNothing() throws Exception {
        ACNConfigDb db = ACNConfigDb.getInstance();
        // Sets the flag in the Config table; clearCache() drops the value the config object
        // already holds.
        db.getWritableDatabase().execSQL("UPDATE Config SET Value = 'true' WHERE Key = 'DisablePushNotification'");
        db.clearCache();
        startMain();
        connectivityChanged();
        // An empty registration id shows registration was never started.
        assertEquals("", GCMRegistrar.getRegistrationId(app));
        assertEquals(0, runGcmIntents());
    }

    private void push(String type, String date, String message) {
        Bundle data = new Bundle();
        data.putString("type", type);
        // A null date leaves the key out, to test a push with no date.
        if (date != null) {
            data.putString("date", date);
        }
        data.putString("message", message);
        // Each push must be accepted and produce exactly one GCMIntentService intent.
        assertTrue(GCMRegistrar.deliverMessage(app, data));
        assertEquals(1, runGcmIntents());
    }

    @Test
    public void newsPushChecksFromItsDateOnlyWhenNewerThanTheStoredNewsAndNotifies() throws Exception {
        GCMRegistrar.register(app, "sender");
        // Runs the registration intent so later pushes reach a registered app.
        runGcmIntents();
        publishNews();

        // The message is URL-encoded; the notification ticker shows it decoded as "Two new
        // stories".
        push("news", START, "Two%20new%20stories");
        await("news after the push", () -> size(controller.getDownloadedNews()) == 2);
        // The server records each check as "news:" followed by the date it was asked from.
        assertEquals("news:" + START, news.checks().get(0));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        await("notification", () -> size(shadowOf(nm).getAllNotifications()) == 1);
        assertEquals("Two new stories", shadowOf(nm).getAllNotifications().get(0).tickerText.toString());

        String stored = controller.getDownloadedNews().get(0).getServerTime();
        // A push dated at the newest stored news, one without text and one without a date all must
        // start no check.
        push("news", stored, "Nothing%20new");
        push("news", stored, null); // a push without text is handled as well
        push("news", null, "No%20date");
        // Gives any wrongly started check time to reach the server before the count is read.
        Thread.sleep(300);
        assertEquals(1, news.checks().size());

        // A date one minute ahead, in the server's TIME_FORMAT, is newer than the stored news, so
        // the check runs from exactly that date.
        String later = new SimpleDateFormat(NewsServer.TIME_FORMAT).format(new Date(System.currentTimeMillis() + 60000));
        push("news", later, "Later");
        await("check from the pushed date", () -> news.checks().size() == 2);
        assertEquals("news:" + later, news.checks().get(1));
    }
}
