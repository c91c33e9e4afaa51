/*
 * Public fields that carry app identity, channel, platform and error values, with no behaviour.
 */
package app.config2;

import java.util.Map;

public class AppParams {
    public String appId;
    public String appKey;
    public String signature;
    public String packageName;
    public String version;
    public Map<String, String> extras;
    public String channel;
    public String platform;
    public String enabled;
    public String errorMessage;
}
