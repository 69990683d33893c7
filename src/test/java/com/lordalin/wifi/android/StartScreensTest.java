/*
 * Drives the start screens one activity at a time under Robolectric. Each test builds an activity,
 * types or clicks, and drains the main looper. It then checks the next activity started, the
 * latest dialog's message and what ACNSharedPreferences hold. The account server records the SMS
 * code it sends, so the sign-up test can read the code back and answer with it. The static waitFor
 * and next helpers are also used by MainScreenTest.
 */
package com.lordalin.wifi.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.ixtetor.wifi.android.settings.ACNSharedPreferences;
import com.lordalin.wifi.android.common.TelAccountSmsActivity;
import com.lordalin.wifi.android.common.TelAccountTelActivity;
import com.lordalin.wifi.android.common.TelEulaActivity;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.AccountServer;
import standin.StandInServer;

/**
 * What a user sees first: the splash, the EULA, the sign-up by phone number and SMS code against
 * the account server stand-in, and the next start.
 */
@RunWith(AppTestRunner.class)
public class StartScreensTest {
    /**
     * Ten digits, as the user types them; the account server knows the number as MSISDN, with the
     * 52 prefix.
     */
    private static final String PHONE = "5512345678";
    private static final String MSISDN = "52" + PHONE;

    private AccountServer accounts;
    private ACNSharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        StandInServer server = StandInServer.start();
        accounts = server.account();
        accounts.reset();
        TestSdk.init();
        prefs = new ACNSharedPreferences();
    }

    /**
     * Checks the condition first, then drains the main looper every 20 ms so that results posted
     * from other threads reach the UI; the test fails after 10 s.
     */
    static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The next activity the given one starts, waited for. */
    static Intent next(Activity activity) throws InterruptedException {
        // A one-element array lets the lambda keep the intent it found; getNextStartedActivity
        // removes the intent it returns, so each call yields the following start.
        Intent[] next = new Intent[1];
        waitFor("an activity started by " + activity, () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    private static String latestMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no dialog", dialog);
        return shadowOf(dialog).getMessage().toString();
    }

    /**
     * Both account screens confirm with account_btn_confirm, so one helper fills either screen's
     * field and submits it.
     */
    private static void type(Activity activity, int edit, String text) {
        ((EditText) activity.findViewById(edit)).setText(text);
        ((Button) activity.findViewById(R.id.account_btn_confirm)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void clickLatest(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void firstStartGoesFromSplashToEula() throws Exception {
        // With empty preferences, the splash sends a first start to the EULA and finishes itself.
        Activity splash = Robolectric.buildActivity(TelSplashActivity.class).setup().get();
        assertEquals(TelEulaActivity.class.getName(), next(splash).getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void acceptingTheEulaOpensTheAccountScreenDecliningLeaves() throws Exception {
        Activity eula = Robolectric.buildActivity(TelEulaActivity.class).setup().get();
        eula.findViewById(R.id.eula_btn_decline).performClick();
        assertTrue(eula.isFinishing());
        // Declining starts nothing and leaves the EULA unaccepted.
        assertNull(shadowOf(eula).getNextStartedActivity());
        assertFalse(prefs.isEulaAccepted());

        eula = Robolectric.buildActivity(TelEulaActivity.class).setup().get();
        eula.findViewById(R.id.eula_btn_accept).performClick();
        assertEquals(TelAccountTelActivity.class.getName(), next(eula).getComponent().getClassName());
        assertTrue(eula.isFinishing());
        assertTrue(prefs.isEulaAccepted());
    }

    @Test
    public void phoneNumberOfWrongLengthIsRefused() {
        Activity tel = Robolectric.buildActivity(TelAccountTelActivity.class).setup().get();
        // Nine digits, one short of PHONE, gives the invalid-number message; an empty field gives
        // a message of its own.
        type(tel, R.id.phone_edit_text, "551234567");
        assertEquals(text(R.string.settings_account_mobile_phone_number_invalid), latestMessage());
        type(tel, R.id.phone_edit_text, "");
        assertEquals(text(R.string.settings_account_mobile_phone_number_empty), latestMessage());
        // Neither input made the account server issue a code.
        assertNull(accounts.smsCode(MSISDN));
        assertNull(shadowOf(tel).getNextStartedActivity());
    }

    @Test
    public void numberGetsSmsCodeWrongCodeIsRefusedRightCodeStoresAccountAndOpensMain() throws Exception {
        Activity tel = Robolectric.buildActivity(TelAccountTelActivity.class).setup().get();
        type(tel, R.id.phone_edit_text, PHONE);
        // The confirmation dialog repeats the typed number before any code is requested.
        assertTrue(latestMessage(), latestMessage().contains(PHONE));
        clickLatest(DialogInterface.BUTTON_POSITIVE);
        Intent smsIntent = next(tel);
        assertEquals(TelAccountSmsActivity.class.getName(), smsIntent.getComponent().getClassName());
        // The account server keeps the code it sent, so the test can answer as the user would.
        String code = accounts.smsCode(MSISDN);
        assertNotNull(code);

        // The SMS screen is built from the intent the phone screen started, so it gets whatever
        // extras that intent carries.
        Activity sms = Robolectric.buildActivity(TelAccountSmsActivity.class, smsIntent).setup().get();
        // Adds one modulo a million and pads to six digits, so the result always differs from the
        // code: 123456 gives 123457, and 999999 gives 000000.
        String wrong = String.format("%06d", (Integer.parseInt(code) + 1) % 1000000);
        type(sms, R.id.sms_edit_text, wrong);
        // The null check comes first because latestMessage fails when no dialog has been shown
        // yet.
        waitFor("the incorrect-code message",
                () -> ShadowAlertDialog.getLatestAlertDialog() != null && latestMessage().equals(text(R.string.settings_account_verification_code_incorrect)));
        // A wrong code leaves no account.
        assertFalse(prefs.isAccountOK());

        type(sms, R.id.sms_edit_text, code);
        waitFor("the success message", () -> latestMessage().equals(text(R.string.settings_account_notice_success)));
        assertEquals(MSISDN, prefs.getUserName());
        // The stored password is the one the account server holds for the number, not one the user
        // typed.
        assertEquals(accounts.password(MSISDN), prefs.getPassword());
        assertEquals(PHONE, prefs.getPhoneNo());
        clickLatest(DialogInterface.BUTTON_POSITIVE);
        assertEquals(TelMainActivity.class.getName(), next(sms).getComponent().getClassName());
        assertTrue(sms.isFinishing());

        // after the login the data plans the account holds are fetched and kept
        waitFor("the data plans", () -> prefs.getString("DataPlanListCache", "").contains("MONTH1"));
    }

    @Test
    public void nextStartGoesStraightToTheMainScreen() throws Exception {
        // An accepted EULA and stored credentials make the splash skip both the EULA and the
        // account screens.
        prefs.setEulaAccepted(true);
        prefs.saveUserName(MSISDN);
        prefs.savePassword("secret");
        Activity splash = Robolectric.buildActivity(TelSplashActivity.class).setup().get();
        assertEquals(TelMainActivity.class.getName(), next(splash).getComponent().getClassName());
    }
}
