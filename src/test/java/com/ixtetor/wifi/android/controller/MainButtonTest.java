/*
 * Drives the main screen's primary button through each connection state and checks the state the
 * model reaches and whether the gateway still holds a login. setUp resets the gateway and stores
 * valid credentials with auto-connect off and the charge confirmed, so no test starts logged in or
 * meets a prompt it did not ask for. openMainScreen must run before awaitState or press, because
 * it sets model and main. Each press checks the button's visibility and label before clicking.
 * awaitState then polls the model and drains the workers and the main looper, so the next press
 * sees the new state's button.
 */
package com.ixtetor.wifi.android.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;

import com.ixtetor.wifi.android.common.IxtetorWifiApplication;
import com.ixtetor.wifi.cookie.ACNCookieManager;
import com.ixtetor.wifi.android.model.ACNModel;
import com.ixtetor.wifi.android.model.OnlineType;
import com.ixtetor.wifi.android.service.ACNService;
import com.ixtetor.wifi.android.service.AppRuntime;
import com.ixtetor.wifi.android.settings.ACNQuerySupportNetworksListActivity;
import com.ixtetor.wifi.android.settings.ACNSharedPreferences;
import com.ixtetor.wifi.android.history.ACNHistoryDBManager;
import com.ixtetor.wifi.android.state.ACNState;
import com.ixtetor.wifi.android.state.ConnectedState;
import com.ixtetor.wifi.android.state.DisconnectedState;
import com.ixtetor.wifi.android.state.UnAssociatedState;
import com.ixtetor.wifi.android.state.WifiState;
import com.ixtetor.wifi.lib.R;
import com.ixtetor.wifi.roaming.IxtetorWifiRoaming;
import com.lordalin.wifi.android.AppTestRunner;
import com.lordalin.wifi.android.TelMainActivity;
import com.lordalin.wifi.android.TestSdk;
import com.lordalin.wifi.android.controller.TelController;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;
import standin.WisprGateway;

/**
 * The main button of each state, pressed on the main screen bound to the running service: the
 * screen hands it to the controller, which runs the current state's action.
 */
@RunWith(AppTestRunner.class)
public class MainButtonTest {
    /**
     * Passed to TestSdk.wifi for both arguments and used as the hotspot name in the direct roaming
     * login, so the network joined and the one logged into agree.
     */
    private static final String PARTNER = "Partner-WISPr";

    private Application app;
    private WisprGateway gateway;
    private ACNSharedPreferences prefs;
    private ACNModel model;
    private TelMainActivity main;

    @Before
    public void setUp() throws Exception {
        gateway = StandInServer.start().gateway();
        // Cleared so that a login left by an earlier test cannot decide the isLoggedIn checks.
        gateway.reset();
        app = RuntimeEnvironment.getApplication();
        TestSdk.init();
        prefs = new ACNSharedPreferences();
        prefs.saveUserName(WisprGateway.DEFAULT_USER);
        prefs.savePassword(WisprGateway.DEFAULT_PASSWORD);
        // With auto-connect off, opening the main screen on the partner hotspot leaves the model
        // Disconnected until a button is pressed; only the auto-login test turns it on.
        prefs.saveAutoConnect(false);
        prefs.saveRememberMe(true); // the charge is confirmed for good: no dialog before connecting
    }

    @After
    public void tearDown() throws Exception {
        // Blocks until the service's background work has finished, so no worker from this test is
        // still running when the next setUp resets the gateway.
        AppRuntime.awaitWorkers();
    }

    /** The service runs; the main screen starts, binds it and becomes the model's observer. */
    private void openMainScreen() throws Exception {
        ACNService service = AppRuntime.startService(app, ACNService.ACTION_START);
        model = service.getModel();
        // Robolectric performs no real bind, so the service's own binder is registered for this
        // component; the activity's bindService then connects to the instance just started.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ACNService.class),
                service.onBind(null));
        main = Robolectric.buildActivity(TelMainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.mController instanceof TelController);
    }

    private void awaitState(final ACNState state) throws Exception {
        // Polls for up to 20000 ms; the freshly built state matches only through ACNState.equals,
        // since it is never the model's own instance.
        AppRuntime.until("state " + state, 20000, new Callable<Boolean>() {
            public Boolean call() {
                return state.equals(model.getCurrentState());
            }
        });
        AppRuntime.awaitWorkers(); // the thread that set it has finished its work
        // Runs the UI updates that thread posted to the main looper, so the buttons show the new
        // state's label before the next press.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Button button(Fragment card) {
        return (Button) card.getView().findViewById(R.id.btn_main);
    }

    /**
     * label is a string resource id; the press fails before clicking if the button is hidden or
     * labelled for another state, so each step also checks the UI of that state.
     */
    private void press(Fragment card, int label) {
        Button button = button(card);
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals(app.getString(label), button.getText().toString());
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void connectRetryDisconnectAndReconnect() throws Exception {
        // A wrong password makes the first connect fail at the gateway, which opens the retry
        // path.
        prefs.savePassword("wrong");
        TestSdk.wifi(PARTNER, PARTNER); // on the partner hotspot, not logged in
        openMainScreen();
        awaitState(new DisconnectedState(model));

        press(main.fragmentWifiConnect, R.string.main_btn_connect);
        awaitState(new DisconnectedState(model));
        assertFalse(gateway.isLoggedIn());
        // Index 0 is the only history record so far, written by the rejected attempt.
        assertEquals(IxtetorWifiRoaming.ERR_LOGIN_REJECT,
                ACNHistoryDBManager.getInstance().getAllHistoryRecords().get(0).getErrorCode());

        // The right password is stored before the retry, so the retry reads the credentials again
        // and does not reuse the rejected ones.
        prefs.savePassword(WisprGateway.DEFAULT_PASSWORD);
        press(main.fragmentWifiDetail, R.string.main_help_retry);
        awaitState(new ConnectedState(model, OnlineType.ONLINE_TYPE_IXTETOR));
        assertTrue(gateway.isLoggedIn());

        // The connect card now carries the disconnect label, and pressing it logs off at the
        // gateway as well as changing the model.
        press(main.fragmentWifiConnect, R.string.main_btn_disconnect);
        awaitState(new DisconnectedState(model));
        assertFalse(gateway.isLoggedIn());
        assertFalse(model.isConnected());

        press(main.fragmentWifiDetail, R.string.main_btn_reconnect);
        awaitState(new ConnectedState(model, OnlineType.ONLINE_TYPE_IXTETOR));
        assertTrue(gateway.isLoggedIn());
    }

    @Test
    public void disconnectWithAutoLoginOnAsksToTurnItOffFirst() throws Exception {
        prefs.saveAutoConnect(true);
        TestSdk.wifi(PARTNER, PARTNER);
        openMainScreen(); // the first check logs in by itself
        awaitState(new ConnectedState(model, OnlineType.ONLINE_TYPE_IXTETOR));

        // With auto-connect on, disconnect first opens a confirmation dialog; the gateway stays
        // logged in until the dialog's positive button is pressed.
        press(main.fragmentWifiConnect, R.string.main_btn_disconnect);
        assertTrue(gateway.isLoggedIn());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitState(new DisconnectedState(model));
        // Confirming also turns auto-connect off, which keeps the next check from logging in
        // again.
        assertFalse(prefs.isAutoConnect());
        assertFalse(gateway.isLoggedIn());
    }

    @Test
    public void withoutWifiTheButtonTurnsItOn_withoutPartnerItQueriesTheNetworks() throws Exception {
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wm.setWifiEnabled(false);
        TestSdk.wifi(null);
        openMainScreen();
        // Checked without awaitState because the disabled Wi-Fi state is already current once the
        // main screen is open.
        assertEquals(new WifiState(model, WifiManager.WIFI_STATE_DISABLED), model.getCurrentState());
        press(main.fragmentWifiConnect, R.string.main_btn_open_wifi);
        assertTrue(wm.isWifiEnabled());
        assertTrue(IxtetorWifiApplication.getRawApplication().isWifiOpenedByMe());

        // A DISCONNECTED supplicant broadcast moves the model to the unassociated state; the cast
        // selects the Parcelable overload of putExtra for the enum value.
        app.sendBroadcast(new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NEW_STATE, (android.os.Parcelable) android.net.wifi.SupplicantState.DISCONNECTED));
        awaitState(new UnAssociatedState(model));
        // With Wi-Fi on but no network joined, the same button opens the list of supported
        // networks.
        press(main.fragmentWifiConnect, R.string.main_btn_query_network);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ACNQuerySupportNetworksListActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void onlineThroughAnotherLoginOnARoamingHotspotTheButtonTurnsWifiOff() throws Exception {
        TestSdk.wifi(PARTNER, PARTNER);
        // logged in to the gateway, but not by this app (no session of its own)
        assertEquals(0, IxtetorWifiRoaming.sharedInstance().login(PARTNER, WisprGateway.DEFAULT_USER,
                WisprGateway.DEFAULT_PASSWORD));
        // Deleting the cookie removes the app's own record of the session while the gateway stays
        // logged in, which gives ONLINE_TYPE_OTHERS below.
        ACNCookieManager.getInstance().deleteCookie();
        openMainScreen();
        awaitState(new ConnectedState(model, OnlineType.ONLINE_TYPE_OTHERS));
        assertFalse(model.isConnectedByIxtetor());

        // In that state the button turns Wi-Fi off instead of logging off.
        press(main.fragmentWifiConnect, R.string.main_btn_turn_off_wifi);
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        assertFalse(wm.isWifiEnabled());
        assertTrue(gateway.isLoggedIn()); // no logoff: the session is not the app's
    }
}
