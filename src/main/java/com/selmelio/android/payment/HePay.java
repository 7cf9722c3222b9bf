/*
 * Contract for a payment channel: it is configured with init, mints order ids, reports its
 * consumer name and starts a purchase whose outcome goes to the callback. The constants are shared
 * map keys; HeOrder reads amount, meta, id, props and extraData from order parameter maps.
 */
package com.selmelio.android.payment;

import com.selmelio.android.InvokeCallback;

import java.util.Map;

public interface HePay {
    String CONSUMER = "consumer";
    String PROPS_NAME = "props";
    String QUANTITY = "quantity";
    String AMOUNT = "amount";
    String GOODS_META = "meta";
    String GOODS_ID = "id";
    String CONSUMER_CURRENCY = "consumer_currency";
    String EXTRA_DATA = "extraData";
    String MONEY = "money";
    String PAYMENT_TRADE_ID = "tradeId";
    String PAYMENT_CHANNEL_ID = "channelId";
    String PAYMENT_ORDER_ID = "orderId";
    String PAYMENT_DETAIL = "detail";
    String INIT_PARAMS_APP_ID = "app_id";
    String INIT_PARAMS_APP_KEY = "app_key";
    String INIT_PARAMS_PAY_CODE = "paycode";

    void init(Map<String, String> params);

    String generateOrderId();

    String getConsumerName();

    void buy(String orderID, Map<String, Object> params, InvokeCallback callback);
}
