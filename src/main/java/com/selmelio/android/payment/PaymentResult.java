/*
 * Builds the result map that a paid order hands to the caller, with one entry under each of four
 * HePay key constants; asMap gives out that same map.
 */
package com.selmelio.android.payment;

import java.util.HashMap;
import java.util.Map;

/**
 * What a paid order hands to InvokeCallback.onSuccess, keyed by the HePay names.
 */
public class PaymentResult {

    private final Map<String, Object> result = new HashMap<String, Object>();

    /**
     * All four keys are put even when a value is null, so a caller sees every key; detail may be
     * null.
     */
    public static PaymentResult createResult(String orderId, String tradeId, String consumerName, Map<String, ?> detail) {
        PaymentResult paymentResult = new PaymentResult();
        paymentResult.result.put(HePay.PAYMENT_ORDER_ID, orderId);
        paymentResult.result.put(HePay.PAYMENT_TRADE_ID, tradeId);
        paymentResult.result.put(HePay.CONSUMER, consumerName);
        paymentResult.result.put(HePay.PAYMENT_DETAIL, detail);
        return paymentResult;
    }

    /**
     * Hands out the field itself, so a caller's changes to the map show in this result.
     */
    public Map<String, Object> asMap() {
        return result;
    }
}
