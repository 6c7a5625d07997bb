package com.calbero.onlinenotepad.util;

import android.content.Context;
import android.webkit.WebView;

/**
 * Loads the WebView once per process, so that printing a note does not wait for it.
 */
public class WebViewInitState {
    private static final WebViewInitState INSTANCE = new WebViewInitState();
    private boolean initialized = false;

    public static WebViewInitState getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
        if (!initialized) {
            new WebView(context).destroy();
            initialized = true;
        }
    }
}
