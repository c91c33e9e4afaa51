/*
 * Sends logs and data reports through remote service proxies that are created once per process
 * from a context and a gateway URL. report hands the request to an UploadTask thread and polls the
 * static lastResult until that thread stores a value. logCollect calls its service directly on the
 * caller's thread.
 */
package app.report;

import android.content.Context;

import com.alipay.android.phone.mrpc.core.aa;
import com.alipay.android.phone.mrpc.core.h;
import com.alipay.android.phone.mrpc.core.w;
import com.alipay.tscenter.biz.rpc.deviceFp.BugTrackMessageService;
import com.alipay.tscenter.biz.rpc.report.general.DataReportService;
import com.alipay.tscenter.biz.rpc.report.general.model.DataReportRequest;
import com.alipay.tscenter.biz.rpc.report.general.model.DataReportResult;

import org.json.JSONException;
import org.json.JSONObject;

import util.CommonUtils;

public class RpcReporter implements Reporter {
    public w rpcFactory = null;
    public BugTrackMessageService bugTrackService = null;
    public DataReportService dataReportService = null;

    public static RpcReporter instance;

    /**
     * Both service proxies are built from the same factory and the same env object, which received
     * gatewayUrl.
     */
    public RpcReporter(Context context, String gatewayUrl) {
        aa env = new aa();
        env.a(gatewayUrl);
        rpcFactory = new h(context);
        bugTrackService = rpcFactory.a(BugTrackMessageService.class, env);
        // 数据上报
        dataReportService = rpcFactory.a(DataReportService.class, env);
    }

    /**
     * Synchronized so that concurrent first calls create only one instance; once it exists, later
     * arguments are ignored.
     */
    public static synchronized RpcReporter getInstance(Context context, String gatewayUrl) {
        if (instance == null) {
            instance = new RpcReporter(context, gatewayUrl);
        }
        return instance;
    }

    @Override
    public boolean logCollect(String log) throws JSONException {
        // Blank input returns false without a remote call. A failed remote call is swallowed and
        // leaves json null, so the result is also false. A non-blank reply that is not valid JSON
        // raises JSONException to the caller.
        if (CommonUtils.isBlank(log)){
            return false;
        }
        boolean success = false;

        if (bugTrackService != null) {
            String json = null;
            try {
                json = bugTrackService.logCollect(CommonUtils.encode(log));
            } catch (Throwable rEx) {
            }
            if (!CommonUtils.isBlank(json)) {
                JSONObject obj = new JSONObject(json);
                success = (Boolean) obj.get("success");
            }
        }
        return success;
    }

    public static volatile DataReportResult lastResult;
    private static final Object reportLock = new Object();

    /**
     * Blocks the caller, polling every 50 ms, until the upload thread stores a result or 6001
     * polls (about 300 s) pass. Returns null on timeout or when there is no service. One report
     * runs at a time, since every reporter shares lastResult.
     */
    @Override
    public DataReportResult report(DataReportRequest request) throws InterruptedException {
        if (request == null) {
            return null;
        }
        synchronized (reportLock) {
            if (dataReportService != null) {
                // Cleared before the thread starts so the poll below waits for this request's
                // result and does not stop on the previous one.
                lastResult = null;
                // 开启线程发送请求
                new Thread(new UploadTask(this, request)).start();
                // wait until the upload thread stores a result
                for (int i = 300 * 1000; lastResult == null && i >= 0; i -= 50) {
                    Thread.sleep(50);
                }
            }
            // If the upload thread finishes after the wait ends, its result stays in lastResult
            // until the next report clears it.
            return lastResult;
        }
    }
    public static DataReportService getDataReportService(RpcReporter rpc){
        return rpc.dataReportService;
    }
    public static DataReportResult getLastResult(){
        return lastResult;
    }
    public static DataReportResult setLastResult(DataReportResult result){
        lastResult = result;
        return result;
    }
}
