package com.ixtetor.wifi.android.news;

/**
 * Common type of the items the push portal sends (banners and news): NewsController stores them
 * and NewsDownloader fetches their files, each telling the kinds apart by their class.
 */
public abstract class AbstractNews {
}
