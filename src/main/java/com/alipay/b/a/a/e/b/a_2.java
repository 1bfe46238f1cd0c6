package com.alipay.b.a.a.e.b;

import com.alipay.b.a.a.e.a.c;
import com.alipay.b.a.a.e.a.d;

import org.json.JSONException;

public interface a_2
{
    c a(d reportData) throws InterruptedException;

    boolean a(String json) throws JSONException;
}
