/*
 * Passes the application to Helper.install; IAPPayment calls it before creating Purchase.
 */
package com.misarel.android.operatorpayment.iap;

import android.app.Application;

import com.secneo.mmb.Helper;

public class CMCCPaymentSDKHelper {

	public static void installProtectedCode(Application app) {
		Helper.install(app);
	}

}
