package com.base.android.library.utils;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;

import java.io.File;

/**
 * Application base class: holds the application context and the Volley queues, disk caches and
 * image loaders shared by the whole process.
 */
public class App extends Application {

    private static final int IMAGE_CACHE_BYTES = 20 * 1024 * 1024;

    private static Context sContext;

    private static AppRequestQueue sRequestQueue;
    private static RequestQueue sImageRequestQueue;
    private static RequestQueue sPermImageRequestQueue;
    private static ImageDiskCache sImageCache;
    private static ImageDiskCache sPermImageCache;
    private static ImageLoader sImageLoader;
    private static ImageLoader sPermImageLoader;

    @Override
    public void onCreate() {
        // Static initialisers across the app read the context, so it is set before anything else.
        sContext = getApplicationContext();
        super.onCreate();

        sRequestQueue = new AppRequestQueue(new DiskBasedCache(new File(getCacheDir(), "volley")));
        sRequestQueue.start();

        sImageCache = new ImageDiskCache(new File(getCacheDir(), "images"));
        sImageRequestQueue = new RequestQueue(sImageCache, new BasicNetwork(new HurlStack()));
        sImageRequestQueue.start();
        sImageLoader = new ImageLoader(sImageRequestQueue, new MemoryImageCache());

        // Kept under files, not cache, so the system does not drop it when storage runs low.
        sPermImageCache = new ImageDiskCache(new File(getFilesDir(), "perm_images"));
        sPermImageRequestQueue = new RequestQueue(sPermImageCache, new BasicNetwork(new HurlStack()));
        sPermImageRequestQueue.start();
        sPermImageLoader = new ImageLoader(sPermImageRequestQueue, new MemoryImageCache());
    }

    public static Context getContext() {
        return sContext;
    }

    public static AppRequestQueue getRequestQueue() {
        return sRequestQueue;
    }

    public static RequestQueue getImageRequestQueue() {
        return sImageRequestQueue;
    }

    public static ImageLoader getImageLoader() {
        return sImageLoader;
    }

    public static ImageLoader getPermImageLoader() {
        return sPermImageLoader;
    }

    public static ImageDiskCache getImageCache() {
        return sImageCache;
    }

    public static DiskBasedCache getPermImageCache() {
        return sPermImageCache;
    }

    /**
     * Main request queue; cleanListeners drops the pending requests of a tag, so their listeners
     * are never called.
     */
    public static class AppRequestQueue extends RequestQueue {
        public AppRequestQueue(DiskBasedCache cache) {
            super(cache, new BasicNetwork(new HurlStack()));
        }

        public void cleanListeners(Object tag) {
            cancelAll(tag);
        }
    }

    /**
     * Disk cache that can tell how many bytes its directory holds.
     */
    public static class ImageDiskCache extends DiskBasedCache {
        private final File mRootDirectory;

        public ImageDiskCache(File rootDirectory) {
            super(rootDirectory, IMAGE_CACHE_BYTES);
            mRootDirectory = rootDirectory;
        }

        public long getTotalSize() {
            long size = 0;
            File[] files = mRootDirectory.listFiles();
            if (files != null) {
                for (File file : files) {
                    size += file.length();
                }
            }
            return size;
        }
    }

    /**
     * In-memory bitmap cache for an ImageLoader, sized to an eighth of the heap.
     */
    private static class MemoryImageCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {
        MemoryImageCache() {
            super((int) (Runtime.getRuntime().maxMemory() / 8));
        }

        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }

        @Override
        public Bitmap getBitmap(String url) {
            return get(url);
        }

        @Override
        public void putBitmap(String url, Bitmap bitmap) {
            put(url, bitmap);
        }
    }
}
