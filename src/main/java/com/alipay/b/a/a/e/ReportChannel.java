/*
 * Sends a data report request and returns its result; uploads a JSON log string and returns a
 * boolean.
 */
package com.alipay.b.a.a.e;

import com.alipay.tscenter.biz.rpc.report.general.model.DataReportRequest;
import com.alipay.tscenter.biz.rpc.report.general.model.DataReportResult;

public interface ReportChannel
{
    DataReportResult report(DataReportRequest request);

    boolean uploadLog(String json);
}
