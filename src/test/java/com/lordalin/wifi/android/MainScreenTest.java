/*
 * Drives TelMainActivity under Robolectric against the StandInServer. Each test first sets the
 * networks the phone sees with TestSdk.wifi. It then opens the activity with openMain, which hands
 * it a real ACNService binder, clicks views and drains the main looper. Finally it checks the
 * fragments' text, the WisprGateway login state and the activities started. setUp leaves every
 * test with reset servers, fresh SDK singletons, an accepted EULA, an account verified by SMS code
 * and auto connect off. Work that finishes off the main thread is awaited with
 * StartScreensTest.waitFor, which polls while idling the looper.
 */
package com.lordalin.wifi.android;

import static com.lordalin.wifi.android.StartScreensTest.next;
import static com.lordalin.wifi.android.StartScreensTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtetor.wifi.android.service.ACNService;
import com.ixtetor.wifi.android.settings.ACNSharedPreferences;
import com.ixtetor.wifi.lib.R;
import com.lordalin.wifi.android.auth.TelMsisdnLogic;
import com.lordalin.wifi.android.auth.TelSmsLogic;
import com.lordalin.wifi.android.settings.TelSettingsActivity;

import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.AccountServer;
import standin.StandInServer;
import standin.WisprGateway;

/**
 * The main screen with a signed-up account: Wi-Fi card and detail page with the networks the
 * phone sees, connecting through the charge confirmation to the gateway stand-in, the Wi-Fi
 * switch, and the menu.
 */
@RunWith(AppTestRunner.class)
public class MainScreenTest {
    /**
     * SSID that the login tests put both in range and as the current Wi-Fi connection.
     */
    private static final String PARTNER = "Partner-WISPr";
    /**
     * The number signed up in setUp; it has the same digits StartScreensTest builds as "52" plus
     * its PHONE.
     */
    private static final String MSISDN = "525512345678";

    private Application app;
    private WisprGateway gateway;
    private ACNSharedPreferences prefs;
    /**
     * Set by openMain and kept so that exitDisconnectsAndEnds can check that the service stopped
     * itself.
     */
    private ACNService service;

    @Before
    public void setUp() throws Exception {
        StandInServer server = StandInServer.start();
        gateway = server.gateway();
        // The gateway, the updates and the account server are reset for each test, so logins and
        // SMS codes from earlier tests do not carry over.
        gateway.reset();
        server.updates().reset();
        AccountServer accounts = server.account();
        accounts.reset();
        // Runs before any preference or account call, so those calls use fresh singletons bound to
        // this test's application.
        TestSdk.init();
        app = RuntimeEnvironment.getApplication();
        prefs = new ACNSharedPreferences();
        prefs.setEulaAccepted(true);
        // signed up with the account server, as the account screens do
        assertEquals(0, TelMsisdnLogic.getInstance().requestSmsCode(MSISDN));
        // Verifies with the code the AccountServer recorded for MSISDN; setUp goes on only if both
        // calls give 0.
        assertEquals(0, TelSmsLogic.getInstance().requestVerfiySmsCode(MSISDN, accounts.smsCode(MSISDN)));
        // auto login off: the user connects with the main button
        prefs.saveAutoConnect(false);
    }

    /** The main screen as the app opens it; the system runs and binds the service it starts. */
    private TelMainActivity openMain() {
        // The service is built by hand and its binder registered, so the activity's bindService
        // receives this instance's binder.
        service = Robolectric.buildService(ACNService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ACNService.class),
                service.onBind(null));
        TelMainActivity main = Robolectric.buildActivity(TelMainActivity.class).setup().get();
        // Robolectric leaves the window GONE; on the phone it shows (a Chronometer runs only then)
        main.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
        // Drains what setup and the bind posted to the main looper, such as the service connection
        // callback, before the test looks at the screen.
        idle();
        return main;
    }

    private static void idle() {
        // Robolectric's paused main looper runs posted tasks only when idled, so every click that
        // posts work is followed by this call.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View fragmentView, int id) {
        return ((TextView) fragmentView.findViewById(id)).getText().toString();
    }

    private static List<String> listed(TelMainActivity main) {
        // The detail fragment's list uses android.R.id.list and its adapter holds ScanResult
        // objects, so the SSIDs come back in the order the screen shows them.
        ListView list = (ListView) main.fragmentWifiDetail.getView().findViewById(android.R.id.list);
        List<String> ssids = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ssids.add(((android.net.wifi.ScanResult) list.getAdapter().getItem(i)).SSID);
        }
        return ssids;
    }

    private void wifiStateBroadcast(int state) {
        // Sends the broadcast the system sends on a Wi-Fi state change, then idles so that the
        // app's receivers run before the assertions.
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, state));
        idle();
    }

    @Test
    public void showsTheWifiStateAndTheNearbyNetworksPartnersFirst() {
        // Nothing is connected, and HomeRouter is scanned twice: first with WPA2 capabilities,
        // then with the default ones.
        TestSdk.wifi(null, "HomeRouter|[WPA2-PSK-CCMP][ESS]", "CityWiFi", "Cafe", "AirNet-7", "HomeRouter");
        TelMainActivity main = openMain();

        View card = main.fragmentWifiConnect.getView();
        assertEquals(main.getString(R.string.main_status_no_wifi_access), text(card, R.id.tv_ssid));
        assertEquals(main.getString(R.string.common_prompt_connect_here), text(card, R.id.tv_status));
        assertEquals(main.getString(R.string.main_btn_connect), text(card, R.id.btn_main));
        // HomeRouter is expected only once, and CityWiFi and AirNet-7 come ahead of the scan
        // order.
        assertEquals("[CityWiFi, AirNet-7, HomeRouter, Cafe]", listed(main).toString());
    }

    @Test
    public void withoutAnAccountConnectLetsOnlyAHomeNetworkSimOn() throws Exception {
        // An empty user name leaves no account, so the connect button goes through the SIM check
        // instead of logging in.
        prefs.saveUserName("");
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        TestSdk.wifi(PARTNER, PARTNER);
        // Each IMSI gets a freshly opened main screen; only the one beginning 334020 expects the
        // account message.
        for (String imsi : new String[] {"310260000000001", "334020000000001"}) {
            shadowOf(tm).setSubscriberId(imsi);
            TelMainActivity main = openMain();
            View card = main.fragmentWifiConnect.getView();
            // Clicking before the button reads Connect could hit another state of the card, so the
            // test waits for that text.
            waitFor("the Connect button", () -> text(card, R.id.btn_main).equals(main.getString(R.string.main_btn_connect)));
            card.findViewById(R.id.btn_main).performClick();
            idle();
            // a SIM of another network: the app tells so and exits on OK; a home SIM: the account screen
            int message = imsi.startsWith("334020") ? R.string.settings_account_information_invalid : R.string.main_imsi_invalid;
            assertEquals(main.getString(message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            // Neither SIM may reach the gateway login.
            assertFalse(gateway.isLoggedIn());
        }
    }

    @Test
    public void connectWithAPartnerInRangeLogsInThroughTheChargeConfirmation() throws Exception {
        TestSdk.wifi(PARTNER, PARTNER, "HomeRouter|[WPA2-PSK-CCMP][ESS]");
        TelMainActivity main = openMain();
        View card = main.fragmentWifiConnect.getView();
        waitFor("the Connect button", () -> text(card, R.id.btn_main).equals(main.getString(R.string.main_btn_connect)));
        assertEquals(PARTNER, text(card, R.id.tv_ssid));
        assertEquals("[" + PARTNER + ", HomeRouter]", listed(main).toString());

        card.findViewById(R.id.btn_main).performClick();
        idle();
        AlertDialog charge = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.main_wifi_connect_confirm),
                ((TextView) charge.findViewById(R.id.charge_message)).getText().toString());
        // Nothing logs in until the charge dialog's positive button is clicked.
        assertFalse(gateway.isLoggedIn());
        charge.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        View detail = main.fragmentWifiDetail.getView();
        // The login finishes off the main looper, so the test polls until the detail page's button
        // turns into Disconnect.
        waitFor("connected", () -> text(detail, R.id.btn_main).equals(main.getString(R.string.main_btn_disconnect)));
        assertTrue(gateway.isLoggedIn());
        assertTrue(main.fragmentWifiDetail.isShow());
        Chronometer timer = (Chronometer) detail.findViewById(R.id.chronometer);
        assertEquals(View.VISIBLE, timer.getVisibility());
        // Advances the main looper's clock by 65.5 s, which runs the Chronometer's ticks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(65500));
        // 65.5 s gives one minute and five seconds; the pattern accepts any second from 00 to 09
        // past the minute, so a base taken slightly before or after the click still matches.
        assertTrue(timer.getText().toString(), timer.getText().toString().matches("00:01:0\\d"));
    }

    @Test
    public void theWifiSwitchTurnsWifiOffAndOn() {
        TestSdk.wifi(null, "CityWiFi");
        TelMainActivity main = openMain();
        // The card's right arrow opens the detail page that holds the Wi-Fi switch.
        main.fragmentWifiConnect.getView().findViewById(R.id.right_arrow).performClick();
        View detail = main.fragmentWifiDetail.getView();
        assertTrue(main.fragmentWifiDetail.isShow());
        WifiManager wifi = (WifiManager) app.getSystemService(WifiManager.class);

        detail.findViewById(R.id.btn_wifi_switch).performClick();
        // The click changes WifiManager at once, but the screen text is checked only after the
        // state broadcast below.
        assertFalse(wifi.isWifiEnabled());
        wifiStateBroadcast(WifiManager.WIFI_STATE_DISABLED);
        assertEquals(main.getString(R.string.main_status_wifi_is_off), text(detail, R.id.tv_status));
        // With Wi-Fi off, the card's main button offers to open Wi-Fi instead of connecting.
        assertEquals(main.getString(R.string.main_btn_open_wifi), text(main.fragmentWifiConnect.getView(), R.id.btn_main));

        detail.findViewById(R.id.btn_wifi_switch).performClick();
        assertTrue(wifi.isWifiEnabled());
        wifiStateBroadcast(WifiManager.WIFI_STATE_ENABLED);
        assertTrue(detail.findViewById(R.id.btn_wifi_switch).isEnabled());
        assertFalse(text(detail, R.id.tv_status).equals(main.getString(R.string.main_status_wifi_is_off)));
    }

    @Test
    public void settingsInTheMenuOpensTheSettingsScreen() throws Exception {
        TestSdk.wifi(null);
        TelMainActivity main = openMain();
        // RoboMenu starts empty, so the exit item found below must have been added by
        // onPrepareOptionsMenu itself.
        Menu menu = new RoboMenu(main);
        main.onPrepareOptionsMenu(menu);
        assertEquals(main.getString(R.string.main_menu_exit), menu.findItem(R.id.menu_exit).getTitle().toString());
        main.onOptionsItemSelected(menu.findItem(R.id.menu_settings));
        assertEquals(TelSettingsActivity.class.getName(), next(main).getComponent().getClassName());
    }

    /** System.exit, caught. */
    private static final class Exit extends SecurityException {
        /**
         * The status the app passed to System.exit, captured by the checkExit override below;
         * throwing this exception out of checkExit keeps the JVM from exiting.
         */
        final int status;

        Exit(int status) {
            this.status = status;
        }
    }

    @Test
    public void exitDisconnectsAndEnds() throws Exception {
        TestSdk.wifi(PARTNER, PARTNER);
        prefs.saveAutoConnect(true); // logs in by itself
        TelMainActivity main = openMain();
        // Waits for the gateway login, the activity's controller and the Disconnect button
        // together, so the exit starts from a fully connected screen.
        waitFor("logged in", () -> gateway.isLoggedIn() && main.mController != null
                && text(main.fragmentWifiConnect.getView(), R.id.btn_main).equals(main.getString(R.string.main_btn_disconnect)));

        // clickMenuItem returns true only if the activity handled the item; exit asks for
        // confirmation first.
        assertTrue(shadowOf(main).clickMenuItem(R.id.menu_exit));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.f_main_exit_message, main.getString(R.string.main_app_name)),
                shadowOf(confirm).getMessage().toString());
        SecurityManager before = System.getSecurityManager();
        // While this manager is installed, checkExit turns System.exit into an Exit;
        // checkPermission is overridden to allow everything else that runs meanwhile.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new Exit(status);
            }

            @Override
            public void checkPermission(Permission perm) {
            }
        });
        Exit exit = null;
        try {
            // The positive button should disconnect, finish the activity and call System.exit,
            // which surfaces here as an Exit.
            confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
        } catch (Exit e) {
            exit = e;
        } finally {
            // The previous manager is restored even when the click throws something else, so later
            // tests run without the override.
            System.setSecurityManager(before);
        }
        assertNotNull("System.exit not called", exit);
        assertEquals(0, exit.status);
        assertFalse(gateway.isLoggedIn());
        assertTrue(main.isFinishing());
        // The service must have stopped itself rather than been stopped from outside.
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
