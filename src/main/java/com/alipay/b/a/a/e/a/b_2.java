package com.alipay.b.a.a.e.a;

import com.alipay.tscenter.biz.rpc.report.general.model.DataReportRequest;
import com.alipay.tscenter.biz.rpc.report.general.model.DataReportResult;

public class b_2
{
    public static DataReportRequest a(d reportData) {
        DataReportRequest request = new DataReportRequest();
        request.bizType = reportData.bizType;
        request.rpcVersion = reportData.rpcVersion;
        request.os = reportData.os;
        request.bizData = reportData.bizData;
        request.deviceData = reportData.deviceData;
        return request;
    }

    public static c a(DataReportResult result) {
        c reportResult = new c();
        if (result != null) {
            reportResult.success = result.success;
            reportResult.resultCode = result.resultCode;
            reportResult.resultData = result.resultData;
        }
        return reportResult;
    }
}
