// Stand-in for Crashlytics Answers' PurchaseEvent: the attributes put on it, under Answers' names.
package com.crashlytics.android.answers;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.LinkedHashMap;
import java.util.Map;

public class PurchaseEvent {
    private final Map<String, Object> attributes = new LinkedHashMap<>();

    public PurchaseEvent putItemPrice(BigDecimal itemPrice) {
        return put("itemPrice", itemPrice);
    }

    public PurchaseEvent putCurrency(Currency currency) {
        return put("currency", currency);
    }

    public PurchaseEvent putItemName(String itemName) {
        return put("itemName", itemName);
    }

    public PurchaseEvent putItemType(String itemType) {
        return put("itemType", itemType);
    }

    public PurchaseEvent putItemId(String itemId) {
        return put("itemId", itemId);
    }

    public PurchaseEvent putSuccess(boolean success) {
        return put("success", success);
    }

    /**
     * In this stub, custom keys share one map with the predefined attributes, so a custom itemName
     * overwrites it; Answers keeps the two apart.
     */
    public PurchaseEvent putCustomAttribute(String key, Number value) {
        return put(key, value);
    }

    public Map<String, Object> getAttributes() {
        return attributes;
    }

    private PurchaseEvent put(String key, Object value) {
        attributes.put(key, value);
        return this;
    }
}
