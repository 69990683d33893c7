package com.ixtetor.wifi.android.settings.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixtetor.ui.widget.UITableView;
import com.ixtetor.wifi.android.common.IxtetorWifiApplication;
import com.ixtetor.wifi.android.settings.ACNSharedPreferences;
import com.ixtetor.wifi.database.ACNConfigDb;
import com.ixtetor.wifi.lib.R;

import java.util.List;

public class ACNAboutFragment extends Fragment {

    protected ACNConfigDb configDb;
    protected View clickView;
    protected UITableView aboutTableView;
    protected List<Integer> aboutList;
    Context mContext;
    ACNSharedPreferences mPreferences;

    private View mFragmentLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // configDb must be assigned here because the hotline and website actions read their values
        // from it when a row is clicked.
        configDb = ACNConfigDb.getInstance();
        mPreferences = IxtetorWifiApplication.getApplication().getSharedPreferencesClass();
        mContext = IxtetorWifiApplication.getContext();
        mFragmentLayout = inflater.inflate(R.layout.settings_fragment_about, container, false);
        // initView relies on mFragmentLayout already holding the inflated layout, since it looks
        // up the table inside it.
        initView();
        return mFragmentLayout;
    }

    private void initView() {
        aboutTableView = (UITableView) mFragmentLayout.findViewById(R.id.aboutTableView);
        createAboutList();
        aboutTableView.commit();
    }

    protected void createAboutList() {
        // aboutList has to follow the same order as the rows that addBasicItems adds. A click
        // turns the row's tag into an index into this list, so a mismatch would run the wrong
        // action.
        aboutList = AboutHelper.getInstance().initList();
        AboutHelper.getInstance().addBasicItems(aboutTableView);

        AboutClickListener listener = new AboutClickListener();
        aboutTableView.setClickListener(listener);
    }

    protected void startHotlinePage() {
        IxtetorWifiApplication.getApplication().getFlurryUtilsClass().logEvent("Click Hotline");
        String contactInfo = configDb.getValueForKey("ContactInfo");
        // ACTION_DIAL opens the dialer with the number filled in and does not place the call. A
        // stored value of 5551234 becomes the URI tel:5551234.
        Uri uriContact = Uri.parse("tel:" + contactInfo);
        Intent intentContact = new Intent(Intent.ACTION_DIAL, uriContact);
        startActivity(intentContact);
        IxtetorWifiApplication.getApplication().getFlurryUtilsClass().endTimedEvent("Click Hotline");
    }

    protected void startWebsitePage() {
        IxtetorWifiApplication.getApplication().getFlurryUtilsClass().logEvent("Click Website");
        String webSiteAddress = configDb.getValueForKey("CustomerWebSite");
        Uri uriWebSite = Uri.parse("http://" + webSiteAddress);
        Intent intentWebSite = new Intent(Intent.ACTION_VIEW, uriWebSite);
        startActivity(intentWebSite);
        IxtetorWifiApplication.getApplication().getFlurryUtilsClass().endTimedEvent("Click Website");
    }

    protected void startEulaPage() {
        Intent intentEula = new Intent(getActivity(), IxtetorWifiApplication.getApplication().getWebViewActivityClass());
        intentEula.putExtra(Intent.EXTRA_TITLE,getString(R.string.settings_about_terms_and_conditions));
        intentEula.putExtra("URL", IxtetorWifiApplication.getApplication().getDisplayUtilsClass().initEulaUrl());
        intentEula.putExtra("from_page","EULA");
        startActivity(intentEula);
    }

    protected void startCopyrightPage() {
        Intent intentCopyRight = new Intent(getActivity(), IxtetorWifiApplication.getApplication().getWebViewActivityClass());
        intentCopyRight.putExtra(Intent.EXTRA_TITLE, getString(R.string.settings_about_copyright));
        intentCopyRight.putExtra("URL",IxtetorWifiApplication.getApplication().getDisplayUtilsClass().initCopyRightUrl());
        intentCopyRight.putExtra("from_page","CopyRight");
        startActivity(intentCopyRight);
    }

    private class AboutClickListener implements UITableView.ClickListener {

        @Override
        public void onClick(View view) {
            // the row tag indexes aboutList, which holds the item ids
            int position = aboutList.get((Integer) view.getTag());
            // Only ids 1 to 4 trigger an action; any other id is ignored.
            switch (position) {
                case 1:
                    startHotlinePage();
                    break;

                case 2:
                    startWebsitePage();
                    break;

                case 3:
                    startEulaPage();
                    break;

                case 4:
                    startCopyrightPage();
                    break;

                default:
                    break;
            }
        }
    }
}
