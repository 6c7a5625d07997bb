/*
 * Exposes the floating action button and image view of the fragment_welcome_alt layout, whose root
 * is a FrameLayout. The inflate overloads build the tree and defer to bind. bind requires both
 * views to exist below the root, then wraps them together with the root in a new instance. The
 * root has no public field of its own and is returned only by getRoot.
 */
package com.calbero.onlinenotepad.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calbero.onlinenotepad.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public final class FragmentWelcomeAltBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final FloatingActionButton buttonFloatingActionWelcome;

    @NonNull
    public final ImageView imageView;

    private FragmentWelcomeAltBinding(@NonNull FrameLayout rootView, @NonNull FloatingActionButton buttonFloatingActionWelcome, @NonNull ImageView imageView) {
        this.rootView = rootView;
        this.buttonFloatingActionWelcome = buttonFloatingActionWelcome;
        this.imageView = imageView;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentWelcomeAltBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentWelcomeAltBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // A non-null parent supplies layout parameters for the root even though attaching is
        // deferred. When attachToParent is true, addView below then requires that parent.
        View root = inflater.inflate(R.layout.fragment_welcome_alt, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentWelcomeAltBinding bind(@NonNull View rootView) {
        int id;

        // Each id is looked up in turn; on a miss, the resource name of that id goes into the
        // exception message and no instance is built.
        id = R.id.button_floating_action_welcome;
        FloatingActionButton buttonFloatingActionWelcome = ViewBindings.findChildViewById(rootView, id);
        if (buttonFloatingActionWelcome == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.imageView;
        ImageView imageView = ViewBindings.findChildViewById(rootView, id);
        if (imageView == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        // The root is cast only here, so a root that is not a FrameLayout passes both lookups and
        // then fails with ClassCastException.
        return new FragmentWelcomeAltBinding((FrameLayout) rootView, buttonFloatingActionWelcome, imageView);
    }
}
