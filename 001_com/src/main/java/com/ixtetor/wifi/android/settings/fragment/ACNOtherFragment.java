/*
 * Builds the Other settings screen. Its rows lead to language switching, emailing the system log,
 * recommending the app by email or SMS, the about and help pages, and the history screen. As in
 * the account screen, item ids come from SettingsHelper, the table is hidden when there are none,
 * and the tapped row is stored in clickView before acting. A language change goes through two
 * dialogs: a choice list, then a confirmation. The confirmation saves the locale, applies it to
 * the resources, broadcasts a restart request and finishes the host activity.
 */
package com.ixtetor.wifi.android.settings.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtetor.ui.widget.UITableView;
import com.ixtetor.wifi.android.common.IxtetorWifiApplication;
import com.ixtetor.wifi.android.history.ACNHistoryActivity;
import com.ixtetor.wifi.android.settings.ACNEmailManager;
import com.ixtetor.wifi.android.settings.ACNSharedPreferences;
import com.ixtetor.wifi.android.utils.DialogUtils;
import com.ixtetor.wifi.android.utils.FlurryUtils;
import com.ixtetor.wifi.android.utils.LocaleUtils;
import com.ixtetor.wifi.lib.R;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ACNOtherFragment extends Fragment {

    public List<Integer> otherList;
    public UITableView otherTableView;
    public ACNSharedPreferences mPreferences;
    protected View clickView;
    Context mContext;
    private View mFragmentLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mPreferences = IxtetorWifiApplication.getApplication().getSharedPreferencesClass();
        mContext = IxtetorWifiApplication.getContext();
        mFragmentLayout = inflater.inflate(R.layout.settings_fragment_other, container, false);
        initView();
        return mFragmentLayout;
    }

    private void initView() {
        otherTableView = (UITableView) mFragmentLayout.findViewById(R.id.otherTableView);
        createOtherList();
        otherTableView.commit();
    }

    public void createOtherList() {

        otherList = SettingsHelper.getInstance().initOtherList();

        // A null or empty list hides the table and skips adding rows and the listener; initView
        // still commits it.
        if (otherList == null || otherList.size() <= 0) {
            otherTableView.setVisibility(View.GONE);
        } else {
            SettingsHelper.getInstance().addOtherItems(otherTableView);

            OtherClickListener listener = new OtherClickListener();
            otherTableView.setClickListener(listener);
        }
    }

    public void showLocaleSettingDialog() {
        // Two maps are built from language_value. positionMap finds the index of the stored locale
        // to preselect it, and valueMap turns the chosen index back into the locale value. If an
        // entry appears twice, positionMap keeps the later index.
        final String[] values = getResources().getStringArray(R.array.language_value);

        final Map<String, Integer> positionMap = new HashMap<String, Integer>();
        final Map<Integer, String> valueMap = new HashMap<Integer, String>();

        for (int i = 0; i < values.length; i++) {
            positionMap.put(values[i], i);
            valueMap.put(i, values[i]);
        }

        String currentLocale = mPreferences.getLocale();
        // The stored locale must be one of the language_value entries. Otherwise get returns null,
        // and unboxing it to int throws NullPointerException.
        final int position = positionMap.get(currentLocale);

        final DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                String value = valueMap.get(whichButton);
                String logText = FlurryUtils.changeLanguageToLogText(value);
                Map<String,String> params = new HashMap<String,String>();
                params.put("value",logText);
                IxtetorWifiApplication.getApplication().getFlurryUtilsClass().logEvent("Click Language",params);
                IxtetorWifiApplication.getApplication().getFlurryUtilsClass().endTimedEvent("Click Language");

                // Picking the language already in use only logs the event. A different index, such
                // as 1 when position is 0, asks for confirmation with the chosen value.
                if (whichButton != position) {
                    showLocaleSwitchConfirmDialog(value);
                }
            }
        };

        final DialogInterface.OnClickListener noListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        };

        new DialogUtils(getActivity()).showSingleChoiceItemsDialog(getString(R.string.settings_language_switch_dialog_title),
                R.array.languages, position,
                yesListener, noListener);
    }

    public void showLocaleSwitchConfirmDialog(final String value) {
        DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // The order is: save the locale, apply it to the current Resources, then send the
                // restart broadcast and finish the activity.
                mPreferences.saveLocale(value);
                Resources resource = getResources();
                //Apply new locale info.
                LocaleUtils.setLocale(resource, value);

                // The broadcast uses the plain action string "restart app", so only a receiver
                // registered for that exact action gets it.
                Intent intent = new Intent("restart app");
                getActivity().sendBroadcast(intent);
                getActivity().finish();
            }
        };

        DialogInterface.OnClickListener noListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        };

        new DialogUtils(getActivity()).showOkCancelDialog(getString(R.string.main_app_name),
                getString(R.string.settings_warnings_to_change_locale),
                yesListener,
                noListener);

    }

    public void showRecommend() {
        String[] values = getResources().getStringArray(R.array.recommend_value);
        final List<String> list;
        Integer position;
        list = Arrays.asList(values);
        // getRecommend must return a numeric string, otherwise NumberFormatException is thrown. It
        // is parsed and turned back into a string before the lookup, so "01" becomes 1 and matches
        // the entry "1".
        int recommend = Integer.parseInt(mPreferences.getRecommend());
        position = list.indexOf(String.valueOf(recommend));

        DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                String value = list.get(whichButton);
                // The chosen value is saved and then read back to pick the channel. "1" sets the
                // email subtitle and sends an invitation through ACNEmailManager. Any other value
                // sets the SMS subtitle and opens an SMS composer.
                mPreferences.saveRecommend(value);
                TextView textView = (TextView) clickView.findViewById(R.id.subtitle);
                String recommendValue = mPreferences.getRecommend();
                if ("1".equals(recommendValue)) {
                    textView.setText(getActivity().getString(R.string.main_recommend_email));
                    ACNEmailManager am = new ACNEmailManager();
                    am.sendInvitation(getActivity());
                } else {
                    textView.setText(getActivity().getString(R.string.main_recommend_sms));
                    // smsto: with no number leaves the recipient empty. The sms_body extra
                    // pre-fills the invitation text.
                    Uri smsToUri = Uri.parse("smsto:");
                    Intent mIntent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);
                    mIntent.putExtra("sms_body", getString(R.string.settings_invitation_content));
                    startActivity(mIntent);
                }
            }
        };

        DialogInterface.OnClickListener noListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        };

        new DialogUtils(getActivity()).showSingleChoiceItemsDialog(getString(R.string.settings_recommend_share),
                R.array.recommend, position,
                yesListener, noListener);
    }

    public class OtherClickListener implements UITableView.ClickListener {

        @Override
        public void onClick(View view) {
            clickView = view;
            // the row tag indexes otherList, which holds the item ids
            int position = otherList.get((Integer) clickView.getTag());

            // There is no default branch. Ids other than 11 to 15 and 17 match no case and do
            // nothing.
            switch (position) {
                case 17:
                    showLocaleSettingDialog();
                    break;

                case 11: {
                    IxtetorWifiApplication.getApplication().getFlurryUtilsClass().logEvent("Click Email System Log");
                    ACNEmailManager am = new ACNEmailManager();
                    am.sendLog(getActivity());
                    IxtetorWifiApplication.getApplication().getFlurryUtilsClass().endTimedEvent("Click Email System Log");
                    break;
                }

                case 12: {
                    // The event is ended once showRecommend returns. The user's choice is handled
                    // separately by that method's dialog listener.
                    IxtetorWifiApplication.getApplication().getFlurryUtilsClass().logEvent("Click Share With My Friends");
                    showRecommend();
                    IxtetorWifiApplication.getApplication().getFlurryUtilsClass().endTimedEvent("Click Share With My Friends");
                    break;
                }

                case 13: {
                    Intent intentAbout = new Intent(getActivity(), IxtetorWifiApplication.getApplication().getAboutActivityClass());
                    startActivity(intentAbout);
                    break;
                }

                case 14: {
                    Intent intentHelp = new Intent(getActivity(),IxtetorWifiApplication.getApplication().getWebViewActivityClass());
                    intentHelp.putExtra(Intent.EXTRA_TITLE,getString(R.string.settings_help));
                    intentHelp.putExtra("URL",IxtetorWifiApplication.getApplication().getDisplayUtilsClass().initHelpUrl());
                    intentHelp.putExtra("from_page","Help");
                    startActivity(intentHelp);
                    break;
                }

                case 15: {
                    Intent intent = new Intent(getActivity(), ACNHistoryActivity.class);
                    startActivity(intent);
                    break;
                }
            }
        }
    }
}
