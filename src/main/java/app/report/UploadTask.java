/*
 * Runs one data report call on a background thread and stores the outcome in RpcReporter's static
 * lastResult, where report polls for it.
 */
package app.report;

import com.alipay.tscenter.biz.rpc.report.general.model.DataReportRequest;
import com.alipay.tscenter.biz.rpc.report.general.model.DataReportResult;

import util.CommonUtils;

public class UploadTask implements Runnable{
    public final RpcReporter reporter ;
    public final DataReportRequest request;
    public UploadTask(RpcReporter reporter, DataReportRequest request){
        this.reporter = reporter;
        this.request = request;
    }
    @Override
    public void run() {
        try {
            RpcReporter.setLastResult(RpcReporter.getDataReportService(reporter).reportData(request));
        } catch (Throwable rEx) {
            // A failure still stores a result, with success false and the error text in
            // resultCode, so the waiting report returns it before its timeout.
            DataReportResult lastResult = new DataReportResult();
            RpcReporter.setLastResult(lastResult);
            RpcReporter.getLastResult().success = false;
            RpcReporter.getLastResult().resultCode = "static data rpc upload error, " + CommonUtils.throwableToString(rEx);
        }
    }
}
