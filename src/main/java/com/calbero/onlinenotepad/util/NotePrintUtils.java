/*
 * Prints note text through the system print service by rendering it in an off-screen WebView.
 * printNote builds a CSS rule from the app's font theme, font size and print margins, then loads
 * the text as HTML. When the page finishes loading, onPageFinished passes it to createWebPrintJob,
 * which creates the print adapter and submits the job. The WebView stays in a field between those
 * two steps.
 */
package com.calbero.onlinenotepad.util;

import android.content.Context;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.util.Base64;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calbero.onlinenotepad.R;

import org.apache.commons.lang3.StringUtils;

public class NotePrintUtils {
    private static final String TAG = "NotePrintUtils";
    private final Context context;
    private final AppController controller;
    /** Held while the page loads, so the WebView is not collected before it can print. */
    private WebView webView;

    public NotePrintUtils(Context context, AppController controller) {
        this.context = context;
        this.controller = controller;
    }

    public void printNote(String contentToPrint) {
        webView = new WebView(context);

        String fontFamily;
        // "sans" is tested before "serif" because a theme such as sans-serif contains both words.
        String fontTheme = controller.getFontTheme();
        if (fontTheme.contains("sans")) {
            fontFamily = "sans-serif";
        } else if (fontTheme.contains("serif")) {
            fontFamily = "serif";
        } else if (fontTheme.contains("monospace")) {
            fontFamily = "monospace";
        } else {
            fontFamily = null;
        }

        int fontSizeResult = -1;
        String fontSizeNote = controller.getFontSize();
        // The five size names map to CSS pixel sizes from 14 to 24, and any other name keeps -1.
        switch (fontSizeNote) {
            case "smallest":
                fontSizeResult = 14;
                break;
            case "small":
                fontSizeResult = 16;
                break;
            case "normal":
                fontSizeResult = 18;
                break;
            case "large":
                fontSizeResult = 20;
                break;
            case "largest":
                fontSizeResult = 24;
                break;
        }

        // отступ для печати, единицы dp (в CSS), для View единицы px
        float marginTopBottom = context.getResources().getDimension(R.dimen.padding_top_bottom_print)
                / context.getResources().getDisplayMetrics().density;
        // getDimension returns pixels, so dividing by density gives dp. A 16dp dimension on a
        // density-2.0 screen reads as 32 and becomes " 16.0px". The leading space separates the
        // values in the margin shorthand.
        String marginTopBottomStr = " " + marginTopBottom + "px";
        float marginLeftRight = context.getResources().getDimension(R.dimen.padding_left_right_print)
                / context.getResources().getDisplayMetrics().density;
        String marginLeftRightStr = " " + marginLeftRight + "px";
        String fontSize = " " + fontSizeResult + "px";
        // CSS margin order is top, right, bottom, left.
        String style = "body { margin:" + marginTopBottomStr + marginLeftRightStr + marginTopBottomStr + marginLeftRightStr
                + "; font-family:" + fontFamily + "; font-size:" + fontSize + "; }";

        // Configure WebView settings
        WebSettings webSettings = webView.getSettings();
        // With scripts and images off, the page renders only the note text and its style.
        webSettings.setJavaScriptEnabled(false);
        webSettings.setLoadsImagesAutomatically(false);

        // Printing waits for onPageFinished, because a print adapter created before the content
        // loads would print an empty page.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String url) {
                createWebPrintJob(webView);
            }
        });

        StringBuilder htmlContent = new StringBuilder();
        // The style travels as a base64 data-URI stylesheet placed ahead of the html tag. Newlines
        // become <br> so the note's line breaks survive HTML rendering.
        htmlContent.append("<link rel='stylesheet' type='text/css' href='data:text/css;base64,")
                .append(Base64.encodeToString(style.getBytes(), Base64.DEFAULT)).append("' />")
                .append("<html><body><p>").append(StringUtils.replace(contentToPrint, "\n", "<br>")).append("</p></body></html>");

        webView.loadDataWithBaseURL(null, htmlContent.toString(), "text/HTML", "UTF-8", null);
    }

    private void createWebPrintJob(WebView webView) {
        // Get a PrintManager instance
        PrintManager printManager = (PrintManager) context.getSystemService(Context.PRINT_SERVICE);

        // Get a print adapter instance
        String jobName = context.getString(R.string.document);
        PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter(jobName);
        // A null PrintManager means nothing is printed and no message is shown.
        if (printManager != null) {
            printManager.print(jobName, printAdapter, new PrintAttributes.Builder().build());
        }
    }
}
