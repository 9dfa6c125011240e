/*
 * Adapts OkHttp3Downloader to Picasso's Downloader interface by passing each call on unchanged, so
 * the given cache directory and byte limit govern the wrapped downloader's disk cache.
 */
package com.fs;

import android.net.Uri;

import com.jakewharton.picasso.OkHttp3Downloader;
import com.squareup.picasso.Downloader;

import java.io.File;
import java.io.IOException;

/**
 * Picasso's downloader over OkHttp 3 with a disk cache of maxSize bytes in cacheDir.
 */
public class MyOkHttpDownloader implements Downloader {

    /**
     * Built once in the constructor, and every load and shutdown call goes to this single
     * instance.
     */
    private final OkHttp3Downloader downloader;

    public MyOkHttpDownloader(File cacheDir, long maxSize) {
        downloader = new OkHttp3Downloader(cacheDir, maxSize);
    }

    @Override
    public Response load(Uri uri, int networkPolicy) throws IOException {
        return downloader.load(uri, networkPolicy);
    }

    @Override
    public void shutdown() {
        downloader.shutdown();
    }
}
