/*
 * RecyclerView adapter that binds each row's item first and then adds an event handler, which a
 * selector fills per item and position.
 */
package com.talnemex.adapters;

import android.databinding.ViewDataBinding;

import me.tatarka.bindingcollectionadapter.BindingRecyclerViewAdapter;
import me.tatarka.bindingcollectionadapter.ItemViewArg;

public class EventBindRecyclerViewAdapter<T> extends BindingRecyclerViewAdapter<T> {
    private ItemEventHandlerSelector<T> mEventHandlerSelector = ItemEventHandlerViewArg.EMPTY_SELECTOR;
    private ItemEventHandler mEventHandler = new ItemEventHandler();

    public EventBindRecyclerViewAdapter(final ItemViewArg<T> itemViewArg) {
        super(itemViewArg);
    }

    @Override
    public void onBindBinding(ViewDataBinding binding, int bindingVariable, int layoutRes, int position, T item) {
        // The item binding runs before the handler is chosen and set; a variable of
        // BINDING_VARIABLE_NONE skips the set.
        super.onBindBinding(binding, bindingVariable, layoutRes, position, item);
        mEventHandlerSelector.select(mEventHandler, position, item);
        if (mEventHandler.mBindingVariable != ItemEventHandler.BINDING_VARIABLE_NONE){
            binding.setVariable(mEventHandler.mBindingVariable, mEventHandler.mHandler);
        }
    }

    public void setEventHandlerSelector(ItemEventHandlerViewArg<T> eventHandlerSelector) {
        mEventHandlerSelector = eventHandlerSelector.selector;
        mEventHandler = eventHandlerSelector.itemHandler;

        // Rebinds all rows so those already on screen get the new handler.
        notifyDataSetChanged();
    }
}
