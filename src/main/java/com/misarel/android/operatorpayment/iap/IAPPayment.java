/*
 * Adapts the mm.purchasesdk Purchase SMS billing SDK to the HePay interface and acts as its
 * OnPurchaseListener. init stores the pay-code key, app id and app key, and initMMSDK sets up the
 * SDK on the UI thread and reads the channel id from mmiap.xml. buy wraps the order and runs
 * doPayment on the UI thread, which checks the device, the init flag and a pending-order guard
 * before calling Purchase.order. The SDK answers through onInitFinish and onBillingFinish, which
 * post messages to a main-looper handler that updates smsPurchaseInited and orderInProcess.
 * Results go back to the caller's InvokeCallback on the GL thread.
 */
package com.misarel.android.operatorpayment.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.selmelio.android.HeContext;
import com.selmelio.android.InvokeCallback;
import com.selmelio.android.MetaInfo;
import com.selmelio.android.payment.GoodsMeta;
import com.selmelio.android.payment.HeOrder;
import com.selmelio.android.payment.HePay;
import com.selmelio.android.payment.OrderIdGenerator;
import com.selmelio.android.payment.PaymentResult;
import com.selmelio.android.utils.DeviceStateChecker;
import com.selmelio.android.utils.StringUtil;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class IAPPayment implements HePay, OnPurchaseListener {

	private static final String TAG = "IAPPayment";
	/**
	 * Milliseconds a pending order blocks new ones; after this a new order is accepted even if no
	 * billing result has arrived.
	 */
	private static final long TIMEOUT = 10000;
	public static final int INIT_FINISH_SUCCESS = 10000;
	public static final int INIT_FINISH_FAILED = 10001;
	public static final int BILL_FINISH = 10002;

	private String paycode;
	private String tradeId;
	private boolean smsPurchaseInited;
	private String appId;
	private String appKey;
	/**
	 * Static, so every IAPPayment instance shares one SDK object and one context.
	 */
	private static Purchase smsPurchase;
	private static Context mContext;
	private static Map<String, String> appidReplaceRule;
	private boolean sdkHasInited = false;

	// Main Handler
	private Handler handler = new Handler(Looper.getMainLooper()) {
		// Runs on the main looper, so the init and billing flags are always written on the main
		// thread, whichever thread the SDK calls back on.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Log.d(TAG, "handleMessage " + msg.what);
			switch (msg.what) {
			case INIT_FINISH_SUCCESS:
				smsPurchaseInited = true;
				break;
			case INIT_FINISH_FAILED:
				break;
			case BILL_FINISH:
				// Clearing the flag lets the next doPayment pass its pending-order guard.
				orderInProcess = false;
				break;
			}

		}
	};

	private boolean orderInProcess;

	private long processTimestamp;

	private String channelId;
	private InvokeCallback purchaseCallback;

	@Override
	public void init(Map<String, String> vars) {
		// paycode holds a key name, which getKeyOfPayCode in buy returns so HeOrder can find the
		// pay code in the order properties.
		paycode = vars.get(INIT_PARAMS_PAY_CODE);
		appId = vars.get(INIT_PARAMS_APP_ID);
		appKey = vars.get(INIT_PARAMS_APP_KEY);
		mContext = HeContext.getActivity();
		// sdkHasInited becomes true only once the runnable posted by initMMSDK has run.
		if(!sdkHasInited){
			initMMSDK();
		}
	}

	public static void setAppidReplaceRule(Map<String,String> rule){
		// Logs the rule count, or -1 when the rule is null.
		Log.d(TAG, "setAppidReplaceRule:"+(rule==null?-1:rule.size()));
		appidReplaceRule = rule;
	}

	private void initMMSDK() {
		
		// Helper install must come before Purchase.getInstance. A failure in setAppInfo or init is
		// only logged, and sdkHasInited is still set, so init is not retried. Real success is
		// reported later through onInitFinish.
		HeContext.getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				CMCCPaymentSDKHelper.installProtectedCode(HeContext.getActivity().getApplication());
				smsPurchase = Purchase.getInstance();
				try {
					smsPurchase.setAppInfo(appId, appKey);
					Log.d(TAG, "appid:" + appId);
					smsPurchase.init(mContext, IAPPayment.this);

				} catch (Exception e) {
					Log.e(TAG, "cmcc init failed! appid:" + appId);
				}
				sdkHasInited = true;
			}
		});
		
		// Runs on the calling thread at once, without waiting for the posted runnable.
		channelId = loadChannelID(mContext);
		Log.d(TAG, "init IAPPayment:channelId="+channelId);
	}

	public static boolean isInit() {
		// True once init has stored a context, whatever the SDK init outcome.
		return mContext != null;
	}

	/**
	 * @brief 获取字符串资源文件的内容
	 * @param fileName
	 * @return 若获取失败则返回null
	 */
	public static String getResFileContent(Context context, String fileName) {
		String fileContent = null;
		try {
			// Looks the name up through the class loader of the context's class, so it reads a
			// classpath resource rather than an Android asset.
			InputStream is = context.getClass().getClassLoader()
					.getResourceAsStream(fileName);
			if (is != null) {
				BufferedReader br = new BufferedReader(new InputStreamReader(
						is));
				StringBuilder sb = new StringBuilder();
				// Lines are joined with no separator, so a two-line file "a", "b" yields "ab".
				while (br.ready()) {
					sb.append(br.readLine());
				}
				br.close();
				fileContent = sb.toString();
			}
		} catch (Exception e) {
			Log.e(TAG, "getResFileContent exception", e);
		}
		return fileContent;
	}

	public String getChannelId() {
		return channelId;
	}
	/**
	 * @brief 从 mmiap.xml 中读取 channel 标签的内容
	 * 
	 * @param context
	 * @return 若获取失败则返回null
	 */
	private static final String CHANNEL_FILE = "mmiap.xml";
	/**
	 * Returns the text of the last channel element, because each match overwrites channelInfo.
	 * Returns null when the file is absent or parsing throws.
	 */
	public static String loadChannelID(Context context) {
		String fileContent = getResFileContent(context, CHANNEL_FILE);
		if (fileContent == null)
			return null;
		String channelInfo = null;
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xmlPullParser = factory.newPullParser();
			byte[] buf = fileContent.getBytes();
			ByteArrayInputStream is = new ByteArrayInputStream(buf);
			xmlPullParser.setInput(is, "utf-8");
			int eventType = xmlPullParser.getEventType();
			// 获取到当前tag的名称
			String tagName;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					tagName = xmlPullParser.getName();
					if ("channel".equals(tagName)) {
						channelInfo = xmlPullParser.nextText();
					}
					break;

				default:
					break;
				}
				eventType = xmlPullParser.next();
			}
			is.close();
		} catch (Exception e) {
			Log.e(TAG, "loadChannelID exception", e);
			channelInfo = null;
		}

		return channelInfo;
	}

	private void doPayment(final HeOrder order, final InvokeCallback callback) {
		// Airplane mode or a missing China Mobile SIM is reported as a cancel, not an error.
		if (DeviceStateChecker.getInstance().isAirPlaneModeOn()
				||!DeviceStateChecker.getInstance().isSimCardAlready(MetaInfo.NetOperatorType.CHINA_MOBILE)) {
			HeContext.getActivity().runOnGLThread(new Runnable() {
				@Override
				public void run() {
					callback.onCancel();
				}
			});
			return;
		}
		// Until onInitFinish has reported success, every order ends with a toast and onError code
		// 0.
		if (!smsPurchaseInited) {
			orderInProcess = false;
			Toast.makeText(HeContext.getActivity(),
					R.string.animal_tip_pay_fail_try_other_ways,
					Toast.LENGTH_SHORT).show();
			HeContext.getActivity().runOnGLThread(new Runnable() {
				@Override
				public void run() {
					callback.onError(0, "SMSPurchase init not completed yet.");
				}
			});
			return;
		}
		long curTime = System.currentTimeMillis();
		// Example: an order started at t=0 makes a second one at t=4000 fail with onCancel, since
		// 4000 < 10000. At t=12000 it goes ahead.
		if (orderInProcess && curTime - processTimestamp < TIMEOUT) {
			Toast.makeText(mContext, R.string.animal_tip_pay_in_process,
					Toast.LENGTH_LONG).show();
			HeContext.getActivity().runOnGLThread(new Runnable() {

				@Override
				public void run() {
					callback.onCancel();
				}
			});
		} else {
			GoodsMeta goodsMeta = order.getGoodsMeta();
			// A blank pay code gives an error without touching the pending-order state.
			if(StringUtil.isBlank(goodsMeta.getPayCode())){
				HeContext.getActivity().runOnGLThread(new Runnable() {

					@Override
					public void run() {
						callback.onError(0, "pay code error");
					}
				});
			}else{
				// These fields carry the order into onBillingFinish, so only one order can be
				// tracked at a time.
				tradeId = order.getTradeId();
				orderInProcess = true;
				processTimestamp = curTime;
				purchaseCallback = callback;
				String extra = null;
				if (order.getExtendInfo() != null) {
					extra = order.getExtendInfoHelper().optString("ext", null);
				}
				// The ext value is cut to 16 characters, e.g. a 20-character value keeps its first
				// 16.
				if (extra != null && extra.length() > 16) {
					extra = extra.substring(0, 16);
				}
				try {
					// Quantity is fixed at 1, and this object receives the billing result.
					smsPurchase.order(mContext, goodsMeta.getPayCode(), 1, extra, false,
							this);
				} catch (Exception e) {
					Log.e(TAG, "smsPurchase.order() error");
					orderInProcess = false;
					HeContext.getActivity().runOnGLThread(new Runnable() {
						@Override
						public void run() {
							callback.onError(0, "smsPurchase.order() error");
						}
					});
				}
			}
		}
	}

	@Override
	public void onBillingFinish(final String statusCode, final HashMap<String, Object> hashMap) {
		Log.d(TAG, "onBillingFinish, status code = " + statusCode);
		// Posts the flag reset first, so it happens on the main thread whatever the outcome.
		handler.obtainMessage(BILL_FINISH).sendToTarget();
		if(purchaseCallback != null){
			// Any of these three codes counts as a payment. Any other code goes to onError, with
			// the code parsed by Integer.valueOf.
			boolean paySuccess = "1030000".equalsIgnoreCase(statusCode)
					|| "1020000".equalsIgnoreCase(statusCode)
					|| "1090003".equalsIgnoreCase(statusCode);
			if(paySuccess){
				HeContext.getActivity().runOnGLThread(new Runnable() {
					@Override
					public void run() {
						// orderId is the SDK's own TradeID entry, while tradeId is the caller's id
						// saved in doPayment.
						String orderId = (String) hashMap.get("TradeID");
						PaymentResult paymentResult = PaymentResult.createResult(orderId, tradeId, getConsumerName(),
								hashMap);
						purchaseCallback.onSuccess(paymentResult.asMap());
					}
				});
						
			}else {
				Log.e(TAG, "onBillingFinish failed:"+statusCode+":"+statusCode);
				HeContext.getActivity().runOnGLThread(new Runnable() {
					@Override
					public void run() {
						purchaseCallback.onError(Integer.valueOf(statusCode), statusCode);
					}
				});
			}
		}
	}
	
	@Override
	public void onInitFinish(final String statusCode) {
		Log.d(TAG, "Init finish, status code = " + statusCode);
		// Only "1010000" marks init as done. Any other code leaves smsPurchaseInited false.
		if ("1010000".equalsIgnoreCase(statusCode)) {
			handler.obtainMessage(INIT_FINISH_SUCCESS).sendToTarget();
			Log.d(TAG, "isSmsPurchaseInited:" + statusCode);
		} else {
			handler.obtainMessage(INIT_FINISH_FAILED).sendToTarget();
			Log.i(TAG, "smsPurchaseInitFailed:" + statusCode);
		}

	}

	/**
	 * The query, unsubscribe and download/apply listener hooks are left empty.
	 */
	@Override
	public void onQueryFinish(String statusCode, HashMap<String, Object> result) {

	}

	@Override
	public void onUnsubscribeFinish(String statusCode) {

	}

	@Override
	public void onAfterApply() {

	}

	@Override
	public void onAfterDownload() {

	}

	@Override
	public void onBeforeApply() {

	}

	@Override
	public void onBeforeDownload() {

	}

	@Override
	public String getConsumerName() {
		return "chinaMobile";
	}

	@Override
	public String generateOrderId() {
		return OrderIdGenerator.genOrderId();
	}

	@Override
	public void buy(String tradeId, Map<String, Object> orderProps, final InvokeCallback callback) {
		if(!sdkHasInited){
			initMMSDK();
		}
		final HeOrder order = new HeOrder(tradeId, orderProps) {

			@Override
			protected String getKeyOfPayCode() {
				return paycode;
			}

		};
		HeContext.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				doPayment(order, callback);
			}
		});
	}

	public void cancelPay() {
		if(!sdkHasInited){
			initMMSDK();
		}
		// if smsPurchaseInited == false, purchaseCallback maybe 'null'
		if (smsPurchaseInited && orderInProcess) {
			HeContext.getActivity().runOnGLThread(new Runnable() {
				@Override
				public void run() {
					purchaseCallback.onCancel();
				}
			});
			orderInProcess = false;
		}
	}
}
