/*
 * Keeps one reporter for the whole process, whose report and uploadLog calls go through a single
 * shared channel. getInstance must first succeed with a non-null context, because that call
 * fetches the channel from ReportFactory and creates the instance. Later calls return the same
 * instance and ignore their context and app key.
 */
package com.alipay.b.a.a.e.b;

import android.content.Context;

import com.alipay.b.a.a.e.a.ReportConverter;
import com.alipay.b.a.a.e.a.ReportRequest;
import com.alipay.b.a.a.e.a.ReportResult;
import com.alipay.b.a.a.e.ReportChannel;
import com.alipay.b.a.a.e.ReportFactory;
import com.alipay.tscenter.biz.rpc.report.general.model.DataReportRequest;

import org.json.JSONException;

public class ReporterImpl implements Reporter
{

    private static Reporter     sInstance = null;

    private static ReportChannel sChannel   = null;

    public static Reporter getInstance(Context ctx, String appKey) {
        if (ctx == null) {
            return null;
        }
        if (sInstance == null) {
            // The channel is stored before the instance, so whenever sInstance is set, sChannel
            // has already been assigned.
            sChannel = ReportFactory.getChannel(ctx, appKey);
            sInstance = new ReporterImpl();
        }
        return sInstance;
    }

    @Override
    public ReportResult report(ReportRequest reportData) throws InterruptedException {
        DataReportRequest request = ReportConverter.toRequest(reportData);
        // reportData is converted into a DataReportRequest, sent through sChannel, and the reply
        // is converted back. sChannel is null until getInstance has run once.
        return ReportConverter.toResult(sChannel.report(request));
    }

    @Override
    public boolean uploadLog(String jsonString) throws JSONException {
        // The JSON text is passed through unchanged, and any JSONException from the channel
        // reaches the caller.
        return sChannel.uploadLog(jsonString);
    }

}
