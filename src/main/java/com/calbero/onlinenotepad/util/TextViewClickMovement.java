/*
 * Changes the default link handling of LinkMovementMethod: releasing a tap on a URLSpan passes its
 * URL to onLinkClick, which does nothing unless overridden.
 */
package com.calbero.onlinenotepad.util;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

public class TextViewClickMovement extends LinkMovementMethod {

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();

        if (action == MotionEvent.ACTION_UP) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Padding is removed and scroll is added to turn view coordinates into layout
            // coordinates.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            URLSpan[] link = buffer.getSpans(off, off, URLSpan.class);
            if (link.length != 0) {
                onLinkClick(link[0].getURL());
            }
            // Every release is consumed here, whether or not it lands on a link, so the superclass
            // never handles ACTION_UP.
            return true;
        }

        return super.onTouchEvent(widget, buffer, event);
    }

    public void onLinkClick(String url) {
        // Do nothing on default but can be overridden
    }
}
