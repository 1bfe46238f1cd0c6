package com.norronor.freebuy.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

// 微信分享回调，处理逻辑全部由 WXCallbackActivity 完成
public class WXEntryActivity extends WXCallbackActivity {
}
