// Stand-in for the LINE SDK (com.linecorp.linesdk.LineApiResponseCode): outcome of a LINE call.
package com.linecorp.linesdk;

public enum LineApiResponseCode {
    SUCCESS,
    CANCEL,
    INTERNAL_ERROR
}
