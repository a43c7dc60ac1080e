/*
 * Sets up the shared Universal Image Loader instance once, when the application starts.
 */
package apps.base.third.photoalbum;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

public class MyApplication extends Application
{
    @Override
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public void onCreate()
    {
        super.onCreate();
        // initImageLoader is static, so it can also be called with another context; the loader
        // must be initialised before ImageLoader is used.
        initImageLoader(getApplicationContext());
    }

    public static void initImageLoader(Context context)
    {
        // Newest requests load first (LIFO). Memory keeps one size per image in a 2 MiB LRU cache
        // (2 × 1024 × 1024 = 2,097,152 bytes). The disc cache holds up to 50 MiB and 100 files,
        // named by MD5.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 1)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .memoryCache(new LruMemoryCache(2 * 1024 * 1024))
                .memoryCacheSize(2 * 1024 * 1024)
                .discCacheSize(50 * 1024 * 1024)
                .discCacheFileCount(100)
                .writeDebugLogs()
                .build();
        ImageLoader.getInstance().init(config);
    }
}
