// Stands in for Google Analytics' HitBuilders (play-services-analytics-impl, not served): e-commerce
// transaction and item hits built as the parameter maps that Tracker.send takes.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    static class HitBuilder<T extends HitBuilder<T>> {
        final Map<String, String> params = new HashMap<>();

        /**
         * This set is package-private and takes any Object, skipping nulls; the library's
         * HitBuilder.set is public and takes String values.
         */
        @SuppressWarnings("unchecked")
        T set(String key, Object value) {
            if (value != null) params.put(key, String.valueOf(value));
            return (T) this;
        }

        public Map<String, String> build() {
            return new HashMap<>(params);
        }
    }

    public static class TransactionBuilder extends HitBuilder<TransactionBuilder> {
        public TransactionBuilder() { set("&t", "transaction"); }
        public TransactionBuilder setTransactionId(String id) { return set("&ti", id); }
        public TransactionBuilder setAffiliation(String affiliation) { return set("&ta", affiliation); }
        public TransactionBuilder setRevenue(double revenue) { return set("&tr", revenue); }
        public TransactionBuilder setTax(double tax) { return set("&tt", tax); }
        public TransactionBuilder setShipping(double shipping) { return set("&ts", shipping); }
        public TransactionBuilder setCurrencyCode(String code) { return set("&cu", code); }
    }

    public static class ItemBuilder extends HitBuilder<ItemBuilder> {
        public ItemBuilder() { set("&t", "item"); }
        public ItemBuilder setTransactionId(String id) { return set("&ti", id); }
        public ItemBuilder setName(String name) { return set("&in", name); }
        public ItemBuilder setSku(String sku) { return set("&ic", sku); }
        public ItemBuilder setCategory(String category) { return set("&iv", category); }
        public ItemBuilder setPrice(double price) { return set("&ip", price); }
        public ItemBuilder setQuantity(long quantity) { return set("&iq", quantity); }
        public ItemBuilder setCurrencyCode(String code) { return set("&cu", code); }
    }
}
