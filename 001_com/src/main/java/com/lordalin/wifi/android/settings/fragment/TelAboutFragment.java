package com.lordalin.wifi.android.settings.fragment;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.ixtetor.ui.widget.UITableView;
import com.ixtetor.wifi.android.settings.fragment.ACNAboutFragment;

public class TelAboutFragment extends ACNAboutFragment {

    @Override
    protected void createAboutList() {
        // initList fills the singleton's list only once, so reopening the fragment reuses the same
        // codes.
        aboutList = TelAboutHelper.getTelInstance().initList();
        TelAboutHelper.getTelInstance().addBasicItems(aboutTableView);
        TelAboutClickListener listener = new TelAboutClickListener();
        aboutTableView.setClickListener(listener);
    }

    private class TelAboutClickListener implements UITableView.ClickListener {
        @Override
        public void onClick(View view) {
            // The view's tag is an index into aboutList, and the stored value is an item code, not
            // a table row. With hotlines shown, tag 0 gives code 5, which is HOTLINE_1.
            int position = aboutList.get((Integer) view.getTag());
            switch (position) {
                case 2: // website
                    startWebsitePage();
                    break;

                case 3: // EULA
                    startEulaPage();
                    break;

                case 4: // copyright
                    startCopyrightPage();
                    break;

                case TelAboutHelper.HOTLINE_1_POSITEION:
                    startHotlinePage(TelAboutHelper.HOTLINE_1);
                    break;

                case TelAboutHelper.HOTLINE_2_POSITEION:
                    startHotlinePage(TelAboutHelper.HOTLINE_2);
                    break;

                default:
                    break;
            }
        }
    }

    private void startHotlinePage(String hotline) {
        // ACTION_DIAL opens the dialer with the number filled in. It does not place the call.
        Uri uriContact = Uri.parse("tel:" + hotline);
        Intent intentContact = new Intent(Intent.ACTION_DIAL, uriContact);
        startActivity(intentContact);
    }
}
