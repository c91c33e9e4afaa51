/*
 * Returns the shared RPC-backed reporters, or null when no context is given.
 */
package app.report;

import android.content.Context;

import remote.RemoteReporter;
import remote.RemoteRpcReporter;

public class ReporterFactory {

    /**
     * RpcReporter keeps one instance, so context and gatewayUrl only take effect on the first call
     * that creates it.
     */
    public static Reporter createReporter(Context context, String gatewayUrl) {
        if (context == null) {
            return null;
        }
        //RPC调用框架
        return RpcReporter.getInstance(context, gatewayUrl);
    }
    public static RemoteReporter createRemoteReporter(Context context, String gatewayUrl) {
        if (context == null) {
            return null;
        }
        return RemoteRpcReporter.getInstance(context, gatewayUrl);
    }

    public static String getDefaultString(){
        return null;
    }
}
