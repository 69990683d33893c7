/*
 * Downloads one zip file for a banner image, a banner's content or a news item, checks it against
 * the model's MD5 checksum, unpacks it into a folder for that item and saves the outcome to the
 * database. download passes the URL to the shared DownloadManager, reusing an existing download
 * for the same URL, and registers this object as an observer. update then acts only on the ERROR
 * and COMPLETE states. Each instance serves one model, and each download call overwrites
 * downloadTag and mDownloader. After each outcome, updateBanner saves the model's state and, once
 * a whole banner batch or all news items are done, announces the update.
 */
package com.ixtetor.wifi.android.news;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.ixtetor.wifi.android.common.ACNStorageManager;
import com.ixtetor.wifi.android.common.IxtetorWifiApplication;
import com.ixtetor.wifi.android.settings.ACNSharedPreferences;
import com.ixtetor.wifi.download.DownloadManager;
import com.ixtetor.wifi.download.Downloader;
import com.ixtetor.wifi.utility.ACNLog;
import com.ixtetor.wifi.utility.ACNUtility;
import com.ixtetor.wifi.utility.FileHelper;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Observable;
import java.util.Observer;

/**
 * downloading banners, news files
 */
public class NewsDownloader implements Observer {
    private final String TAG = NewsDownloader.class.getSimpleName();
    /**
     * Sub-folder names under the storage manager's banners directory; the banner, content and news
     * folders later get a position or id appended with no separator, so banner position 3 unpacks
     * into <banners dir>/banner3.
     */
    public static String BANNER_DOWNLOAD_DIR = "download";
    public static String BANNER_DIR = "banner";
    public static String CONTENT_DIR = "content";
    public static String NEWS_DIR = "news";
    /**
     * The model this downloader updates; its runtime type, BannerModel or NewsModel, selects the
     * branch taken in update.
     */
    private AbstractNews abstractNews;
    private String bannerFolder;
    private String contentFolder;
    private String newsFolder;
    private String downloadFolder;
    private Downloader mDownloader;
    /**
     * For a banner model, "banner" or "content", compared ignoring case, selecting which checksum,
     * state field and target folder apply; the news branch does not read it.
     */
    private String downloadTag;
    /**
     * Holds the flags read and set once all news downloads have ended.
     */
    private ACNSharedPreferences mSharedPreference = new ACNSharedPreferences();

    /**
     * Only computes folder paths; nothing is created on disk until download calls checkDirs.
     */
    public NewsDownloader(AbstractNews abstractNews) {
        this.abstractNews = abstractNews;
        String baseDir = ACNStorageManager.getInstance().getBannersDir().toString();
        downloadFolder = baseDir + File.separator + BANNER_DOWNLOAD_DIR;
        bannerFolder = baseDir + File.separator + BANNER_DIR;
        contentFolder = baseDir + File.separator + CONTENT_DIR;
        newsFolder = baseDir + File.separator + NEWS_DIR;
    }

    /**
     * Creates only the shared download folder; each item's target folder is created later by
     * unzipFile.
     */
    private void checkDirs() {
        File file = new File(downloadFolder + File.separator);

        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * start to download the given url
     */
    public void download(String tag, String filePath) {
        ACNLog.d(TAG, "downloading " + tag + ": " + filePath);
        // Stored before the download starts so that update, which fires later, knows which part of
        // the banner finished.
        downloadTag = tag;
        checkDirs();

        URL url = null;
        // An invalid URL is logged and nothing is registered, so the model's download state stays
        // as it was.
        try {
            url = new URL(filePath);
        } catch (MalformedURLException e) {
            ACNLog.e(TAG, e);
            return;
        }

        // If a download for this URL already exists, this object joins its observers rather than
        // starting a second transfer, which is why unzipFile checks the observer count.
        mDownloader = DownloadManager.getInstance().getDownloadByUrl(url);
        if (mDownloader == null) {
            ACNLog.i(TAG, "mDownloader is null, create new one");
            mDownloader = DownloadManager.getInstance().createDownload(url, downloadFolder + File.separator);
        } else {
            ACNLog.i(TAG, "mDownloader is not null");
        }

        // From here on the Downloader calls update on each change it reports.
        mDownloader.addObserver(this);
    }

    @Override
    public void update(Observable observable, Object data) {

        Downloader downloader = (Downloader) observable;
        int state = mDownloader.getState();

        switch (state) {
            // Any state other than ERROR and COMPLETE is ignored, so this instance stays attached
            // as an observer.
            case Downloader.ERROR:
                // download failed, remove it from download manager
                DownloadManager.getInstance().removeDownload(downloader);

                // An error marks only the part named by the tag; any other tag still saves the
                // banner model with its state unchanged.
                if (abstractNews instanceof BannerModel && !TextUtils.isEmpty(downloadTag)) {
                    BannerModel bannerModel = (BannerModel) abstractNews;
                    if (downloadTag.equalsIgnoreCase("banner")) {

                        ACNLog.d("BANNER_UPDATE", "banner image download error: " + bannerModel.getBid());
                        bannerModel.setImgDownloadState("download_error");
                    } else if (downloadTag.equalsIgnoreCase("content")) {

                        ACNLog.d("BANNER_UPDATE", "banner content download error: " + bannerModel.getBid());
                        bannerModel.setFileDownloadState("download_error");
                    }
                    updateBanner(bannerModel);
                } else if (abstractNews instanceof NewsModel) {
                    NewsModel newsModel = (NewsModel) abstractNews;
                    ACNLog.d("BANNER_UPDATE", "news download error: " + newsModel.getNewsId());
                    newsModel.setFileDownloadState("download_error");
                    // News models use the same save path, which branches on the model's type.
                    updateBanner(newsModel);
                }

                break;
            case Downloader.COMPLETE:
                // downloading finished, remove download from download manager

                DownloadManager.getInstance().removeDownload(downloader);
                // Removes this observer so the finished download sends it no more callbacks.
                downloader.deleteObserver(this);

                String targetFilePath = downloader.getLocalFilePath();
                ACNLog.d("BANNER_UPDATE", "COMPLETED:" + targetFilePath);

                if (abstractNews instanceof BannerModel && !TextUtils.isEmpty(downloadTag)) {
                    BannerModel bannerModel = (BannerModel) abstractNews;
                    // Hex MD5 of the downloaded file; the comparison ignores case, so an
                    // upper-case checksum from the model still matches.
                    String checksum = ACNUtility.getMd5HexFromFile(targetFilePath);
                    if (downloadTag.equalsIgnoreCase("banner")) {
                        // compare the checksum to detect a corrupted file
                        if (checksum.equalsIgnoreCase(bannerModel.getImgCheckSum())) {
                            // download success
                            ACNLog.d("BANNER_UPDATE", "banner image download success: " + bannerModel.getBid());
                            bannerModel.setImgDownloadState("download_success");
                            // For example, banner position 2 unpacks into <banners dir>/banner2.
                            String targetFolderPath = bannerFolder + bannerModel.getPosition();
                            unzipFile(targetFilePath, targetFolderPath);
                            updateBanner(bannerModel);
                        } else {
                            // download error
                            ACNLog.d("BANNER_UPDATE", "banner image checksum error: " + bannerModel.getBid());
                            bannerModel.setImgDownloadState("download_error");
                            updateBanner(bannerModel);
                        }
                    } else if (downloadTag.equalsIgnoreCase("content")) {
                        if (checksum.equalsIgnoreCase(bannerModel.getFileCheckSum())) {
                            // download success
                            ACNLog.d("BANNER_UPDATE", "banner content download success: " + bannerModel.getBid());
                            bannerModel.setFileDownloadState("download_success");
                            // Content for banner position 2 unpacks into <banners dir>/content2.
                            String targetFolderPath = contentFolder + bannerModel.getPosition();
                            unzipFile(targetFilePath, targetFolderPath);
                            updateBanner(bannerModel);
                        } else {
                            // download error
                            ACNLog.d("BANNER_UPDATE", "banner content checksum error: " + bannerModel.getBid());
                            bannerModel.setFileDownloadState("download_error");
                            updateBanner(bannerModel);
                        }
                    }
                } else if (abstractNews instanceof NewsModel) {
                    NewsModel newsModel = (NewsModel) abstractNews;
                    String checksum = ACNUtility.getMd5HexFromFile(targetFilePath);
                    if (checksum.equalsIgnoreCase(newsModel.getFileCheckSum())) {
                        // download success
                        ACNLog.d(TAG, "news download success: " + newsModel.getNewsId());
                        newsModel.setFileDownloadState("download_success");
                        // For example, news id 15 unpacks into <banners dir>/news15.
                        String targetFolderPath = newsFolder + newsModel.getNewsId();
                        unzipFile(targetFilePath, targetFolderPath);
                        updateBanner(newsModel);
                    } else {
                        // download error
                        ACNLog.d(TAG, "news checksum error: " + newsModel.getNewsId());
                        newsModel.setFileDownloadState("download_error");
                        updateBanner(newsModel);
                    }
                }
                break;
        }
    }

    /**
     * unzip files
     */
    private void unzipFile(String targetFilePath, String dest) {

        // Deleting the old folder first makes a new download replace the earlier files instead of
        // merging with them; if mkdirs returns false, nothing is unpacked and the zip stays on
        // disk.
        File destFolder = new File(dest);
        // clear folder if folder exists
        FileHelper.removeRec(destFolder);
        // recreate folder
        boolean foldersCreated = destFolder.mkdirs();
        if (foldersCreated) {
            // uncompress
            ACNFileUtils.unzipFile(new File(targetFilePath), destFolder.toString());

            // delete zip file once no other observer of the shared download still needs it
            if (mDownloader.countObservers() == 0) {
                ACNFileUtils.deleteFile(new File(targetFilePath));
            }
        }
    }

    /**
     * update download status
     */
    private void updateBanner(AbstractNews abstractNews) {
        // One at a time across downloaders: the image and content downloads of a banner share its
        // model and finish on their own threads, and a write made from an older state of the model
        // must not land after a newer one.
        synchronized (NewsDownloader.class) {
            // The model's state is saved before the batch checks below, so they count this model's
            // new outcome.
            NewsController controller = new NewsController();
            if (abstractNews instanceof BannerModel) {
                controller.updateDownloadState(abstractNews);

                // Only when every banner of this batch has finished and at least one succeeded are
                // earlier batches deleted, this batch id stored and the refresh broadcast sent; a
                // batch where every download failed leaves earlier batches in place.
                int batchId = ((BannerModel) abstractNews).getBatchId();
                // refresh banner view after all banners download completed
                if (controller.isBannersDownloadFinished(batchId) && controller.isAtLeastOneSucceed(batchId)) {
                    //delete all previous batches
                    controller.deleteBannerExceptBatchId(new String[]{String.valueOf(batchId)});
                    // save current batch id
                    ACNSharedPreferences preferences = new ACNSharedPreferences();
                    preferences.setBatchId(batchId);

                    // Sent through LocalBroadcastManager, so only receivers registered inside this
                    // app see the action_update_banner intent.
                    Intent intent = new Intent("action_update_banner");
                    LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(IxtetorWifiApplication.getContext());
                    broadcastManager.sendBroadcast(intent);

                    ACNLog.d("BANNER_UPDATE", "DOWNLOAD_END: send broadcast to refresh banner");
                }
            } else if (abstractNews instanceof NewsModel) {

                controller.updateDownloadState(abstractNews);

                // Nothing more happens until the last pending news download has ended.
                if (!controller.isNewsDownloadFinished()) {
                    return;
                } else {
                    // With retries enabled, downloadErrorNews is tried first: if it returns false
                    // the news is marked as updated now, otherwise the flag is left for a later
                    // pass.
                    if (mSharedPreference.isNeedToRedownloadErrorNews()) {
                        boolean isNeedDownloadSuccess = controller.downloadErrorNews();
                        if (!isNeedDownloadSuccess) {
                            ACNLog.d("BANNER_UPDATE", "No error news need to download, download finished.");
                            mSharedPreference.setNewsHasUpdate(true);
                        } else {
                            ACNLog.d("BANNER_UPDATE", "Error news need to be download....");
                        }
                    } else {
                        mSharedPreference.setNewsHasUpdate(true);
                        ACNLog.d("BANNER_UPDATE", "DOWNLOAD_END: news download finished....");
                    }
                }

            }


        }
    }
}
