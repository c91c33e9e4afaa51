/*
 * Turns a Drawable into a Bitmap, either directly or on the IO thread executor with the result
 * handed back on the main thread. loadBitmap queues decodeAndDeliver on the IO executor, which
 * calls toBitmap and then posts the callback to the main executor. toBitmap returns null for null
 * input or a failed render.
 */
package com.example.qi.wan.game.xy_365_base.widgets.bubble_image_iew;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import androidx.arch.core.executor.ArchTaskExecutor;

public class BitmapUtil {

    /**
     * This is used for {@link BitmapUtil#loadBitmap(Drawable, BitmapCallback)} method to decode a bitmap on background thread.
     */
    public interface BitmapCallback {
        void onBitmapReady(Bitmap bitmap);
    }

    /**
     * The nested holder means INSTANCE is built only when SingletonHolder is first touched.
     */
    public static final class SingletonHolder {
        public static final BitmapUtil INSTANCE = new BitmapUtil();

        public static BitmapUtil getInstance() {
            return INSTANCE;
        }
    }

    public static BitmapUtil getInstance() {
        return SingletonHolder.getInstance();
    }

    public BitmapUtil() {
    }

    private void decodeAndDeliver(final Drawable drawable, final BitmapCallback callback) {
        final Bitmap finalBitmap = toBitmap(drawable);
        // The callback runs on the main thread even when finalBitmap is null.
        ArchTaskExecutor.getMainThreadExecutor().execute(() -> {
            if (callback != null) callback.onBitmapReady(finalBitmap);
        });
    }

    public final Bitmap toBitmap(final Drawable   drawable ) {
        if(drawable == null) return null;

        if (drawable instanceof BitmapDrawable) {
            // Returns the drawable's own bitmap rather than a copy.
            return ((BitmapDrawable) drawable).getBitmap();
        }

        // Drawables with no intrinsic size report -1, so max(-1, 2) gives a 2-pixel side instead
        // of an invalid size.
        int width  = Math.max(drawable.getIntrinsicWidth() , 2);
        int height = Math.max(drawable.getIntrinsicHeight(), 2);
        Bitmap bitmap = null;
        try {
            // Only hand the bitmap out once drawing has completed without error
            final Bitmap created = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            final Canvas canvas = new Canvas(created);
            drawable.setBounds(0 ,0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            bitmap = created;
        } catch (Throwable t) {
            t.printStackTrace();
            Log.w("BitmapUtil", "Failed to create bitmap from drawable!" );
        }
        return bitmap;
    }

    public void loadBitmap(Drawable srcDrawable , BitmapCallback callback) {
        ArchTaskExecutor.getIOThreadExecutor().execute(() -> decodeAndDeliver(srcDrawable, callback));
    }
}
