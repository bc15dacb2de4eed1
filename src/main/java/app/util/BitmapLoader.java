/*
 * Loads images from http(s) URLs into ImageViews: a placeholder shows first, repeated URLs come
 * from a byte-limited in-memory LRU cache, and misses are downloaded and decoded on a new thread.
 * load records the latest URL for each view, and DownloadTask fetches and downsamples the bytes.
 * BitmapDisplayTask, on the main thread, shows the bitmap only if the view still wants that URL,
 * then caches it. The singleton owns both the cache and the per-view URL map.
 */
package app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.webkit.URLUtil;
import android.widget.ImageView;

import androidx.collection.LruCache;

import com.garralia.android.fvclient.FVApp;
import com.garralia.android.fvclient.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 图片加载工具。
 */
public class BitmapLoader {
    private static BitmapLoader instance;
    /**
     * Capacity and entry sizes are both in bytes, because sizeOf reports each bitmap's byte count.
     */
    private LruCache memoryCache;
    /**
     * Latest URL requested for each view; a finished download is shown only if it still matches,
     * so a reused view never shows an older image. Weak keys let discarded views be collected.
     */
    private final Map<ImageView, String> requestedUrls = new WeakHashMap<>();

    private BitmapLoader() {
        // One eighth of the heap limit, e.g. a 256 MB limit gives a 32 MB cache.
        long maxSize = Runtime.getRuntime().maxMemory() / 8;

        memoryCache = new LruCache((int)maxSize) {
            @Override
            protected int sizeOf(Object key, Object value) {
                return bitmapSize((String) key, (Bitmap) value);
            }

            protected int bitmapSize(String key, Bitmap bitmap) {
                return bitmap.getByteCount();
            }
        };
    }

    private Bitmap getCached(String url) {
        return (Bitmap)memoryCache.get(url);
    }

    private void download(ImageView view, String url, int width, int height) {
        new Thread(new DownloadTask(this, url, width, height, view)).start();
    }

    /**
     * The side that exceeds the request most sets the divisor, taken as the larger of the two
     * integer ratios. Example: 2000x1000 against 500x500 gives ratios 4 and 2, so 4; 1200x900
     * gives 2 and 1, so 2. Images already within bounds keep 1. Both requested sizes must be
     * positive, which DownloadTask checks before calling.
     */
    final int calculateSampleSize(BitmapFactory.Options opt, int reqWidth, int reqHeight) {
        int width = opt.outWidth;
        int height = opt.outHeight;
        int sampleSize = 1;

        if (width > reqWidth || height > reqHeight) {
            final int widthRatio = Math.round(width / reqWidth);
            final int heightRatio = Math.round(height / reqHeight);
            sampleSize = (widthRatio > heightRatio) ? widthRatio : heightRatio;
        }

        return sampleSize;
    }

    public static BitmapLoader getInstance() {
        if (instance == null) {
            synchronized (BitmapLoader.class) {
                if (instance == null) {
                    instance = new BitmapLoader();
                }
            }
        }

        return instance;
    }

    final void putCached(String url, Bitmap bitmap) {
        memoryCache.put(url, bitmap);
    }

    /**
     * 加载指定地址的图片，如果需要则缩放。加载完成前显示默认图片。
     *
     * @param view      显示图片的目标视图
     * @param url       图片地址
     * @param maxWidth  图片最大宽度（不大于 0 时不缩放）
     * @param maxHeight 图片最大高度（不大于 0 时不缩放）
     */
    public void load(ImageView view, String url, int maxWidth, int maxHeight) {
        view.setImageResource(R.drawable.message_list_bitmap_default);
        // Recorded before the URL check, so even a rejected URL supersedes any download still
        // pending for this view.
        requestedUrls.put(view, url);

        if (!URLUtil.isNetworkUrl(url)) {
            return;
        }

        Bitmap bitmap = getCached(url);

        if (bitmap != null) {
            view.setImageBitmap(bitmap);
        } else {
            download(view, url, maxWidth, maxHeight);
        }
    }

    /**
     * Runs on its own thread, fetching one URL, decoding it and posting the result. A non-200
     * status or an IOException leaves the bitmap null, so nothing is shown or cached and the
     * placeholder stays.
     */
    class DownloadTask implements Runnable {
        final BitmapLoader loader;
        final String url;
        final int reqWidth;
        final int reqHeight;
        final ImageView view;

        DownloadTask(BitmapLoader loader, String url, int reqWidth, int reqHeight, ImageView view) {
            this.loader = loader;
            this.url = url;
            this.reqWidth = reqWidth;
            this.reqHeight = reqHeight;
            this.view = view;
        }

        public void run() {
            Bitmap bitmap = null;
            ByteArrayOutputStream os = null;
            HttpURLConnection connection = null;
            InputStream is = null;

            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);
                connection.setRequestMethod("GET");

                if (connection.getResponseCode() == 200) {
                    is = connection.getInputStream();
                    os = new ByteArrayOutputStream();
                    byte[] buffer = new byte[100];
                    int len = -1;

                    // The whole body is buffered because it is decoded twice; the loop ends when
                    // read returns -1.
                    while ((len = is.read(buffer, 0, 100)) > 0) {
                        os.write(buffer, 0, len);
                    }

                    byte[] data = os.toByteArray();
                    BitmapFactory.Options opt = new BitmapFactory.Options();
                    // This pass only fills outWidth and outHeight and returns null, so no pixels
                    // are allocated before the sample size is known.
                    opt.inJustDecodeBounds = true;
                    bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opt);

                    // A non-positive width or height decodes at full size.
                    if (reqWidth > 0 && reqHeight > 0) {
                        opt.inSampleSize = loader.calculateSampleSize(opt, reqWidth, reqHeight);
                    }

                    // Two bytes per pixel and no alpha, half the memory of ARGB_8888.
                    opt.inPreferredConfig = Bitmap.Config.RGB_565;
                    opt.inJustDecodeBounds = false;
                    bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opt);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if (connection != null) {
                    connection.disconnect();
                }
            }

            // Views may be touched only on the main thread, so display and caching are posted
            // there.
            if (bitmap != null) {
                FVApp.runOnMainThread(new BitmapDisplayTask(this, bitmap));
            }
        }

        class BitmapDisplayTask implements Runnable {
            final DownloadTask task;
            final Bitmap bitmap;

            BitmapDisplayTask(DownloadTask task, Bitmap bitmap) {
                this.task = task;
                this.bitmap = bitmap;
            }

            public void run() {
                // Skips the view if load has since been called on it with another URL; the bitmap
                // is cached either way.
                if (task.url.equals(task.loader.requestedUrls.get(task.view))) {
                    task.view.setImageBitmap(bitmap);
                }
                task.loader.putCached(task.url, bitmap);
            }
        }
    }
}
