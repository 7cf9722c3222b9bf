/*
 * Base for payment orders. The constructor copies a trade id and the raw request map, then pulls
 * the user id (default 0), the amount (default 1), the nested meta map and the extraData map out
 * of it. The meta map becomes a GoodsMeta through parseGoodsMeta, which asks the subclass for the
 * key of its pay code. Because that call runs inside this constructor, getKeyOfPayCode executes
 * before any subclass field initializers or constructor code, so it must not depend on them.
 */
package com.selmelio.android.payment;

import com.selmelio.android.platform.PlatformType;
import com.selmelio.android.utils.MapHelper;

import java.util.Map;

public abstract  class HeOrder {

    public HeOrder(String tradeId, Map<String,Object> rawParams) {
        this.tradeId = tradeId;
        this.rawParams = rawParams;
        MapHelper paramsHelper = new MapHelper(this.rawParams);
        uid = paramsHelper.optLong("uid", 0L);
        amount =paramsHelper.optInt(HePay.AMOUNT, 1);
        Map<String,Object>goodsMetaParams = paramsHelper.getValue(HePay.GOODS_META, null);
        goodsMeta = parseGoodsMeta(goodsMetaParams);
        extendInfo  = paramsHelper.getValue(HePay.EXTRA_DATA, null);
    }

    public  GoodsMeta parseGoodsMeta(Map<String,Object> goodsMetaParams) {
        // A missing meta map still yields an empty GoodsMeta rather than null.
        if (goodsMetaParams == null) {
            return new GoodsMeta();
        } else {
            MapHelper metaHelper = new MapHelper(goodsMetaParams);
            GoodsMeta meta = new GoodsMeta();
            meta.setGoodsId(metaHelper.optInt(HePay.GOODS_ID, 0));
            if (PlatformType.isBaiduPlatform())
            {
               meta.setDKMDOPaycode(metaHelper.optString ("MDOPayCode","-1"));
               meta.setDKGoodsId(metaHelper.optString ("otherPayCode_DK","-1"));
               meta.setDKMMPaycode(metaHelper.optString ("mmPayCode_DK","-1"));
               meta.setDKGBPaycode(metaHelper.optString ("cmGamePayCode","-1"));
               meta.setDKMDOPrice(metaHelper.optDouble ("MDOprice",0.0));

            }
            String keyOfPayCode = getKeyOfPayCode();
            // A null or blank key means the subclass has no pay code, so the lookup is skipped and
            // payCode stays null.
            if (keyOfPayCode != null && keyOfPayCode.trim().length() > 0){
                String payCode = metaHelper.optString(keyOfPayCode, null);
                if (payCode != null){
                    meta.setPayCode(payCode.trim());
                }
            }
           // Example: a price of 0.1 gives about 10.000000000000002, and Math.round brings it to
           // 10 fen.
           double moneyInFen = metaHelper.optDouble("price",0.0)*100;

            // round to avoid losing a fen to floating point error
            meta.setMoneyInFen((int) Math.round(moneyInFen));
            meta.setMoney(metaHelper.optInt("price",0));
            meta.setProductName(metaHelper.optString(HePay.PROPS_NAME,null));
            meta.setProductDes(metaHelper.optString("MDOText",null));

            return meta;
        }
    }

    public GoodsMeta getGoodsMeta() {
        return goodsMeta;
    }

    public void setGoodsMeta(GoodsMeta goodsMeta) {
        this.goodsMeta = goodsMeta;
    }

    public Map<String,Object> getRawParams() {
        return rawParams;
    }

    public void setRawParams(Map<String,Object> rawParams) {
        this.rawParams = rawParams;
    }

    public String getTradeId() {
        return tradeId;
    }

    public void setTradeId(String tradeId) {
        this.tradeId = tradeId;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public Map<String, Object> getExtendInfo() {
        return extendInfo;
    }

    /**
     * Builds a new helper over the current extendInfo on each call, so it reflects later
     * setExtendInfo changes.
     */
    public MapHelper getExtendInfoHelper(){
        return new MapHelper(extendInfo);
    }

    public void setExtendInfo(Map<String, Object> extendInfo) {
        this.extendInfo = extendInfo;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    /**
     * Names the meta-map key that holds this channel's pay code; return null or blank for none.
     */
    protected  abstract String getKeyOfPayCode();

    private long uid;
    private int amount;
    private Map<String,Object> rawParams;
    private String tradeId;
    private GoodsMeta goodsMeta;
    private Map<String, Object> extendInfo;
}
