/*
 * Contract for sending a log string or a data report request to a remote service and returning the
 * outcome.
 */
package app.report;

import com.alipay.tscenter.biz.rpc.report.general.model.DataReportRequest;
import com.alipay.tscenter.biz.rpc.report.general.model.DataReportResult;

import org.json.JSONException;

public interface Reporter {
    public boolean logCollect(String log) throws JSONException ;
    public DataReportResult report(DataReportRequest request) throws InterruptedException ;

}
