package com.alipay.b.a.a.e;

import com.alipay.tscenter.biz.rpc.report.general.model.DataReportRequest;
import com.alipay.tscenter.biz.rpc.report.general.model.DataReportResult;

public interface a_2
{
    DataReportResult a(DataReportRequest request);

    boolean a(String json);
}
