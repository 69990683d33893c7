/*
 * Stores news items and banners in the "news" and "banner" tables through NewsDBManager, turning
 * each row map into a model and each model back into ContentValues. Each model tracks its
 * downloads with the strings "downloading", "download_success" and "download_error", and the query
 * helpers filter on these states. Read methods reload the whole table through getBannerList or
 * getNewsList on every call and hold no cache, so each one sees the latest database state. Path
 * helpers build the on-disk location of a downloaded file and fall back to a "default" folder when
 * the locale folder has no file. The retry methods set failed items back to "downloading", save
 * that state, and then start a NewsDownloader for each one.
 */
package com.ixtetor.wifi.android.news;

import android.content.ContentValues;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.ixtetor.wifi.android.common.ACNStorageManager;
import com.ixtetor.wifi.android.common.IxtetorWifiApplication;
import com.ixtetor.wifi.android.settings.ACNSharedPreferences;
import com.ixtetor.wifi.android.utils.LocaleUtils;
import com.ixtetor.wifi.utility.ACNLog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NewsController
{
    private final String TAG                                  = NewsController.class.getSimpleName();
    /**
     * Set per instance from the storage manager's banners directory when the controller is built;
     * it is the root for all three path helpers.
     */
    private final String NEWS_ROOT_PATH                       = ACNStorageManager.getInstance().getBannersDir().toString();
    /**
     * Taken from the application context so the controller can be built with no arguments; only
     * isWiFiConnected uses it.
     */
    private Context      mContext                             = null;
    private NewsDBManager dbManager                           = null;
    
    public NewsController()
    {
        mContext = IxtetorWifiApplication.getContext();
        dbManager = NewsDBManager.getInstance();
    }
    
    /**
     * Takes the batch of the first row that getBannerList returns, so the result depends on the
     * query's row order. Returns -1 when the banner table is empty. getDownloadedBanner compares
     * against the batch id in shared preferences instead, and the two can differ.
     */
    public int getCurrentBatchID()
    {
        int batchid = -1;
        List<BannerModel> bs = getBannerList();
        if(bs != null && !bs.isEmpty())
        {
            BannerModel banner = bs.get(0);
            batchid = banner.getBatchId();
        }
        return batchid;
    }
    
    //common db operations
    public void insertModel(AbstractNews anews)
    {
        // Picks the table from the runtime type. Any other AbstractNews subtype, and also null,
        // matches neither branch, so nothing is inserted.
        if(anews instanceof NewsModel)
        {
            ContentValues values = news2ContentValues((NewsModel)anews);
            dbManager.insertRecord("news", values);
        }
        else if(anews instanceof BannerModel)
        {
            ContentValues values = banner2ContentValues((BannerModel)anews);
            dbManager.insertRecord("banner", values);
        }
    }
    
    /**
     * Deletes by primary key, news_id for news and bId for banners. For any other type the table
     * stays empty and the TextUtils check skips the database call.
     */
    public void deleteModel(AbstractNews anews)
    {
        String table = "";
        String whereClause = "";
        String[] whereArgs = null;
        if(anews instanceof NewsModel)
        {
            table = "news";
            whereClause = "news_id=?";
            whereArgs = new String[] {String.valueOf(((NewsModel)anews).getNewsId())};
        }
        else if(anews instanceof BannerModel)
        {
            table = "banner";
            whereClause = "bId=?";
            whereArgs = new String[] {String.valueOf(((BannerModel)anews).getBid())};
        }
        if(!TextUtils.isEmpty(table))
        {
            dbManager.deleteRecord(table, whereClause, whereArgs);
        }
    }
    
    /**
     * selectionArgs must hold exactly one value, the batch id to keep. Every banner row from any
     * other batch is removed, for example args {"5"} keeps only batch 5.
     */
    public void deleteBannerExceptBatchId(String[] selectionArgs)
    {
        dbManager.deleteRecord("banner", "batchId!=?", selectionArgs);
    }
    
    /**
     * Runs a delete by id and then an insert, so the row ends up with the model's current field
     * values without needing an update statement.
     */
    public void replaceModel(AbstractNews anews)
    {
        deleteModel(anews);
        insertModel(anews);
    }
    
    /**
     * Writes only the download-state columns, keyed by id. For a banner both the image flag and
     * the file flag are written together, so the model must already carry the correct value for
     * both.
     */
    public void updateDownloadState(AbstractNews anews)
    {
        String table = "";
        ContentValues values = new ContentValues();
        String whereClause = null;
        String[] whereArgs = null;
        
        if(anews instanceof NewsModel)
        {
            table = "news";
            values.put("file_download_flag", ((NewsModel)anews).getFileDownloadState());
            whereClause = "news_id=?";
            whereArgs = new String[] {String.valueOf(((NewsModel)anews).getNewsId())};
        }
        else if(anews instanceof BannerModel)
        {
            table = "banner";
            values.put("img_download_flag", ((BannerModel)anews).getImgDownloadState());
            values.put("file_download_flag", ((BannerModel)anews).getFileDownloadState());
            whereClause = "bId=?";
            whereArgs = new String[] {String.valueOf(((BannerModel)anews).getBid())};
        }
        
        dbManager.updateRecord(table, values, whereClause, whereArgs);
    }
    
    /**
     * Returns null, not an empty list, when the query gives no rows, so every caller here checks
     * for null before iterating. Rows become models through constructBanner in query order.
     */
    public List<BannerModel> getBannerList()
    {
        ArrayList<BannerModel> bModels = new ArrayList<BannerModel>();
        ArrayList<HashMap<String, Object>> datas = dbManager.queryBanner(null);
        if(datas != null && !datas.isEmpty())
        {
            for(int i = 0; i < datas.size(); i++)
            {
                BannerModel bModel = constructBanner(datas.get(i));
                bModels.add(bModel);
            }
        }
        else
        {
            ACNLog.d(TAG, "116 > get banner list empty");
            bModels = null;
        }
        return bModels;
    }
    
    /**
     * A banner counts only if its batch matches the batch id stored in preferences and both its
     * image and its file are "download_success". The state check ignores case. Returns null when
     * the table is empty but an empty list when rows exist and none match.
     */
    public List<BannerModel> getDownloadedBanner()
    {
        ArrayList<BannerModel> alllist = (ArrayList<BannerModel>)getBannerList();
        ArrayList<BannerModel> result = null;
        if(alllist != null && !alllist.isEmpty())
        {
            result = new ArrayList<BannerModel>();
            ACNSharedPreferences sharedPreferences = new ACNSharedPreferences();
            // The current batch comes from preferences, not from the database, so banners left
            // from an older batch are left out here.
            int currentBatchid = sharedPreferences.getBatchId();
            for(BannerModel banner : alllist)
            {
                if(currentBatchid == banner.getBatchId() && "download_success".equalsIgnoreCase(banner.getImgDownloadState()) && "download_success".equalsIgnoreCase(banner.getFileDownloadState()))
                {
                    result.add(banner);
                }
            }
        }
        else
        {
            ACNLog.d(TAG, "129 > get banner list empty");
            result = null;
        }
        return result;
    }

    /**
     * Selects banners whose image state is "download_error", ignoring case and across all batches.
     * downloadErrorBannerImages uses this list as input.
     */
    public List<BannerModel> getErrorImageBanners()
    {
        ArrayList<BannerModel> alllist = (ArrayList<BannerModel>)getBannerList();
        ArrayList<BannerModel> result = null;
        if(alllist != null && !alllist.isEmpty())
        {
            result = new ArrayList<BannerModel>();
            
            for(BannerModel banner : alllist)
            {
                if("download_error".equalsIgnoreCase(banner.getImgDownloadState()))
                {
                    result.add(banner);
                }
            }
        }
        else
        {
            result = null;
        }
        return result;
    }
    
    /**
     * Same as getErrorImageBanners but checks the content file state, and it feeds
     * downloadErrorBannerContents.
     */
    public List<BannerModel> getErrorContentBanners()
    {
        ArrayList<BannerModel> alllist = (ArrayList<BannerModel>)getBannerList();
        ArrayList<BannerModel> result = null;
        if(alllist != null && !alllist.isEmpty())
        {
            result = new ArrayList<BannerModel>();
            
            for(BannerModel banner : alllist)
            {
                if("download_error".equalsIgnoreCase(banner.getFileDownloadState()))
                {
                    result.add(banner);
                }
            }
        }
        else
        {
            result = null;
        }
        return result;
    }
    
    /**
     * Same contract as getBannerList: null when the table is empty, otherwise one NewsModel per
     * row in query order.
     */
    public List<NewsModel> getNewsList()
    {
        ArrayList<NewsModel> nModels = new ArrayList<NewsModel>();
        ArrayList<HashMap<String, Object>> datas = dbManager.queryNews(null);
        if(datas != null && !datas.isEmpty())
        {
            for(int i = 0; i < datas.size(); i++)
            {
                NewsModel nModel = constructNews(datas.get(i));
                nModels.add(nModel);
            }
        }
        else
        {
            nModels = null;
        }
        return nModels;
    }

    /**
     * Keeps news whose file state equals "download_success", ignoring case. It has no batch filter
     * because news rows carry no batch id.
     */
    public List<NewsModel> getDownloadedNews()
    {
        ArrayList<NewsModel> alllist = (ArrayList<NewsModel>)getNewsList();
        ArrayList<NewsModel> result = null;
        if(alllist != null && !alllist.isEmpty())
        {
            result = new ArrayList<NewsModel>();
            for(NewsModel news : alllist)
            {
                if("download_success".equalsIgnoreCase(news.getFileDownloadState()))
                {
                    result.add(news);
                }
            }
        }
        else
        {
            result = null;
        }
        return result;
    }
    
    /**
     * Returns true as soon as one banner of the given batch has both downloads successful. Returns
     * false for an empty table or a batch with no rows.
     */
    public boolean isAtLeastOneSucceed(int batchid)
    {
        boolean result = false;
        ArrayList<BannerModel> alllist = (ArrayList<BannerModel>)getBannerList();
        if(alllist != null && !alllist.isEmpty())
        {
            for(BannerModel banner : alllist)
            {
                if(batchid == banner.getBatchId() && "download_success".equalsIgnoreCase(banner.getImgDownloadState()) && "download_success".equalsIgnoreCase(banner.getFileDownloadState()))
                {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }
    
    /**
     * A batch is finished only when no banner in it is still "downloading" for either its image or
     * its content.
     */
    public boolean isBannersDownloadFinished(int batchid)
    {
        return (isBannersImagesDownloadFinished(batchid)) && (isBannersContentsDownloadFinished(batchid));
    }
    
    /**
     * An empty table gives false, but a table with rows and none in this batch gives true, because
     * the loop skips every row. For example, rows only in batch 3 with batchid 4 return true.
     */
    public boolean isBannersImagesDownloadFinished(int batchid)
    {
        boolean result = false;
        ArrayList<BannerModel> banners = (ArrayList<BannerModel>)getBannerList();
        if(banners != null && !banners.isEmpty())
        {
            result = true;
            for(BannerModel banner : banners)
            {
                // Rows of other batches are ignored, so their in-flight downloads do not hold up
                // this batch.
                if(batchid != banner.getBatchId())
                {
                    continue;
                }
                if("downloading".equalsIgnoreCase(banner.getImgDownloadState()))
                {
                    result = false;
                    break;
                }
            }
        }
        return result;
    }
    
    /**
     * Same rules as the image check, applied to the file download state.
     */
    public boolean isBannersContentsDownloadFinished(int batchid)
    {
        boolean result = false;
        ArrayList<BannerModel> banners = (ArrayList<BannerModel>)getBannerList();
        if(banners != null && !banners.isEmpty())
        {
            result = true;
            for(BannerModel banner : banners)
            {
                if(batchid != banner.getBatchId())
                {
                    continue;
                }
                if("downloading".equalsIgnoreCase(banner.getFileDownloadState()))
                {
                    result = false;
                    break;
                }
            }
        }
        return result;
    }
    
    /**
     * Returns false when there are no news rows, and true only when none of them is "downloading".
     * Errors also count as finished.
     */
    public boolean isNewsDownloadFinished()
    {
        boolean result = false;
        ArrayList<NewsModel> newses = (ArrayList<NewsModel>)getNewsList();
        if(newses != null && !newses.isEmpty())
        {
            result = true;
            for(NewsModel news : newses)
            {
                if("downloading".equalsIgnoreCase(news.getFileDownloadState()))
                {
                    result = false;
                    break;
                }
            }
        }
        return result;
    }
    
    /**
     * Builds root/BANNER_DIR + bid/ + locale folder + "/banner_p.png". For bid 7 the locale folder
     * under BANNER_DIR7 is tried first. Only that locale path is checked on disk; the "default"
     * path is returned without checking whether it exists.
     */
    public String getBannerImagePath(int bid)
    {
        String root_dir = NEWS_ROOT_PATH + File.separator + NewsDownloader.BANNER_DIR + bid + File.separator;
        String bImagePath = root_dir + LocaleUtils.getFileFolderName() + File.separator + "banner_p.png";
        File file = new File(bImagePath);
        if(!file.exists())
        {
            bImagePath = root_dir + "default" + File.separator + "banner_p.png";
        }
        return bImagePath;
    }
    
    /**
     * Same locale-then-default lookup as the image path, but under CONTENT_DIR and for main.html.
     */
    public String getBannerContentPath(int bid)
    {
        String root_dir = NEWS_ROOT_PATH + File.separator + NewsDownloader.CONTENT_DIR + bid + File.separator;
        String bContentPath = root_dir + LocaleUtils.getFileFolderName() + File.separator + "main.html";
        File file = new File(bContentPath);
        if(!file.exists())
        {
            bContentPath = root_dir + "default" + File.separator + "main.html";
        }
        return bContentPath;
    }
    
    /**
     * Resolves a news page under NEWS_DIR + newsId, with the same fallback to the default folder
     * when the locale main.html is missing.
     */
    public String getNewsContentPath(int newsId)
    {
        String root_dir = NEWS_ROOT_PATH + File.separator + NewsDownloader.NEWS_DIR + newsId + File.separator;
        String contentPath = root_dir + LocaleUtils.getFileFolderName() + File.separator + "main.html";
        File file = new File(contentPath);
        if(!file.exists())
        {
            contentPath = root_dir + "default" + File.separator + "main.html";
        }
        return contentPath;
    }
    
    /**
     * Keeps the first maxNumber news rows in query order and removes the rest, both their folders
     * on disk and their database rows.
     */
    public void deleteExcessNews(int maxNumber)
    {
        ArrayList<NewsModel> newsModels = (ArrayList<NewsModel>)getNewsList();
        // When maxNumber equals the list size the slice below is empty and nothing is deleted. A
        // negative maxNumber would make subList throw IndexOutOfBoundsException, so callers must
        // pass zero or more.
        if(newsModels != null && maxNumber <= newsModels.size())
        {
            String rootFolder = ACNStorageManager.getInstance().getBannersDir().toString() + File.separator + NewsDownloader.NEWS_DIR;
            // subList is a view over newsModels, which is read only here, so the view stays valid
            // while the loop runs.
            List<NewsModel> excessList = newsModels.subList(maxNumber, newsModels.size());
            if(excessList != null && !excessList.isEmpty())
            {
                for(NewsModel news:excessList)
                {
                    String newsFolder = rootFolder + news.getNewsId();
                    ACNFileUtils.deleteFile(newsFolder);
                }
                // Rows are deleted by server_time cutoff, using the first excess entry's value as
                // the upper bound. Any row whose server_time is at or below that value is removed,
                // whether or not it was in the excess slice. The comparison is done on the stored
                // string.
                dbManager.deleteRecord("news", "server_time<=?", new String[]{excessList.get(0).getServerTime()});
            }
        }
    }
    
    /**
     * Retries only on Wi-Fi. Images are queued before contents, and each pass reads the table
     * again.
     */
    public void downloadErrorBanners()
    {
        if(isWiFiConnected())
        {
            downloadErrorBannerImages();
            downloadErrorBannerContents();
        }
    }
    /**
     * Checks only the Wi-Fi network type. Mobile data counts as not connected, so no retry starts
     * over it.
     */
    private boolean isWiFiConnected()
    {
        ConnectivityManager connectivityManager = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // getNetworkInfo can return null on devices without Wi-Fi.
        return wiNetworkInfo != null && wiNetworkInfo.isConnected();
    }
    
    /**
     * Each banner is marked "downloading" and saved before its downloader starts, so the table
     * never shows an active download as still failed.
     */
    private void downloadErrorBannerImages()
    {
        List<BannerModel> bannerlist = getErrorImageBanners();
        if(bannerlist != null && !bannerlist.isEmpty())
        {
            for(BannerModel banner : bannerlist)
            {
                // This check is exact-case while the filter above ignores case, so a state stored
                // in another case passes the filter but is not retried here.
                if("download_error".equals(banner.getImgDownloadState()))
                {
                    banner.setImgDownloadState("downloading");
                    updateDownloadState(banner);
                    NewsDownloader downloader = new NewsDownloader(banner);
                    downloader.download("banner", banner.getImgURL());
                }
            }
        }
    }
    
    /**
     * Same sequence as the image retry, but it passes the "content" type and the file URL.
     */
    private void downloadErrorBannerContents()
    {
        List<BannerModel> bannerlist = getErrorContentBanners();
        if(bannerlist != null && !bannerlist.isEmpty())
        {
            for(BannerModel banner : bannerlist)
            {
                if("download_error".equals(banner.getFileDownloadState()))
                {
                    banner.setFileDownloadState("downloading");
                    updateDownloadState(banner);
                    NewsDownloader downloader = new NewsDownloader(banner);
                    downloader.download("content", banner.getFileURL());
                }
            }
        }
    }

    /**
     * Clears the redownload flag before anything else, so it is reset even when no news failed.
     * Returns true only if at least one download was started.
     */
    public boolean downloadErrorNews()
    {
        boolean willDownload = false;
        ACNSharedPreferences sharedPreferences = new ACNSharedPreferences();
        // ACNSharedPreferences is created on demand here, the same way getDownloadedBanner does
        // it, rather than held in a field.
        sharedPreferences.setRedownloadNewsFlag(false);
        
        List<NewsModel> newslist = getNewsList();
        if(newslist != null && !newslist.isEmpty())
        {
            List<NewsModel> errorNewsList = new ArrayList<NewsModel>();
            for(NewsModel news : newslist)
            {
                if("download_error".equals(news.getFileDownloadState()))
                {
                    errorNewsList.add(news);
                }
            }
            if(!errorNewsList.isEmpty())
            {
                willDownload = true;
                for(NewsModel news : errorNewsList)
                {
                    news.setFileDownloadState("downloading");
                    updateDownloadState(news);
                    NewsDownloader downloader = new NewsDownloader(news);
                    downloader.download("news_file", news.getFileURL());
                }
            }
        }
        return willDownload;
    }
    
    /**
     * Turns every stored "downloading" state into "download_error", for news files, banner images
     * and banner contents. After this the retry methods will pick those items up again.
     */
    public void changeAllDownloaingState2Error()
    {
        List<NewsModel> newslist = getNewsList();
        if(newslist != null && !newslist.isEmpty())
        {
            for(NewsModel news : newslist)
            {
                if("downloading".equals(news.getFileDownloadState()))
                {
                    news.setFileDownloadState("download_error");
                    updateDownloadState(news);
                }
            }
        }
        List<BannerModel> bannerlist = getBannerList();
        if(bannerlist != null && !bannerlist.isEmpty())
        {
            for(BannerModel banner : bannerlist)
            {
                // A banner gets one update even when both its image and its file changed, because
                // updateDownloadState writes both flag columns together.
                boolean updatedb = false;
                if("downloading".equals(banner.getImgDownloadState()))
                {
                    updatedb = true;
                    banner.setImgDownloadState("download_error");
                }
                if("downloading".equals(banner.getFileDownloadState()))
                {
                    updatedb = true;
                    banner.setFileDownloadState("download_error");
                }
                if(updatedb)
                {
                    //update db
                    updateDownloadState(banner);
                }
            }
        }
    }
    
    /**
     * Unboxing the Integer columns throws NullPointerException if a key is missing or null. A
     * column of a different type throws ClassCastException. The string columns may be null without
     * failing.
     */
    private BannerModel constructBanner(HashMap<String, Object> map)
    {
        int batchId = (Integer)map.get("batchId");
        int bId = (Integer)map.get("bId");
        int position = (Integer)map.get("position");
        String cid =  (String) map.get("cid");
        String cmd = (String) map.get("cmd");
        String imgURL = (String) map.get("img_url");
        String fileURL = (String) map.get("file_url");
        String linkURL = (String) map.get("link_url");
        String imgCheckSum = (String) map.get("img_check_sum");
        String fileCheckSum = (String) map.get("file_check_sum");
        String serverTime = (String) map.get("server_time");
        String imgDownloadSuccess = (String)map.get("img_download_flag");
        String fileDownloadSuccess = (String)map.get("file_download_flag");
        
        
        BannerModel bModel = new BannerModel();
        bModel.setBatchId(batchId);
        bModel.setBid(bId);
        bModel.setPosition(position);

        bModel.setCid(cid);
        bModel.setCmd(cmd);
        bModel.setImgURL(imgURL);
        bModel.setFileURL(fileURL);
        bModel.setLinkURL(linkURL);
        bModel.setImgCheckSum(imgCheckSum);
        bModel.setFileCheckSum(fileCheckSum);
        bModel.setServerTime(serverTime);
        bModel.setImgDownloadState(imgDownloadSuccess);
        bModel.setFileDownloadState(fileDownloadSuccess);
        return bModel;
    }
    
    /**
     * Unlike banners, news rows have no batch, position, image URL or image checksum, but they do
     * carry a title, subtitle and last change time.
     */
    private NewsModel constructNews(HashMap<String, Object> map)
    {
        int newsId = (Integer)map.get("news_id");
        String lastChangeTime = (String) map.get("last_change_time");
        String cid =  (String) map.get("cid");
        String cmd = (String) map.get("cmd");
        String fileURL = (String) map.get("file_url");
        String linkURL = (String) map.get("link_url");
        String fileCheckSum = (String) map.get("file_check_sum");
        String serverTime = (String) map.get("server_time");
        String title = (String) map.get("title");
        String subTitle = (String) map.get("sub_title");
        String fileDownloadSuccess = (String)map.get("file_download_flag");

        NewsModel nModel = new NewsModel();
        nModel.setNewsId(newsId);
        nModel.setLastChangeTime(lastChangeTime);
        nModel.setCid(cid);
        nModel.setCmd(cmd);
        nModel.setFileURL(fileURL);
        nModel.setLinkURL(linkURL);
        nModel.setFileCheckSum(fileCheckSum);
        nModel.setServerTime(serverTime);
        nModel.setTitle(title);
        nModel.setSubTitle(subTitle);
        nModel.setFileDownloadState(fileDownloadSuccess);
        return nModel;
    }
    
    /**
     * Column names here must match the keys constructNews reads, or a saved and reloaded model
     * will lose those fields.
     */
    public ContentValues news2ContentValues(NewsModel nModel)
    {
        ContentValues values = new ContentValues();
        values.put("news_id", nModel.getNewsId());
        values.put("last_change_time", nModel.getLastChangeTime());
        values.put("cid", nModel.getCid());
        values.put("cmd", nModel.getCmd());
        values.put("link_url", nModel.getLinkURL());
        values.put("file_url", nModel.getFileURL());
        values.put("file_check_sum", nModel.getFileCheckSum());
        values.put("server_time", nModel.getServerTime());
        values.put("title", nModel.getTitle());
        values.put("sub_title", nModel.getSubTitle());
        values.put("file_download_flag", nModel.getFileDownloadState());
        return values;
    }
    
    /**
     * Writes the thirteen columns that constructBanner reads back, including both download flags,
     * so insertModel and replaceModel save the complete banner state.
     */
    public ContentValues banner2ContentValues(BannerModel bModel)
    {
        ContentValues values = new ContentValues();
        values.put("batchId", bModel.getBatchId());
        values.put("bId", bModel.getBid());
        values.put("position", bModel.getPosition());
        values.put("cid", bModel.getCid());
        values.put("img_url", bModel.getImgURL());
        values.put("cmd", bModel.getCmd());
        values.put("link_url", bModel.getLinkURL());
        values.put("file_url", bModel.getFileURL());
        values.put("img_check_sum", bModel.getImgCheckSum());
        values.put("file_check_sum", bModel.getFileCheckSum());
        values.put("server_time", bModel.getServerTime());
        values.put("img_download_flag", bModel.getImgDownloadState());
        values.put("file_download_flag", bModel.getFileDownloadState());
        return values;
    }
}
