package remote;

import android.content.Context;

import app.report.RpcReporter;

/**
 * The RPC reporter as a RemoteReporter, shared through one instance whose gateway URL is fixed by
 * the first call.
 */
public class RemoteRpcReporter extends RpcReporter implements RemoteReporter {

    private static RemoteRpcReporter remoteInstance;

    public RemoteRpcReporter(Context context, String gatewayUrl) {
        super(context, gatewayUrl);
    }

    public static synchronized RemoteRpcReporter getInstance(Context context, String gatewayUrl) {
        if (remoteInstance == null) {
            remoteInstance = new RemoteRpcReporter(context, gatewayUrl);
        }
        return remoteInstance;
    }
}
