package util;

/**
 * Text test of app.config2.SdkConfig: whether a value (the app signature) is present.
 */
public final class TextChecker {

    private TextChecker() {
    }

    /** True when the text holds something other than whitespace. */
    public static boolean test(String text) {
        return !CommonUtils.isBlank(text);
    }
}
