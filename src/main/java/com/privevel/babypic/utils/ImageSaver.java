/*
 * Flattens an edited picture and an overlay view into one PNG in a folder named after the app on
 * external storage, then asks the media scanner to index the file. saveScreenshot picks the base
 * image from one of two sources: the file decoded from imagePath, or the filtered bitmap of the
 * GPUImageView. In both cases the overlay comes from the FrameLayout's drawing cache, is stretched
 * to the base size without filtering, and is drawn on top of the base. Helpers also resolve
 * app-specific external directories for templates and stickers. Bitmaps made during a save are
 * recycled in finally blocks.
 */
package com.privevel.babypic.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.privevel.babypic.R;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class ImageSaver {



    /**
     * The result takes its size and config from firstBitmap. For example, a 1080x1920 first bitmap
     * and a 540x960 second bitmap give a 1080x1920 result with the second bitmap stretched to
     * cover it. Any exception is printed and yields null.
     */
    private static Bitmap mergeBitmaps(Bitmap firstBitmap, Bitmap secondBitmap) {
        Bitmap bitmapWithOverlappingImages = null;

        try {
            int width = firstBitmap.getWidth();
            int height = firstBitmap.getHeight();

            Bitmap.Config config = firstBitmap.getConfig();
            // getConfig can return null for some bitmaps, so ARGB_8888 is used in that case.
            if(config == null) {
                config = Bitmap.Config.ARGB_8888;
            }

            if(firstBitmap.getHeight() != secondBitmap.getHeight() || firstBitmap.getWidth() != secondBitmap.getWidth()) {
                secondBitmap = Bitmap.createScaledBitmap(secondBitmap,width,height,false);
            }

            bitmapWithOverlappingImages = Bitmap.createBitmap(width, height, config);
            Canvas canvas = new Canvas(bitmapWithOverlappingImages);
            canvas.drawBitmap(firstBitmap, 0, 0, null);
            canvas.drawBitmap(secondBitmap, 0, 0, null);
        } catch (Exception e) {
            e.printStackTrace();
        }


        return bitmapWithOverlappingImages;
    }


    /**
     * For an external files directory ending in "/files", this returns ".../files/template/" with
     * a trailing slash. If getFilesDirPath returns "", the result is the relative path
     * "template/".
     */
    public static String getTemplateDir(Context context){
        String directoryPath = null;
        try {
            directoryPath = getFilesDirPath(context)  + "template/";

            if (!new File(directoryPath).exists()) {
                new File(directoryPath).mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
            directoryPath = null;
        }

        return directoryPath;
    }


    /**
     * Returns the absolute path of the written PNG, or null on any failure.
     */
    public static String saveScreenshot(Context context, String imagePath, final FrameLayout viewToCapture, final GPUImageView gpuImageView)
    {


        if(imagePath != null) {
            Bitmap bitmap = null;
            Bitmap baseBitmap = null;
            Bitmap overlayBitmap = null;
            try {
                SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);

                // Measuring with UNSPECIFIED lets the view take the size it wants. Laying it out
                // at the origin then gives the drawing cache that size.
                viewToCapture.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                viewToCapture.layout(0, 0, viewToCapture.getMeasuredWidth(), viewToCapture.getMeasuredHeight());

                viewToCapture.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
                viewToCapture.setDrawingCacheEnabled(true);

                viewToCapture.buildDrawingCache();
                viewToCapture.setLayerType(View.LAYER_TYPE_HARDWARE, null);

                // decodeFile returns null for an unreadable file. In that case getWidth throws
                // inside the inner try, which returns null, and the finally block still runs.
                baseBitmap = BitmapFactory.decodeFile(imagePath);
                overlayBitmap = viewToCapture.getDrawingCache();
                try {
                    int width = baseBitmap.getWidth();
                    int height = baseBitmap.getHeight();

                    Bitmap.Config config = baseBitmap.getConfig();
                    if (config == null) {
                        config = Bitmap.Config.ARGB_8888;
                    }

                    // The overlay is stretched to the decoded photo's pixel size, so a 720x1280
                    // view over a 3000x4000 photo is scaled up to 3000x4000.
                    if (baseBitmap.getHeight() != overlayBitmap.getHeight() || baseBitmap.getWidth() != overlayBitmap.getWidth()) {
                        overlayBitmap = Bitmap.createScaledBitmap(overlayBitmap, width, height, false);
                    }

                    bitmap = Bitmap.createBitmap(width, height, config);
                    Canvas canvas = new Canvas(bitmap);
                    canvas.drawBitmap(baseBitmap, 0, 0, null);
                    canvas.drawBitmap(overlayBitmap, 0, 0, null);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }


                // The output folder is named after the app_name string and is created on first
                // use.
                File dir = new File(Environment.getExternalStorageDirectory(), context.getString(R.string.app_name));
                if (!dir.exists())
                    dir.mkdirs();
                // The name is app_name followed by a yyyyMMdd_HHmmss timestamp in the US locale.
                // Two saves in the same second produce the same name, and FileOutputStream
                // overwrites the earlier file.
                String fileName = context.getString(R.string.app_name) + df.format(new Date()) + (".png");

                File imageFile = new File(dir + "/" + fileName);

                // Try-with-resources closes the stream. For PNG the quality value 100 is ignored
                // because the format is lossless.
                try (FileOutputStream fos = new FileOutputStream(imageFile)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.flush();
                }

                // Scanning runs asynchronously, so the path is returned before the gallery has
                // indexed the file.
                scanToGallery(imageFile, context);
                return imageFile.getAbsolutePath();

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // This block runs after a successful write too, so all three bitmaps are recycled
                // once the PNG is on disk.
                viewToCapture.setDrawingCacheEnabled(false);
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }

                if (baseBitmap != null && !baseBitmap.isRecycled()) {
                    baseBitmap.recycle();
                }
                if (overlayBitmap != null && !overlayBitmap.isRecycled()) {
                    overlayBitmap.recycle();
                }

            }
            // Reached only after an exception in the outer try.
            return null;

        }else{
            // With no image path, the base comes from the GPUImageView with its current filter
            // applied.
            Bitmap overlayBitmap = null;
            Bitmap bitmap = null;
            Bitmap mergedBitmap = null;

            try {
                SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
                viewToCapture.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
                viewToCapture.setDrawingCacheEnabled(true);

                viewToCapture.buildDrawingCache();
                gpuImageView.setDrawingCacheEnabled(true);
                gpuImageView.buildDrawingCache();
                bitmap = gpuImageView.getGPUImage().getBitmapWithFilterApplied();
                overlayBitmap = viewToCapture.getDrawingCache();



                // mergeBitmaps returns null instead of throwing, so a null result ends the save
                // here; the finally block still recycles what was created.
                mergedBitmap = mergeBitmaps(bitmap, overlayBitmap);
                if (mergedBitmap == null)
                    return null;

                File dir = new File(Environment.getExternalStorageDirectory(), context.getString(R.string.app_name));
                if (!dir.exists())
                    dir.mkdirs();
                String fileName = context.getString(R.string.app_name) + df.format(new Date()) + (".png");

                File imageFile = new File(dir + "/" + fileName);

                try (FileOutputStream fos = new FileOutputStream(imageFile)) {
                    mergedBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.flush();
                }

                scanToGallery(imageFile, context);
                return imageFile.getAbsolutePath();

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                viewToCapture.setDrawingCacheEnabled(false);
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }

                if (mergedBitmap != null && !mergedBitmap.isRecycled()) {
                    mergedBitmap.recycle();
                }
                if (overlayBitmap != null && !overlayBitmap.isRecycled()) {
                    overlayBitmap.recycle();
                }

            }
            return null;

        }
    }


    /**
     * Scan failures are only printed. On success the callback logs the scanned path.
     */
    private static void scanToGallery(File imagePath, Context context){
        try {
            MediaScannerConnection.scanFile(context, new String[]{imagePath.getAbsolutePath()}, null, ImageSaver::logGalleryAdded);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    private static void logGalleryAdded(String path, Uri uri){
        Log.d("_TAG_", "Image Added to Gallery: " + path);
    }



    /**
     * Returns null when the external files directory is unavailable; otherwise the "sticker"
     * directory is created if it does not exist.
     */
    public static File getStickerDir(Context context) {
        File directoryPath;
        // Get the directory for the app's private files directory.
        directoryPath = context.getExternalFilesDir("sticker");
        if (directoryPath != null && !directoryPath.exists()) {
            directoryPath.mkdirs();
        }

        return directoryPath;
    }


    /**
     * Returns an absolute path with a trailing slash. When no external files directory exists, it
     * shows a toast and returns "".
     */
    private static String getFilesDirPath(Context context) {
        File directoryPath;
        String dirPath = "";
        // Get the directory for the app's private files directory.
        directoryPath = context.getExternalFilesDir("files");
        if (directoryPath != null) {
            if (!directoryPath.exists()) {
                directoryPath.mkdirs();
            }
            dirPath = directoryPath.getAbsolutePath() + "/";
        }else {
            Toast.makeText(context,"Sorry, not able to create directory!",Toast.LENGTH_SHORT).show();
        }

        return dirPath;
    }


}
