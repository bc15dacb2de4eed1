/*
 * Groups one list item's root view with its icon, title and subtitle views.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public final class ItemViewHolder  {
    public ImageView iconView;
    public TextView titleView;
    public TextView subtitleView;
    public View itemView;
}
