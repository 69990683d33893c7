/*
 * Drives the app's settings, notification, history, about, web view and supported-network screens
 * under Robolectric, and checks what each row shows and what tapping it does. setUp nulls the
 * static self-typed field of each listed helper and manager class, so every test rebuilds them
 * against the fresh context from TestSdk.init. Each test writes any config or preference it needs
 * before opening its screen. The private helpers read rows out of a UITableView's viewsContainer
 * by their title text, run queued main-looper work, and click items in the newest AlertDialog. The
 * tests then assert on stored preferences, subtitles, drawables and the intents the shadowed
 * activity started.
 */
package com.ixtetor.wifi.android.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtetor.ui.widget.UITableView;
import com.ixtetor.wifi.android.common.ACNWebviewActivity;
import com.ixtetor.wifi.android.data.ACNHistoryInfo;
import com.ixtetor.wifi.android.history.ACNHistoryActivity;
import com.ixtetor.wifi.android.history.ACNHistoryDBManager;
import com.ixtetor.wifi.database.ACNConfigDb;
import com.ixtetor.wifi.lib.R;
import com.lordalin.wifi.android.AppTestRunner;
import com.lordalin.wifi.android.TestSdk;
import com.lordalin.wifi.android.settings.TelSettingsActivity;
import com.lordalin.wifi.android.settings.fragment.TelAboutHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The settings screens as the app opens them: rows per the config DB, toggles, choices, language,
 * sharing, history, web pages, about and the supported networks.
 */
@RunWith(AppTestRunner.class)
public class SettingsScreensTest {

    /**
     * Comes from TestSdk.init in every setUp; tests use it for strings, assets and the current
     * resource configuration.
     */
    private Context context;
    /**
     * Reads and writes the same preferences the screens use, so a test can seed a value before
     * opening a screen and check the stored value after a tap.
     */
    private ACNSharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        context = TestSdk.init();
        // Each name is both the class to load and the type its cached instance field must have,
        // which is how the loop below tells that field apart from other statics.
        for (String name : new String[] { "com.ixtetor.wifi.android.settings.fragment.SettingsHelper",
                "com.lordalin.wifi.android.settings.fragment.TelSettingsHelper",
                "com.ixtetor.wifi.android.settings.fragment.AboutHelper",
                "com.lordalin.wifi.android.settings.fragment.TelAboutHelper",
                "com.ixtetor.wifi.android.history.ACNHistoryDBManager" }) {
            for (Field field : Class.forName(name).getDeclaredFields()) {
                // Only a static field whose type is exactly the declaring class is cleared;
                // without this, an instance built in an earlier test would carry its rows and
                // state into the next one.
                if (java.lang.reflect.Modifier.isStatic(field.getModifiers())
                        && field.getType().getName().equals(name)) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        // Created only after the statics are cleared, so it does not pick up anything left from an
        // earlier test.
        prefs = new ACNSharedPreferences();
    }

    /**
     * Changes one row of the Config table in place and then drops the cached values so the next
     * read sees the new value; a key with no row is silently left unchanged. Sections are built
     * when the activity is set up, so this must run before the screen is opened.
     */
    private static void setConfig(String key, String value) {
        ACNConfigDb db = ACNConfigDb.getInstance();
        SQLiteDatabase w = db.getWritableDatabase();
        w.execSQL("UPDATE Config SET Value = ? WHERE Key = ?", new Object[] { value, key });
        db.clearCache();
    }

    /**
     * Returns the table's rows in display order, or an empty list if the table has no
     * viewsContainer; the id must belong to a UITableView or the cast fails.
     */
    private static List<View> rows(Activity activity, int tableId) {
        UITableView table = (UITableView) activity.findViewById(tableId);
        List<View> rows = new ArrayList<View>();
        ViewGroup container = (ViewGroup) table.findViewById(com.ixtetor.ui.R.id.viewsContainer);
        if (container != null) {
            for (int i = 0; i < container.getChildCount(); i++) {
                rows.add(container.getChildAt(i));
            }
        }
        return rows;
    }

    private static List<String> titles(Activity activity, int tableId) {
        List<String> titles = new ArrayList<String>();
        for (View row : rows(activity, tableId)) {
            // Every row is expected to carry a title TextView; a row without one makes this throw.
            titles.add(((TextView) row.findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    /**
     * Returns the first row whose title matches exactly; on no match it fails and lists every
     * title in that table, which makes a renamed or hidden row easy to spot.
     */
    private static View row(Activity activity, int tableId, String title) {
        for (View row : rows(activity, tableId)) {
            if (title.equals(((TextView) row.findViewById(R.id.title)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + title + " in " + titles(activity, tableId));
    }

    private static String subtitle(View row) {
        return ((TextView) row.findViewById(R.id.subtitle)).getText().toString();
    }

    /**
     * Runs everything posted to the main looper, so click handlers that post their work have
     * finished before the test asserts.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The index is the position in the newest dialog's item list; the assertion fails if nothing
     * opened a dialog, and the idle lets the item's handler store its value and update the screen.
     */
    private static void pickInLatestDialog(int index) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        shadowOf(dialog).clickOnItem(index);
        idle();
    }

    private TelSettingsActivity openSettings() {
        // setup() takes the activity through create, start and resume, so all tables are filled
        // before the test reads them.
        return Robolectric.buildActivity(TelSettingsActivity.class).setup().get();
    }

    @Test
    public void sectionsShowTheRowsTheConfigLeavesVisible() {
        // Both flags are set before the screen opens, because rows are chosen once when the
        // sections are built.
        setConfig("IsHideHistory", "true");
        setConfig("IsHideUpgradeRestore", "true");
        TelSettingsActivity activity = openSettings();

        // The account section holds one row whatever the config says; later tests rely on this by
        // taking its row at index 0.
        assertEquals(1, titles(activity, R.id.accountTableView).size());
        // An exact list, so both the order and the absence of any extra row in the upgrade section
        // are checked.
        assertEquals("[Update hotspot directory, Supported networks, Check for updates]",
                titles(activity, R.id.upgradeTableView).toString());
        assertTrue(titles(activity, R.id.settingsTableView).contains("Auto login"));
        List<String> other = titles(activity, R.id.otherTableView);
        assertTrue(other.contains("Help"));
        assertFalse(other.contains("History"));
    }

    @Test
    public void autoLoginToggleStoresThePreferenceAndChangesTheIcon() {
        prefs.saveAutoConnect(false);
        TelSettingsActivity activity = openSettings();
        View row = row(activity, R.id.settingsTableView, "Auto login");
        ImageView chevron = (ImageView) row.findViewById(R.id.chevron);
        // getCreatedFromResId shows which drawable resource the background was made from, which is
        // how the off and on states are told apart.
        assertEquals(R.drawable.cb_common_off, shadowOf(chevron.getBackground()).getCreatedFromResId());

        row.performClick();
        idle();

        // The same row object is checked after the tap, so the icon must be changed in place
        // rather than by rebuilding the table.
        assertTrue(prefs.isAutoConnect());
        assertEquals(R.drawable.cb_common_on, shadowOf(chevron.getBackground()).getCreatedFromResId());
    }

    @Test
    public void checkIntervalStoresThePickedValueAndShowsItAsSubtitle() {
        TelSettingsActivity activity = openSettings();
        View row = row(activity, R.id.upgradeTableView, "Check for updates");
        // Before anything is picked, the stored interval shows as "Never check".
        assertEquals("Never check", subtitle(row));

        row.performClick();
        idle();
        // The fourth entry of the interval list, at index 3, is stored as 7 and shown as "Check
        // every 7 days" on the same row view.
        pickInLatestDialog(3);

        assertEquals(7, prefs.getUpdateInterval());
        assertEquals("Check every 7 days", subtitle(row));
    }

    @Test
    public void onlineDurationAlertStoresThePickedValueAndShowsItAsSubtitle() {
        Activity activity = Robolectric.buildActivity(ACNSettingsNotificationActivity.class).setup().get();
        View row = row(activity, R.id.notificationTableView, "Online-duration alert");

        row.performClick();
        idle();
        // The second entry, at index 1, is stored as 30 minutes.
        pickInLatestDialog(1);

        assertEquals(30, prefs.getAlertSetting());
        assertEquals("Alert every 30 minutes online", subtitle(row));
    }

    @Test
    public void pickingALanguageStoresItAndRestartsTheApp() {
        TelSettingsActivity activity = openSettings();
        row(activity, R.id.otherTableView, "Language").performClick();
        idle();
        // Picking the second language opens a confirmation dialog; only its positive button stores
        // locale "1", switches the resources to English, broadcasts "restart app" and finishes the
        // settings screen.
        pickInLatestDialog(1);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals("1", prefs.getLocale());
        assertEquals("en", context.getResources().getConfiguration().locale.getLanguage());
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The last broadcast is checked, because other broadcasts may have been sent before it.
        assertEquals("restart app", sent.get(sent.size() - 1).getAction());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareBySmsStartsAnSmstoIntentWithTheInvitation() {
        TelSettingsActivity activity = openSettings();
        row(activity, R.id.otherTableView, "Share with my friends").performClick();
        idle();
        // The second share option sends the invitation by SMS and also stores "2" as the recommend
        // preference.
        pickInLatestDialog(1);

        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:", sms.getDataString());
        assertEquals(context.getString(R.string.settings_invitation_content), sms.getStringExtra("sms_body"));
        assertEquals("2", prefs.getRecommend());
    }

    @Test
    public void helpOpensTheWebViewOnTheHelpPage() throws Exception {
        TelSettingsActivity activity = openSettings();
        row(activity, R.id.otherTableView, "Help").performClick();
        Intent help = shadowOf(activity).getNextStartedActivity();
        assertEquals(ACNWebviewActivity.class.getName(), help.getComponent().getClassName());
        assertEquals("file:///android_asset/html/help.html", help.getStringExtra("URL"));
        // Confirms that the asset behind the URL exists, so the help page would not load as a
        // blank page.
        assertNotNull(context.getAssets().open("html/help.html"));

        // Starting the web view with the very intent the settings screen sent checks that the page
        // reads the "URL" extra and loads it.
        ActivityController<ACNWebviewActivity> web = Robolectric.buildActivity(ACNWebviewActivity.class, help).setup();
        android.webkit.WebView view = (android.webkit.WebView) web.get().findViewById(R.id.webview);
        assertEquals("file:///android_asset/html/help.html", shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void historyListsTheAttemptsAndShowsTheEmptyLabelWithoutAny() {
        // This screen is opened before any usage is added, so it shows the no-record label.
        ActivityController<ACNHistoryActivity> empty = Robolectric.buildActivity(ACNHistoryActivity.class).setup();
        assertEquals(View.VISIBLE, empty.get().findViewById(R.id.norecord_label).getVisibility());

        ACNHistoryInfo ok = new ACNHistoryInfo();
        ok.setSSID("Partner-WISPr");
        ok.setOperatorName("Partner");
        ok.setAttemptTime("2024-01-02 03:04:05");
        ok.setConnectedTime(1000L);
        // The connection lasts 300000 ms, exactly 5 minutes, yet the list is expected to show "6
        // min" for it.
        ok.setDisConnectedTime(1000L + 5 * 60000L);
        ok.setErrorCode(0);
        ACNHistoryDBManager.getInstance().addUsage(ok);
        // The successful attempt goes through both addUsage and updateUsage, while the failed one
        // below is only added, so both paths reach the list.
        ACNHistoryDBManager.getInstance().updateUsage(ok);
        ACNHistoryInfo failed = new ACNHistoryInfo();
        failed.setSSID("Partner-WISPr");
        failed.setAttemptTime("2024-01-02 04:00:00");
        // A non-zero error code marks a failed attempt: its row is expected to have an empty
        // duration and no success icon, and it shows an operator label the test never set.
        failed.setErrorCode(1001);
        ACNHistoryDBManager.getInstance().addUsage(failed);

        ActivityController<ACNHistoryActivity> full = Robolectric.buildActivity(ACNHistoryActivity.class).setup();
        ListView list = (ListView) full.get().findViewById(R.id.historylist);
        // With records present the label is hidden as INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, full.get().findViewById(R.id.norecord_label).getVisibility());
        assertEquals(2, list.getAdapter().getCount());
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < 2; i++) {
            // A null convertView makes the adapter build a new item view for each position.
            View item = list.getAdapter().getView(i, null, list);
            ImageView result = (ImageView) item.findViewById(R.id.history_result);
            texts.add(((TextView) item.findViewById(R.id.history_ssid)).getText() + "|"
                    + ((TextView) item.findViewById(R.id.history_login_duration)).getText() + "|"
                    + (shadowOf(result.getDrawable()).getCreatedFromResId() == R.drawable.ic_settings_history_success));
        }
        // contains is used rather than positions, so the order of the two rows is left unchecked;
        // note the two spaces between the SSID and the bracketed operator.
        assertTrue(texts.toString(), texts.contains("Partner-WISPr  (Partner)|6 min|true"));
        assertTrue(texts.toString(), texts.contains("Partner-WISPr  (DemoNet)||false"));
    }

    @Test
    public void aboutShowsVersionReleaseDateAndPhoneBookVersion() {
        Activity about = Robolectric.buildActivity(ACNAboutActivity.class).setup().get();
        // Version and release date must match exactly, while the phone book version only has to be
        // non-empty.
        assertEquals("1.0", ((TextView) about.findViewById(R.id.about_version_value)).getText().toString());
        assertEquals("2013-06-01", ((TextView) about.findViewById(R.id.about_release_date_value)).getText().toString());
        assertFalse(((TextView) about.findViewById(R.id.about_pb_version_value)).getText().toString().isEmpty());
    }

    @Test
    public void accountRowShowsTheNewNumberOnReturn() {
        TelSettingsActivity activity = openSettings();
        View row = rows(activity, R.id.accountTableView).get(0);
        row.performClick();
        // The account screen is started for a result, and that result is what makes the row
        // refresh.
        Intent account = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.lordalin.wifi.android.common.TelAccountTelActivity", account.getComponent().getClassName());

        // The number must be saved before the result arrives, because the row reads it from the
        // preferences when RESPONSE_ACCOUNT comes back.
        prefs.savePhoneNo("5512345678");
        shadowOf(activity).receiveResult(account, ACNSettingsActivity.RESPONSE_ACCOUNT, null);

        assertEquals("5512345678", subtitle(row));
    }

    @Test
    public void emailLogSendsTheZippedLogToTheConfiguredAddress() throws Exception {
        // Marks external storage as mounted before the log file is written.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        java.io.File log = new java.io.File(com.ixtetor.wifi.roaming.IxtetorWifiRoaming.sharedInstance().getLogFile());
        log.getParentFile().mkdirs();
        // Opened in append mode so any earlier log content stays; the zip below is searched for
        // this line.
        java.io.FileWriter writer = new java.io.FileWriter(log, true);
        writer.write("a log line\n");
        writer.close();
        TelSettingsActivity activity = openSettings();
        row(activity, R.id.otherTableView, "E-mail the system log").performClick();

        // The send intent arrives wrapped in a chooser, with the actual ACTION_SEND intent held in
        // EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("support@example.com", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        android.net.Uri zip = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream URI's path is opened as a zip; only its first entry is checked, for the
        // "Android_" name prefix and for the log line.
        java.util.zip.ZipFile file = new java.util.zip.ZipFile(zip.getPath());
        java.util.zip.ZipEntry entry = file.entries().nextElement();
        assertTrue(entry.getName(), entry.getName().startsWith("Android_"));
        assertTrue(new String(org.apache.commons.io.IOUtils.toByteArray(file.getInputStream(entry))).contains("a log line"));
        file.close();
    }

    @Test
    public void supportedNetworksListTheCountriesAndACountryItsSsids() throws Exception {
        ActivityController<ACNQuerySupportNetworksListActivity> list =
                Robolectric.buildActivity(ACNQuerySupportNetworksListActivity.class).setup();
        // The list loads asynchronously, so this polls up to 100 times, 20 ms apart (about 2
        // seconds), until the progress bar is GONE, idling each time so posted results reach the
        // UI; if loading never ends, the assertion below fails.
        for (int i = 0; i < 100 && list.get().findViewById(R.id.progressBar).getVisibility() != View.GONE; i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(titles(list.get(), R.id.tableView).toString(), titles(list.get(), R.id.tableView).contains("Mexico"));

        row(list.get(), R.id.tableView, "Mexico").performClick();
        Intent detail = shadowOf(list.get()).getNextStartedActivity();
        // The country reaches the detail screen only through the COUNTRY extra.
        assertEquals("Mexico", detail.getStringExtra(ACNQuerySupportNetworksListActivity.COUNTRY));
        Activity ssids = Robolectric.buildActivity(ACNQuerySupportNetworksDetailActivity.class, detail).setup().get();
        // The detail screen is built from the same intent, and its SSIDs must appear in exactly
        // this order.
        assertEquals("[Partner-EAP, Partner-WISPr]", titles(ssids, R.id.tableView).toString());
    }

    @Test
    public void eulaAndCopyrightOpenTheWebViewOnTheirPages() {
        Activity about = Robolectric.buildActivity(ACNAboutActivity.class).setup().get();
        row(about, R.id.aboutTableView, "Terms and conditions").performClick();
        assertEquals("file:///android_asset/html/eula.html", shadowOf(about).getNextStartedActivity().getStringExtra("URL"));
        row(about, R.id.aboutTableView, "Copyright").performClick();
        assertEquals("file:///android_asset/html/copyright.html", shadowOf(about).getNextStartedActivity().getStringExtra("URL"));
    }

    @Test
    public void aboutListsBothHotlinesAndTheSecondDialsItsNumber() {
        Activity about = Robolectric.buildActivity(ACNAboutActivity.class).setup().get();
        List<String> numbers = new ArrayList<String>();
        View second = null;
        for (View row : rows(about, R.id.aboutTableView)) {
            // Both hotline rows share one title, so the loop keeps both subtitles in display order
            // and leaves second on the last match.
            if (about.getString(R.string.settings_about_hotline).equals(((TextView) row.findViewById(R.id.title)).getText().toString())) {
                numbers.add(subtitle(row));
                second = row;
            }
        }
        assertEquals(List.of(TelAboutHelper.HOTLINE_1, TelAboutHelper.HOTLINE_2), numbers);
        second.performClick();
        // Tapping a hotline row starts an intent whose data is the tel: URI of that row's number.
        assertEquals("tel:" + TelAboutHelper.HOTLINE_2, shadowOf(about).getNextStartedActivity().getDataString());
    }
}
