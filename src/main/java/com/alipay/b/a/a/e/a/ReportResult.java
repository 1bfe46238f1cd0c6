/*
 * Plain holder for a report outcome: success flag, result code and result data map.
 */
package com.alipay.b.a.a.e.a;

import java.util.Map;

public class ReportResult
{
    public boolean success;

    public String resultCode;

    public Map<String, String> resultData;
}
