/*
 * Wraps another Glide target and passes each Target call on to it unchanged, so by default the
 * wrapper behaves exactly like the wrapped target.
 */
package app.video;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.target.Target;

/**
 * A Glide target that hands every call on to the target it wraps; subclasses override the calls
 * they want to watch.
 */
public abstract class ForwardingTarget<Z> implements Target<Z> {

    /**
     * Visible to subclasses so an override can still call through after it has seen a call.
     */
    protected final Target<Z> target;

    public ForwardingTarget(Target<Z> target) {
        this.target = target;
    }

    public Target<Z> getWrappedTarget() {
        return target;
    }

    @Override
    public void onLoadStarted(Drawable placeholder) {
        target.onLoadStarted(placeholder);
    }

    @Override
    public void onLoadFailed(Exception e, Drawable errorDrawable) {
        target.onLoadFailed(e, errorDrawable);
    }

    @Override
    public void onResourceReady(Z resource, GlideAnimation<? super Z> glideAnimation) {
        target.onResourceReady(resource, glideAnimation);
    }

    @Override
    public void onLoadCleared(Drawable placeholder) {
        target.onLoadCleared(placeholder);
    }

    @Override
    public void getSize(SizeReadyCallback cb) {
        // The wrapped target decides the size and calls cb once its dimensions are known.
        target.getSize(cb);
    }

    @Override
    public void setRequest(Request request) {
        // The request is held by the wrapped target, so getRequest on either object returns the
        // same request for clearing.
        target.setRequest(request);
    }

    @Override
    public Request getRequest() {
        return target.getRequest();
    }

    @Override
    public void onStart() {
        target.onStart();
    }

    @Override
    public void onStop() {
        target.onStop();
    }

    @Override
    public void onDestroy() {
        target.onDestroy();
    }
}
