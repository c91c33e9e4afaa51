// Stand-in for Luban (top.zibin.luban), which is not served: an image compressor. Each loaded
// image larger than ignoreBy KB that the filter accepts is decoded, scaled down by a power of two
// until its long side is at most 1280 px, and written as a JPEG (PNG when focusAlpha keeps an
// alpha channel) into the target directory; a file it cannot decode is copied there unchanged.
// Smaller or filtered-out files are returned as they are. Work runs off the main thread; the
// listener is called on the main thread.
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class Luban {

    private static final int MAX_SIDE = 1280;

    private final Context context;
    private final List<String> paths = new ArrayList<>();
    private int ignoreKb = 100;
    private String targetDir;
    private boolean focusAlpha;
    private CompressionPredicate predicate;
    private OnCompressListener listener;

    private Luban(Context context) {
        this.context = context;
    }

    public static Luban with(Context context) {
        return new Luban(context);
    }

    public Luban load(String path) {
        paths.add(path);
        return this;
    }

    public Luban ignoreBy(int kb) {
        this.ignoreKb = kb;
        return this;
    }

    public Luban setTargetDir(String targetDir) {
        this.targetDir = targetDir;
        return this;
    }

    public Luban setFocusAlpha(boolean focusAlpha) {
        this.focusAlpha = focusAlpha;
        return this;
    }

    public Luban filter(CompressionPredicate predicate) {
        this.predicate = predicate;
        return this;
    }

    public Luban setCompressListener(OnCompressListener listener) {
        this.listener = listener;
        return this;
    }

    public void launch() {
        final Handler main = new Handler(Looper.getMainLooper());
        for (final String path : paths) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) listener.onStart();
                }
            });
            // Each loaded path gets a thread of its own here, so with several paths the onSuccess
            // and onError calls can come back in any order, unlike Luban, which runs the tasks one
            // after another on AsyncTask's serial executor.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    File result = null;
                    Throwable error = null;
                    try {
                        result = compress(path);
                    } catch (Throwable e) {
                        error = e;
                    }
                    final File file = result;
                    final Throwable failure = error;
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener == null) return;
                            if (failure != null) listener.onError(failure);
                            else listener.onSuccess(file);
                        }
                    });
                }
            }, "Luban").start();
        }
    }

    private File compress(String path) throws IOException {
        File source = new File(path);
        if (!source.isFile()) throw new IOException("No image at " + path);
        if (predicate != null && !predicate.apply(path)) return source;
        if (source.length() <= ignoreKb * 1024L) return source;

        // With no target directory this stub writes straight into the app's internal cache
        // directory, unlike Luban, which by default uses a luban_disk_cache folder inside the
        // external cache directory.
        File dir = new File(targetDir != null ? targetDir : context.getCacheDir().getAbsolutePath());
        if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("Cannot create " + dir);

        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        int sample = 1;
        int longSide = Math.max(bounds.outWidth, bounds.outHeight);
        while (longSide / sample > MAX_SIDE) sample *= 2;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = bounds.outWidth > 0 ? BitmapFactory.decodeFile(path, options) : null;

        String stamp = System.currentTimeMillis() + "_" + (int) (Math.random() * 1000);
        if (bitmap == null) {
            File copy = new File(dir, stamp + "_" + source.getName());
            copyFile(source, copy);
            return copy;
        }
        boolean png = focusAlpha && bitmap.hasAlpha();
        File out = new File(dir, stamp + (png ? ".png" : ".jpg"));
        OutputStream stream = new FileOutputStream(out);
        try {
            bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 60, stream);
        } finally {
            stream.close();
            bitmap.recycle();
        }
        return out;
    }

    private static void copyFile(File from, File to) throws IOException {
        InputStream in = new FileInputStream(from);
        try {
            OutputStream out = new FileOutputStream(to);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) out.write(buffer, 0, read);
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
