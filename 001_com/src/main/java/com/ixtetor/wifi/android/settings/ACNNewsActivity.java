/*
 * Shows downloaded news items in a list and opens the tapped item either in the app's own web view
 * activity or in the system browser. Both onCreate and onResume go through loadNewsList, which
 * clears the shared-preference update flag and starts GetNewsTask. That task trims and reads the
 * stored news off the UI thread, then onPostExecute switches between the empty-text view and the
 * list and creates or refreshes NewsAdapter. The field newsList is shared: the task writes it and
 * the row click listener reads it by position. Tapping a network link while the phone is roaming
 * first shows a yes/no dialog.
 */
package com.ixtetor.wifi.android.settings;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtetor.ui.widget.NavigationBar;
import com.ixtetor.wifi.android.common.IxtetorWifiApplication;
import com.ixtetor.wifi.android.news.NewsController;
import com.ixtetor.wifi.android.news.NewsModel;
import com.ixtetor.wifi.android.utils.DialogUtils;
import com.ixtetor.wifi.android.utils.LocaleUtils;
import com.ixtetor.wifi.lib.R;
import com.ixtetor.wifi.utility.ACNLog;

import java.util.ArrayList;

public class ACNNewsActivity extends Activity {
    private static final String TAG = ACNNewsActivity.class.getSimpleName();

    /**
     * Tags passed through alertRoamingUseDialog so that its yes button knows which opener to call
     * once the user confirms.
     */
    private static final String BROWSER_TYPE_BUILDIN = "buildin_browser";
    private static final String BROWSER_TYPE_SYSTEM = "system_browser";
    private Context mContext = ACNNewsActivity.this;
    private NavigationBar nb;
    private ACNSharedPreferences mSharedPreference;
    private ListView mListNews;
    private TextView textNoNews;
    private NewsAdapter newsAdapter;
    /**
     * Written by GetNewsTask in the background and read by the click listener by row position; it
     * is null until the first task finishes.
     */
    private ArrayList<NewsModel> newsList;
    private NewsController newsController;
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_news_layout);
        // The application's preference wrapper carries the news-has-update flag that onResume
        // checks and loadNewsList clears.
        mSharedPreference = IxtetorWifiApplication.getApplication().getSharedPreferencesClass();
        initNavBar();
       
        // Created before loadNewsList runs, because both the task and the click listener call into
        // it.
        newsController = new NewsController();
        textNoNews = (TextView) findViewById(R.id.tv_no_news_found);
        mListNews = (ListView) findViewById(R.id.news_list);
        loadNewsList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads only when news was flagged as updated since the last load. onCreate's load
        // already cleared the flag, so the first onResume does not load a second time.
        if(mSharedPreference.isNewsHasUpdate()) {
            loadNewsList();
        }
    }
    
    @Override
    protected void onStart(){
        super.onStart();
        // The timed page event starts here and is ended in onStop, so it covers the time the page
        // is visible.
        IxtetorWifiApplication.getApplication().getFlurryUtilsClass().onStartSession(this);
        IxtetorWifiApplication.getApplication().getFlurryUtilsClass().logEvent("View News Page", true);
    }
    
    @Override
    protected void onStop(){
        super.onStop();
        IxtetorWifiApplication.getApplication().getFlurryUtilsClass().endTimedEvent("View News Page");
        IxtetorWifiApplication.getApplication().getFlurryUtilsClass().onEndSession(this);
    }
    
    private void loadNewsList() {
        // The flag is cleared before the task starts, so news flagged as updated during a load is
        // picked up on the next resume.
        mSharedPreference.setNewsHasUpdate(false);
        new GetNewsTask().execute();
        
        // The listener is set again on each reload. It matches the item's cmd case-insensitively:
        // file opens the locally stored content in the built-in viewer, url opens the link there,
        // and system hands the link to the system browser.
        mListNews.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NewsModel news = newsList.get(position);
                String type = news.getCmd();
                if ("file".equalsIgnoreCase(type)) {
                    String content = newsController.getNewsContentPath(news.getNewsId());
                    String path = "file://" + content;
                    startBuildinBrowser(path);
                } else if ("url".equalsIgnoreCase(type)) {
                    String url = news.getLinkURL();
                    // Only network links are checked for roaming; local file items open directly.
                    if (isNetworkRoaming()) {
                       alertRoamingUseDialog(url,BROWSER_TYPE_BUILDIN);
                    }else{
                        startBuildinBrowser(url);
                    }
                } else if ("system".equalsIgnoreCase(type)) {
                    String url = news.getLinkURL();
                    if (isNetworkRoaming()) {
                        alertRoamingUseDialog(url,BROWSER_TYPE_SYSTEM);
                    }else{
                        startSystemBrowser(url);
                    }
                } else if ("none".equalsIgnoreCase(type)) {
                    // news without a link: nothing to open
                }
            }
        });
        
    }

    private void startBuildinBrowser(String url){
        // A null or empty URL does nothing at all, and no toast is shown.
        if (!TextUtils.isEmpty(url)) {
            if(!url.startsWith("file:///") && !url.startsWith("http://") && !url.startsWith("https://")){
                url = "http://" + url;
            }
            
            try {
                // The target activity class comes from the application object; the title and the
                // URL travel as the extras android.intent.extra.TITLE and URL.
                Intent intentHelp = new Intent(mContext, IxtetorWifiApplication.getApplication().getWebViewActivityClass());
                intentHelp.putExtra("android.intent.extra.TITLE", getString(R.string.main_notification_center_news));
                intentHelp.putExtra("URL", url);
                startActivity(intentHelp);
            } catch (Exception e) {
                Toast.makeText(mContext, "url is invalid", Toast.LENGTH_SHORT).show();
                ACNLog.d(TAG, "open URL(" + url + ") failed. " + e.toString());
            }
        }
    }
    
    private void startSystemBrowser(String url){
        if (!TextUtils.isEmpty(url)) {
            if(!url.startsWith("http://") && !url.startsWith("https://")){
                url = "http://" + url;
            }
            
            try {
                Intent intent = new Intent();
                // ACTION_VIEW with the parsed URI lets the system choose the handler. If no
                // handler exists, startActivity throws, and the catch below shows the toast.
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse(url);
                intent.setData(content_url);
                startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(mContext, "url is invalid", Toast.LENGTH_SHORT).show();
                ACNLog.d(TAG, "open URL(" + url + ") failed. " + e.toString());
            }
        }
    }

    private boolean isNetworkRoaming() {
        TelephonyManager telManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        // Asks the telephony service whether the current network is a roaming one.
        return telManager.isNetworkRoaming();

    }
    
    /**
     * The yes button reopens the URL with the opener named by type, and a type that matches
     * neither constant is ignored. The no button only closes the dialog.
     */
    private void alertRoamingUseDialog(final String url, final String type) {
        final DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                if(type.equals(BROWSER_TYPE_BUILDIN)){
                    startBuildinBrowser(url);
                }else if(type.equals(BROWSER_TYPE_SYSTEM)){
                    startSystemBrowser(url);
                }
            }
        };

        final DialogInterface.OnClickListener noListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        };

        new DialogUtils(ACNNewsActivity.this).showYesNoDialog(getString(R.string.main_app_name),
                getString(R.string.map_use_3g_notice), yesListener, noListener);
    }
    
    private void initNavBar() {
        nb = (NavigationBar) findViewById(R.id.nav_bar);
        nb.setBarTitle(this.getString(R.string.main_notification_center_news));
        nb.setButtonWidth(IxtetorWifiApplication.getApplication().backButtonWidth);
        nb.setButtonHeight(IxtetorWifiApplication.getApplication().backButtonHeight);
        // An empty-titled left button acts as back: the listener finishes the activity when button
        // index 0 is pressed.
        nb.setLeftBarButton("");
        NavigationBar.NavigationBarListener nbl = new NavigationBar.NavigationBarListener() {
            @Override
            public void OnNavigationButtonClick(int which) {
                if (which == 0) {
                    finish();
                }
            }
        };
        nb.setNavigationBarListener(nbl);
    }

    /**
     * Keeps its own reference to the list; updateNewsList swaps that reference, and the caller
     * must then call notifyDataSetChanged.
     */
    private class NewsAdapter extends BaseAdapter {
        private LayoutInflater inflater = null;
        private ArrayList<NewsModel> newsList;

        public NewsAdapter(ArrayList<NewsModel> newsList) {
            this.newsList = newsList;
        }

        public void updateNewsList(ArrayList<NewsModel> newsList) {
            this.newsList = newsList;
        }

        @Override
        public int getCount() {
            // Assumes a non-null list, which holds because the adapter is only built or updated
            // with a non-empty list.
            return newsList.size();
        }

        @Override
        public Object getItem(int position) {
            return newsList != null ? newsList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so the click handling goes by position only.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh holder is only kept when a row is inflated; a recycled row reuses the holder
            // stored in its tag.
            ViewHolder holder = new ViewHolder();
            if (convertView == null) {
                inflater = LayoutInflater.from(mContext);
                convertView = inflater.inflate(R.layout.news_item, null);
                holder.title = (TextView) convertView.findViewById(R.id.news_title);
                holder.subTitle = (TextView) convertView.findViewById(R.id.news_sub_title);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The title and subtitle are picked for the current locale each time a row is bound.
            holder.title.setText(newsList.get(position).getTitle(LocaleUtils.getLocale()));
            holder.subTitle.setText(newsList.get(position).getSubTitle(LocaleUtils.getLocale()));
            return convertView;
        }

        private class ViewHolder {
            TextView title;
            TextView subTitle;
        }
    }

    private class GetNewsTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // Trims the stored news with a limit of 50 before reading, so the list reflects what
            // remains after trimming.
            newsController.deleteExcessNews(50);
            // The cast assumes the controller returns an ArrayList.
            newsList = (ArrayList<NewsModel>) newsController.getDownloadedNews();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // A null list and an empty list both show the no-news text and hide the list.
            if (newsList == null || newsList.isEmpty()) {
                
                ACNLog.d(TAG, "News list is empty");
                textNoNews.setVisibility(View.VISIBLE);
                mListNews.setVisibility(View.GONE);
            } else {
                ACNLog.d(TAG, "Load news finished, refresh UI");
                textNoNews.setVisibility(View.GONE);
                mListNews.setVisibility(View.VISIBLE);
                // The first successful load creates and attaches the adapter; later reloads reuse
                // it and only refresh it.
                if (newsAdapter == null) {
                    newsAdapter = new NewsAdapter(newsList);
                    mListNews.setAdapter(newsAdapter);
                } else {
                    newsAdapter.updateNewsList(newsList);
                    newsAdapter.notifyDataSetChanged();
                }
            }
        }
    }
}
