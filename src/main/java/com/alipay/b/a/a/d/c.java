package com.alipay.b.a.a.d;

import org.json.JSONException;

final class c implements Runnable
{
    private final b_2 a;

    c(b_2 cleaner) {
        this.a = cleaner;
    }

    @Override
    public void run() {
        try {
            this.a.b();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
