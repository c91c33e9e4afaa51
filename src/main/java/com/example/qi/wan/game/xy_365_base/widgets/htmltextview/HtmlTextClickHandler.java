package com.example.qi.wan.game.xy_365_base.widgets.htmltextview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.widget.TextView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Makes the links of a TextView's HTML clickable and loads its images. Each image is fetched on a
 * background thread; when it arrives the TextView is laid out again. With matchParentWidth an image
 * is scaled to the TextView's width, otherwise it keeps its size (shrunk to fit when wider).
 */
public class HtmlTextClickHandler implements Html.ImageGetter {

    private static final String TAG = "HtmlTextClickHandler";

    private final TextView textView;
    private final boolean matchParentWidth;

    public HtmlTextClickHandler(TextView textView, boolean matchParentWidth) {
        this.textView = textView;
        this.matchParentWidth = matchParentWidth;
    }

    void attach() {
        if (textView != null) {
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    @Override
    public Drawable getDrawable(final String source) {
        final UrlDrawable drawable = new UrlDrawable();
        if (textView == null || source == null || source.isEmpty()) {
            return drawable;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = download(source);
                if (bitmap == null) {
                    return;
                }
                textView.post(new Runnable() {
                    @Override
                    public void run() {
                        show(drawable, bitmap);
                    }
                });
            }
        }, TAG).start();
        return drawable;
    }

    private void show(UrlDrawable drawable, Bitmap bitmap) {
        BitmapDrawable image = new BitmapDrawable(textView.getResources(), bitmap);
        int available = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
        int width = image.getIntrinsicWidth();
        int height = image.getIntrinsicHeight();
        if (available > 0 && (matchParentWidth || width > available)) {
            height = (int) ((long) height * available / Math.max(1, width));
            width = available;
        }
        image.setBounds(0, 0, width, height);
        drawable.image = image;
        drawable.setBounds(0, 0, width, height);
        // Setting the same text again makes the TextView measure the new image size.
        textView.setText(textView.getText());
    }

    private static Bitmap download(String source) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(source).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            InputStream in = connection.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            Log.w(TAG, "image load failed: " + source, e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Stands in the text for an image until the image arrives.
     */
    private static class UrlDrawable extends BitmapDrawable {
        Drawable image;

        @Override
        public void draw(Canvas canvas) {
            if (image != null) {
                image.draw(canvas);
            }
        }
    }
}
