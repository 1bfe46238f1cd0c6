/*
 * Carries one Alipay payment: the order number, the order string handed to the SDK, and the result
 * map stored once payment returns.
 */
package com.norronor.freebuy.pay;

import java.util.Map;

/**
 * 支付宝信息
 *
 */
public class PayInfo {
	private String orderNo;
	private String orderInfo;
	/**
	 * Null until the payment thread in PayManager sets it; handlePayResult reads it afterwards.
	 */
	private Map<String, String> resultMap;
	
	public PayInfo(String orderNo, String orderInfo) {
		this.orderNo = orderNo;
		this.orderInfo = orderInfo;
	}
	
	public String getOrderNo() {
		return orderNo;
	}
	
	public void setResultMap(Map<String, String> resultMap) {
		this.resultMap = resultMap;
	}
	
	public Map<String, String> getResultMap() {
		return resultMap;
	}
	
	public String getOrderInfo() {
		return orderInfo;
	}
	
}
