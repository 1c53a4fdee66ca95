package com.norrobex.util2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;

import com.norrobex.AppConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import jb.activity.mbook.NorroBexApplicationLike;

/**
 * The app's one image loader. Pictures are fetched over HTTP into an image cache directory
 * (normally AppConfig.imageCachePath) under FileNameResolver's name for their URL, and kept in a
 * memory cache keyed by URL. Loads run on worker threads; listeners are called on the main thread,
 * once per load, unless they report themselves cancelled by then. Requests for a URL already on
 * its way share that one download.
 */
public class ImageLoader {

    /** Receives a loaded picture (null when it could not be had). */
    public interface ImageLoadListener {
        /** True when the receiver no longer wants the picture; it is then not called. */
        boolean isCanceled();

        void onImageLoaded(Bitmap bitmap, String url);
    }

    /** Receives a loaded animated picture (a GIF as frames). */
    public interface ImageLoadCallback {
        /** True when the receiver no longer wants the picture; it is then not called. */
        boolean isSkippable();

        void onAdReady(AnimatedImage image, String url);
    }

    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 20000;

    private static ImageLoader instance;

    private final LruCache<String, Bitmap> memory;
    private final ExecutorService workers = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "ImageLoader");
            thread.setDaemon(true);
            return thread;
        }
    });
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Loads under way by key; each holds the listeners still waiting for it. */
    private final Map<String, Load> pending = new HashMap<String, Load>();

    public static synchronized ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    private ImageLoader() {
        // An eighth of the heap, counted in bytes of pixels.
        int size = (int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8);
        memory = new LruCache<String, Bitmap>(size) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    /** The picture of url held in memory, or null. */
    public Bitmap getCachedBitmap(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        return memory.get(url);
    }

    /** True when the picture of url has been saved in dir. */
    public boolean isFileCached(String dir, String url) {
        File file = cacheFile(dir, url);
        return file != null && file.isFile() && file.length() > 0;
    }

    /**
     * The picture of url read from its saved copy in dir (or from url itself when it is a local
     * file), kept in memory; null when there is none. Reads the disk on the calling thread.
     */
    public Bitmap loadFileBitmap(String dir, String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        Bitmap bitmap = memory.get(url);
        if (bitmap == null) {
            bitmap = readLocal(dir, url);
            if (bitmap != null) {
                memory.put(url, bitmap);
            }
        }
        return bitmap;
    }

    /** A picture shipped in the app's assets, or null when there is none. */
    public Bitmap loadBitmap(String assetName) {
        Context context = NorroBexApplicationLike.getAppContext();
        if (context == null || TextUtils.isEmpty(assetName)) {
            return null;
        }
        InputStream in = null;
        try {
            in = context.getAssets().open(assetName);
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        } finally {
            close(in);
        }
    }

    /**
     * The picture of url: returned at once when it is in memory (the listener is then not
     * called); otherwise null is returned and the picture is read from dir or fetched into it on a
     * worker thread, then handed to the listener on the main thread (null if it failed).
     */
    public Bitmap loadBitmap(String dir, String url, ImageLoadListener listener) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        Bitmap bitmap = memory.get(url);
        if (bitmap != null) {
            return bitmap;
        }
        start(url, listener, new PictureJob(dir, url));
        return null;
    }

    /**
     * Saves the picture of url into dir without keeping it in memory (for pictures shown later);
     * a listener, if any, then gets it decoded.
     */
    public void download(final String dir, final String url, ImageLoadListener listener) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        start(url, listener, new Job() {
            @Override
            public Object run() {
                return fetch(dir, url);
            }
        });
    }

    /**
     * The cover of a book file on the device (the first picture named as a cover inside an EPUB
     * file), saved in dir and handed to the listener under filePath; null when the file has none.
     */
    public void loadBookCover(final String dir, final String filePath, ImageLoadListener listener) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        Bitmap bitmap = memory.get(filePath);
        if (bitmap != null) {
            deliver(filePath, listener, bitmap);
            return;
        }
        start(filePath, listener, new Job() {
            @Override
            public Object run() {
                File file = cacheFile(dir, filePath);
                if (file == null || !file.isFile()) {
                    if (!extractCover(filePath, file)) {
                        return null;
                    }
                }
                Bitmap cover = BitmapFactory.decodeFile(file.getPath());
                if (cover != null) {
                    memory.put(filePath, cover);
                }
                return cover;
            }
        });
    }

    /**
     * Fetches an animated picture (GIF) into dir and hands its frames to the callback on the main
     * thread; nothing is handed over when it cannot be had.
     */
    public void loadAnimated(final String dir, final String url, final ImageLoadCallback callback) {
        if (TextUtils.isEmpty(url) || callback == null) {
            return;
        }
        workers.execute(new Runnable() {
            @Override
            public void run() {
                File file = fetch(dir, url);
                final AnimatedImage image = file == null ? null : AnimatedImage.decode(file.getPath());
                if (image == null) {
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!callback.isSkippable()) {
                            callback.onAdReady(image, url);
                        }
                    }
                });
            }
        });
    }

    /** Empties the memory cache; saved copies stay on disk. */
    public void clear() {
        memory.evictAll();
    }

    /**
     * Forgets the listeners of all loads under way: they are not called. The downloads still
     * finish into the caches.
     */
    public void cancelAll() {
        synchronized (pending) {
            for (Load load : pending.values()) {
                load.listeners.clear();
            }
            pending.clear();
        }
    }

    // ------------------------------------------------------------------

    /**
     * Work done on a worker thread for one key: a Bitmap for the listeners, or a saved File that is
     * decoded only when a listener waits for it.
     */
    private interface Job {
        Object run();
    }

    private static class Load {
        final List<ImageLoadListener> listeners = new ArrayList<ImageLoadListener>();
    }

    /** Memory, saved copy, then network, for one picture kept in memory. */
    private class PictureJob implements Job {
        private final String dir;
        private final String url;

        PictureJob(String dir, String url) {
            this.dir = dir;
            this.url = url;
        }

        @Override
        public Object run() {
            Bitmap bitmap = memory.get(url);
            if (bitmap != null) {
                return bitmap;
            }
            bitmap = readLocal(dir, url);
            if (bitmap == null) {
                File file = fetch(dir, url);
                if (file != null) {
                    bitmap = BitmapFactory.decodeFile(file.getPath());
                }
            }
            if (bitmap != null) {
                memory.put(url, bitmap);
            }
            return bitmap;
        }
    }

    /** Joins a load of key under way or starts one running job. */
    private void start(final String key, ImageLoadListener listener, final Job job) {
        final Load load;
        synchronized (pending) {
            Load running = pending.get(key);
            if (running != null) {
                if (listener != null) {
                    running.listeners.add(listener);
                }
                return;
            }
            load = new Load();
            if (listener != null) {
                load.listeners.add(listener);
            }
            pending.put(key, load);
        }
        workers.execute(new Runnable() {
            @Override
            public void run() {
                Object result = null;
                try {
                    result = job.run();
                } catch (RuntimeException e) {
                    LogUtil.log("ImageLoader", "load failed: " + key + " " + e);
                } catch (OutOfMemoryError e) {
                    memory.evictAll();
                }
                final List<ImageLoadListener> listeners;
                synchronized (pending) {
                    if (pending.get(key) == load) {
                        pending.remove(key);
                    }
                    listeners = new ArrayList<ImageLoadListener>(load.listeners);
                }
                if (result instanceof File && !listeners.isEmpty()) {
                    result = BitmapFactory.decodeFile(((File) result).getPath());
                }
                final Bitmap bitmap = result instanceof Bitmap ? (Bitmap) result : null;
                for (ImageLoadListener l : listeners) {
                    deliver(key, l, bitmap);
                }
            }
        });
    }

    private void deliver(final String url, final ImageLoadListener listener, final Bitmap bitmap) {
        if (listener == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!listener.isCanceled()) {
                    listener.onImageLoaded(bitmap, url);
                }
            }
        });
    }

    /** Where the copy of url is saved in dir (the image cache when dir is null), or null. */
    private static File cacheFile(String dir, String url) {
        if (dir == null) {
            dir = AppConfig.imageCachePath;
        }
        if (dir == null || TextUtils.isEmpty(url)) {
            return null;
        }
        return new File(dir, FileNameResolver.getInstance().getFileName(url));
    }

    /** Decodes the saved copy of url, or url itself when it names a file on the device. */
    private static Bitmap readLocal(String dir, String url) {
        File file = cacheFile(dir, url);
        if (file != null && file.isFile()) {
            Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
            if (bitmap != null) {
                return bitmap;
            }
        }
        if (url.startsWith("/") && new File(url).isFile()) {
            return BitmapFactory.decodeFile(url);
        }
        return null;
    }

    /**
     * The saved copy of url in dir, downloaded first when missing; null when it cannot be had (no
     * cache dir, no network allowed, an HTTP failure).
     */
    private File fetch(String dir, String url) {
        File file = cacheFile(dir, url);
        if (file == null) {
            return null;
        }
        if (file.isFile() && file.length() > 0) {
            return file;
        }
        if (!(url.startsWith("http://") || url.startsWith("https://")) || !downloadAllowed()) {
            return null;
        }
        file.getParentFile().mkdirs();
        File part = new File(file.getPath() + ".part" + Thread.currentThread().getId());
        HttpURLConnection connection = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setInstanceFollowRedirects(true);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            in = connection.getInputStream();
            out = new FileOutputStream(part);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            out.close();
            out = null;
            if (part.length() == 0 || !part.renameTo(file)) {
                return null;
            }
            return file;
        } catch (IOException e) {
            LogUtil.log("ImageLoader", "fetch failed: " + url + " " + e);
            return null;
        } finally {
            close(in);
            close(out);
            part.delete();
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** Pictures come over any network, or only over wifi when the setting asks so. */
    private static boolean downloadAllowed() {
        if (AppConfig.imageDownloadMode != 0) {
            return true;
        }
        Context context = NorroBexApplicationLike.getAppContext();
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** Copies the cover picture out of an EPUB (zip) book into target; false when there is none. */
    private static boolean extractCover(String bookPath, File target) {
        if (target == null || !bookPath.toLowerCase().endsWith(".epub") || !new File(bookPath).isFile()) {
            return false;
        }
        ZipFile zip = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            zip = new ZipFile(bookPath);
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String name = entry.getName().toLowerCase();
                if (name.contains("cover") && (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png"))) {
                    target.getParentFile().mkdirs();
                    in = zip.getInputStream(entry);
                    out = new FileOutputStream(target);
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                    return true;
                }
            }
            return false;
        } catch (IOException e) {
            target.delete();
            return false;
        } finally {
            close(in);
            close(out);
            if (zip != null) {
                try {
                    zip.close();
                } catch (IOException e) {
                    // nothing left to do
                }
            }
        }
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // nothing left to do
            }
        }
    }
}
