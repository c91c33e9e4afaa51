/*
 * Extends the base config with app identity and status fields. getResultCode maps the debug flag,
 * the signature and the error text to a numeric code.
 */
package app.config2;

public class SdkConfig extends BaseConfig {
    public String appId;
    public String appKey;
    public String signature;
    public String packageName;
    public String version;

    public String platform;
    public String status;
    public String enabled;
    public String suffix = "";

    public int getResultCode() {
        // In debug mode the result is 2 if util.TextChecker.test accepts the signature, and 1
        // otherwise.
        if (debug) {
            if (util.TextChecker.test(signature)) {
                return 2;
            }
            return 1;
        } else {
            // Outside debug mode, only the exact text APPKEY_ERROR gives 3; any other error text,
            // including the default empty string, gives 2.
            if ("APPKEY_ERROR".equals(errorMessage)) {
                return 3;
            }
            return 2;
        }
    }

    public String getStatus() {
        return status == null ? "0" : status;
    }

    public boolean isEnabled() {
        return "1".equals(enabled);
    }
}
