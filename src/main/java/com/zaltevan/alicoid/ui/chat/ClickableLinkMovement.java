/*
 * Turns touches on a TextView into taps on its clickable spans. A press selects the span under the
 * finger and a release calls that span's onClick. A release outside any span detaches this handler
 * from the view, and RestoreMovementTask puts the shared instance back two seconds later. Other
 * events go to the LinkMovementMethod base.
 */
package com.zaltevan.alicoid.ui.chat;

import android.os.Handler;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

public class ClickableLinkMovement extends LinkMovementMethod {

    private static final String TAG = ClickableLinkMovement.class.getSimpleName();

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();
        boolean handled;

        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Converts view coordinates to layout coordinates; for example, a touch at x 50 with
            // 10 px of left padding and no scroll lands at x 40 in the text layout.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            // A zero-width range, so only spans covering the touched character match.
            ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

            if (link.length != 0) {
                if (action == MotionEvent.ACTION_UP) {
                    link[0].onClick(widget);
                } else if (action == MotionEvent.ACTION_DOWN) {
                    Selection.setSelection(buffer, buffer.getSpanStart(link[0]), buffer.getSpanEnd(link[0]));
                }
                // Consuming both the press and the release keeps them from reaching the base
                // handler.
                return true;
            } else {
                Selection.removeSelection(buffer);
            }
        }

        if (action == MotionEvent.ACTION_UP) {
            // Detach the movement method and restore it after two seconds.
            widget.setMovementMethod(null);
            // The new Handler uses the looper of the thread delivering touches, so the restore
            // runs on that thread.
            new Handler().postDelayed(new RestoreMovementTask(this, widget), 2000L);
            handled = true;
        } else  {
            handled = super.onTouchEvent(widget, buffer, event);
        }

        return handled;
    }

    /**
     * Shared by every TextView that uses this class; created on the first getInstance call and
     * reused after that.
     */
    private static LinkMovementMethod instance;

    public static MovementMethod getInstance() {
        if (instance == null)
            instance = new ClickableLinkMovement();
        return instance;
    }
}
