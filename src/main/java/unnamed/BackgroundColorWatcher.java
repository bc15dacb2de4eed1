/*
 * Watches configuration changes and copies the parent's current background color into the shared
 * tracker when it differs from the stored value. Only after such a change are the tracker's groups
 * scanned, last group first. The first group that still holds entries stops the scan with the
 * error built from its last entry.
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public final class BackgroundColorWatcher extends View {
    public final ColorTracker tracker;
    public final ViewGroup parent;

    public BackgroundColorWatcher(ColorTracker tracker, Context context, ViewGroup viewGroup) {
        super(context);
        this.tracker = tracker;
        this.parent = viewGroup;
    }

    @Override // android.view.View
    public final void onConfigurationChanged(Configuration configuration) {
        ColorTracker tracker = this.tracker;
        ArrayList groups = tracker.groups;
        Drawable background = this.parent.getBackground();
        // A null background, or any background that is not a ColorDrawable, counts as color 0.
        int color = background instanceof ColorDrawable ? ((ColorDrawable) background).getColor() : 0;
        if (tracker.backgroundColor != color) {
            tracker.backgroundColor = color;
            for (int i = groups.size() - 1; i >= 0; i--) {
                ArrayList entries = ((ViewGroupEntry) groups.get(i)).entries;
                int last = entries.size() - 1;
                if (last >= 0) {
                    // A registered entry cannot be handled here and is reported as an error.
                    throw ThrowHelper.elementError(entries, last);
                }
            }
        }
    }
}
