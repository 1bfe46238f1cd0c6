/*
 * Copies fields one by one between the module's own report request and result types and the RPC
 * model types.
 */
package com.alipay.b.a.a.e.a;

import com.alipay.tscenter.biz.rpc.report.general.model.DataReportRequest;
import com.alipay.tscenter.biz.rpc.report.general.model.DataReportResult;

public class ReportConverter
{
    /**
     * Fields are copied by reference, so the bizData and deviceData maps are shared with
     * reportData, not duplicated.
     */
    public static DataReportRequest toRequest(ReportRequest reportData) {
        DataReportRequest request = new DataReportRequest();
        request.bizType = reportData.bizType;
        request.rpcVersion = reportData.rpcVersion;
        request.os = reportData.os;
        request.bizData = reportData.bizData;
        request.deviceData = reportData.deviceData;
        return request;
    }

    public static ReportResult toResult(DataReportResult result) {
        ReportResult reportResult = new ReportResult();
        // A null RPC result still gives a ReportResult, with success false and code and data null,
        // so this never returns null.
        if (result != null) {
            reportResult.success = result.success;
            reportResult.resultCode = result.resultCode;
            reportResult.resultData = result.resultData;
        }
        return reportResult;
    }
}
