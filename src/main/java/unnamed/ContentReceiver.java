/*
 * Pastes clip content into a TextView's editable text. A payload with source 2 is returned
 * unchanged. Otherwise each clip item is coerced to text: the first non-null text replaces the
 * current selection, each later one is inserted after a newline at the selection end, and null is
 * returned.
 */
package unnamed;

import android.content.ClipData;
import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

public final class ContentReceiver {

    public static ContentPayload receiveContent(View view, ContentPayload payload) {
        if (Log.isLoggable("ReceiveContent", Log.DEBUG)) {
            Log.d("ReceiveContent", "onReceive: " + payload);
        }
        ContentDetails clip = payload.info;
        int source = clip.getSource();
        if (source == 2) {
            return payload;
        }
        ClipData clipData = clip.getClip();
        int flags = clip.getFlags();
        TextView textView = (TextView) view;
        Editable editable = (Editable) textView.getText();
        Context context = textView.getContext();
        boolean handled = false;
        for (int i = 0; i < clipData.getItemCount(); i++) {
            ClipData.Item item = clipData.getItemAt(i);
            // Flag bit 1 asks for plain text, so coerceToText is used and any spans the result
            // still carries are dropped by toString below.
            CharSequence text = (flags & 1) != 0 ? item.coerceToText(context) : item.coerceToStyledText(context);
            if ((flags & 1) != 0 && text instanceof Spanned) {
                text = text.toString();
            }
            if (text != null) {
                if (handled) {
                    editable.insert(Selection.getSelectionEnd(editable), "\n");
                    editable.insert(Selection.getSelectionEnd(editable), text);
                } else {
                    int selectionStart = Selection.getSelectionStart(editable);
                    int selectionEnd = Selection.getSelectionEnd(editable);
                    // Start and end may be reversed, or -1 when there is no selection, so ordering
                    // and clamping fix the range; for example, start 7 and end 3 replace 3 to 7.
                    int start = Math.max(0, Math.min(selectionStart, selectionEnd));
                    int end = Math.max(0, Math.max(selectionStart, selectionEnd));
                    Selection.setSelection(editable, end);
                    editable.replace(start, end, text);
                    handled = true;
                }
            }
        }
        return null;
    }
}
