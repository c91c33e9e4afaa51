package com.example.qi.wan.game.xy_365_base.uitl;

/**
 * Told how an image load ended. The exception may be null when the loader gives none.
 */
public interface ImageLoadCallback {

    void onSuccess();

    void onError(Exception e);
}
