/*
 * Singleton that decides which rows the data-usage settings screen shows and builds them as
 * BasicItems. Each section has a list of position constants. The init methods fill a list on their
 * first call and return it, and the add methods walk the same list, turning each constant into a
 * row whose summary or checkbox comes from ACNSharedPreferences. The activity maps a clicked row's
 * index back through these lists, so list order must match row order.
 */
package com.ixtetor.wifi.android.datausage.ui.settings;

import android.content.Context;
import android.text.TextUtils;

import com.ixtetor.ui.model.BasicItem;
import com.ixtetor.ui.widget.UITableView;
import com.ixtetor.wifi.android.common.IxtetorWifiApplication;
import com.ixtetor.wifi.android.settings.ACNSharedPreferences;
import com.ixtetor.wifi.lib.R;

import java.util.ArrayList;
import java.util.List;

/**
 * This is a helper class that is used for data usage settings.
 *
 */
public class DataUsageSettingsHelper
{
	/**
	 * Created by getInstance on first use and then reused, so the three lists below keep their
	 * contents each time the screen opens.
	 */
	static DataUsageSettingsHelper instance;
	private ACNSharedPreferences mPreferences = new ACNSharedPreferences();
	
	/**
	 * Filled once by initSettingsList; later calls see it non-empty and add nothing, so rows are
	 * not duplicated.
	 */
	List<Integer> settingsList = new ArrayList<Integer>();
	List<Integer> monitorList = new ArrayList<Integer>();
	List<Integer> warnList = new ArrayList<Integer>();
	
    private DataUsageSettingsHelper()
    {
    }

    /**
     * Creates the instance on the first request and checks again under the class lock, so
     * concurrent first calls build only one.
     */
    public static DataUsageSettingsHelper getInstance() 
    {
        if (instance == null) 
        {
        	synchronized (DataUsageSettingsHelper.class) 
        	{
                if (instance == null) 
                {
                	synchronized (DataUsageSettingsHelper.class) 
                	{
                    	instance = new DataUsageSettingsHelper();
                    }
                }
            }
        }
        return instance;
    }
    
    /**
     * Application context taken when the instance is created and used for every string lookup.
     */
    Context mContext = IxtetorWifiApplication.getContext();  

    /**
     * The four constants differ across sections, so each listener's switch matches only its own
     * rows.
     */
    protected static final int MONTYLY_SETTINGS_POSITION = 0;
    protected static final int MONTHLY_BILL_DATE_POSITION = 1;
    protected static final int MONITOR_POSITION = 2;
    protected static final int WARN_POSTION = 3;
    
    protected List<Integer> initSettingsList()
    {
    	if(settingsList.size()<=0)
		{
    		settingsList.add(MONTYLY_SETTINGS_POSITION);
    		settingsList.add(MONTHLY_BILL_DATE_POSITION);
		}
        return settingsList;
    }
    
    protected List<Integer> initMonitorList()
    {
    	if(monitorList.size()<=0)
		{
    		monitorList.add(MONITOR_POSITION);
		}
        return monitorList;
    }
    
    protected List<Integer> initWarnList()
    {
    	if(warnList.size()<=0)
		{
    		warnList.add(WARN_POSTION);
		}
        return warnList;
    }
    
    /**
     * Adds rows in list order; a constant with no case adds no row.
     */
    protected void addSettingsItems(UITableView tableView)
    {
    	for(int i = 0;i<settingsList.size();i++)
    	{
            int listPosition = settingsList.get(i);
            switch (listPosition)
            {
                case MONTYLY_SETTINGS_POSITION:
                {
                	tableView.addBasicItem(setMonthlySettings());
                	break;
                }
                case MONTHLY_BILL_DATE_POSITION:
                {
                	tableView.addBasicItem(setMonthlyBillDate());
                	break;
                }
            }
    	}
    }
   
    private BasicItem setMonthlySettings()
    {
    	int monthlySettingsIcon = (R.drawable.ic_datausage_monthly_flow);
        String monthlySettingsTitle = mContext.getString(R.string.data_usage_monthly_traffic);
        
        String monthlySettingsSummary;
        // Read each time the rows are built, so the summary shows the latest saved value.
        String monthlySettings = mPreferences.getMonthlySettings();
    	
    	if(TextUtils.isEmpty(monthlySettings))
    	{
    		monthlySettingsSummary = mContext.getResources().getString(R.string.data_usage_monthly_traffic_summary);
    	}
    	else
    	{
    		// For example, a saved "500" gives the summary "500M", and an empty value shows the
    		// hint string.
    		monthlySettingsSummary = monthlySettings+"M";
    	}

        BasicItem monthlySettingsItem = new BasicItem(monthlySettingsIcon, monthlySettingsTitle, monthlySettingsSummary);
        return monthlySettingsItem;
    }
    
    private BasicItem setMonthlyBillDate()
    {
    	int monthlyBillDateIcon = (R.drawable.ic_datausage_bill_day);
        String monthlyBillDateTitle = mContext.getString(R.string.data_usage_settle_date);
        
        String monthlyBillDateSummary;
        // The int preference is shown as its decimal string; for example, 15 gives "15".
        String monthlyBillDate = String.valueOf(mPreferences.getMonthlyBillDate());
    	
    	if(TextUtils.isEmpty(monthlyBillDate))
    	{
    		monthlyBillDateSummary = mContext.getResources().getString(R.string.data_usage_settle_date_summary);
    	}
    	else
    	{
    		monthlyBillDateSummary = monthlyBillDate;
    	}
    	

        BasicItem monthlyBillDateItem = new BasicItem(monthlyBillDateIcon, monthlyBillDateTitle, monthlyBillDateSummary);
        return monthlyBillDateItem;
    }
   
    protected void addMonitorItems(UITableView tableView)
    {
    	for(int i = 0;i<monitorList.size();i++)
    	{
            int listPosition = monitorList.get(i);
            switch (listPosition)
            {
                case MONITOR_POSITION:
                {
                	tableView.addBasicItem(setMonitorItem());
                	break;
                }
            }
    	}
    }
    
    private BasicItem setMonitorItem()
    {
    	int monitorIcon = (R.drawable.ic_datausage_accurate_monitor);
        String monitorTitle = mContext.getString(R.string.data_usage_precision_monitor);
        String monitorSummary = mContext.getString(R.string.data_usage_precision_monitor_remark);
        
        int monitorCheckboxDrawable; 
        // The checkbox drawable reflects the saved flag when the row is built; the activity swaps
        // it on later clicks.
        boolean monitorFlag = mPreferences.getDataUsageMonitor();

        if(monitorFlag)
		{
        	monitorCheckboxDrawable = R.drawable.cb_common_on;
		}
		else
		{
        	monitorCheckboxDrawable = R.drawable.cb_common_off;
		}
        
        // The four-argument BasicItem adds the checkbox drawable that the toggle listeners later
        // swap.
        BasicItem monitorItem = new BasicItem(monitorIcon, monitorTitle, monitorSummary, monitorCheckboxDrawable);
        return monitorItem;
    }

    protected void addWarnItems(UITableView tableView)
    {
    	for(int i=0;i<warnList.size();i++)
    	{
            int listPosition = warnList.get(i);
            switch (listPosition)
            {
                case WARN_POSTION:
                {
                	tableView.addBasicItem(setWarnItem());
                	break;
                }
            }
    	}
    }
    
    private BasicItem setWarnItem()
    {
    	int warnIcon = (R.drawable.ic_datausage_alert);
        String warnTitle = mContext.getString(R.string.data_usage_traffic_alert);
        String warnSummary = mContext.getString(R.string.data_usage_traffic_alert_remark);
        
        int warnCheckboxDrawable; 
        // Same pattern as setMonitorItem, driven by the warn flag.
        boolean warnFlag = mPreferences.getDataUsageWarn();
        if(warnFlag)
		{
        	warnCheckboxDrawable = R.drawable.cb_common_on;
		}
		else
		{
        	warnCheckboxDrawable = R.drawable.cb_common_off;
		}
        
        BasicItem warnItem = new BasicItem(warnIcon, warnTitle, warnSummary, warnCheckboxDrawable);
        return warnItem;
    }
}
