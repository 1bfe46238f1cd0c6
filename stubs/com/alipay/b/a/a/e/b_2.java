// Stand-in for the report channel to Alipay's security server (can't be reached from here): every report is refused.
package com.alipay.b.a.a.e;

import android.content.Context;

import com.alipay.tscenter.biz.rpc.report.general.model.DataReportRequest;
import com.alipay.tscenter.biz.rpc.report.general.model.DataReportResult;

public class b_2
{
    public static a_2 a(Context context, String appKey) {
        return new a_2() {
            @Override
            public DataReportResult a(DataReportRequest request) {
                return new DataReportResult();
            }

            @Override
            public boolean a(String json) {
                return false;
            }
        };
    }
}
