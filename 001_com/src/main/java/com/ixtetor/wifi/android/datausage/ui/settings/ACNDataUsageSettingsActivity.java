/*
 * Lets the user edit data-usage settings in three table sections: monthly traffic with bill date,
 * accurate monitoring, and traffic alert. For each section, onCreate asks DataUsageSettingsHelper
 * for a list of position constants, has it add matching rows to the UITableView, then commits the
 * table. Each section's click listener records the clicked row in clickView and turns the row's
 * tag into a position constant through that section's list. It then either opens a dialog or flips
 * a flag. Dialog callbacks and toggles write through ACNSharedPreferences and update the same
 * row's subtitle or checkbox, so the screen matches the saved value without rebuilding the table.
 */
package com.ixtetor.wifi.android.datausage.ui.settings;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtetor.ui.widget.NavigationBar;
import com.ixtetor.ui.widget.UITableView;
import com.ixtetor.wifi.android.common.IxtetorWifiApplication;
import com.ixtetor.wifi.android.settings.ACNSharedPreferences;
import com.ixtetor.wifi.android.utils.DialogUtils;
import com.ixtetor.wifi.lib.R;
import com.ixtetor.wifi.utility.ACNUtility;

import java.util.Arrays;
import java.util.List;

/**
 * 
 * This class is responsible for data usage settings.
 */
public class ACNDataUsageSettingsActivity extends Activity
{
	/**
	 * One table per section; each is filled by the helper and committed after its rows are added.
	 */
	UITableView settingsTableView,monitorTableView,warnTableView;
    /**
     * The last row clicked. Dialog callbacks run later and use it to find the subtitle to update,
     * so it is set before any dialog opens.
     */
    View clickView;
    private ACNSharedPreferences mPreferences;
    
    /**
     * These are the helper's own list objects, so a row's tag indexes the same list the rows were
     * built from.
     */
    List<Integer> settingsList;
    List<Integer> monitorList;
    List<Integer> warnList;
    
    private NavigationBar nb;
    
    /**
     * Number of day labels, 1 to 31, offered in the bill date dialog.
     */
    int dayOfbill = 31;
 
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.datausage_settings);
         
        // Read and written by the dialogs and toggles below.
        mPreferences = new ACNSharedPreferences();
        
        initNavBar();
        
        settingsTableView = (UITableView) findViewById(R.id.settingsTableView);
        // Each section follows the same order: build the list, add the rows, then commit.
        createSettingsList();
        settingsTableView.commit();
        
        monitorTableView = (UITableView) findViewById(R.id.monitorTableView);
        createMonitorList();
        monitorTableView.commit();
        
        warnTableView = (UITableView) findViewById(R.id.warnTableView);
        createWarnList();
        warnTableView.commit();
    }
    
    @Override
	protected void onStart() 
    {
		super.onStart();
		
		IxtetorWifiApplication.getApplication().getFlurryUtilsClass().onStartSession(this);
		IxtetorWifiApplication.getApplication()
                .getFlurryUtilsClass()
                .logEvent( "View Datausage Settings Page", true );      
	}

    @Override
    protected void onStop() 
    {	
        super.onStop();
        
        IxtetorWifiApplication.getApplication()
		   	.getFlurryUtilsClass().endTimedEvent("View Datausage Settings Page"); 
		
        IxtetorWifiApplication.getApplication().getFlurryUtilsClass().onEndSession(this);
    }

    private void initNavBar()
    {
    	nb = (NavigationBar) this.findViewById(R.id.nav_bar);
    	nb.setBarTitle(getString(R.string.data_usage_settings));  
        nb.setButtonWidth(IxtetorWifiApplication.getApplication().backButtonWidth);
        nb.setButtonHeight(IxtetorWifiApplication.getApplication().backButtonHeight);
        nb.setLeftBarButton("");
    
        NavigationBar.NavigationBarListener nbl = new NavigationBar.NavigationBarListener(){
			public void OnNavigationButtonClick(int which){
				if(which == 0) finish();
			}
        };
        nb.setNavigationBarListener(nbl);
    }
    
    private void createSettingsList()
    {       
    	settingsList = DataUsageSettingsHelper.getInstance().initSettingsList();
    	
        // A null or empty list hides the whole section instead of showing an empty table.
        if (settingsList != null && settingsList.size() > 0) 
        {
        	DataUsageSettingsHelper.getInstance().addSettingsItems(settingsTableView);        

            SettingsClickListener listener = new SettingsClickListener();
        	settingsTableView.setClickListener(listener);
        } 
        else 
        {
        	settingsTableView.setVisibility(View.GONE);
        }
    }
    
    /**
     * Builds the input for the monthly traffic dialog: at most 5 characters, numeric input, and
     * the watcher that strips leading zeros.
     */
    private EditText customEditText()
    {
    	EditText editText = new EditText(this); 
    	
		//Set the format and length of input content
		editText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(5)});
		editText.setInputType(InputType.TYPE_CLASS_NUMBER);
		editText.addTextChangedListener(textWatcher);
		return editText;
    }
    
    private void showMonthlySettings()
    {
    	final EditText editText = customEditText();
    	
    	// Prefills the saved value; an empty saved value leaves the field blank.
    	String monthlySettings = mPreferences.getMonthlySettings();
    	if(!TextUtils.isEmpty(monthlySettings))
    	{
    		editText.setText(monthlySettings);
    	}
    	/**
         * Saves the entered monthly traffic when the Ok button is pressed.
         */
        DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener()
        {   
        	public void onClick(DialogInterface dialog, int whichButton) 
        	{	
        		
        		// The raw text is saved as is, including an empty string.
        		String value = editText.getText().toString();         		
        		mPreferences.saveMonthlySettings(value);
        		TextView textView = (TextView) clickView.findViewById(R.id.subtitle); 
        		       		
        		// For example, "500" shows as "500M"; empty text restores the summary hint string.
        		if(!ACNUtility.isStringEmptyOrNull(value))
        		{
        			textView.setText(value+"M");	
        		}
        		else
        		{
        			textView.setText(getResources().getString(R.string.data_usage_monthly_traffic_summary)); 
        		}     		
        	}
        };
        
        // Cancel leaves the saved monthly traffic unchanged.
        DialogInterface.OnClickListener noListener = new DialogInterface.OnClickListener()
        {	
        	public void onClick(DialogInterface dialog, int whichButton) 
            {	
            }	   			 			
        };
   
        DialogUtils dialogUtil = new DialogUtils(this);
        dialogUtil.showCustViewDialog(getString(R.string.data_usage_monthly_traffic_title),    				
				editText, yesListener, noListener);
    }
    
    private void showMonthlyBillDate()
    {
    	//Create the value list
    	String[] daysArray = new String[dayOfbill];
    	// The labels are "1" through "31". They are only displayed; the saved value comes from the
    	// resource array at the picked index.
    	for(int i=0; i < dayOfbill; i++)
    	{
    		daysArray[i] = String.valueOf(i+1);
    	}   	
    	
    	final String[] values = getResources().getStringArray(R.array.monthly_bill_date_value);   
    	final List<String> valueList = Arrays.asList(values);
    	// The stored bill date is turned into a string and looked up among the resource values;
    	// indexOf gives -1 when it is not there.
    	String monthlyBillDate = String.valueOf(mPreferences.getMonthlyBillDate());    	
    	int position = Integer.valueOf(valueList.indexOf(monthlyBillDate));
    	
    	/**
         * Saves the chosen bill date and shows it in the clicked row.
         */
        DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener()
        {   
        	public void onClick(DialogInterface dialog, int whichButton) 
        	{	
        		// Closes the dialog as soon as a day is picked.
        		dialog.dismiss();
        		// whichButton is the picked label's index, so the resource array must list its
        		// values in the same order as the 1..31 labels.
        		String value = values[whichButton];	
        		mPreferences.saveMonthlyBillDate(value);
        		
        		TextView textView = (TextView) clickView.findViewById(R.id.subtitle);
        		textView.setText(value);
        	}
        };

        DialogInterface.OnClickListener noListener = new DialogInterface.OnClickListener()
        {
        	public void onClick(DialogInterface dialog, int whichButton) 
            {	
            }	   		 			
        };
   
        DialogUtils dialogUtil = new DialogUtils(this);
        dialogUtil.showSingleChoiceItemsDialog(getString(R.string.data_usage_settle_date_summary),
				daysArray, position,  yesListener, noListener);
    }
 
    private void createMonitorList()
    {
    	monitorList = DataUsageSettingsHelper.getInstance().initMonitorList();        
        
        // Same rule as the settings section: no list, no section.
        if (monitorList != null && monitorList.size() > 0) 
        {
        	DataUsageSettingsHelper.getInstance().addMonitorItems(monitorTableView);         

            MonitorClickListener listener = new MonitorClickListener();
        	monitorTableView.setClickListener(listener);
        } 
        else 
        {
        	monitorTableView.setVisibility(View.GONE);
        }
    }
    
    private void createWarnList()
    {
    	warnList = DataUsageSettingsHelper.getInstance().initWarnList();         
        
        if (warnList != null && warnList.size() > 0) 
        {
        	DataUsageSettingsHelper.getInstance().addWarnItems(warnTableView);         

            WarnClickListener listener = new WarnClickListener();
            warnTableView.setClickListener(listener);
        } 
        else 
        {
        	monitorTableView.setVisibility(View.GONE);
        }
    }
   
	/**
	 * Shared by every EditText that customEditText creates.
	 */
	TextWatcher textWatcher = new TextWatcher() 
	{				
		public void onTextChanged(CharSequence s, int start, int before, int count) 
		{	}
		
		public void beforeTextChanged(CharSequence s, int start, int count, int after) 
		{	}

		public void afterTextChanged(Editable s) 
		{			
			String textStr = s.toString();
			// Drops one leading zero when more text follows, so "05" becomes "5" while a lone "0"
			// stays. The delete changes the Editable, which calls this method again, so "007" ends
			// as "7".
			if(textStr.length() > 1&&textStr.startsWith("0"))
			{
				s.delete(0, 1);
				return;
			}
		}
	};
	
    private class SettingsClickListener implements UITableView.ClickListener
    {
        public void onClick(View view)
        {
        	clickView = view;
            // The tag is an index into settingsList, and the value there picks the action; for
            // example, tag 1 maps to MONTHLY_BILL_DATE_POSITION.
            int position = settingsList.get((Integer) clickView.getTag());
            switch (position)
            {
            	case DataUsageSettingsHelper.MONTYLY_SETTINGS_POSITION:
        		{
        			// The analytics event is logged and ended around opening the dialog.
        			IxtetorWifiApplication.getApplication().getFlurryUtilsClass().logEvent("Click Monthly Traffic");
        			
        			showMonthlySettings();
        			
        			IxtetorWifiApplication.getApplication().getFlurryUtilsClass().endTimedEvent("Click Monthly Traffic");
        			
        			break;
        		}
        		case DataUsageSettingsHelper.MONTHLY_BILL_DATE_POSITION:
        		{
        			IxtetorWifiApplication.getApplication().getFlurryUtilsClass().logEvent("Click Billing Cycle");
        			showMonthlyBillDate();
        			IxtetorWifiApplication.getApplication().getFlurryUtilsClass().endTimedEvent("Click Billing Cycle");
        			break;
        		}
        	}
        }
    }
    
    private class MonitorClickListener implements UITableView.ClickListener
    {
    	public void onClick(View view) 
    	{
    		clickView = view;
            int position = monitorList.get((Integer) clickView.getTag());
            // The chevron view's background serves as the checkbox image that the toggle swaps.
            final ImageView image = (ImageView) clickView.findViewById(R.id.chevron);

    		switch (position)
            {
            	case DataUsageSettingsHelper.MONITOR_POSITION:
            	{
            		IxtetorWifiApplication.getApplication().getFlurryUtilsClass().logEvent("Click Accurate Monitoring");
            		
                	Boolean monitorFlag = mPreferences.getDataUsageMonitor();
                	
            		// Flips the image and the saved flag together, so the row keeps matching the
            		// preference.
            		if(monitorFlag)
            		{
            			image.setBackgroundResource(R.drawable.cb_common_off);
            			
            			mPreferences.saveDataUsageMonitor(false);
            		}
            		else
            		{
            			image.setBackgroundResource(R.drawable.cb_common_on);
            			
            			mPreferences.saveDataUsageMonitor(true);
            		}
                	
            		IxtetorWifiApplication.getApplication().getFlurryUtilsClass().endTimedEvent("Click Accurate Monitoring");
                	
            		break;
            	}
            }
    	}	
    }
    
    private class WarnClickListener implements UITableView.ClickListener
    {
    	public void onClick(View view) 
    	{
    		clickView = view;
            int position = warnList.get((Integer) clickView.getTag());
            final ImageView image = (ImageView) clickView.findViewById(R.id.chevron);

    		switch (position)
            {
            	case DataUsageSettingsHelper.WARN_POSTION:
            	{
            		IxtetorWifiApplication.getApplication().getFlurryUtilsClass().logEvent("Click Traffic Alert");
            		
                	Boolean warnFlag = mPreferences.getDataUsageWarn();
                	
            		// Same toggle as monitoring, applied to the traffic alert flag.
            		if(warnFlag)
            		{
            			image.setBackgroundResource(R.drawable.cb_common_off);
            			
            			mPreferences.saveDataUsageWarn(false);
            		}
            		else
            		{
            			image.setBackgroundResource(R.drawable.cb_common_on);
            			
            			mPreferences.saveDataUsageWarn(true);
            		}
                	
            		IxtetorWifiApplication.getApplication().getFlurryUtilsClass().endTimedEvent("Click Traffic Alert");
                	
            		break;
            	}
            }
    	}	
    }
}
