/*
 * Wraps another Glide target and turns download progress for the current model into callbacks.
 * When a load starts, the target registers itself with VideoListGlideModule under a key made from
 * the model and reports progress of 0 out of Long.MAX_VALUE. On success, failure or clear, it lets
 * the subclass free its resources, unregisters that key and drops the model. The idle flag gates
 * onProgress, so reports that arrive while no load is running are ignored.
 */
package com.example.qiwan.sdk.album.view.album_video_view;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.Target;

import app.video.ForwardingTarget;

/**
 * 加载进度接收器
 */
public abstract class ProgressTarget<T, Z> extends ForwardingTarget<Z> implements VideoListGlideModule.ProgressListener {

    public T model;
    /**
     * True outside a load, and while it is true onProgress ignores every report. beginLoad clears
     * it and release sets it again.
     */
    public boolean idle = true;

    public ProgressTarget(Target<Z> target) {
        this(null, target);
    }

    public ProgressTarget(T model, Target<Z> target) {
        super(target);
        this.model = model;
    }

    // 取消当前请求并更换模型
    public final void setModel(T newModel) {
        Glide.clear(this);
        this.model = newModel;
    }

    /**
     * The listener is both added and removed under this key, so an override must map the same
     * model to the same key both times.
     */
    public String toKey(T model) {
        return String.valueOf(model);
    }

    public final void beginLoad() {
        VideoListGlideModule.addListener(toKey(model), this);
        idle = false;
        // Passing Long.MAX_VALUE as the total sends this first report to onUnknownTotal, because
        // idle was cleared just above.
        onProgress(0, Long.MAX_VALUE);
    }

    public final void release() {
        idle = true;
        // The key is taken from the model that was loading. The model is cleared only after the
        // listener has been removed.
        T oldModel = model;
        onReleaseResources();
        VideoListGlideModule.removeListener(toKey(oldModel));
        model = null;
    }

    @Override
    public void onLoadStarted(Drawable placeholder) {
        super.onLoadStarted(placeholder);
        beginLoad();
    }

    @Override
    public void onLoadCleared(Drawable placeholder) {
        release();
        super.onLoadCleared(placeholder);
    }

    @Override
    public void onResourceReady(Z resource, GlideAnimation<? super Z> glideAnimation) {
        release();
        super.onResourceReady(resource, glideAnimation);
    }

    @Override
    public void onLoadFailed(Exception e, Drawable errorDrawable) {
        release();
        super.onLoadFailed(e, errorDrawable);
    }

    @Override
    public void onProgress(long bytesRead, long expectedLength) {
        if (idle) {
            return;
        }
        if (expectedLength == Long.MAX_VALUE) {
            onUnknownTotal();
            return;
        }
        // A report counts as complete only when bytesRead equals the total. For example, 1024 of
        // 1024 calls onComplete, while 512 of 1024 calls onProgressUpdate.
        if (bytesRead == expectedLength) {
            onComplete();
        } else {
            onProgressUpdate(bytesRead, expectedLength);
        }
    }

    public abstract void onProgressUpdate(long bytesRead, long expectedLength);

    public abstract void onComplete();

    public abstract void onUnknownTotal();

    public abstract void onReleaseResources();
}
