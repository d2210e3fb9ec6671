/*
 * Maps item classes to row layouts for binding-collection lists, with two ready-made mappings:
 * profile rows and subscription rows. A Builder gathers class-to-layout pairs and an optional
 * default, then wraps them in a selector. For each item the selector looks up its exact runtime
 * class and binds the chosen layout to the BR.model variable.
 */
package com.talnemex.utils;

import android.support.annotation.LayoutRes;

import com.talnemex.smartphone.BR;
import com.talnemex.smartphone.R;
import com.talnemex.v3.items.HeaderItem;
import com.talnemex.v3.items.NewProfileItem;
import com.talnemex.v3.items.ProductItem;
import com.talnemex.v3.items.ProfileItem;
import com.talnemex.v3.items.SubscriptionItem;
import com.talnemex.v3.items.TextItem;

import java.util.HashMap;

import me.tatarka.bindingcollectionadapter.ItemView;
import me.tatarka.bindingcollectionadapter.ItemViewArg;
import me.tatarka.bindingcollectionadapter.ItemViewSelector;

public class ViewSelectors {
    public static final ItemViewArg<Object> ITEMS = new Builder<>()
            .registerType(ProfileItem.class, R.layout.item_user_profile)
            .registerType(NewProfileItem.class, R.layout.item_user_new_profile)
            .build();
    public static final ItemViewArg<Object> SUBSCRIPTIONS = new Builder<>()
            .registerType(ProductItem.class, R.layout.item_product)
            .registerType(SubscriptionItem.class, R.layout.item_subscription)
            .registerType(HeaderItem.class, R.layout.item_header_v4)
            .registerType(TextItem.class, R.layout.item_text_v4)
            .build();

    private static final class InternalSelector<T> implements ItemViewSelector<T> {

        /**
         * Keyed by exact class, so a subclass of a registered type does not match and falls to the
         * default.
         */
        private final HashMap<Class, Integer> mMap;
        /**
         * -1 means no default; an unregistered item then leaves itemView untouched.
         */
        private int mDefaultLayout;

        private InternalSelector(HashMap<Class, Integer> map, int defaultLayout) {
            mMap = map;
            mDefaultLayout = defaultLayout;
        }

        @Override
        public void select(ItemView itemView, int position, T item) {
            final Class itemClass = item.getClass();
            if (mMap.containsKey(itemClass)) {
                final int layoutId = mMap.get(itemClass);
                itemView.set(BR.model, layoutId);
            } else if (mDefaultLayout != -1) {
                itemView.set(BR.model, mDefaultLayout);
            }
        }

        @Override
        public int viewTypeCount() {
            // Counts registered classes only, so a separate default layout is not counted: ITEMS
            // reports 2 and SUBSCRIPTIONS 4.
            return mMap.size();
        }
    }

    public static final class Builder<T> {
        private final HashMap<Class, Integer> mMap = new HashMap<>();
        private int mDefaultLayout = -1;

        /**
         * Registering the same class again replaces its earlier layout.
         */
        public Builder<T> registerType(Class clazz, @LayoutRes int layout) {
            mMap.put(clazz, layout);
            return this;
        }

        public Builder<T> setDefaultLayout(int defaultLayout) {
            mDefaultLayout = defaultLayout;
            return this;
        }

        public ItemViewArg<T> build() {
            // The selector shares this builder's map, so types registered after build also affect
            // the built selector.
            return ItemViewArg.of(new InternalSelector<>(mMap, mDefaultLayout));
        }
    }
}
