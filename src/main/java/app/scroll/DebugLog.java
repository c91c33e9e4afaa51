package app.scroll;

/**
 * Log sink that discards every message, so print has no effect.
 */
public class DebugLog {
    // Intentionally does nothing.
    public static void print(String str) {
    }
}
