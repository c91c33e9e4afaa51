/*
 * Turns game milestones into AppsFlyer in-app events: each public method fills a map with the
 * library's standard parameter keys and hands it to logEvent, which sends it with the SDK's
 * context. The events reach AppsFlyer only once SevenPlaySDK.init() has started it; the class
 * keeps no state of its own.
 */
package upload;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;
import com.example.qiwan.sdk.main.entry.SevenPlaySDK;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports the game's attribution events (role created, level reached, purchase, gift claimed) to
 * AppsFlyer, which SevenPlaySDK.init() starts.
 */
public class UploadManager {

    /**
     * The holder class is initialised by the JVM on first access, so the instance is created
     * lazily on the first getInstance call.
     */
    public static final class SingletonHolder {
        public static final UploadManager instance = new UploadManager();
    }

    public static UploadManager getInstance() {
        return SingletonHolder.instance;
    }

    public void onCreateRole() {
        logEvent(AFInAppEventType.COMPLETE_REGISTRATION, new HashMap<>());
    }

    public void onLevelUp(int level) {
        Map<String, Object> values = new HashMap<>();
        values.put(AFInAppEventParameterName.LEVEL, level);
        logEvent(AFInAppEventType.LEVEL_ACHIEVED, values);
    }

    /**
     * A completed purchase of the order.
     */
    public void report(String orderId, String money, String payType, String extra) {
        Map<String, Object> values = new HashMap<>();
        values.put(AFInAppEventParameterName.ORDER_ID, orderId);
        // Revenue goes as the text the caller passes, e.g. "4.99", without conversion to a number.
        values.put(AFInAppEventParameterName.REVENUE, money);
        values.put(AFInAppEventParameterName.CONTENT_TYPE, payType);
        values.put(AFInAppEventParameterName.DESCRIPTION, extra);
        logEvent(AFInAppEventType.PURCHASE, values);
    }

    /**
     * A gift claimed from the gift bag.
     */
    public void report(String id) {
        Map<String, Object> values = new HashMap<>();
        values.put(AFInAppEventParameterName.CONTENT_ID, id);
        logEvent("gift_claim", values);
    }

    private void logEvent(String eventName, Map<String, Object> values) {
        AppsFlyerLib.getInstance().logEvent(SevenPlaySDK.getContext(), eventName, values);
    }
}
