// Stand-in for the report channel to Alipay's security server (can't be reached from here): every report is refused.
package com.alipay.b.a.a.e;

import android.content.Context;

import com.alipay.tscenter.biz.rpc.report.general.model.DataReportRequest;
import com.alipay.tscenter.biz.rpc.report.general.model.DataReportResult;

public class ReportChannels
{
    public static ReportChannel create(Context context, String appKey) {
        return new ReportChannel() {
            @Override
            public DataReportResult report(DataReportRequest request) {
                return new DataReportResult();
            }

            @Override
            public boolean uploadLog(String json) {
                return false;
            }
        };
    }
}
