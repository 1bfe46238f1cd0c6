/*
 * Gives callers a report channel or a reporter for a context and app key, or null when the context
 * is null.
 */
package com.alipay.b.a.a.e;

import android.content.Context;

public class ReportFactory
{
    public static String a() {

        return null;
    }

    public static ReportChannel getChannel(Context context, String appKey) {
        if (context == null) {
            return null;
        }
        // A null context gives null and skips creating the channel.
        return ReportChannels.create(context, appKey);
    }

    public static com.alipay.b.a.a.e.b.Reporter getReporter(Context context, String appKey) {
        if (context == null) {
            return null;
        }
        // ReporterImpl keeps one shared reporter, so the appKey only counts on the call that first
        // creates it.
        return com.alipay.b.a.a.e.b.ReporterImpl.getInstance(context, appKey);
    }

}
