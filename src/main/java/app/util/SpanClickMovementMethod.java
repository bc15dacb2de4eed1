/*
 * Movement method for a TextView that reacts only to touches on a ClickableSpan: a press selects
 * the span's text range, and a release over a span calls its onClick. Touches elsewhere clear the
 * selection and are not consumed, and arbitrary selection is refused. The class is shared through
 * a single instance created on first request.
 */
package app.util;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.BaseMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

public class SpanClickMovementMethod extends BaseMovementMethod {
    @Override
    public void initialize(TextView widget, Spannable text) {
        Selection.removeSelection(text);
    }

    @Override
    public boolean canSelectArbitrarily() {
        return false;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getActionMasked();

        if (action == MotionEvent.ACTION_UP ||
                action == MotionEvent.ACTION_DOWN) {
            // Touch coordinates are moved into layout space by subtracting the view's total
            // padding and adding its scroll. For example, a tap at y=50 with 10px top padding and
            // 100px of scroll maps to y=140.
            int x = (int) event.getX();
            int y = (int) event.getY();

            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            // A zero-length range at off returns the spans covering that character offset; only
            // the first match is used.
            ClickableSpan[] link = buffer.getSpans(off, off,
                    ClickableSpan.class);

            if (link.length > 0) {
                if (action == MotionEvent.ACTION_UP)
                    link[0].onClick(widget);
                else
                    Selection.setSelection(buffer,
                            buffer.getSpanStart(link[0]),
                            buffer.getSpanEnd(link[0]));

                // Returning true consumes the event, so the TextView does not also handle it.
                return true;
            } else {
                Selection.removeSelection(buffer);
            }
        }

        return false;
    }

    private static SpanClickMovementMethod instance;

    public static SpanClickMovementMethod getInstance() {
        if (null == instance) {
            instance = new SpanClickMovementMethod();
        }
        return instance;
    }
}
