/*
 * Sets up process-wide services when the Android application starts. It installs a global RxJava
 * error handler that logs errors and reports their full stack trace as a metrics event, then
 * configures the shared image loader with memory and disk caching. It also holds a FontManager
 * that is created lazily and shared by every caller that reaches it through any Context. The
 * imageLoader field stays null until onCreate has run.
 */
package com.fenlalor.client;

import android.content.Context;
import android.util.Log;

import com.fenlalor.client.util.FontManager;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;

import io.reactivex.plugins.RxJavaPlugins;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import net.hockeyapp.android.metrics.MetricsManager;

public class Application extends android.app.Application {

    public static final String TAG = Application.class.getSimpleName();

    /**
     * Assigned in initImageLoader, which onCreate calls.
     */
    public ImageLoader imageLoader;

    public HashMap<Integer, Integer> registratorSettings = new HashMap<>();

    private FontManager fontManager;

    /**
     * Casts the application context, so this throws ClassCastException unless this class is the
     * app's application class. It passes the caller's context, not the application context, to the
     * FontManager constructor.
     */
    public static FontManager getFontManager(Context context) {
        Application application = (Application) context.getApplicationContext();
        if (application.fontManager == null) {
            application.fontManager = new FontManager(context);
        }
        return application.fontManager;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered before anything else runs, so RxJava errors that cannot be delivered to a
        // subscriber come here instead of going through RxJava's default rethrow to the thread.
        RxJavaPlugins.setErrorHandler(error -> {
            Log.e(TAG, "Global RxJava errors interceptor", error);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // Try-with-resources closes the stream, so the buffer holds the whole trace before it
            // is decoded below with the same UTF-8 charset.
            try (PrintStream printStream = new PrintStream(byteArrayOutputStream, true, "UTF-8")) {
                error.printStackTrace(printStream);
            }
            MetricsManager.trackEvent("Global RxJava error occurred: " + new String(byteArrayOutputStream.toByteArray(), StandardCharsets.UTF_8));
        });
        initImageLoader();
    }

    private void initImageLoader() {
        // resetViewBeforeLoading is set false and then true, and the last call is the one the
        // builder keeps.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(false)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .resetViewBeforeLoading(true)
                .build();
        File cacheDirectory = StorageUtils.getCacheDirectory(this);
        // Three loader threads are used, and images written to disk are scaled to at most 480x800.
        // The memory LRU cache holds 2 * 1024 * 1024 = 2,097,152 bytes, and disk files are named
        // by URL hash code.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .diskCacheExtraOptions(480, 800, null)
                .threadPoolSize(3)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new LruMemoryCache(2 * 1024 * 1024))
                .memoryCacheSize(10 * 1024 * 1024)
                .memoryCacheSizePercentage(13)
                .diskCache(new UnlimitedDiskCache(cacheDirectory))
                .diskCacheSize(50 * 1024 * 1024)
                .diskCacheFileCount(200)
                .diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
                .writeDebugLogs()
                .defaultDisplayImageOptions(options)
                .build();

        // ImageLoader is a process singleton and must be initialised before any image is
        // displayed.
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);
    }
}
