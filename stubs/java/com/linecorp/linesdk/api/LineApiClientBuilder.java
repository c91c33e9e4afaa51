// Stand-in for the LINE SDK (com.linecorp.linesdk.api.LineApiClientBuilder).
package com.linecorp.linesdk.api;

import android.content.Context;

public class LineApiClientBuilder {

    /**
     * Both arguments are ignored here, unlike the SDK.
     */
    public LineApiClientBuilder(Context context, String channelId) {
    }

    public LineApiClient build() {
        return new LineApiClient();
    }
}
