/*
 * Carries the parameters of a single payment order as plain mutable fields, and check() validates
 * the subset needed before a payment can go ahead. Every String field starts as an empty string,
 * so a field that was never set reads as empty rather than null. check() writes the names of
 * missing fields into errorMsg, which callers read back through getErrorMsg(), so that value only
 * reflects the most recent check() call. toString() lists the fields for logging but leaves out
 * sign and paymentType.
 */
package com.kwai.common.pay.model;

import android.text.TextUtils;

public class PayModel {
    // 充值渠道
    private String channel = "";
    // 用户ip
    private String userIp = "";
    // 游戏id
    private String appID = "";
    // 是否是单机游戏
    private boolean isPoint;
    // 商品ID
    private String productId = "";
    // 商品名称
    private String productName = "";
    // 商品描述
    private String productDesc = "";
    // 商品数量
    private int productNum;
    // 商品金额
    private int price;
    // 服务器ID
    private String serverId = "";
    // 服务器名称
    private String serverName = "";
    // 角色ID
    private String roleId = "";
    // 角色名称
    private String roleName = "";
    // 角色等级
    private String roleLevel = "";
    // VIP等级
    private String vip = "";
    // 订单号
    private String orderId = "";
    // 支付回调地址
    private String payNotifyUrl = "";
    // 扩展字段
    private String extension = "";
    // 游戏名称
    private String merchantName = "";
    // 虚拟货币名称
    private String coinName = "";
    // 虚拟货币比率
    private int coinRatio;
    // 错误信息
    private String errorMsg = "";
    /**
     * Plays no part in check() and is only stored and returned through its accessors; unlike sign,
     * it does appear in toString().
     */
    private String data = "";
    // 计费点ID
    private String pointId = "";
    // 计费点的数量
    private String pointCount = "";
    /**
     * Stored and returned only through its accessors; toString() does not print it.
     */
    private String sign = "";
    // 支付类型
    private String paymentType = "";

    // 检测参数是否合格
    public boolean check() {
        // Resets the message first so that names from an earlier failed call do not carry over
        // into this result.
        errorMsg = "";
        // TextUtils.isEmpty treats null as empty, so a field set to null through its setter fails
        // here the same way as one that was never set.
        if (TextUtils.isEmpty(payNotifyUrl)) {
            errorMsg += " payNotifyUrl ";
        }
        if (TextUtils.isEmpty(orderId)) {
            errorMsg += " orderId ";
        }
        if (TextUtils.isEmpty(productName)) {
            errorMsg += " productName ";
        }
        if (TextUtils.isEmpty(merchantName)) {
            errorMsg += " merchantName ";
        }
        // Price defaults to 0, so a model whose price was never set always fails this test.
        if (price <= 0) {
            errorMsg += " price ";
        }
        // Each missing field adds its name with one space on each side; for example, an empty
        // orderId and a price of 0 give " orderId  price ", which is wrapped here as "[ orderId
        // price ]" before returning false.
        if (!TextUtils.isEmpty(errorMsg)) {
            errorMsg = "[" + errorMsg + "]";
            return false;
        } else {
            // All five required fields passed, so errorMsg stays empty.
            return true;
        }
    }

    //================get/set===================
    public String getUserIp() {
        return userIp;
    }

    public void setUserIp(String userIp) {
        this.userIp = userIp;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getAppID() {
        return appID;
    }

    public void setAppID(String appID) {
        this.appID = appID;
    }

    /**
     * The accessor pair for isPoint follows the boolean naming pattern, so the setter is setPoint
     * rather than setIsPoint.
     */
    public boolean isPoint() {
        return isPoint;
    }

    public void setPoint(boolean point) {
        isPoint = point;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public int getProductNum() {
        return productNum;
    }

    public void setProductNum(int productNum) {
        this.productNum = productNum;
    }

    public int getPrice() {
        return price;
    }

    /**
     * No range check happens here; a zero or negative price is only caught when check() runs.
     */
    public void setPrice(int price) {
        this.price = price;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getVip() {
        return vip;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getPayNotifyUrl() {
        return payNotifyUrl;
    }

    /**
     * One of the five fields check() requires; an empty or null value fails validation.
     */
    public void setPayNotifyUrl(String payNotifyUrl) {
        this.payNotifyUrl = payNotifyUrl;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public String getCoinName() {
        return coinName;
    }

    public void setCoinName(String coinName) {
        this.coinName = coinName;
    }

    public int getCoinRatio() {
        return coinRatio;
    }

    public void setCoinRatio(int coinRatio) {
        this.coinRatio = coinRatio;
    }

    /**
     * There is no setter; the value is produced only by check().
     */
    public String getErrorMsg() {
        return errorMsg;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getPointId() {
        return pointId;
    }

    public void setPointId(String pointId) {
        this.pointId = pointId;
    }

    public String getPointCount() {
        return pointCount;
    }

    public void setPointCount(String pointCount) {
        this.pointCount = pointCount;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    @Override
    public String toString() {
        // Omits sign and paymentType, so a logged model does not show the sign value.
        return "PayModel{" +
                "channel='" + channel + '\'' +
                ", userIp='" + userIp + '\'' +
                ", appID='" + appID + '\'' +
                ", isPoint=" + isPoint +
                ", productId='" + productId + '\'' +
                ", productName='" + productName + '\'' +
                ", productDesc='" + productDesc + '\'' +
                ", productNum=" + productNum +
                ", price=" + price +
                ", serverId='" + serverId + '\'' +
                ", serverName='" + serverName + '\'' +
                ", roleId='" + roleId + '\'' +
                ", roleName='" + roleName + '\'' +
                ", roleLevel='" + roleLevel + '\'' +
                ", vip='" + vip + '\'' +
                ", orderId='" + orderId + '\'' +
                ", payNotifyUrl='" + payNotifyUrl + '\'' +
                ", extension='" + extension + '\'' +
                ", merchantName='" + merchantName + '\'' +
                ", coinName='" + coinName + '\'' +
                ", coinRatio=" + coinRatio +
                ", errorMsg='" + errorMsg + '\'' +
                ", data='" + data + '\'' +
                ", pointId='" + pointId + '\'' +
                ", pointCount='" + pointCount + '\'' +
                '}';
    }
}
