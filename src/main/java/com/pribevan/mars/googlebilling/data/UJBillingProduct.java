/*
 * Wraps a Play Billing product's fields in a JSON object so that it can be saved as a string and
 * rebuilt from that string later. One constructor copies the fields from ProductDetails, and the
 * other parses a stored string. Both constructors set originalJson from the parsed object. The
 * getters read productJsonObj and return an empty string for any absent key.
 */
package com.pribevan.mars.googlebilling.data;

import androidx.annotation.NonNull;

import com.android.billingclient.api.ProductDetails;

import org.json.JSONException;
import org.json.JSONObject;

public class UJBillingProduct {
    private String originalJson = "";
    private JSONObject productJsonObj = new JSONObject();

    public UJBillingProduct(@NonNull ProductDetails productDetail) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("type", productDetail.getProductType());
        json.put("productId", productDetail.getProductId());
        json.put("title", productDetail.getTitle());
        json.put("description", productDetail.getDescription());
        // Products without one-time offer details get no price keys, so the three price getters
        // return empty strings. For example, 1990000 micros is stored as "1.99".
        if (productDetail.getOneTimePurchaseOfferDetails() != null) {
            // price is reported in micros; stored as a string
            json.put("price_amount", String.valueOf((float) productDetail.getOneTimePurchaseOfferDetails().getPriceAmountMicros() / (float) 1000000));
            json.put("format_price", productDetail.getOneTimePurchaseOfferDetails().getFormattedPrice());
            json.put("price_currency_code", productDetail.getOneTimePurchaseOfferDetails().getPriceCurrencyCode());
        }
        productJsonObj = json;
        originalJson = productJsonObj.toString();
    }

    public UJBillingProduct(@NonNull String oriJson) throws JSONException {
        productJsonObj = new JSONObject(oriJson);
        // Re-serializing the parsed object means originalJson can differ in whitespace from
        // oriJson.
        originalJson = productJsonObj.toString();
    }

    public String getCurrencyCode() {
        return productJsonObj.optString("price_currency_code");
    }

    public String getDescription() {
        return productJsonObj.optString("description");
    }

    public String getFormattedPrice() {
        return productJsonObj.optString("format_price");
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getPrice() {
        return productJsonObj.optString("price_amount");
    }

    public String getProductId() {
        return productJsonObj.optString("productId");
    }

    public JSONObject getProductJsonObj() {
        // Returns the same object, so changes made to it show in the getters but not in
        // originalJson.
        return productJsonObj;
    }

    public String getTitle() {
        return productJsonObj.optString("title");
    }

    @Override
    @NonNull
    public String toString() {
        return "UJBillingProduct => " + getOriginalJson();
    }
}
