package com.mitefen.android.utilities;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.widget.ImageView;

import com.mitefen.android.R;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.LinkedList;

/*
 * Loads images on a background thread, optionally crops them to a square,
 * and keeps them in a soft-referenced in-memory cache.
 */
public class ImageLoader {

    // in-memory cache of the downloaded bitmaps, keyed by url
    private HashMap<String, SoftReference<Bitmap>> cache = new HashMap<String, SoftReference<Bitmap>>();
    /**
     * Held by every thread while it reads or writes cache.
     */
    private Object cacheLock = new Object();
    private File cacheDir;
    final int stub_id = R.drawable.default_recipe;
    final int stub_id2 = R.drawable.default_user;
    PhotosQueue photosQueue = new PhotosQueue();
    PhotosLoader photoLoaderThread = new PhotosLoader();

    /**
     * Cached images go under "MiteFenSearchListPics" on external storage when it is mounted,
     * otherwise in the app's private cache dir. The directory is created if absent.
     */
    public ImageLoader(Context context) {
        // Make background thread low priority, to avoid affecting UI
        // performance
        photoLoaderThread.setPriority(Thread.NORM_PRIORITY - 1);

        // Find the dir to save cached images
        String sdState = Environment.getExternalStorageState();
        if (sdState.equals(Environment.MEDIA_MOUNTED)) {
            cacheDir = new File(Environment.getExternalStorageDirectory(), "MiteFenSearchListPics");
        } else
            cacheDir = context.getCacheDir();
        if (!cacheDir.exists())
            cacheDir.mkdirs();
    }

    /**
     * Displays the image, falling back to default imagery if one isn't found or
     * if an exception is thrown.
     * 
     * @param url
     *            - URL of the image to display
     * @param imageView
     *            - view to render it to
     * @param search_or_review
     *            - decides whether the default image is search-style or
     *            review-style
     */
    public void DisplayImage(String url, ImageView imageView, boolean search_or_review) {
        DisplayImage(url, imageView, search_or_review, true);
    }

    /**
     * Displays the image, falling back to default imagery if one isn't found or
     * if an exception is thrown.
     * 
     * @param url
     *            - URL of the image to display
     * @param imageView
     *            - view to render it to
     * @param search_or_review
     *            - decides whether the default image is search-style or
     *            review-style
     * @param doStub
     *            - decides whether or not the default image is shown or not
     */
    public void DisplayImage(String url, ImageView imageView, boolean search_or_review, boolean doStub) {
        DisplayImage(url, imageView, search_or_review, doStub, true);
    }

    /**
     * The url is stored as the view's tag first. The loader thread compares that tag with the url
     * it finished, so a recycled view only ever shows the image it was last asked for.
     */
    public void DisplayImage(String url, ImageView imageView, boolean search_or_review, boolean doStub, boolean doRescale) {
        imageView.setTag(url);
        // The entry can be present with a null referent, either because the GC cleared the soft
        // reference or because a failed download stored a null bitmap. Both count as a miss and
        // the url is queued again.
        Bitmap cached = null;
        synchronized (cacheLock) {
            if (cache.containsKey(url))
                cached = cache.get(url).get();
        }
        if (cached != null) {
            imageView.setImageBitmap(cached);
        } else {
            try {
                queuePhoto(url, imageView, doRescale);
                // The stub is shown after queuing, so the view holds a placeholder until the
                // loader posts the result.
                if (doStub) {
                    if (search_or_review)
                        imageView.setImageResource(R.drawable.default_recipe);
                    else
                        imageView.setImageResource(R.drawable.default_user);
                }
            } catch (Exception e) {
                if (doStub) {
                    if (search_or_review)
                        imageView.setImageResource(R.drawable.default_recipe);
                    else
                        imageView.setImageResource(R.drawable.default_user);
                }
            }
        }
    }

    /**
     * Pending tasks for the same view are dropped first, so a view is never filled by an older
     * url. notifyAll wakes the loader if it is waiting on the empty queue.
     */
    private void queuePhoto(String url, ImageView imageView, boolean doRescale) {
        // This ImageView might have been used for other images, so we clear
        // the queue of old tasks before starting.
        synchronized (photosQueue.photosToLoad) {
            photosQueue.Clean(imageView);
        }
        PhotoToLoad p = new PhotoToLoad(url, imageView, doRescale);
        synchronized (photosQueue.photosToLoad) {
            photosQueue.photosToLoad.add(p);
            photosQueue.photosToLoad.notifyAll();
        }

        // start thread if it's not started yet
        if (photoLoaderThread.getState() == Thread.State.NEW)
            photoLoaderThread.start();
    }

    private void queuePhoto(String url, ImageView imageView) {
        queuePhoto(url, imageView, true);
    }

    private Bitmap getBitmap(PhotoToLoad photo) {
        String url = photo.url;
        String filename = String.valueOf(url.hashCode());
        File f = new File(cacheDir, filename);

        Bitmap bitmap = null;

        // download it
        if (photo.doRescale)
            bitmap = downloadAndRescaleImage(photo.url);
        else
            bitmap = downloadImage(photo.url);

        return bitmap;

    }

    /**
     * Decodes straight from the connection. If that yields null or throws, it retries with
     * Utils.getBitmapWithHttpRequest, and it returns null only when the retry throws too.
     */
    private Bitmap downloadImage(String url) {
        Bitmap bitmap = null;
        try {
            URL data_url = new URL(url);
            URLConnection cn = data_url.openConnection();
            cn.setUseCaches(true);
            cn.connect();
            InputStream inst = cn.getInputStream();
            try {
                bitmap = BitmapFactory.decodeStream(inst);
            } finally {
                inst.close();
            }
            if (bitmap != null) {
                DebugLog.LOGI("Loaded image with urlconnection: " + url);
            } else {
                DebugLog.LOGI("Fell back to http req for image: " + url);
                bitmap = Utils.getBitmapWithHttpRequest(url);
            }
        } catch (Exception ex) {
            try {
                DebugLog.LOGI("Fell back to http req for image: " + url);
                bitmap = Utils.getBitmapWithHttpRequest(url);
            } catch (Exception exx) {
                DebugLog.LOGE("Error decoding image from url", ex);
                bitmap = null;
            }
        }

        return bitmap;
    }

    /**
     * The whole body is buffered in memory because it is decoded twice: once for bounds and once
     * for pixels.
     */
    private Bitmap downloadAndRescaleImage(String url) {
        Bitmap bitmap = null;
        try {
            URL data_url = new URL(url);
            InputStream inst = data_url.openStream();
            // Get the bytes from the input stream, so they can be decoded
            // twice.
            ByteArrayOutputStream boutStream = new ByteArrayOutputStream();
            OutputStream outStream = new BufferedOutputStream(boutStream);

            // Transfer the data
            try {
                Utils.CopyStream(inst, outStream);
            } finally {
                inst.close();
            }

            // Close the streams to flush them and release resources
            outStream.flush();
            outStream.close();
            inst.close();

            // Get the data from the byte array
            byte[] data = boutStream.toByteArray();

            // Read only the bounds first to work out the sample size
            BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
            // With inJustDecodeBounds the decode returns no bitmap and only fills outWidth and
            // outHeight.
            bmpFactoryOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, bmpFactoryOptions);

            int height_tmp = bmpFactoryOptions.outHeight;
            int width_tmp = bmpFactoryOptions.outWidth;

            // scaling bits
            int sampleSize = 1;
            // Halves both sides while both halves stay at least 128. For 1000x600: 500x300 (sample
            // 2), then 250x150 (sample 4). The next step gives 125x75, so it stops at sample 4,
            // 250x150.
            while (true) {
                if (width_tmp / 2 < 128 || height_tmp / 2 < 128) {
                    break;
                }
                width_tmp /= 2;
                height_tmp /= 2;
                sampleSize *= 2;
            }

            // crop bits
            int cropX = 0, cropY = 0, cropSquareSide = 0;
            int size_difference = 0;
            // The crop is a centred square on the shorter side. For 250x150 the difference is 100,
            // halved to 50, so cropX=50, cropY=0, side=150.
            if (width_tmp > height_tmp) {
                size_difference = width_tmp - height_tmp;
            } else {
                size_difference = height_tmp - width_tmp;
            }
            size_difference = size_difference / 2;

            if (width_tmp == height_tmp) {
                cropX = 0;
                cropY = 0;
                cropSquareSide = width_tmp;
            } else if (width_tmp > height_tmp) {
                cropX = size_difference;
                cropY = 0;
                cropSquareSide = height_tmp;
            } else if (width_tmp < height_tmp) {
                cropX = 0;
                cropY = size_difference;
                cropSquareSide = width_tmp;
            }

            // perform crop + scale
            BitmapFactory.Options scaledOptions = new BitmapFactory.Options();
            // The crop rectangle was worked out from the halved bounds, so it assumes the sampled
            // decode has exactly those dimensions.
            scaledOptions.inSampleSize = sampleSize;
            Bitmap clipped_bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, scaledOptions);
            // An undecodable body leaves clipped_bitmap null, and the resulting exception is
            // caught below, so the method returns null.
            bitmap = Bitmap.createBitmap(clipped_bitmap, cropX, cropY, cropSquareSide, cropSquareSide);

        } catch (Exception e) {
            DebugLog.LOGE("Error decoding image from url", e);
            bitmap = null;
        }
        return bitmap;

    }

    /**
     * Same sampling and centred crop as downloadAndRescaleImage, but from a file. The file is
     * opened twice because the bounds pass consumes the first stream. Only FileNotFoundException
     * is caught; other exceptions propagate.
     */
    private Bitmap decodeFile(File f) {
        Bitmap bitmap = null;
        try {

            BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
            bmpFactoryOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(new FileInputStream(f), null, bmpFactoryOptions);

            int height_tmp = bmpFactoryOptions.outHeight;
            int width_tmp = bmpFactoryOptions.outWidth;

            // scaling bits
            int sampleSize = 1;
            while (true) {
                if (width_tmp / 2 < 128 || height_tmp / 2 < 128) {
                    break;
                }
                width_tmp /= 2;
                height_tmp /= 2;
                sampleSize *= 2;
            }

            // crop bits
            int cropX = 0, cropY = 0, cropSquareSide = 0;
            int size_difference = 0;
            if (width_tmp > height_tmp) {
                size_difference = width_tmp - height_tmp;
            } else {
                size_difference = height_tmp - width_tmp;
            }
            size_difference = size_difference / 2;

            if (width_tmp == height_tmp) {
                cropX = 0;
                cropY = 0;
                cropSquareSide = width_tmp;
            } else if (width_tmp > height_tmp) {
                cropX = size_difference;
                cropY = 0;
                cropSquareSide = height_tmp;
            } else if (width_tmp < height_tmp) {
                cropX = 0;
                cropY = size_difference;
                cropSquareSide = width_tmp;
            }

            // perform crop + scale
            BitmapFactory.Options scaledOptions = new BitmapFactory.Options();
            scaledOptions.inSampleSize = sampleSize;
            Bitmap clipped_bitmap = BitmapFactory.decodeStream(new FileInputStream(f), null, scaledOptions);
            bitmap = Bitmap.createBitmap(clipped_bitmap, cropX, cropY, cropSquareSide, cropSquareSide);
        } catch (FileNotFoundException e) {
            // missing file: return null
        }

        return bitmap;

    }

    /**
     * Queue tracker for photo loader
     */
    private class PhotoToLoad {
        public String url;
        public ImageView imageView;
        public boolean doRescale;

        /**
         * This form leaves doRescale false.
         */
        public PhotoToLoad(String u, ImageView i) {
            url = u;
            imageView = i;
        }

        public PhotoToLoad(String u, ImageView i, boolean rescale) {
            this(u, i);
            doRescale = rescale;
        }
    }

    /**
     * Thread to run to load photos from imageviews
     */
    class PhotosLoader extends Thread {
        /**
         * Takes tasks in FIFO order, caches each result, including null, and posts it to the UI
         * thread. An exception while handling a task is logged and that task is skipped.
         */
        public void run() {
            try {

                while (true) {
                    // thread waits until there are images in the
                    // queue to be retrieved
                    synchronized (photosQueue.photosToLoad) {
                        // wait() releases the lock until queuePhoto calls notifyAll. An
                        // interrupt here throws InterruptedException and exits run().
                        if (photosQueue.photosToLoad.size() == 0)
                            photosQueue.photosToLoad.wait();
                    }
                    if (photosQueue.photosToLoad.size() != 0) {
                        PhotoToLoad photoToLoad;
                        synchronized (photosQueue.photosToLoad) {
                            photoToLoad = photosQueue.photosToLoad.remove();
                        }
                        try {
                            final Bitmap bmp = getBitmap(photoToLoad);
                            synchronized (cacheLock) {
                                cache.put(photoToLoad.url, new SoftReference<Bitmap>(bmp));
                            }
                            Object tag = photoToLoad.imageView.getTag();
                            // The view may have been reassigned to another url while this one
                            // loaded. In that case the bitmap is cached but not shown.
                            if (tag != null && ((String) tag).equals(photoToLoad.url)) {
                                BitmapDisplayer bd = new BitmapDisplayer(bmp, photoToLoad.imageView);
                                // Assumes the view's context is an Activity. Any other context
                                // throws here and the task is skipped.
                                Activity a = (Activity) photoToLoad.imageView.getContext();
                                a.runOnUiThread(bd);
                            }
                        } catch (Exception e) {
                            DebugLog.LOGE("Exception in PhotosLoader thread", e);
                        }
                    }
                    // Catches an interrupt that arrived while a task was being processed rather
                    // than during wait(). interrupted() also clears the flag.
                    if (Thread.interrupted())
                        break;
                }
            } catch (InterruptedException e) {
                // allow thread to exit
            }
        }
    }

    /**
     * Used to display bitmap in UI thread
     */
    class BitmapDisplayer implements Runnable {
        Bitmap bitmap;
        ImageView imageView;

        public BitmapDisplayer(Bitmap b, ImageView i) {
            bitmap = b;
            imageView = i;
        }

        /**
         * A failed load always shows the recipe placeholder, whatever search_or_review was.
         */
        public void run() {
            if (bitmap != null)
                imageView.setImageBitmap(bitmap);
            else
                imageView.setImageResource(R.drawable.default_recipe);
        }
    }

    /**
     * Stops the thread for this image loader
     */
    public void stopThread() {
        // The thread exits at its next wait() or at the end of the task it is handling.
        photoLoaderThread.interrupt();
    }

    /**
     * Deletes every file directly in cacheDir, which may be the app's shared cache dir.
     * File.delete fails on non-empty subdirectories, so those stay.
     */
    public void clearCache() {
        synchronized (cacheLock) {
            cache.clear();
        }
        File[] files = cacheDir.listFiles();
        if (files != null)
            for (File f : files)
                f.delete();
    }

    class PhotosQueue {
        private LinkedList<PhotoToLoad> photosToLoad = new LinkedList<PhotoToLoad>();

        /**
         * Removes all instances of this ImageView
         * 
         * @param view
         *            view to use to remove all ImageView instances
         */
        public void Clean(ImageView view) {
            // j advances only when nothing was removed, because removal shifts later items down.
            // Views are matched by identity.
            for (int j = 0; j < photosToLoad.size();) {
                if (photosToLoad.get(j).imageView == view)
                    photosToLoad.remove(j);
                else
                    ++j;
            }
        }
    }
}
