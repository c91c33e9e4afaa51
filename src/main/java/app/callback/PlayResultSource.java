package app.callback;

/**
 * Accepts a listener for play results.
 */
public interface PlayResultSource<N> {
    void setPlayResultListener(PlayResultListener listener);
}
