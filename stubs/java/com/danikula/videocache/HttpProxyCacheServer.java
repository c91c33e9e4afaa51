// Stand-in for AndroidVideoCache (com.danikula.videocache.HttpProxyCacheServer), which is not
// served. The SDK only constructs it (SevenPlaySDK.videoProxy); nothing asks it for a proxy URL.
package com.danikula.videocache;

import android.content.Context;

public class HttpProxyCacheServer {

    private final Context context;

    public HttpProxyCacheServer(Context context) {
        this.context = context.getApplicationContext();
    }
}
