/*
 * Holds one purchase for the ad monitors, which read it as JSON. Callers fill it through setters,
 * and toJSONObject builds a fresh JSONObject on each call, which toString also prints. The string
 * setters turn null into "", so no string getter ever returns null. The two amount fields are
 * merged into one "value" in cents.
 */
package com.kwai.allinsdk.baseactivemonitor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the monitors report it. price is in cents (fen); dPrice is an amount already in
 * yuan, used when price is 0 (an ad view priced by the configured rate, for example).
 */
public class ProductInfo {
    /**
     * Every string field starts as "" and its setter keeps it non-null, so toJSONObject never puts
     * a null value.
     */
    private String coinName = "";
    /**
     * A non-zero price, even a negative one, is taken as it stands, and dPrice is then ignored.
     */
    private int price;
    private double dPrice;
    private String productDesc = "";
    private String productId = "";
    private String productName = "";
    /**
     * An int count with no default beyond 0; it is written to the JSON unchanged.
     */
    private int productNum;
    private String payOrderId = "";
    private String serverId = "";
    private String userId = "";
    private String paymentType = "";
    /**
     * Only stored and read back; toJSONObject does not write it.
     */
    private boolean fromUserPay;

    public String getCoinName() {
        return coinName;
    }

    public void setCoinName(String coinName) {
        this.coinName = coinName == null ? "" : coinName;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public double getdPrice() {
        return dPrice;
    }

    public void setdPrice(double dPrice) {
        this.dPrice = dPrice;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc == null ? "" : productDesc;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId == null ? "" : productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName == null ? "" : productName;
    }

    public int getProductNum() {
        return productNum;
    }

    public void setProductNum(int productNum) {
        this.productNum = productNum;
    }

    public String getPayOrderId() {
        return payOrderId;
    }

    public void setPayOrderId(String payOrderId) {
        this.payOrderId = payOrderId == null ? "" : payOrderId;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId == null ? "" : serverId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId == null ? "" : userId;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType == null ? "" : paymentType;
    }

    public boolean isFromUserPay() {
        return fromUserPay;
    }

    public void setFromUserPay(boolean fromUserPay) {
        this.fromUserPay = fromUserPay;
    }

    /**
     * The purchase as the platforms' action params: the amount in cents as "value" (from price,
     * else dPrice), the product and order fields by name.
     */
    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        try {
            // For example, price 0 and dPrice 6.49 gives about 649.0, which rounds to 649. Price
            // 1200 gives 1200 whatever dPrice is. If both are 0, value is 0.
            json.put("value", price != 0 ? price : (int) Math.round(dPrice * 100));
            json.put("coinName", coinName);
            json.put("productId", productId);
            json.put("productName", productName);
            json.put("productDesc", productDesc);
            json.put("productNum", productNum);
            // The key here is "orderId", not the field's name, so readers of the JSON must look
            // for that key.
            json.put("orderId", payOrderId);
            json.put("serverId", serverId);
            json.put("userId", userId);
            json.put("paymentType", paymentType);
        } catch (JSONException e) {
            // the values are all finite
        }
        return json;
    }

    @Override
    public String toString() {
        // Prints the same JSON as toJSONObject, so dPrice and fromUserPay never appear as separate
        // keys.
        return toJSONObject().toString();
    }
}
