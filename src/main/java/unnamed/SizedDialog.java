package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

/**
 * A dialog that shows contentView in a window of the measured width and height.
 */
public final class SizedDialog extends Dialog {
    public int width;
    public int height;
    public View contentView;

    public SizedDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(contentView);
        Window window = getWindow();
        if (window != null) window.setLayout(width, height);
    }
}
