/*
 * Keeps one lazily created HePay per payment type, loaded by reflection from a class name fixed in
 * the Type enum and initialised with that type's parameter map. initPaymetParams must be called
 * before the first getPay. getPay upper-cases the type, then reuses the cached instance or
 * creates, initialises and caches a new one. isPayInited and loadPay both work on that same cache.
 */
package com.selmelio.android;

import android.util.Log;

import com.selmelio.android.payment.HePay;

import java.util.HashMap;
import java.util.Map;

public class PaymentSupport {
	private static final PaymentSupport INSTANCE = new PaymentSupport();
	private static final String TAG = PaymentSupport.class.getSimpleName();

	private Map<String, Map<String, String>> paymentParams;

	private final Map<String, HePay> pays = new HashMap<String, HePay>();

	public static PaymentSupport getInstance() {
		return INSTANCE;
	}

	public void initPaymetParams(Map<String, Map<String, String>> paymentParams) {
		this.paymentParams = paymentParams;
	}

	public boolean isPayInited(String paymentType) {
		// pays are stored under upper-case keys
		return paymentType != null && pays.containsKey(paymentType.toUpperCase());
	}

	public void loadPay(String paymentType) {
		getPay(paymentType);
	}

	public HePay getPay(String paymentType) {
		String type = paymentType.toUpperCase();
		HePay pay = null;

		if (pays.containsKey(type)) {
			pay = pays.get(type);
		} else {
			// Type.valueOf throws IllegalArgumentException for a name outside the enum.
			Type payType = Type.valueOf(type);
			if (payType != null) {
				// createPay returns null when the class cannot be loaded or instantiated; getPay then
				// returns null and caches nothing.
				pay = createPay(payType.className);
				// Missing parameters throw even when the class loaded, and nothing is cached in
				// that case.
				Map<String, String> params = paymentParams.get(type);
				if (params == null) {
					Log.e(TAG, "payment params not find in config.json");
					throw new RuntimeException("payment params not find in config.json");
				}
				if (pay != null) {
					pay.init(params);
					pays.put(type, pay);
				}
			}
		}

		return pay;
	}

	private static final HePay createPay(String className) {
		HePay pay = null;
		try {
			pay = (HePay) Class.forName(className).newInstance();
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e.getCause());
		}
		return pay;
	}

	enum Type {
		MOBILE_MARKET("com.misarel.android.operatorpayment.iap.IAPPayment"),
		UNICOM("com.misarel.android.operatorpayment.uni.UniPayment"),
		TELECOM("com.misarel.android.operatorpayment.telecom.TelecomPayment"),
		MOBILE_GAME("com.misarel.android.operatorpayment.cmgame.CMGamePayment");

		private String className;

		private Type(String className) {
			this.className = className;
		}
	}

}
