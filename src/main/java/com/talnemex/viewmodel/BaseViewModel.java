package com.talnemex.viewmodel;

import android.databinding.BaseObservable;

/**
 * Base of the phone's bound view models: an observable that layouts read through data binding.
 */
public abstract class BaseViewModel extends BaseObservable {
}
