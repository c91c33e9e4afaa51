/*
 * Starts AppsFlyer attribution tracking for the SDK's application context and logs whatever
 * attribution data or errors AppsFlyer reports back. initAnalytics builds a listener whose four
 * callbacks only write to the debug log. It passes that listener to init together with the key and
 * the application, then calls start and turns on the library's debug logging.
 */
package app.analytics;

import android.app.Application;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.example.qiwan.sdk.main.entry.SevenPlaySDK;

import java.util.Map;

public class AppsFlyerSetup {
    public static void initAnalytics(){
        Application application  = SevenPlaySDK.getContext();
        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> map) {
                // Logs one line per key, so an empty map logs nothing.
                for (String attrName : map.keySet()) {
                    Log.d("LOG_TAG", "attribute: " + attrName + " = " + map.get(attrName));
                }
            }

            @Override
            public void onConversionDataFail(String s) {
                Log.d("LOG_TAG", "error getting conversion data: " + s);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> map) {
                for (String attrName : map.keySet()) {
                    Log.d("LOG_TAG", "attribute: " + attrName + " = " + map.get(attrName));
                }
            }

            @Override
            public void onAttributionFailure(String s) {
                Log.d("LOG_TAG", "error onAttributionFailure : " + s);
            }
        };
        AppsFlyerLib.getInstance().init("YOUR_APPSFLYER_DEV_KEY", conversionListener, application);
        AppsFlyerLib.getInstance().start(application);
        AppsFlyerLib.getInstance().setDebugLog(true);
    }


}
