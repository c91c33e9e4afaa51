// Stand-in for the LINE SDK (com.linecorp.linesdk.api.LineApiClient): the stand-in keeps no LINE
// session on the device, so logout has nothing to revoke and succeeds.
package com.linecorp.linesdk.api;

import com.linecorp.linesdk.LineApiResponseCode;

public class LineApiClient {

    LineApiClient() {
    }

    public LineApiResponseCode logout() {
        return LineApiResponseCode.SUCCESS;
    }
}
