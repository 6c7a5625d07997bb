/*
 * Gives typed access to the settings_activity layout: a LinearLayout root holding a
 * MaterialToolbar and a FrameLayout with the id settings. The inflate overloads build that tree
 * and pass it to bind. bind finds both children by id and throws a NullPointerException naming the
 * first missing one. Only then does it cast the root.
 */
package com.calbero.onlinenotepad.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calbero.onlinenotepad.R;
import com.google.android.material.appbar.MaterialToolbar;

public final class SettingsActivityBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final FrameLayout settings;

    @NonNull
    public final MaterialToolbar toolbar;

    private SettingsActivityBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout settings, @NonNull MaterialToolbar toolbar) {
        this.rootView = rootView;
        this.settings = settings;
        this.toolbar = toolbar;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SettingsActivityBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SettingsActivityBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // parent may be null only when attachToParent is false, since addView is called on it
        // otherwise.
        View root = inflater.inflate(R.layout.settings_activity, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SettingsActivityBinding bind(@NonNull View rootView) {
        int id;

        // settings is checked before toolbar, so if both are absent the message names settings.
        id = R.id.settings;
        FrameLayout settings = ViewBindings.findChildViewById(rootView, id);
        if (settings == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.toolbar;
        MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
        if (toolbar == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        // A root that is not a LinearLayout reaches this cast only after both lookups succeed, and
        // then throws ClassCastException.
        return new SettingsActivityBinding((LinearLayout) rootView, settings, toolbar);
    }
}
