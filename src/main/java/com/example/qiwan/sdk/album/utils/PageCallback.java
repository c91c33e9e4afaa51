package com.example.qiwan.sdk.album.utils;

/**
 * Callbacks for page selection, page release and finished initialization.
 */
public interface PageCallback {
    void onPageSelected(int position, boolean smooth);
    void onPageRelease(boolean isNext, int position);
    void onInitComplete();
}
