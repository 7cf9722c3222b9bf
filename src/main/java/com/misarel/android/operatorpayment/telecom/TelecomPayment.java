/*
 * Adapts the HePay payment interface to the EgamePay SDK. init stores the paycode field from the
 * init params and initialises the SDK against the current activity. The public buy wraps the trade
 * id and order properties in an HeOrder whose getKeyOfPayCode returns that stored field, then
 * passes it to the private buy. The private buy checks the pay code, checks airplane mode and SIM
 * state on the UI thread, starts the SDK payment there, and posts every outcome back to the
 * caller's callback on the GL thread. The static moreGame and exitGame open SDK screens on the UI
 * thread, and exitGame ends the process when the user confirms.
 */
package com.misarel.android.operatorpayment.telecom;

import android.util.Log;

import cn.egame.terminal.paysdk.EgameExitListener;
import cn.egame.terminal.paysdk.EgamePay;
import cn.egame.terminal.paysdk.EgamePayListener;

import com.selmelio.android.HeContext;
import com.selmelio.android.InvokeCallback;
import com.selmelio.android.payment.HeOrder;
import com.selmelio.android.payment.HePay;
import com.selmelio.android.payment.OrderIdGenerator;
import com.selmelio.android.payment.PaymentResult;
import com.selmelio.android.utils.DeviceStateChecker;
import com.selmelio.android.utils.StringUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Telecom payment implementation
 * 
 */
public class TelecomPayment implements HePay {

    private static final String TAG = TelecomPayment.class.getSimpleName();

    /**
     * Returned by the HeOrder built in buy as its pay-code key; it stays null until init has run.
     */
    private String paycode;

    @Override
    public void init(Map<String, String> params) {
        paycode = params.get(INIT_PARAMS_PAY_CODE);
        EgamePay.init(HeContext.getActivity());
    }

    @Override
    public String getConsumerName() {
        return "chinatelecom";
    }

    private void buy(final HeOrder order, final InvokeCallback callback) {
        final String code = order.getGoodsMeta().getPayCode();
        final String tradeId = order.getTradeId();
        // A blank pay code fails at once with error code 0, posted to the GL thread, without
        // checking device state or calling the SDK.
        if (StringUtil.isBlank(code)) {
            HeContext.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    callback.onError(0, "paycode cannot be null");
                }
            });
        } else {
            Log.d(TAG, "egame paycode " + code);
            // The device checks and EgamePay.pay run on the UI thread, and every callback
            // invocation in this method is posted to the GL thread, so callers see results only
            // there.
            HeContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Payment goes ahead only with airplane mode off and at least one SIM ready;
                    // otherwise the caller gets onCancel rather than onError.
                    if (!DeviceStateChecker.getInstance().isAirPlaneModeOn() && DeviceStateChecker.getInstance().isAnySimCardAlready()) {
                        EgamePayListener listener = new EgamePayListener() {

                            @Override
                            public void paySuccess(Map<String, String> params) {
                                HeContext.runOnGLThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The trade id fills both id arguments of createResult,
                                        // and the params map from the SDK is not read.
                                        PaymentResult result = PaymentResult.createResult(order.getTradeId(), order.getTradeId(), getConsumerName(), null);
                                        callback.onSuccess(result.asMap());
                                    }
                                });
                            }

                            @Override
                            public void payFailed(Map<String, String> params, final int errorCode) {
                                Log.d(TAG, "errorCode=" + errorCode);
                                HeContext.runOnGLThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The SDK error code is forwarded unchanged, with an empty
                                        // message.
                                        callback.onError(errorCode, "");
                                    }
                                });
                            }

                            @Override
                            public void payCancel(Map<String, String> params) {
                                HeContext.runOnGLThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onCancel();
                                    }
                                });
                            }
                        };
                        // toolsAlias carries the goods pay code and cpParams carries the trade id
                        // read before the UI-thread hop.
                        HashMap<String, String> requestMap = new HashMap<String, String>();
                        requestMap.put("toolsAlias", code);
                        requestMap.put("cpParams", tradeId);
                        EgamePay.pay(HeContext.getActivity(), requestMap, listener);
                    } else {
                        // airplane mode on or no SIM card ready
                        HeContext.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onCancel();
                            }
                        });
                    }
                }
            });

        }
    }

    @Override
    public String generateOrderId() {
        return OrderIdGenerator.genOrderId();
    }

    @Override
    public void buy(String tradeId, Map<String, Object> orderProps,
            InvokeCallback callback) {
        // The anonymous subclass makes the order resolve its pay code with the key stored by init,
        // so init must run before buy.
        HeOrder order = new HeOrder(tradeId, orderProps) {
            @Override
            protected String getKeyOfPayCode() {
                return TelecomPayment.this.paycode;
            }
        };
        buy(order, callback);
    }

    public static void moreGame() {
        HeContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                EgamePay.moreGame(HeContext.getActivity());
            }
        });
    }

    public static void exitGame(final InvokeCallback callback) {
        HeContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                EgamePay.exit(HeContext.getActivity(), new EgameExitListener() {
                    
                    // When the user confirms, onSuccess(null) runs first, then the activity
                    // finishes and the process is killed in the same run, so any callback work
                    // must finish synchronously.
                    @Override
                    public void exit() {
                    	HeContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess(null);
                                HeContext.getActivity().finish();
                                android.os.Process.killProcess(android.os.Process.myPid());
                            }
                        });
                    }
                    
                    @Override
                    public void cancel() {
                        // A cancelled exit is reported on the UI thread, not on the GL thread as
                        // in buy.
                        HeContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onCancel();
                            }
                        });
                    }
                });
            }
        });
    }
}
