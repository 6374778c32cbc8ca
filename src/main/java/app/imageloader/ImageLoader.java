/*
 * Loads pictures from URLs into ImageViews and keeps each decoded bitmap in a process-wide map
 * keyed by URL. A cache hit sets the bitmap at once on the calling thread. A miss hands the
 * download to a pool of two threads, which decode the picture, cache it and post it back to the
 * main looper, the only thread allowed to change views. One shared instance is created on the
 * first getInstance call.
 */
package app.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import app.util.Logger;

import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {
    private static ImageLoader instance;
    // Decoded images stay in memory, by URL, so a station's artwork is downloaded once.
    private final Map<String, Bitmap> memoryCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
    /**
     * At most two downloads run at the same time; further requests wait in the pool's queue.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The context is not used. The first call creates the instance and every later call returns
     * the same one.
     */
    public static synchronized ImageLoader getInstance(Context context) {
        if (instance == null)
            instance = new ImageLoader();
        return instance;
    }

    /**
     * On a miss nothing is set before the download ends, so the view keeps its current picture
     * until the posted runnable replaces it.
     */
    public void DisplayImage(final String url, final ImageView imageView) {
        Bitmap cached = memoryCache.get(url);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = new URL(url).openStream()) {
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    // A response that is not an image decodes to null and is not cached, so the
                    // next call for that URL downloads it again.
                    if (bitmap == null)
                        return;
                    memoryCache.put(url, bitmap);
                    // The bitmap is decoded on a pool thread, but setImageBitmap has to run on the
                    // main thread, so it is posted through the main-looper handler.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageBitmap(bitmap);
                        }
                    });
                } catch (Exception e) {
                    // The view keeps what it shows.
                    Logger.error("Image not loaded: " + url + " " + e);
                }
            }
        });
    }
}
