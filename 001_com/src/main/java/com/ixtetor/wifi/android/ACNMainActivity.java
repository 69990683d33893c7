/*
 * Main screen of a Wi‑Fi connection app. It starts and binds a background service, then takes the
 * service's model and builds a controller that observes it. Until that bind completes,
 * mBoundService, mModel and mController are null, which is why many paths check for null first.
 * The public show* methods push connection states into the connect and detail fragments, and the
 * fire* methods turn user actions into dialogs, new activities or controller calls. The activity
 * also handles once‑a‑day new‑version alerts, an exit flow that shuts down the service and the
 * process, push registration whenever a network comes up, and a restart broadcast.
 */
package com.ixtetor.wifi.android;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Chronometer;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtetor.wifi.android.common.IxtetorWifiApplication;
import com.ixtetor.wifi.android.controller.ACNController;
import com.ixtetor.wifi.android.controller.IController;
import com.ixtetor.wifi.android.gcmutility.GCMServerConnector;
import com.ixtetor.wifi.android.hotspot.ACNHotspotsInfoManager;
import com.ixtetor.wifi.android.map.ACNMapTransitionActivity;
import com.ixtetor.wifi.android.map.search.ACNHotspotInfoManager;
import com.ixtetor.wifi.android.model.ACNModel;
import com.ixtetor.wifi.android.model.SSID_MODE;
import com.ixtetor.wifi.android.news.AppUtils;
import com.ixtetor.wifi.android.news.NewsUpdateManager;
import com.ixtetor.wifi.android.service.ACNService;
import com.ixtetor.wifi.android.settings.ACNSharedPreferences;
import com.ixtetor.wifi.android.state.ConnectedState;
import com.ixtetor.wifi.android.utils.DialogUtils;
import com.ixtetor.wifi.android.utils.DisplayUtils;
import com.ixtetor.wifi.android.utils.LocaleUtils;
import com.ixtetor.wifi.auth.sim.ACNSIMCard;
import com.ixtetor.wifi.common.ACNWifiManager;
import com.ixtetor.wifi.database.ACNConfigDb;
import com.ixtetor.wifi.lib.R;
import com.ixtetor.wifi.update.ACNUpdateManager;
import com.ixtetor.wifi.utility.ACNLog;
import com.ixtetor.wifi.utility.ACNUtility;
import com.google.android.gcm.GCMRegistrar;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ACNMainActivity extends FragmentActivity implements FragmentWifiConnect.OnFragmentClickListener {

    private static final String TAG = ACNMainActivity.class.getSimpleName();
    /**
     * Built in onServiceConnected through createController and registered as an observer of the
     * model; it stays null until the service is bound.
     */
    public IController mController;
    public WifiManager mWifiManager;
    public FragmentWifiDetail fragmentWifiDetail;
    public FragmentWifiConnect fragmentWifiConnect;
    public View mContainer;
    public View mSubContainer;

    /**
     * Registered in onCreate for the "restart app" action and unregistered in onDestroy without a
     * null check, since it is created with the activity and always registered.
     */
    private RestartAppReceiver mRestartAppReceiver = new RestartAppReceiver();

    /**
     * Ids passed to showDialog; onCreateDialog maps each id to its builder, and the Activity
     * caches the built dialog per id, so each builder runs once per activity instance.
     */
    private static final int DIALOG_NEW_DATA_FOUND_ID = 0;
    private static final int DIALOG_NEW_APP_FOUND_ID = 1;
    private Handler mHandler = new Handler();
    public Handler getHandler(){
        return mHandler;
    }



    // true while the activity is resumed
    private boolean mHasFocus = false;
    public boolean hasFocus(){
        return mHasFocus;
    }


    /**
     * Stays null when the config disables push notifications, so onDestroy unregisters it only
     * when it was created.
     */
    private NetworkChangeReceiver networkChangeReceiver;
    protected ACNSharedPreferences mPreferences;

    /**
     * Model of MVC
     */
    protected ACNModel mModel;

    /**
     *  create controller here. This allows sub class to override it.
     */
    protected IController createController(ACNModel model){
        // Called once per service connection with the service's model; the result is then added as
        // an observer of that model, so a subclass override must return an object the model can
        // notify.
        return new ACNController(model, this);
    }
    /**
     * The bound service, or null if not binding or bind fail for some reason.
     */
    protected ACNService mBoundService;


    public void upgradeAppInMarket(){
        // NEW_TASK lets the market activity start in its own task instead of sitting on top of
        // this screen.
        Intent marketIntent = new Intent(Intent.ACTION_VIEW);
        marketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        String marketUrl = mPreferences.getAppUpgradeUrl();
        // If no upgrade URL is stored, a market: details URI is built from this app's package name
        // instead.
        if(TextUtils.isEmpty(marketUrl)){
            String packageName = IxtetorWifiApplication.getApplication().getPackageName();
            marketUrl = "market://details?id="+packageName;
        }

        marketIntent.setData(Uri.parse(marketUrl));
        startActivity(marketIntent);
    }

    public void alertNewAppFound(){
        // Both alerts use the same once‑per‑day flag, so after one of them shows, the other stays
        // silent until the next day.
        if(!mPreferences.isAccountOK()){
            return;// only if_account_ok to show this
        }
        if(!mPreferences.isNewVersionAlertedToday()){
            mPreferences.setNewVersionAlertedToday();
            if(mModel!=null){
                // The model flag is cleared before the dialog shows, so the same finding is not
                // reported again.
                mModel.setNewAppFound(false);
            }
            showDialog(DIALOG_NEW_APP_FOUND_ID);
        }
    }

    public void alertNewDataFound(){
        if(!mPreferences.isAccountOK()){
            return;// only if_account_ok to show this
        }
        if(!mPreferences.isNewVersionAlertedToday()){
            mPreferences.setNewVersionAlertedToday();
            if(mModel!=null){
                mModel.setNewDataFound(false);
            }
            showDialog(DIALOG_NEW_DATA_FOUND_ID);
        }
    }
    public Dialog createNewAppFoundDialog(){
        DialogInterface.OnClickListener yes = new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int whichButton){
                upgradeAppInMarket();
            }
        };

        DialogInterface.OnClickListener no = new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int whichButton){
                // do nothing.
            }
        };
        DialogUtils dlgUtil = new DialogUtils(this);
        Dialog dlg = dlgUtil.createYesNoDialog(
                getString(R.string.main_app_name),
                getString(R.string.settings_upgrade_new_version_at_market),
                yes, no);

        return dlg;
    }

    private void startUpdateData(){
        // The update runs on a worker thread because it may block, and the result is posted back
        // with runOnUiThread because Toast must be shown from the UI thread.
        new Thread(new Runnable(){
            public void run(){
                final int updateResult = ACNUpdateManager.getInstance().update();
                runOnUiThread(new Runnable(){
                    public void run(){
                        showUpdateResult(updateResult);
                    }
                });
            }
        }).start();
    }

    public Dialog createNewDataFoundDialog(){
        DialogInterface.OnClickListener yes = new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int whichButton){
                startUpdateData();
            }
        };

        DialogInterface.OnClickListener no = new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int whichButton){
                // do nothing.
            }
        };
        DialogUtils dlgUtil = new DialogUtils(this);
        Dialog dlg = dlgUtil.createYesNoDialog(
                getString(R.string.main_app_name),
                getString(R.string.settings_upgrade_new_version_found),
                yes, no);

        return dlg;
    }

    private void showUpdateResult(int updateResult){
        // 0: success, 1052: already up to date, 1058: partly successful
        if(updateResult == 0){
            Toast.makeText(this, R.string.settings_upgrade_success, Toast.LENGTH_LONG).show();
        }else if(updateResult == 1052){
            Toast.makeText(this, R.string.settings_upgrade_up_to_date, Toast.LENGTH_LONG).show();
        }else if(updateResult == 1058){
            Toast.makeText(this, R.string.settings_upgrade_partly_success, Toast.LENGTH_LONG).show();
        }else{
            Toast.makeText(this, R.string.settings_upgrade_failed, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shown when the service binds but returns no service object; the only button leads to exit(),
     * which ends the process.
     */
    private void alertInternalError(){
        DialogInterface.OnClickListener yes = new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int whichButton){
                exit();
            }
        };


        DialogUtils dlgUtil = new DialogUtils(this);
        dlgUtil.showYesDialog(getString(R.string.main_app_name),
                getString(R.string.common_error_happened), yes);
    }

    public void alertDisableAutoLogin(){
        DialogInterface.OnClickListener yes = new DialogInterface.OnClickListener(){
            // Turning off auto‑connect is saved first; a disconnect starts only when the model
            // reports that the app made the current connection.
            public void onClick(DialogInterface dialog, int whichButton){
                mPreferences.saveAutoConnect(false);
                if(isConnectedByIxtetor()){
                    mBoundService.getModel().startDisconnect();
                }
            }
        };

        DialogInterface.OnClickListener no = new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int whichButton){
                // do nothing.
            }
        };
        DialogUtils dlgUtil = new DialogUtils(this);
        dlgUtil.showOkCancelDialog(getString(R.string.main_app_name),
                getString(R.string.settings_disable_auto_login_alert), yes, no);
    }


    protected void alertInvalidUser(int messageStringId){
        // Pressing OK leads to exit(), so any invalid‑user message closes the app.
        DialogInterface.OnClickListener yes = new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int whichButton){
                exit();
            }
        };

        DialogUtils dlgUtil = new DialogUtils(this);
        dlgUtil.showOkDialog(getString(R.string.main_app_name),
                getString(messageStringId), yes);

    }


    /**
     * True only if bindService succeeded, so doUnbindService never unbinds a connection that was
     * never made.
     */
    private boolean mIsBound = false;
    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className,
                IBinder service) {
            // This is called when the connection with the service has been
            // established, giving us the service object we can use to
            // interact with the service.  Because we have bound to a explicit
            // service that we know is running in our own process, we can
            // cast its IBinder to a concrete class and directly access it.
            mBoundService = ((ACNService.ACNServiceBinder)service).getService();
            // Binding makes the service's model this screen's model, creates the controller,
            // subscribes it to model changes and tells the service a UI is attached; onDestroy
            // undoes these steps in reverse.
            if(mBoundService!=null){
                mModel = mBoundService.getModel();
                mController = createController(mModel);
                mModel.addObserver(mController);
                mBoundService.onUiAttached();
            }else{
                //this should not happen. but in case of, we show alert to user asking to exit
                alertInternalError();
            }
        }

        public void onServiceDisconnected(ComponentName className) {
            mBoundService = null;
            mConnection = null;
        }
    };

    void doBindService() {
        // Establish a connection with the service.
        mIsBound = getApplicationContext().bindService(new Intent(this,
                ACNService.class), mConnection, Context.BIND_AUTO_CREATE);
        ACNLog.d(TAG, "doBindService:"+mIsBound);
    }

    void doUnbindService() {
        if (mIsBound) {
            // Detach our existing connection.
            ACNLog.d(TAG,"doUnbind service");
            getApplicationContext().unbindService(mConnection);
            mIsBound = false;
        }
    }

    public void checkAccount(){
        // When the config requires an IMSI check, a missing IMSI or an IMSI that is not a valid
        // user stops here with a dialog whose OK exits the app.
        if(ACNConfigDb.getInstance().isNeedCheckImsi()) {
            String imsi = ACNSIMCard.getIMSI();
            if(TextUtils.isEmpty(imsi)){
                alertInvalidUser(R.string.main_imsi_unavailabe);
                return;
            }
            if(!ACNConfigDb.getInstance().isValidUser(ACNSIMCard.getIMSI())) {
                alertInvalidUser(R.string.main_imsi_invalid);
                return;
            }
        }

        // If the IMSI check passes or is not required, the user is told the account data is
        // invalid, and OK opens the account screen.
        DialogInterface.OnClickListener yes = new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int whichButton){
                Intent intent = new Intent(ACNMainActivity.this,
                        IxtetorWifiApplication.getApplication().getAccountActivityClass());
                startActivity(intent);
            }
        };

        DialogUtils dlgUtil = new DialogUtils(this);
        dlgUtil.showOkDialog(getString(R.string.main_app_name),
                getString(R.string.settings_account_information_invalid), yes);
    }

    public void clearAccount(){
        // Blanks name, password, IMSI and phone number; nothing happens if preferences were never
        // loaded.
        if(mPreferences !=null) {
            mPreferences.saveUserName("");
            mPreferences.savePassword("");
            mPreferences.saveIMSI("");
            mPreferences.savePhoneNo("");
        }
    }

    private void initDeviceInfo(){
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        AppUtils.setDeviceHeight(metrics.heightPixels);
        AppUtils.setDeviceWidth(metrics.widthPixels);
        AppUtils.setDeviceDensity(metrics.density);
        String mac = ACNWifiManager.getInstance().getMacAddress();
        if(!TextUtils.isEmpty(mac)) {
            // Colons are removed from the MAC, so a value like a1:b2:c3 is stored as a1b2c3; an
            // empty MAC leaves the stored value unchanged.
            AppUtils.setMacAddress(mac.replace(":",""));
        }
        AppUtils.setMSISDN(ACNSIMCard.getMSISDN());
        AppUtils.setIMSI(ACNSIMCard.getIMSI());
        AppUtils.setAppPackageName(getPackageName());
        AppUtils.setAppVersion(ACNUtility.getPackageVersionName(this));
    }

    private void dumpDeviceInfo(){
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        ACNLog.v(TAG, "screen density:"+metrics.density);
        ACNLog.v(TAG, "widthPixels:"+metrics.widthPixels);
        ACNLog.v(TAG, "heightPixels:"+metrics.heightPixels);
        ACNLog.v(TAG, "OS SDK:"+Build.VERSION.SDK_INT);

        boolean found = DisplayUtils.isMapJarExist();
        ACNLog.v(TAG,"found google map:" + found);
        ACNLog.d(TAG,"MNC"+ACNSIMCard.getMNC());
        ACNLog.d(TAG, "MCC" + ACNSIMCard.getMCC());
        ACNLog.d(TAG,"IMSI"+ACNSIMCard.getIMSI());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The locale is applied before super.onCreate and setContentView, so the layout inflates
        // with strings from the chosen language.
        initLanguage();
        super.onCreate(savedInstanceState);
        ACNLog.v(TAG,"onCreate");

        // Preferences must be loaded here, before disableNewversionAlertForTheFirstDay and any
        // alert method reads them.
        mPreferences = IxtetorWifiApplication.getApplication().
                getSharedPreferencesClass();
        IxtetorWifiApplication.getApplication().
                saveIfHasClickedOkButton(false);
        // The layout must be set before findViews, which looks up the two fragments and containers
        // by id.
        setContentView(R.layout.main);

        mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        findViews();
        initDeviceInfo();

        dumpDeviceInfo();

        // Binding is asynchronous, so the model and controller are not yet available when onCreate
        // returns.
        startACNService();
        disableNewversionAlertForTheFirstDay();
        registerNetworkChangeReceiver();
        registerRestartReceiver();
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Clearing and inflating on each prepare rebuilds the menu from scratch, so items are
        // never added twice.
        menu.clear();

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu, menu);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean handled = false;
        // A first press of Back while the detail fragment is visible only hides it and shows the
        // main container again; any other key, or a repeated Back, goes to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            if(fragmentWifiDetail.isShow()){
                fragmentWifiDetail.setVisibility(View.GONE);
                mSubContainer.setVisibility(View.VISIBLE);
                handled = true;
            }
        }

        if (!handled) {
            handled = super.onKeyDown(keyCode, event);
        }

        return handled;
    }

    /**
     * start ACN wifi service if it is not started
     */
    protected void startACNService(){
        // The service is started as well as bound, so it keeps running after this activity
        // unbinds.
        ACNService.startService(IxtetorWifiApplication.getContext(),
                "com.ixtetor.android.apis.START");
        doBindService();
    }

    private void disableNewversionAlertForTheFirstDay(){
        // On the very first run no alert date exists, so today is recorded as already alerted,
        // which keeps both new‑version dialogs quiet on that day.
        if(mPreferences.getNewVersionAlertDate() == null){
            mPreferences.setNewVersionAlertedToday();
        }
    }

    @Override
    protected Dialog onCreateDialog(int id){
        if(id == DIALOG_NEW_DATA_FOUND_ID){
            return createNewDataFoundDialog();
        }else if(id == DIALOG_NEW_APP_FOUND_ID){
            return createNewAppFoundDialog();
        }
        return super.onCreateDialog(id);
    }

    @Override
    protected void onDestroy() {
        // A pending server registration task is cancelled so it does not outlive the activity.
        if(mRegisterTask!=null) {
            mRegisterTask.cancel(true);
        }
        GCMRegistrar.onDestroy(getApplicationContext());

        if (networkChangeReceiver != null) {
            unregisterReceiver(networkChangeReceiver);
        }

        unregisterReceiver(mRestartAppReceiver);

        ACNLog.d(TAG,"onDestroy");
        stopDuration();
        // The observer is removed before unbinding so the service's model no longer notifies a
        // controller tied to this destroyed activity.
        if(mBoundService!=null){
            mBoundService.onUiDetached();
            mBoundService.getModel().removeObserver(mController);
        }
        doUnbindService();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        ACNLog.d(TAG,"onPause");
        mHasFocus = false;
    }
    @Override
    public void onResume() {
        super.onResume();
        mHasFocus = true;
        ACNLog.d(TAG,"onResume");
    }
    @Override
    protected void onStart() {
        super.onStart();

        ACNLog.d(TAG, "onStart");
        // Starts an analytics session and a timed event for this page; onStop ends both.
        IxtetorWifiApplication.getApplication().getFlurryUtilsClass().onStartSession(this);
        IxtetorWifiApplication.getApplication().getFlurryUtilsClass().logEvent("View Main Page", true);
    }
    @Override
    protected void onStop() {
        ACNLog.d(TAG,"onStop");
        IxtetorWifiApplication.getApplication().getFlurryUtilsClass().endTimedEvent("View Main Page");
        IxtetorWifiApplication.getApplication().getFlurryUtilsClass().onEndSession(this);
        super.onStop();
    }

    protected void findViews() {

        fragmentWifiConnect = (FragmentWifiConnect) getSupportFragmentManager()
        .findFragmentById(R.id.fragment_wifi_connect);
        fragmentWifiDetail = (FragmentWifiDetail) getSupportFragmentManager()
        .findFragmentById(R.id.fragment_wifi_detail);

        // The first child of the window's content view is the root of the inflated main layout.
        mContainer= ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        mSubContainer = findViewById(R.id.container);
    }

    @Override
    public void onFragmentClicked() {
        showConnectionDetailsPage();
    }


    //TODO refine the logic, now too complex
    public void alertChargeAndConnect(final String ssid) {
        // The charge confirmation dialog shows only while none of remember‑me, one‑time charge
        // confirmation and auto‑connect is set; otherwise the controller handles the click
        // directly and the detail page opens, but only once the controller exists.
        if (!mPreferences.getRememberMe() && !mPreferences.isChargeConfirmedOneTime() &&
                !mPreferences.isAutoConnect()) {
            LayoutInflater inflater = LayoutInflater.from(this);

            View view = inflater.inflate(R.layout.charge_confirmation, null);
            TextView chargeMsgView = (TextView) view.findViewById(R.id.charge_message);
            final CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);

            chargeMsgView.setText(R.string.main_wifi_connect_confirm);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The checkbox saves remember‑me whenever it changes, and pressing No resets
                    // it to false, so it only stays on when the user confirms.
                    mPreferences.saveRememberMe(checkBox.isChecked());
                }
            });

            DialogInterface.OnClickListener yes = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // After confirming, fireMainButtonClicked gets a null action, which skips the
                    // label matching and goes straight to the account check; the next call into
                    // this method then takes the else branch.
                    mPreferences.setChargeConfirmedOneTime(true);
                    fireMainButtonClicked(null, ssid);
                }
            };

            DialogInterface.OnClickListener no = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    mPreferences.saveRememberMe(false);
                }
            };
            DialogUtils dlgUtil = new DialogUtils(this);
            dlgUtil.showCustViewDialog(getString(R.string.main_app_name), view, yes, no);
        }else{
            if (mController != null) {
                mController.handleMainButtonClicked();
                showConnectionDetailsPage();
            }
        }
    }

    public void fireMainButtonClicked(String action, String ssid) {
        // The action is matched against localized button labels. Query‑network and find‑hotspot
        // only notify the controller; connect, reconnect and retry fall through to the account
        // check; any other label notifies the controller and opens the detail page. An empty
        // action or a missing controller also goes to the account check.
        if(!TextUtils.isEmpty(action) && mController!=null) {
            if(action.equalsIgnoreCase(getString(R.string.main_btn_query_network)) || action.equalsIgnoreCase(getString(R.string.main_btn_find_hotspot))) {
                mController.handleMainButtonClicked();
                return;
            }else if(action.equalsIgnoreCase(getString(R.string.main_btn_connect)) ||
                    action.equalsIgnoreCase(getString(R.string.main_btn_reconnect)) ||
                    action.equalsIgnoreCase(getString(R.string.main_help_retry))){
                // do nothing. this will fall to if(!mPreferences.isAccountOK()) below: part
            }else{
                mController.handleMainButtonClicked();
                showConnectionDetailsPage();
                return;
            }
        }

        if(!mPreferences.isAccountOK()) {
            checkAccount();
        }else{
            alertChargeAndConnect(ssid);
        }
    }

    public void exit(){

        ACNLog.i(TAG, "Exit the UI.");

        // if on a roaming or home SSID, remove the current config when configured to.
        if(mModel!=null && (mModel.getCurrentSsidMode() == SSID_MODE.SSID_MODE_ROAMING ||
                    mModel.getCurrentSsidMode() == SSID_MODE.SSID_MODE_HOME)){
            String remove = ACNConfigDb.getInstance().getValueForKey("RemoveConfigWhenExit");
            if(!TextUtils.isEmpty(remove) && remove.equalsIgnoreCase("true")) {
                ACNWifiManager.getInstance().removeCurrentNetwork();
            }
        }

        // Wi‑Fi is switched off only if the app turned it on itself.
        if(IxtetorWifiApplication.getApplication().isWifiOpenedByMe()){
            ACNWifiManager.getInstance().setWifiEnabled(false);
        }
        // terminate the current app
        this.finish();
        // terminate the service  also
        if(mBoundService!=null) {
            mBoundService.stopService(IxtetorWifiApplication.getContext());
        }
        ACNHotspotsInfoManager.getInstance().unregisterReceiver(IxtetorWifiApplication.getContext());
        // terminate all.
        ACNLog.i(TAG,"System exit.");
        // System.exit ends the whole process, so every cleanup step above must finish before this
        // line.
        System.exit(0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The locale is applied again first, so dialog text and started screens use the chosen
        // language.
        setLocale();

        // The settings branch starts the settings screen but still returns false at the end,
        // unlike the exit branch.
        if(item.getItemId() == R.id.menu_settings)
        {
            Map<String, String> params = new HashMap<String, String>();
            params.put("location", "menu");
            IxtetorWifiApplication.getApplication().
                getFlurryUtilsClass().logEvent("Click Settings", params);

            Intent intent = new Intent(this, IxtetorWifiApplication.getApplication()
                    .getSettingsActivityClass());
            startActivity(intent);
            IxtetorWifiApplication.getApplication()
            .getFlurryUtilsClass().endTimedEvent("Click Settings");
        }
        else if(item.getItemId() == R.id.menu_exit){
            IxtetorWifiApplication.getApplication().getFlurryUtilsClass().logEvent("Click Menu Exit");

            String message;
            // The exit message differs depending on whether the current connection was made by
            // this app.
            if(this.isConnectedByIxtetor()){
                message = getString(R.string.f_main_exit_message,
                        getString(R.string.main_app_name));
            }else{
                message = getString(R.string.f_main_exit_3rd_message);
            }

            DialogInterface.OnClickListener yes = new DialogInterface.OnClickListener(){
                public void onClick(DialogInterface dialog, int whichButton){
                    // The app's own connection is disconnected first, then waitDisconnected polls
                    // until it drops or its time runs out, and only then does exit() run.
                    if(isConnectedByIxtetor()){
                        mBoundService.getModel().startDisconnect();
                    }
                    // wait max 5 seconds
                    waitDisconnected(5000);
                    exit();
                }
            };

            DialogInterface.OnClickListener no = new DialogInterface.OnClickListener(){
                public void onClick(DialogInterface dialog, int whichButton){
                    // do nothing.
                }
            };
            DialogUtils dlgUtil = new DialogUtils(this);
            dlgUtil.showOkCancelDialog(getString(R.string.main_app_name),
                    message, yes, no);
            IxtetorWifiApplication.getApplication()
                .getFlurryUtilsClass().endTimedEvent("Click Menu Exit");

            return true;
        }

        return false;
    }

    private boolean isConnectedByIxtetor(){
        boolean ret = false;
        // Returns false while the service is unbound or has no model.
        if(mBoundService!=null){
            ACNModel model = mBoundService.getModel();
            if(model!=null){
                ret = model.isConnectedByIxtetor();
            }
        }
        return ret;
    }
    /**
     * wait for the disconnect to given time.
     * if timeout, this returns the method but it still needs wait for it.
     * @param milliseconds maximum time to wait
     */
    private void waitDisconnected(long milliseconds){
        // The counter starts at one interval, so with 5000 it takes the values 1000, 2000, 3000
        // and 4000: at most four checks and four one‑second sleeps, ending early once the
        // connection is gone.
        long count = 1000;// interval time to check.
        long time = count;
        while(time<milliseconds){
            if(!isConnectedByIxtetor()){
                break;
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
            time += count;
        }
    }

    private void initLanguage(){
        Resources resource = getResources();
        Configuration conf = resource.getConfiguration();
        // Changes the shared resource configuration without display metrics, before the activity's
        // own resources are set up.
        conf.locale = LocaleUtils.getLocale();
        getBaseContext().getResources().updateConfiguration(conf, null);
    }
    private void setLocale(){
        Resources resource = getResources();
        Configuration conf = resource.getConfiguration();
        conf.locale = LocaleUtils.getLocale();
        DisplayMetrics dm=resource.getDisplayMetrics();
        getResources().updateConfiguration(conf, dm);
    }

    private void registerRestartReceiver() {
        IntentFilter filter = new IntentFilter();
        // The action string must match exactly what the sender broadcasts.
        filter.addAction("restart app");
        this.registerReceiver(mRestartAppReceiver, filter);
    }

    private class RestartAppReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            ACNLog.d(TAG,
                    "Received restart app broadcast --- restart app now");
            // The screen finishes itself, clears the search cache and starts the configured main
            // activity class again; CLEAR_TOP removes any activities above it from the task.
            ACNMainActivity.this.finish();
            ACNHotspotInfoManager.getInstance()
                    .clearSearchCache();
            Intent intent1 = new Intent();
            intent1.setClass(ACNMainActivity.this,
                    IxtetorWifiApplication.getApplication().getMainActivityClass());
            intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            ACNMainActivity.this.startActivity(intent1);
        }
    }

    private AsyncTask<Void, Void, Void> mRegisterTask;
    public void registerGCM() {

        ACNLog.i(TAG, "registerGCM");

        final String serverUrl = "https://push.vendor.example/update/services/UpdateDeviceToken?wsdl";
        final String senderId = "YOUR_GCM_SENDER_ID";
        checkNotNull(serverUrl, "SERVER_URL");
        checkNotNull(senderId, "SENDER_ID");

        try {
            // A device or manifest that cannot use GCM throws one of these two exceptions, and
            // registration is dropped quietly after logging.
            GCMRegistrar.checkDevice(this.getApplicationContext());
            GCMRegistrar.checkManifest(this.getApplicationContext());
        } catch (UnsupportedOperationException e) {
            ACNLog.e(TAG, e);
            return;
        } catch (IllegalStateException e) {
            ACNLog.e(TAG, e);
            return;
        }

        final String regId = GCMRegistrar.getRegistrationId(this.getApplicationContext());
        // The registration id is stored even when empty, so AppUtils can hold an empty id until
        // registration completes.
        AppUtils.setAppRegId(regId);

        if (TextUtils.isEmpty(regId)) {
            ACNLog.d(TAG, "regId is null, then register a new for it");
            // GCMRegistrar.register runs asynchronously, so no id is available when this call
            // returns.
            GCMRegistrar.register(this.getApplicationContext(), senderId);
        } else {
            ACNLog.d(TAG, "already has reg ID: " + regId);
            if (GCMRegistrar.isRegisteredOnServer(this.getApplicationContext())) {
                ACNLog.d(TAG, "device already registered to GCM");
            }else{
                final Context context = this.getApplicationContext();
                // The id exists but the app server does not know it yet, so the server call runs
                // on a background thread, and if the server rejects it the GCM registration is
                // dropped as well.
                mRegisterTask = new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        boolean registered = GCMServerConnector.register(context,
                                regId);
                        if (!registered) {
                            GCMRegistrar.unregister(context);
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        // Clearing the field marks the task as finished, so onDestroy has nothing
                        // left to cancel.
                        mRegisterTask = null;
                    }

                };
                mRegisterTask.execute(null, null, null);
            }
        }
    }

    private void checkNotNull(Object reference, String name) {
        if (reference == null) {
            throw new NullPointerException("NullPointerException: " + name);
        }
    }

    protected void registerNetworkChangeReceiver() {

        String disablePush = ACNConfigDb.getInstance().getValueForKey("DisablePushNotification");
        // Only the exact lowercase string "true" disables the receiver; any other value, including
        // null, registers it.
        if ("true".equals(disablePush)) {
            ACNLog.d(TAG, "DisablePushNotification");
        } else {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            networkChangeReceiver = new NetworkChangeReceiver();
            this.registerReceiver(networkChangeReceiver, filter);
        }
    }

    private class NetworkChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mobNetInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifiNetInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // Each connectivity change with Wi‑Fi or mobile data connected triggers registerGCM
            // again, which does nothing more when the device is already registered on the server.
            if ((wifiNetInfo != null && wifiNetInfo.isConnected()) ||(mobNetInfo != null && mobNetInfo.isConnected())){
                ACNMainActivity.this.registerGCM();
            }
        }
    }

    public long getConnectedTime(){
        // Returns -1 when no service is bound; otherwise a boot‑relative time that can be used as
        // a chronometer base.
        long connectedTime = -1;
        if(mBoundService != null){
            connectedTime = mBoundService.getModel().getConnectedTimeSinceBoot();
            // if not received for an unknown issue, use current time.
            if(connectedTime == 0 || connectedTime > SystemClock.elapsedRealtime()){
                ACNLog.d(TAG, "use current time as connected time");
                connectedTime = SystemClock.elapsedRealtime();
            }
        }
        return connectedTime;
    }

    public void stopDuration(){
        fragmentWifiDetail.stopChronometer();
    }

    // ******
    // ** Update UI
    // ******
    Chronometer.OnChronometerTickListener mTickListenet = new Chronometer.OnChronometerTickListener(){
        @Override
        public void onChronometerTick(Chronometer chronometer) {
            // The base is in elapsedRealtime milliseconds; for example, 3725 s elapsed gives hours
            // 1, minutes 62 % 60 = 2, seconds 5, shown as "01:02:05". Hours do not wrap after 24.
            final long now = SystemClock.elapsedRealtime();
            long elapsed = (now - chronometer.getBase()) / 1000;
            long hours = elapsed / (60*60);
            long minutes = elapsed / 60;
            minutes %= 60;
            long seconds = elapsed %60;
            String text = String.format("%02d:%02d:%02d",
                    hours, minutes, seconds);
            chronometer.setText(text);
        }
    };

    public void showConnectionDetailsPage(){
        // The main container and the detail fragment are toggled as a pair; onKeyDown reverses
        // this on Back.
        mSubContainer.setVisibility(View.GONE);
        fragmentWifiDetail.setVisibility(View.VISIBLE);
    }

    public void showWifiDisabled(){
        // Most state updates go to both fragments so both show the same Wi‑Fi state;
        // showWifiEnabled and the login success and logoff events update only the detail fragment.
        fragmentWifiConnect.showWifiDisabled();
        fragmentWifiDetail.showWifiDisabled();
    }

    public void showWifiEnabling(){
        fragmentWifiConnect.showWifiEnabling();
        fragmentWifiDetail.showWifiEnabling();
    }
    public void showWifiDisabling(){
        fragmentWifiConnect.showWifiDisabling();
        fragmentWifiDetail.showWifiDisabling();
    }

    public void showWifiEnabled(){
        fragmentWifiDetail.showWifiEnabled();
    }


    public void showWifiScaning(boolean partnerNearby){
        fragmentWifiConnect.showWifiScanning();
        fragmentWifiDetail.showWifiScanning(partnerNearby);
    }

    public void showWifiAssociating(){
        fragmentWifiConnect.showWifiAssociating();
        fragmentWifiDetail.showWifiAssociating();
    }

    public void showWifiUnAssociated(boolean partnerNearby){
        fragmentWifiConnect.showWifiUnAssociated(partnerNearby);
        fragmentWifiDetail.showWifiUnAssociated(partnerNearby);
    }

    public void showIxtetorDisconnecting(String ssid){
        fragmentWifiConnect.showIxtetorDisconnecting(ssid);
        fragmentWifiDetail.showIxtetorDisconnecting(ssid);
    }

    public void showIxtetorDisconnected(String ssid, boolean partnerNearby,
            SSID_MODE mode){
        fragmentWifiConnect.showIxtetorDisconnected(ssid, partnerNearby,
                mode);
        fragmentWifiDetail.showIxtetorDisconnected(ssid, partnerNearby,
                mode);
    }

    public void showIxtetorConnected(String ssid, boolean partnerNearby,
            SSID_MODE mode, ConnectedState state){
        fragmentWifiConnect.showIxtetorConnected(ssid, partnerNearby,
                mode, state);
        fragmentWifiDetail.showIxtetorConnected(ssid, partnerNearby,
                mode, state);
    }

    public void showIxtetorConnecting(String ssid){
        fragmentWifiConnect.showIxtetorConnecting(ssid);
        fragmentWifiDetail.showIxtetorConnecting(ssid);
    }

    public void showIxtetorAssociated(String ssid, boolean partnerNearby,
            SSID_MODE mode){
        fragmentWifiConnect.showIxtetorAssociated(ssid, partnerNearby,
                mode);
        fragmentWifiDetail.showIxtetorAssociated(ssid, partnerNearby,
                mode);
    }

    public void showCheckingInternet(String action){
        fragmentWifiConnect.showCheckingInternet(action);
        fragmentWifiDetail.showCheckingInternet(action);
    }

    // *****
    //** update model request
    // ****
    public void showEventLoginFailed(String error){
        // A login failure is shown in both fragments, while the other login and logoff results
        // below reach only the detail fragment.
        fragmentWifiDetail.showEventLoginFailed(error);
        fragmentWifiConnect.showEventLoginFailed(error);
    }


    public void showEventLoginSuccess(){
        fragmentWifiDetail.showEventLoginSuccess();
    }
    public void showEventLogoffFailed(String error){
        fragmentWifiDetail.showEventLogoffFailed(error);
    }
    public void showEventLogoffSuccess(){
        fragmentWifiDetail.showEventLogoffSuccess();
    }

    //*****
    //** forward MainButton clicked event to controller.
    //*****
    public void fireFindHotspot(){
        // Starts the map screen directly without going through the controller.
        Intent intent = new Intent(this, ACNMapTransitionActivity.class);
        startActivity(intent);
    }
    public void fireQueryNetwork(){
        Intent intent = new Intent(this, IxtetorWifiApplication
                .getApplication().getQuerySupportNetworkActivityClass());
        startActivity(intent);
    }
    public void fireConfirmCharge(String ssid){
        // Goes straight to the charge check and skips the account check that fireMainButtonClicked
        // makes first.
        alertChargeAndConnect(ssid);
    }
    public void fireCheckAccount(){
        checkAccount();
    }

    // *****
    //** forward Preference clicked forward
    //*****
    public void fireConfirmDisableAutoConnect(){
        // Asks the user to confirm before auto‑connect is turned off.
        alertDisableAutoLogin();
    }

    //*****
    //** forward New App Found
    //*****
    public void fireNewAppFound(){
        // The once‑per‑day and account checks are made inside the alert methods, so calling these
        // forwarders more often shows nothing extra.
        alertNewAppFound();
    }
    public void fireNewDataFound(){
        alertNewDataFound();
    }

    public void refreshHotspotList(List<ScanResult> scanResultList){
        fragmentWifiDetail.refreshHotspotList(scanResultList);
    }

    public void autoConnect2Parter(String ssid) {
        // Does nothing until the service is bound and the model is set.
        if(mModel!=null){
            mModel.startToConnect(ssid);
        }
    }

    /**
     * Queries news and banner updates in the background.
     */
    class QueryBannerTask extends AsyncTask<Void, Void, Void>{

        /**
         * Both queries run one after the other on the task's background thread, first for news and
         * then for banners, each with its own starting marker.
         */
        @Override
        protected Void doInBackground(Void... params) {
            ACNLog.d("BANNER_UPDATE", "start to query banner update");
            NewsUpdateManager mng = new NewsUpdateManager();
            mng.queryUpdate("news", "2000-01-01 10:13:12 +0800");
            mng.queryUpdate("banner", "0");

            return null;
        }

    }
}
