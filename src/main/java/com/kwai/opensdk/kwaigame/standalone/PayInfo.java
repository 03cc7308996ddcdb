/*
 * Holds a standalone pay order's fields; each setter returns this, so calls chain. String fields
 * start as empty strings and price starts at 0, so an unset field reads as empty, not null, though
 * a setter will store a null it is given.
 */
package com.kwai.opensdk.kwaigame.standalone;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What the game sells in a standalone pay: role, server, product and price (in the smallest
 * currency unit), plus extensions sent with the order as one JSON object.
 */
public class PayInfo {
    private String userId = "";
    private String roleId = "";
    private String roleName = "";
    private String roleLevel = "";
    private String serverId = "";
    private String serverName = "";
    private String productId = "";
    private String productName = "";
    private String productDesc = "";
    /**
     * An int, so a price of 6.00 in a currency with cents is 600 in its smallest unit; no range
     * check is made here.
     */
    private int price;
    private String coinName = "";
    /**
     * A LinkedHashMap keeps keys in insertion order, and a key whose value is replaced keeps its
     * first position; a null value is stored as is.
     */
    private final Map<String, String> extensions = new LinkedHashMap<>();

    public String getUserId() {
        return userId;
    }

    public PayInfo setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public String getRoleId() {
        return roleId;
    }

    public PayInfo setRoleId(String roleId) {
        this.roleId = roleId;
        return this;
    }

    public String getRoleName() {
        return roleName;
    }

    public PayInfo setRoleName(String roleName) {
        this.roleName = roleName;
        return this;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public PayInfo setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
        return this;
    }

    public String getServerId() {
        return serverId;
    }

    public PayInfo setServerId(String serverId) {
        this.serverId = serverId;
        return this;
    }

    public String getServerName() {
        return serverName;
    }

    public PayInfo setServerName(String serverName) {
        this.serverName = serverName;
        return this;
    }

    public String getProductId() {
        return productId;
    }

    public PayInfo setProductId(String productId) {
        this.productId = productId;
        return this;
    }

    public String getProductName() {
        return productName;
    }

    public PayInfo setProductName(String productName) {
        this.productName = productName;
        return this;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public PayInfo setProductDesc(String productDesc) {
        this.productDesc = productDesc;
        return this;
    }

    public int getPrice() {
        return price;
    }

    public PayInfo setPrice(int price) {
        this.price = price;
        return this;
    }

    public String getCoinName() {
        return coinName;
    }

    public PayInfo setCoinName(String coinName) {
        this.coinName = coinName;
        return this;
    }

    /**
     * A null key is ignored; a later value for the same key replaces the earlier one.
     */
    public PayInfo putExtensions(String key, String value) {
        if (key != null) {
            extensions.put(key, value);
        }
        return this;
    }

    /**
     * Returns the live map, not a copy, so changes a caller makes to it change this order's
     * extensions.
     */
    public Map<String, String> getExtensions() {
        return extensions;
    }
}
