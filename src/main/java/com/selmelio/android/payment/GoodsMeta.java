/*
 * Plain mutable holder for one purchasable item, filled from an order's meta map by
 * HeOrder.parseGoodsMeta; it does no validation, and unset fields keep the Java defaults of 0, 0.0
 * or null.
 */
package com.selmelio.android.payment;

public class GoodsMeta {

    private int goodsId;

    /**
     * The dk fields are filled only when the current platform is a Baidu one, and each missing
     * code defaults to "-1".
     */
    private String dkGoodsId;

    private String dkMDOPaycode;

    private String dkMMPaycode;

    private String dkGBPaycode;

    private String productName;

    private String productDes;

    /**
     * Price scaled by 100 and rounded, so a price of 6.5 is stored as 650.
     */
    private int moneyInFen;

    /**
     * Read from the same price key as moneyInFen, but as an int and without scaling.
     */
    private int money;

    private double dkMDOPrice;

    /**
     * Trimmed value under the key the order subclass names for its pay code; stays null when that
     * key is blank or absent.
     */
    private String payCode;

    public int getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(int goodsId) {
        this.goodsId = goodsId;
    }

    public void setDKGoodsId(String dkGoodsId) {
        this.dkGoodsId = dkGoodsId;
    }

    public String getDKGoodsId() {
        return this.dkGoodsId;
    }

    public void setDKMDOPaycode(String dkMDOPaycode){
        this.dkMDOPaycode = dkMDOPaycode;
    }

    public String getDKMDOPaycode(){
        return this.dkMDOPaycode;
    }

    public void setDKMMPaycode(String dkMMPaycode){
        this.dkMMPaycode =dkMMPaycode;
    }

    public String getDKMMPaycode(){
        return this.dkMMPaycode;
    }

    public void setDKGBPaycode(String dkGBPaycode){
        this.dkGBPaycode = dkGBPaycode;
    }

    public String getDKGBPaycode(){
        return this.dkGBPaycode;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductDes() {
        return productDes;
    }

    public void setProductDes(String productDes) {
        this.productDes = productDes;
    }

    public int getMoneyInFen() {
        return moneyInFen;
    }

    public void setMoneyInFen(int moneyInFen) {
        this.moneyInFen = moneyInFen;
    }
     public double getDKMDOPrice(){
         return this.dkMDOPrice;
     }

    public void setDKMDOPrice(double dkMDOPrice){
        this.dkMDOPrice = dkMDOPrice;
    }

    public int getMoney() {
        return money;
    }

    public void setMoney(int money) {
        this.money = money;
    }

    public String getPayCode() {
        return payCode;
    }

    public void setPayCode(String payCode) {
        this.payCode = payCode;
    }

}
