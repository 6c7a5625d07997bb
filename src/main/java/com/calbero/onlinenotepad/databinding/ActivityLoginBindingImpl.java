/*
 * Ties the login layout's root view to a binding that has no variables, so every binding hook does
 * nothing and reports nothing pending.
 */
package com.calbero.onlinenotepad.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/**
 * Binds activity_login. The layout has no variables, so there is nothing to execute.
 */
public class ActivityLoginBindingImpl extends ActivityLoginBinding {

    public ActivityLoginBindingImpl(DataBindingComponent component, View root) {
        // The count of observed fields is zero because the layout declares no variables.
        super(component, root, 0);
        root.setTag(null);
        setRootTag(root);
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // False tells the caller that the id names no variable of this layout.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
    }
}
