/*
 * Mutable pair of a binding variable id and a handler object. Adapters in this package read its
 * fields directly to put the handler on an item's binding.
 */
package com.talnemex.adapters;

public class ItemEventHandler {
    /**
     * Adapters skip setting the variable when the id equals this zero.
     */
    public static final int BINDING_VARIABLE_NONE = 0;
    int mBindingVariable;
    Object mHandler;

    public ItemEventHandler() {
        mBindingVariable = BINDING_VARIABLE_NONE;
    }

    public static ItemEventHandler of(int bindingVariable, Object eventHandler){
        return new ItemEventHandler(bindingVariable, eventHandler);
    }

    private ItemEventHandler(int bindingVariable, Object handler) {
        mBindingVariable = bindingVariable;
        mHandler = handler;
    }

    public void set(int bindingVariable, Object handler) {
        mBindingVariable = bindingVariable;
        mHandler = handler;
    }

    public void setBindingVariable(int bindingVariable) {
        mBindingVariable = bindingVariable;
    }

    public void setHandler(Object handler) {
        mHandler = handler;
    }
}
