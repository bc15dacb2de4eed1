package dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import unnamed.SizedDialog;

/**
 * Builds the app's dialogs: a view shown in a window of a given size.
 */
public final class DialogHost
{
    private DialogHost() {}

    public static final class DialogBuilder
    {
        private final Context context;
        private int theme;
        private View view;
        private int width;
        private int height;

        public DialogBuilder(Context context)
        {
            this.context = context;
        }

        public DialogBuilder setTheme(int theme)
        {
            this.theme = theme;
            return this;
        }

        public DialogBuilder setView(View view)
        {
            this.view = view;
            return this;
        }

        public DialogBuilder setWidth(int width)
        {
            this.width = width;
            return this;
        }

        public DialogBuilder setHeight(int height)
        {
            this.height = height;
            return this;
        }

        public Dialog create()
        {
            SizedDialog dialog = new SizedDialog(context, theme);
            dialog.contentView = view;
            dialog.width = width;
            dialog.height = height;
            return dialog;
        }
    }
}
