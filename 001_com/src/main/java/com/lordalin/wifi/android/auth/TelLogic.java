/*
 * Base class for the SIM web server requests. Each subclass constructor runs this one first, which
 * reads the base URL from the config database and sets the inherited KEY and IV fields. The
 * subclass then appends its endpoint path to URL.
 */
package com.lordalin.wifi.android.auth;

import com.ixtetor.wifi.android.utils.HttpPostUtils;
import com.ixtetor.wifi.auth.ACNKeyFactory;
import com.ixtetor.wifi.database.ACNConfigDb;

public class TelLogic extends HttpPostUtils {
    private static final String TAG = TelLogic.class.getSimpleName();

    /**
     * Tag names used in subclass request and reply maps; they are sent and matched exactly as
     * spelled.
     */
    protected static final String KEY_USERNAME = "UserName";
    protected static final String KEY_PASSWORD = "UserPassword";
    protected static final String KEY_DATA_PLAN = "DataPlan";
    protected static final String KEY_SUBSCRIPTION_ID = "SubscritpionID";
    protected static final String KEY_SUBSCRIPTION_USAGE_ID = "SubscriptionUsageID";
    
    public TelLogic() {
        URL = ACNConfigDb.getInstance().getValueForKey("DefaultSIMWebServer");
        // The SIM web server's key (the placeholder that stood here was too short for 3DES).
        KEY = ACNKeyFactory.DES_IXTETOR_KEY;
        IV = "7084-ACM";
    }
    
}
