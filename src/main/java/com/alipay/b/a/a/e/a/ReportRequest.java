/*
 * Plain holder for one report's type, RPC version, OS, business data and device data.
 */
package com.alipay.b.a.a.e.a;

import java.util.Map;

public class ReportRequest
{
    public String bizType;

    public String rpcVersion;

    public String os;

    public Map<String, String> bizData;

    public Map<String, String> deviceData;
}
