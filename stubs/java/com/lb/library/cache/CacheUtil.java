// Stands in for the maker's library helper com.lb.library.cache.CacheUtil (not on Maven Central),
// written from its one call: a list screen clears the cache when it is destroyed. Here the cache
// is the image loader's memory cache, which the screen's song pictures filled.
package com.lb.library.cache;

import android.app.Application;

import com.bumptech.glide.Glide;

import utils.AppContext;

/**
 * Frees cached memory when a large list closes.
 */
public class CacheUtil {

    private CacheUtil() {
    }

    /**
     * Empties the in-memory picture cache. Must run on the main thread.
     */
    public static void clear() {
        Application application = AppContext.getInstance().getApplication();
        if (application != null) {
            Glide.get(application).clearMemory();
        }
    }
}
