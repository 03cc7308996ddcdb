package com.kwai.common.pay.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What a finished payment hands back to the game: the product and the channel's result text
 * (extension).
 */
public class PayResultModel {

    private String productID;
    private String productName;
    private String extension;

    public String getProductID() {
        return productID;
    }

    public void setProductID(String productID) {
        this.productID = productID;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    /**
     * The fields as a JSON object text; unset fields are left out.
     */
    public String toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("product_id", productID);
            json.putOpt("product_name", productName);
            json.putOpt("extension", extension);
        } catch (JSONException e) {
            // putOpt only throws for non-finite numbers
        }
        return json.toString();
    }

    @Override
    public String toString() {
        return toJSON();
    }
}
