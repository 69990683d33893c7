/*
 * Shows a swipeable banner carousel with dot indicators, and opens settings from a button. A
 * background task loads downloaded banner images from local files, or three bundled images if none
 * load. fillViewPager then builds one page per bitmap, plus a copy of the last image before the
 * first and of the first after the last. onImageChangeListener jumps off those copies to give
 * endless scrolling. Tapping a real page acts on the matching banner's cmd, and bannerList is the
 * state shared between the loading task and those click handlers. A local broadcast reloads
 * everything, and the receiver is registered in onCreateView and removed in onDestroyView.
 */
package com.ixtetor.wifi.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ixtetor.wifi.android.common.IxtetorWifiApplication;
import com.ixtetor.wifi.android.news.BannerModel;
import com.ixtetor.wifi.android.news.NewsController;
import com.ixtetor.wifi.android.utils.DialogUtils;
import com.ixtetor.wifi.lib.R;
import com.ixtetor.wifi.utility.ACNLog;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentImageScroll extends Fragment {

	private static final String TAG = FragmentImageScroll.class.getSimpleName();
	IxtetorWifiApplication mApp = IxtetorWifiApplication.getApplication();
    private View mFragmentLayout, mContainer;
    private RelativeLayout mSpotIndexLayout;
	private Context mContext = IxtetorWifiApplication.getContext();
	private ViewPager mViewPager;

	/**
	 * Holds only the banners whose image loaded, in page order, and is replaced on every
	 * GetImageTask run; it is null or empty when the default images are shown.
	 */
	private ArrayList<BannerModel> bannerList;
	private NewsController bannerController;
	private BannerAdapter bannerAdapter;

	/**
	 * Kept in a field so the very same instance that was registered is the one unregistered.
	 */
	private UpdateBannerBroadcastReceiver updateBannerReceiver = new UpdateBannerBroadcastReceiver();

    /**
     * Dots in real-image order; dot i stands for pager page i + 1 because page 0 is the left
     * padding copy.
     */
    private ArrayList<ImageView> mSpotIndexList = new ArrayList<ImageView>();

    /**
     * Tags handed to alertRoamingUseDialog so its confirm button knows which browser to open.
     */
    private static final String BROWSER_TYPE_BUILDIN = "buildin_browser";
    private static final String BROWSER_TYPE_SYSTEM = "system_browser";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		mFragmentLayout = inflater.inflate(R.layout.fragment_image_scroll, container, false);

		// Both must exist before initWidget starts GetImageTask, which reads bannerController in
		// the background.
		bannerController = new NewsController();
		bannerList = new ArrayList<BannerModel>();

		initWidget();
		registerUpdateBannerReceiver();

		return mFragmentLayout;
	}

	@Override
	public void onDestroyView() {
		unRegisterUpdateBannerReceiver();
		super.onDestroyView();
	}

	private void initWidget(){
        // The cast throws ClassCastException if this fragment is hosted by any other activity.
        mContainer = ((ACNMainActivity) getActivity()).mContainer;

		mViewPager = (ViewPager) mFragmentLayout.findViewById(R.id.viewpager);
		// The task's onPostExecute is posted to the main thread, which is still busy running
		// onCreateView, so mSpotIndexLayout below is always assigned before fillViewPager uses it.
		new GetImageTask().execute();

		View mSettingsButton = mFragmentLayout.findViewById(R.id.button_settings);
		if (mSettingsButton != null) {
			mSettingsButton.setOnClickListener(settingsBtnClickListener);
		}

        mSpotIndexLayout = (RelativeLayout) mFragmentLayout.findViewById(R.id.layout_spot_index);


    }

	/**
	 * Rebuilds the whole pager from the bitmaps; for example three images A, B, C give pages [C,
	 * A, B, C, A], a count of 5, with A shown first at page 1.
	 */
	private void fillViewPager(List<Bitmap> bitmaps) {
		LayoutInflater mLi = LayoutInflater.from(mContext);
		View v;
		ArrayList<View> cache = new ArrayList<View>();

        mSpotIndexLayout.removeAllViews();
        mSpotIndexList.clear();
        // With zero or one image there is nothing to swipe between, so the dots are hidden.
        if (bitmaps.size() <= 1) {
            mSpotIndexLayout.setVisibility(View.GONE);
        }
        else {
            mSpotIndexLayout.setVisibility(View.VISIBLE);
        }

		// fill viewPager
		final Bitmap[] images = bitmaps.toArray(new Bitmap[]{});
		for(Bitmap bitmap : images){
			v = mLi.inflate(R.layout.fragment_image_scroll_item, null);
			ImageView image = (ImageView) v.findViewById(R.id.image);
			image.setImageBitmap(bitmap);
			cache.add(v);
			// Zero-based index of the bitmap, used both as the dot index and as the index into
			// bannerList.
			final int position = bitmaps.indexOf(bitmap);
            mSpotIndexLayout.addView(createSpotIndex(position));

			v.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					if(null != bannerList && !bannerList.isEmpty()){
						
						// position indexes bannerList, which keeps only the banners whose image
						// loaded, in the same order as bitmaps, and is empty when default images
						// are shown.
						BannerModel banner = bannerList.get(position);
						
						if("file".equalsIgnoreCase(banner.getCmd())) {
							String content = bannerController.getBannerContentPath(banner.getPosition());
							String path = "file://" + content;
							startBuildinBrowser(path);
						}				
						else if("url".equalsIgnoreCase(banner.getCmd())) {
							String url = banner.getLinkURL();						
							if(isNetworkRoaming()) {
								alertRoamingUseDialog(url, BROWSER_TYPE_BUILDIN);
							} else {
								startBuildinBrowser(url);
							}
						}
						else if("system".equalsIgnoreCase(banner.getCmd())) {
							String url = banner.getLinkURL();						
							if(isNetworkRoaming()) {
								alertUseOusideBrowser(url, R.string.main_open_system_browser_roaming);
							} else {
								alertUseOusideBrowser(url, R.string.main_open_system_browser);
							}
						}
						//When cmd is none, just display image
						else if("none".equalsIgnoreCase(banner.getCmd())) {
							defaultClickImage(position);
						}
					}
					else{
						defaultClickImage(position);
					}
				}
			});
		}
		// The two padding pages get no click listener; they are shown only until onPageSelected
		// jumps to the real copy.
		if(bitmaps.size() > 1) {
			//insert into left head for scroll cycle
			v = mLi.inflate(R.layout.fragment_image_scroll_item, null);
			ImageView image = (ImageView) v.findViewById(R.id.image);
			image.setImageBitmap(bitmaps.get(bitmaps.size()-1));
			cache.add(0, v);
	
			//insert into right tail for scroll cycle
			v = mLi.inflate(R.layout.fragment_image_scroll_item, null);
			image = (ImageView) v.findViewById(R.id.image);	
			image.setImageBitmap(bitmaps.get(0));
			cache.add(v);
		}

		if(bannerAdapter == null) {
			bannerAdapter = new BannerAdapter(cache);
			mViewPager.setAdapter(bannerAdapter);
		} else {				
			// On a reload the old pages are removed and the listener is detached so that
			// positioning the new adapter cannot trigger a wraparound jump against stale state.
			bannerAdapter = new BannerAdapter(cache);
			mViewPager.removeAllViews();
			mViewPager.setAdapter(bannerAdapter);
			mViewPager.setOnPageChangeListener(null);
		}			
		
		//start at the first real image, after the left padding page
		mViewPager.setCurrentItem(1);
		// Attached only after setCurrentItem(1), so the initial positioning fires no page
		// callbacks here.
		mViewPager.setOnPageChangeListener(onImageChangeListener);		
	}
	
	protected void defaultClickImage(int position) {	
		//just display image, do nothing.
	}

	private void startBuildinBrowser(String url) {
		if(TextUtils.isEmpty(url)) {
			return;
		}

		if(!url.startsWith("file://") && !url.startsWith("http://")
				&& !url.startsWith("https://")) {
			url  = "http://" + url;
		}

		try {
			Intent i_help = new Intent(getActivity(), IxtetorWifiApplication.getApplication().getWebViewActivityClass());
			i_help.putExtra(Intent.EXTRA_TITLE, getString(R.string.main_notification_center_news));
			i_help.putExtra("URL", url);
			startActivity(i_help);
		}
		catch (Exception e) {
			Toast.makeText(mContext, "url is invalid", Toast.LENGTH_SHORT).show();
			ACNLog.d(TAG, "open URL(" + url + ") failed. " + e.toString());
		}
	}

	protected void startSystemBrowser(String url) {
		if(TextUtils.isEmpty(url)) {
			return;
		}

		if(!url.startsWith("http://")
				&& !url.startsWith("https://")) {
			url  = "http://" + url;
		}

		try {
			Intent intent= new Intent();
	        intent.setAction("android.intent.action.VIEW");  
	        Uri content_url = Uri.parse(url);   
	        intent.setData(content_url);
			startActivity(intent);  
		}
		catch (Exception e) {
			Toast.makeText(mContext, "url is invalid", Toast.LENGTH_SHORT).show();
			ACNLog.d(TAG, "open URL(" + url + ") failed. " + e.toString());
		}
	}
	
	/**
	 * Asks TelephonyManager whether the device is roaming; the click handler uses this to decide
	 * whether to ask before loading a URL.
	 */
	private boolean isNetworkRoaming() {
		TelephonyManager telManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		return telManager.isNetworkRoaming();
	}

	/**
	 * Confirm opens the browser chosen by type and cancel does nothing; in this class only
	 * BROWSER_TYPE_BUILDIN is passed.
	 */
	private void alertRoamingUseDialog(final String url, final String type){

		DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				if(type.equals(BROWSER_TYPE_BUILDIN)) {
				    startBuildinBrowser(url);
				}
				else if(type.equals(BROWSER_TYPE_SYSTEM)) {
				    startSystemBrowser(url);
				}
			}
		};

		DialogInterface.OnClickListener noListener = new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		};

		new DialogUtils(getActivity()).showYesNoDialog(getString(R.string.main_app_name), getString(R.string.map_use_3g_notice), yesListener, noListener);
	}
	
	/**
	 * The system browser is always opened only after this confirmation; msgId selects the normal
	 * or the roaming wording.
	 */
	private void alertUseOusideBrowser(final String url, final int msgId){

		DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {				
				startSystemBrowser(url);
			}
		};

		DialogInterface.OnClickListener noListener = new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		};

		new DialogUtils(getActivity()).showYesNoDialog(getString(R.string.main_app_name), getString(msgId), yesListener, noListener);
	}

    /**
     * Makes a 12x12 px dot placed by left margin, 20 px per index, so index 2 sits 40 px in. Index
     * 0 starts highlighted to match the pager starting at page 1, and each dot is appended to
     * mSpotIndexList in call order.
     */
    private ImageView createSpotIndex(int index) {
        ImageView spot = new ImageView(mContext);
        RelativeLayout.LayoutParams indexLayoutParams = new RelativeLayout.LayoutParams(12, 12);
        indexLayoutParams.setMargins(index * 20, 0, 0, 0);
        spot.setLayoutParams(indexLayoutParams);
        spot.setScaleType(ImageView.ScaleType.FIT_XY);
        if (index == 0) {
            spot.setImageResource(R.drawable.common_index_spot_current);
        }
        else {
            spot.setImageResource(R.drawable.common_index_spot_normal);
        }
        mSpotIndexList.add(spot);
        return spot;
    }

	/**
	 * 获取默认的图片
	 * @return
	 */
	protected Bitmap[] getDefaultImages() {
		// Decoded afresh on each call, from the background task, whenever no downloaded banner
		// image could be loaded.
		Bitmap image1, image2, image3;
		image1 = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.image1);
		image2 = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.image2);
		image3 = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.image3);
		return new Bitmap[]{image1, image2, image3};
	}
	
	/**
	 * With three images (count 5), landing on page 0, the copy of C, jumps to page 3, the real C.
	 * Landing on page 4, the copy of A, jumps to page 1. Both jumps are unanimated so the switch
	 * is not visible.
	 */
	ViewPager.OnPageChangeListener onImageChangeListener = new ViewPager.OnPageChangeListener() {
		
		@Override
		public void onPageSelected(int arg0) {	
			//jump from the padding pages to the matching real page for endless scrolling
			if(arg0 == 0) {
				mViewPager.setCurrentItem(bannerAdapter.getCount() - 2, false);
			} else if (arg0 == bannerAdapter.getCount() - 1) {
				mViewPager.setCurrentItem(1, false);
			}
		}		
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {		
		}		
		// Recolors every dot on each scroll state change from the current item; after settling on
		// page 3 only dot 2 is highlighted.
		@Override
		public void onPageScrollStateChanged(int arg0) {	
			for(ImageView spotIndex : mSpotIndexList) {
				if(mViewPager.getCurrentItem() == mSpotIndexList.indexOf(spotIndex) + 1) {
					spotIndex.setImageResource(R.drawable.common_index_spot_current);
				}
                else {
					spotIndex.setImageResource(R.drawable.common_index_spot_normal);
				}
			}
		}
	};
	
	/**
	 * Serves the prebuilt views as-is, each view being its own key object. Returning POSITION_NONE
	 * tells ViewPager to treat every page as changed whenever the data set is refreshed.
	 */
	private class BannerAdapter extends PagerAdapter {

		private ArrayList<View> views;

		public BannerAdapter(ArrayList<View> views) {
			this.views = views;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getCount() {
			return views.size();
		}

		/**
		 * The view stays in the list, so instantiateItem can add it back when the pager returns to
		 * that position.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(views.get(position));
			return views.get(position);
		}
		
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
	}
	
	/**
	 * Loads the bitmaps off the main thread in doInBackground and hands them to fillViewPager on
	 * the main thread.
	 */
	private class GetImageTask extends AsyncTask<Void, Void, List<Bitmap>> {

		@Override
		protected List<Bitmap> doInBackground(Void... params) {
			
			ArrayList<Bitmap> images = new ArrayList<Bitmap>();
			
			// The cast requires the controller to return an ArrayList at runtime; any other List
			// type throws ClassCastException.
			bannerList = (ArrayList<BannerModel>) bannerController.getDownloadedBanner();
			
			if(null != bannerList && bannerList.size() != 0) {
				ArrayList<BannerModel> loadedBanners = new ArrayList<BannerModel>();
				for(BannerModel banner : bannerList) {
					
					String path = bannerController.getBannerImagePath(banner.getPosition());
					ACNLog.d(TAG, "add banner from local: " + path);
					
					final Bitmap bmp = getLocalBitmap(path);
					
					if(null != bmp){
						images.add(bmp);
						loadedBanners.add(banner);
					}	
				}
				// Dropping banners whose image failed keeps bannerList aligned one-for-one with
				// images, which the page click handlers rely on.
				bannerList = loadedBanners;
				
				// When no image loaded, bannerList stays empty, so clicks on the default images go
				// to defaultClickImage.
				if(images.size()==0) {
					Bitmap[] defaultImages = getDefaultImages();
					for(int i = 0; i < defaultImages.length; i++) {
						images.add(defaultImages[i]);
					}
				}
			} 
			else {
				ACNLog.d(TAG, "banner list is null, load default image");
				Bitmap[] defaultImages = getDefaultImages();
				for(int i = 0; i < defaultImages.length; i++) {
					images.add(defaultImages[i]);
				}
			}
			
			return images;
		}

		@Override
		protected void onPostExecute(List<Bitmap> result) {
			fillViewPager(result);
		}
		
		/**
		 * Returns null when the file is missing, which is logged, and BitmapFactory also returns
		 * null for data it cannot decode. Either way the caller skips that banner.
		 */
		private Bitmap getLocalBitmap(String path) {

			Bitmap bitmap = null;

			try {
				FileInputStream fis = new FileInputStream(path);
				bitmap = BitmapFactory.decodeStream(fis);
			} catch (FileNotFoundException e) {
				ACNLog.d(TAG, "Banner image not found. path: " + path);
			}

			return bitmap;
		}
	}
	
	private class UpdateBannerBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// On the update action a fresh task reloads the banners and fillViewPager replaces the
			// adapter.
			if(intent.getAction().equalsIgnoreCase("action_update_banner")) {				
				final String logTag = "BANNER_UPDATE";
				ACNLog.d(logTag, "New banners found. Start to update banner.");				
				new GetImageTask().execute();
			}
		}
	}
	
	private void registerUpdateBannerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_update_banner");
        // LocalBroadcastManager delivers only broadcasts sent within this app's process.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(updateBannerReceiver, filter);
    }
 
    private void unRegisterUpdateBannerReceiver() {
    	// Called from onDestroyView so no reload is started for a view that no longer exists.
    	LocalBroadcastManager.getInstance(mContext).unregisterReceiver(updateBannerReceiver);
    }

	View.OnClickListener settingsBtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Logs a "Click Settings" analytics event tagged with location "button", opens the
			// settings activity, then ends the timed event of the same name.
			Map<String, String> params = new HashMap<String, String>();
			params.put("location", "button");
			IxtetorWifiApplication.getApplication().getFlurryUtilsClass().logEvent("Click Settings", params);

			Intent intent = new Intent(mContext, mApp.getSettingsActivityClass());
			startActivity(intent);
			IxtetorWifiApplication.getApplication().getFlurryUtilsClass().endTimedEvent("Click Settings");
		}
	};
}
