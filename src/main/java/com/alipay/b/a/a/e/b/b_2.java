package com.alipay.b.a.a.e.b;

import android.content.Context;

import com.alipay.b.a.a.e.a.c;
import com.alipay.b.a.a.e.d;
import com.alipay.tscenter.biz.rpc.report.general.model.DataReportRequest;

import org.json.JSONException;

public class b_2 implements a_2
{

    private static a_2     a = null;

    private static com.alipay.b.a.a.e.a_2 b   = null;

    /**
     * Lazily created shared instance with no locking. appKey is used only on the first call. Later
     * calls return the first instance whatever key they pass.
     */
    public static a_2 a(Context ctx, String appKey) {
        if (ctx == null) {
            return null;
        }
        if (a == null) {
            b = d.a(ctx, appKey);
            a = new b_2();
        }
        return a;
    }

    @Override
    public c a(com.alipay.b.a.a.e.a.d reportData) throws InterruptedException {
        DataReportRequest request = com.alipay.b.a.a.e.a.b_2.a(reportData);
        // reportData is converted into a DataReportRequest, sent through b, and the reply is
        // converted back. b is null until a(Context, String) has run once.
        return com.alipay.b.a.a.e.a.b_2.a(b.a(request));
    }

    @Override
    public boolean a(String jsonString) throws JSONException {
        return b.a(jsonString);
    }

}
