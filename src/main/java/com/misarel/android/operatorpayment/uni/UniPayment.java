/*
 * Adapts HePay to the Unicom Utils SDK. init stores the paycode field, keeps the current activity
 * as the context, initialises the shared SDK instance through initSDK and keeps that instance for
 * payments. buy wraps the order so its pay code is read under the fixed key "uniPayCode", then
 * runs doPayment on the UI thread. doPayment checks device state and the pay code before calling
 * the SDK. Its rejections are posted to the GL thread, while SDK results reach the callback
 * directly from the listener.
 */
package com.misarel.android.operatorpayment.uni;

import android.content.Context;
import android.util.Log;

import com.selmelio.android.HeContext;
import com.selmelio.android.InvokeCallback;
import com.selmelio.android.payment.GoodsMeta;
import com.selmelio.android.payment.HeOrder;
import com.selmelio.android.payment.HePay;
import com.selmelio.android.payment.OrderIdGenerator;
import com.selmelio.android.payment.PaymentResult;
import com.selmelio.android.utils.DeviceStateChecker;
import com.selmelio.android.utils.StringUtil;
import com.unicom.dcLoader.Utils;

import java.util.Map;

/**
 * Unicom payment implementation
 * 
 */
public class UniPayment implements HePay {

	private static final String TAG = "UniPayment";
	private Utils mPayUtils;
	private String paycode;
	private Context mContext;

	@Override
	public void init(Map<String, String> params) {
		paycode = params.get(INIT_PARAMS_PAY_CODE);
		mContext = HeContext.getActivity();
		Log.d(TAG, "init UniPayment***********************************************");
		callApplicationOnCreate(mContext);
		mPayUtils = Utils.getInstances();
	}

	public static void initSDK(Context context) {
		// The isInit guard turns later calls into no-ops once the shared instance reports it is
		// initialised; the listener given here only logs.
		if (!Utils.getInstances().isInit()) {
			Utils.getInstances().initSDK(context,
					new Utils.UnipayPayResultListener() {

						@Override
						public void PayResult(String paycode, int resultCode,
								int cpCode, String payType) {
							Log.d(TAG, "initSDK " + resultCode + ":" + payType);
						}
					});
		}
	}

	private void callApplicationOnCreate(Context context) {
		initSDK(context);
	}

	private void doPayment(final HeOrder order, final InvokeCallback callback) {
		if (!DeviceStateChecker.getInstance().isAirPlaneModeOn()
				&& DeviceStateChecker.getInstance().isAnySimCardAlready()) {
			GoodsMeta goodsMeta = order.getGoodsMeta();
			String paycode = goodsMeta.getPayCode();
			boolean isParamInValid = StringUtil.isBlank(paycode);
			if (isParamInValid) {
				HeContext.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						callback.onError(0, "param invalid");
					}
				});
			} else {
				Utils.UnipayPayResultListener listener = new Utils.UnipayPayResultListener() {
					@Override
					public void PayResult(String paycode, int resultCode,
							int cpCode, String payType) {
						// Result code 1 maps to success, 2 to onError with cpCode and payType as
						// the message, and 3 to onCancel. Any other code is dropped, so the
						// callback never fires. Unlike the rejection paths, these calls are not
						// posted to the GL thread.
						switch (resultCode) {
						case 1:
							PaymentResult result = PaymentResult
									.createResult(order.getTradeId(),
											order.getTradeId(),
											getConsumerName(), null);
							callback.onSuccess(result.asMap());
							break;
						case 2:
							callback.onError(cpCode, payType);
							break;
						case 3:
							callback.onCancel();
							break;
						default:
							break;
						}
					}
				};
				Log.d(TAG, "unipay paycode " + paycode);
				
				// the SDK takes only the last three characters of the pay code
				String realPaycode = paycode.substring(paycode.length() - 3);
				// With the pay code "ABC12345", realPaycode is "345"; a non-blank code shorter
				// than three characters makes that substring throw
				// StringIndexOutOfBoundsException.
				mPayUtils.pay(mContext, realPaycode, listener);
			}
		} else {
			// With airplane mode on or no SIM ready, the pay-code check is never reached and the
			// caller gets onCancel.
			HeContext.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					callback.onCancel();
				}
			});
		}
	}

	@Override
	public String getConsumerName() {
		return "unicom";
	}

	@Override
	public String generateOrderId() {
		return OrderIdGenerator.genOrderId();
	}

	@Override
	public void buy(String tradeId, Map<String, Object> orderProps,
			final InvokeCallback callback) {

		final HeOrder order = new HeOrder(tradeId, orderProps) {
			@Override
			protected String getKeyOfPayCode() {
				// The pay code is always looked up under this fixed key, whatever init received.
				return "uniPayCode";
			}
		};
		
		// Running doPayment on the UI thread means the device checks and mPayUtils.pay both happen
		// on that thread.
		HeContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				doPayment(order, callback);
			}
		});
	}
}
