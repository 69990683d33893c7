/*
 * Handles push messaging callbacks from the GCM library. It keeps the app server's copy of the
 * registration id current, and for each incoming message it may start a background query for
 * banner or news updates before posting a notification. The last id sent to the server is kept in
 * the default shared preferences under "oldRegID" and read on each registration. Incoming messages
 * are routed by their "type" extra; a news push is compared with the first downloaded news item,
 * so the query runs only in the cases below. A notification is posted for every message, whatever
 * its type.
 */
package com.ixtetor.wifi.android;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.ixtetor.wifi.android.common.IxtetorWifiApplication;
import com.ixtetor.wifi.android.gcmutility.GCMServerConnector;
import com.ixtetor.wifi.android.news.NewsController;
import com.ixtetor.wifi.android.news.NewsModel;
import com.ixtetor.wifi.android.news.NewsUpdateManager;
import com.ixtetor.wifi.android.service.ACNNotificationManager;
import com.ixtetor.wifi.android.settings.ACNSharedPreferences;
import com.ixtetor.wifi.lib.R;
import com.ixtetor.wifi.utility.ACNLog;
import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.List;

public class GCMIntentService extends GCMBaseIntentService {

    private static final String TAG = "GCMIntentService";
    /**
     * Static and reassigned by every constructor call; each instance reads the same default
     * preferences.
     */
    private static SharedPreferences mPreference;
    
    /**
     * Runs one update query off the main thread, for either a banner batch id or a news date.
     */
    class QueryBannerTask extends AsyncTask<Void, Void, Void> {
        
        private String type;
        private String content;
        
        public QueryBannerTask(String type, String content) {
            this.type = type;
            // Banner requests with a null or empty batch id query with "0"; news requests take the
            // content as given. Any other type leaves content null.
            if (type.equalsIgnoreCase("banner")) {
                if (TextUtils.isEmpty(content)) {
                    this.content = "0";
                } else {
                    this.content = content;
                }
            } else if (type.equalsIgnoreCase("news")) {
                this.content = content;
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            ACNLog.d("BANNER_UPDATE", "start to query banner update");
            NewsUpdateManager query = new NewsUpdateManager();
            // The query runs on a background thread, so whatever work it does never stalls the
            // message callback.
            query.queryUpdate(type, content);
            return null;
        }
    }

    public GCMIntentService() {
        super("YOUR_GCM_SENDER_ID");
        mPreference = PreferenceManager.getDefaultSharedPreferences(IxtetorWifiApplication.getContext());
        ACNLog.d(TAG, "GCMBaseIntentService inited!");
    }

    @Override
    protected void onRegistered(Context context, String registrationId) {
        ACNLog.i(TAG, "Device registered: regId = " + registrationId);
        // An empty stored value means no id has been sent to the server yet.
        String oldRegId = mPreference.getString("oldRegID", "");
        if (oldRegId == "") {
            // First registration: the id is stored, then sent to the server.
            mPreference.edit().putString("oldRegID", registrationId).commit();
            ACNLog.d(TAG, "From GCM: device successfully registered!");
            GCMServerConnector.register(context, registrationId);
        } else if (GCMServerConnector.updateRegId(context, registrationId, oldRegId)) {
            mPreference.edit().putString("oldRegID", registrationId).commit();
        }
    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {
        ACNLog.d(TAG, "From GCM: device successfully unregistered!");
        // The server is told only when the GCM library records the device as registered there.
        if (GCMRegistrar.isRegisteredOnServer(context)) {
            GCMServerConnector.unregister(context, registrationId);
        } else {
            ACNLog.i(TAG, "Ignoring unregister callback");
        }
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        ACNLog.i(TAG, "From GCM: you got message!");
        String type = intent.getStringExtra("type");
        ACNLog.d("GCM_TEST", "type: " + type);
        ACNLog.d("GCM_TEST", "batchID: " + intent.getStringExtra("batchID"));
        ACNLog.d("GCM_TEST", "message: " + intent.getStringExtra("message"));

        // A null type skips every update query but still reaches the notification below.
        if (null != type) {
            if (type.equalsIgnoreCase("banner")) {
                String batchID = intent.getStringExtra("batchID");
                ACNLog.d(TAG, "message from GCM: banner update request. (batchID: " + batchID + ")");
                // The batch id may be null or empty, in which case the task queries with "0".
                QueryBannerTask task = new QueryBannerTask("banner", batchID);
                task.execute();
            } else if (type.equalsIgnoreCase("news")) {
                // Used only when neither the push nor the database gives a date.
                String defaultDate = "1970-01-01 00:00:00 +0800";
                String pushNewsDate = intent.getStringExtra("date");
                String newsDBDate = null;
                
                NewsController newsController = new NewsController();
                List<NewsModel> dbNews = newsController.getDownloadedNews();
                // The first downloaded item's server time stands for the database's news date;
                // with no items there is none.
                if (dbNews != null && !dbNews.isEmpty()) {
                    newsDBDate = dbNews.get(0).getServerTime();
                }
                // A push date with no stored news queries from the push date. With both present,
                // the query runs only if the push is later, so equal dates give after() false and
                // nothing runs. With no push date, the default date is queried only when nothing
                // is stored; otherwise nothing runs.
                if (pushNewsDate != null) {
                    if (newsDBDate == null) {
                        QueryBannerTask task = new QueryBannerTask("news", pushNewsDate);
                        task.execute();
                    } else {
                        // Both strings are news dates in the app's date format; text in another
                        // format throws IllegalArgumentException. A query is started only when the
                        // push date is strictly later.
                        Date pushDate = parseNewsDate(pushNewsDate);
                        Date dbDate = parseNewsDate(newsDBDate);
                        if (pushDate.after(dbDate)) {
                            QueryBannerTask task = new QueryBannerTask("news", pushNewsDate);
                            task.execute();
                        }
                    }
                } else {
                    if (newsDBDate == null) {
                        QueryBannerTask task = new QueryBannerTask("news", defaultDate);
                        task.execute();
                    }
                }
            }
        }
        // Read again after the routing; the notification is posted even when it is null.
        String message = intent.getStringExtra("message");
        try {
            // the pushed message text is URL-encoded
            if (message != null) {
                message = URLDecoder.decode(message, "UTF-8");
            }
            ACNLog.d(TAG, "message from GCM: " + message);
        } catch (UnsupportedEncodingException e) {
            // If decoding fails, message keeps the undecoded text and the notification shows it as
            // received.
            ACNLog.d(TAG, "message from GCM can not be decode by utf-8. --- " + e.toString());
            e.printStackTrace();
        }
        generateNotification(context, message);
    }

    private static Date parseNewsDate(String date) {
        try {
            // DATE_FORMAT is a shared static, and DateFormat is not thread-safe, so each call
            // parses with its own clone.
            return ((DateFormat) ACNSharedPreferences.DATE_FORMAT.clone()).parse(date);
        } catch (ParseException e) {
            // Wrapping the ParseException as unchecked lets onMessage call this without a try; an
            // unparsable date ends that callback here, before the notification.
            throw new IllegalArgumentException(date, e);
        }
    }

    @Override
    protected void onDeletedMessages(Context context, int total) {
        ACNLog.i(TAG, "From GCM: server deleted pending messages!");
    }

    @Override
    public void onError(Context context, String errorId) {
        ACNLog.i(TAG, "Received error: " + errorId);
    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
        ACNLog.i(TAG, "Received recoverable error: " + errorId);
        // The base class decides whether the library retries.
        return super.onRecoverableError(context, errorId);
    }

    /**
     * Issues a notification to inform the user that server has sent a message.
     */
    private void generateNotification(Context context, String message) {
        String title = context.getString(R.string.main_app_name);
        // Uses the application context rather than the callback's context, with the app name as
        // title.
        ACNNotificationManager.getInstance().showNotificationPush(IxtetorWifiApplication.getContext(),
                title, R.drawable.ic_notification_ongoing, message);
    }
}
