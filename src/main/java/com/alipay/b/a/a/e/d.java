package com.alipay.b.a.a.e;

import android.content.Context;

public class d
{
    /**
     * Always returns null.
     */
    public static String a() {

        return null;
    }

    public static a_2 a(Context context, String appKey) {
        if (context == null) {
            return null;
        }
        // A null context gives null and skips creating a_2.
        return b_2.a(context, appKey);
    }

    public static com.alipay.b.a.a.e.b.a_2 b(Context context, String appKey) {
        if (context == null) {
            return null;
        }
        return com.alipay.b.a.a.e.b.b_2.a(context, appKey);
    }

}
