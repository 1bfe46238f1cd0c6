/*
 * Reports a request in the module's own types and uploads a JSON log string; LogCleaner reads a
 * false upload as failure.
 */
package com.alipay.b.a.a.e.b;

import com.alipay.b.a.a.e.a.ReportRequest;
import com.alipay.b.a.a.e.a.ReportResult;

import org.json.JSONException;

public interface Reporter
{
    ReportResult report(ReportRequest reportData) throws InterruptedException;

    boolean uploadLog(String json) throws JSONException;
}
