package com.calbero.onlinenotepad.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Data binding for activity_login, a layout with no bound views or variables.
 */
public abstract class ActivityLoginBinding extends ViewDataBinding {

    protected ActivityLoginBinding(DataBindingComponent component, View root, int localFieldCount) {
        super(component, root, localFieldCount);
    }
}
