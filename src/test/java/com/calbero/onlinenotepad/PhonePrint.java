package com.calbero.onlinenotepad;

import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * The phone's print parts for the tests: the WebView renders the page it is given at once, and the
 * print manager keeps the job it is handed.
 */
public final class PhonePrint {
    public static String lastJobName;
    public static PrintDocumentAdapter lastAdapter;
    public static String lastPage;

    private PhonePrint() {
    }

    @Implements(PrintManager.class)
    public static class Manager {
        @Implementation
        protected PrintJob print(String printJobName, PrintDocumentAdapter documentAdapter, PrintAttributes attributes) {
            lastJobName = printJobName;
            lastAdapter = documentAdapter;
            return null;
        }
    }

    @Implements(WebView.class)
    public static class Renderer extends ShadowWebView {
        @Implementation
        @Override
        protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
            performSuccessfulPageLoadClientCallbacks();
            super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
            lastPage = data;
        }
    }
}
