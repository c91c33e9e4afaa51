package app.callback;

/**
 * Receives play results and dialog visibility events.
 */
public interface PlayResultListener {
    /**
     * Reports a result.
     *
     * @param success whether it succeeded
     */
    void onResult(boolean success,String msg);
    void onVanish();
    void onShowDialog(boolean bShow);
}
