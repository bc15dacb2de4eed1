/*
 * Builds and shows app-styled message and progress dialogs on whichever activity is stored in
 * currentActivity. Each dialog joins the static synchronized list when shown. showDialog builds
 * the real SizedDialog only if a live current activity matches targetActivityClass, so a dialog
 * can wait in the list until showDialog is called again. Button clicks and cancel call dismiss
 * first and then run the matching action. The fields act as a builder and must be set before show,
 * since showDialog reads them only while building.
 */
package unnamed;

import app.util.StringUtils;
import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garralia.android.aijiasuclient.R;
import com.garralia.android.fvclient.FVApp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class MessageDialog implements DialogInterface.OnCancelListener, View.OnClickListener {

    /**
     * Holds every shown dialog not yet pruned; iteration must synchronize on the list itself, as
     * dismissAllDismissed does.
     */
    public static final List dialogs = Collections.synchronizedList(new ArrayList());
    /**
     * Activity that dialogs attach to; while it is null or finishing, showDialog does nothing.
     */
    public static Activity currentActivity;

    /**
     * Despite its name it dismisses nothing: it only drops entries whose dismissed flag is set.
     */
    public static void dismissAllDismissed() {
        synchronized (dialogs) {
            Iterator iterator = dialogs.iterator();
            while (iterator.hasNext()) {
                if (((MessageDialog) iterator.next()).dismissed) {
                    iterator.remove();
                }
            }
        }
    }

    public static MessageDialog showMessage(CharSequence message) {
        MessageDialog dialog = new MessageDialog();
        dialog.message = message;
        // The OK button has no action, so a click only dismisses the dialog.
        dialog.setPositiveButton(R.string.action_ok, null);
        dialog.show();
        return dialog;
    }

    public static void showMessageRes(int resId) {
        showMessage(FVApp.appContext.getString(resId));
    }

    public static MessageDialog showProgress(int resId, Runnable cancelAction) {
        String message = FVApp.appContext.getString(resId);
        // An empty string for the resource returns null, so callers must handle a null dialog.
        if (StringUtils.isEmpty(message)) {
            Log2.warn("Progress dialog doesn't accept empty message");
            return null;
        }

        MessageDialog dialog = new MessageDialog();
        dialog.message = message;
        // A non-null indeterminate is what selects the progress layout in showDialog.
        dialog.indeterminate = true;
        dialog.cancelable = true;
        dialog.cancelAction = cancelAction;
        // Back can cancel the dialog and run cancelAction, but touches outside it do not.
        dialog.canceledOnTouchOutside = false;
        dialog.show();
        return dialog;
    }

    public boolean cancelable = true;
    public Runnable cancelAction;
    public boolean canceledOnTouchOutside = true;
    public boolean centerMessage;
    /**
     * When false, dismiss does nothing: the dialog stays open and each button click runs its
     * action again.
     */
    public boolean autoDismiss = true;
    /**
     * -1 selects the default background drawable and any other value is set as a plain color, so
     * opaque white (0xFFFFFFFF, which equals -1) cannot be chosen.
     */
    public int backgroundColor = -1;
    public CharSequence message;
    public boolean linkifyMessage;
    /**
     * Content height cap in pixels; 0 or less means no cap.
     */
    public int maxHeight;
    public View customView;
    public SizedDialog dialog;
    public boolean dismissed;

    /**
     * Null means a plain message; any non-null value builds the progress layout and is passed to
     * ProgressBar.setIndeterminate.
     */
    public Boolean indeterminate;

    public Runnable negativeAction;
    public String negativeText;
    public String positiveText;
    public Runnable positiveAction;
    /**
     * Either an Activity instance or its Class; when set, the dialog is built only on a matching
     * current activity.
     */
    public Object targetActivityClass;
    public String title;
    /**
     * Dialog width in pixels; 0 or less falls back to px600.
     */
    public int width;

    public void dismiss() {
        if (autoDismiss) {
            dismissed = true;
            // dialog is null when showDialog returned early or show threw, so only a built dialog
            // is dismissed.
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
            dismissAllDismissed();
        }
    }

    public void setMessageRes(int resId) {
        message = FVApp.appContext.getString(resId);
    }

    public void setNegativeButton(int resId, Runnable negativeAction) {
        negativeText = FVApp.appContext.getString(resId);
        this.negativeAction = negativeAction;
    }

    public void setPositiveButton(int resId, Runnable positiveAction) {
        positiveText = FVApp.appContext.getString(resId);
        this.positiveAction = positiveAction;
    }

    public void setTitleRes(int resId) {
        title = FVApp.instance.getString(resId);
    }

    public void show() {
        // The dialog joins the list before building, so it is tracked even when no activity is
        // available yet.
        dialogs.add(this);
        showDialog();
    }

    public void showDialog() {
        // Returns early if the dialog is dismissed, already built, has no usable current activity,
        // or its target does not match; the target may be the activity object itself or its class.
        if (dismissed || dialog != null || currentActivity == null || currentActivity.isFinishing() || (targetActivityClass != null && targetActivityClass != currentActivity && targetActivityClass != currentActivity.getClass())) {
            return;
        }
        // view_dialog must contain every id looked up below, since the findViewById results are
        // used without null checks.
        LinearLayout layout = (LinearLayout) View.inflate(currentActivity, R.layout.view_dialog, null);
        if (backgroundColor == -1) {
            layout.setBackgroundResource(R.drawable.shape_bg_dialog);
        } else {
            layout.setBackgroundColor(backgroundColor);
        }

        FrameLayout layoutTitle = (FrameLayout) layout.findViewById(R.id.layoutTitle);
        TextView textTitle = (TextView) layout.findViewById(R.id.textTitle);
        FrameLayout layoutContent = (FrameLayout) layout.findViewById(R.id.layoutContent);
        LinearLayout layoutButton = (LinearLayout) layout.findViewById(R.id.layoutButton);
        View buttonTopDivider = layout.findViewById(R.id.buttonTopDivider);
        TextView positiveButton = (TextView) layout.findViewById(R.id.positiveButton);
        View buttonMiddleDivider = layout.findViewById(R.id.buttonMiddleDivider);
        TextView negativeButton = (TextView) layout.findViewById(R.id.negativeButton);
        if (StringUtils.isEmpty(title)) {
            layoutTitle.setVisibility(View.GONE);
        } else {
            textTitle.setText(title);
        }


        // 创建自定义view
        int customViewHeight = 0;
        // The progress layout is built only when no custom view was set.
        if (customView == null && indeterminate != null) {
            LinearLayout progressLayout = new LinearLayout(currentActivity);
            progressLayout.setFitsSystemWindows(false);
            progressLayout.setGravity(Gravity.CENTER_VERTICAL);
            progressLayout.setOrientation(LinearLayout.HORIZONTAL);
            int padding = currentActivity.getResources().getDimensionPixelSize(R.dimen.px38);
            progressLayout.setPadding(padding, padding, padding, padding);
            ProgressBar progressBar = new ProgressBar(currentActivity);
            progressBar.setIndeterminate(indeterminate);
            progressLayout.addView(progressBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            TextView msgText = new TextView(currentActivity);
            msgText.setText(message);
            msgText.setTextColor(currentActivity.getColor(R.color.colorTextGray));
            msgText.setTextSize(16);
            msgText.setLineSpacing(0.0f, 1.2f);
            // Width 0 with weight 1 lets the message take the space left beside the spinner.
            LinearLayout.LayoutParams messageParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            messageParams.setMarginStart(padding);
            progressLayout.addView(msgText, messageParams);
            // Stored back into customView, so a later build skips both generated branches and
            // reuses this view.
            customView = progressLayout;
            // Measuring at exactly px600 wide gives the natural height used for the maxHeight
            // check.
            progressLayout.measure(View.MeasureSpec.makeMeasureSpec(currentActivity.getResources().getDimensionPixelSize(R.dimen.px600), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            customViewHeight = customView.getMeasuredHeight();
        }
        // Reached for a plain message; with an empty message, an empty TextView is still created
        // and measured.
        if (customView == null) {
            TextView msgText = new TextView(currentActivity);
            msgText.setFitsSystemWindows(false);
            customView = msgText;
            if (StringUtils.isNotEmpty(message)) {
                int padding;
                int verticalPadding;
                padding = currentActivity.getResources().getDimensionPixelSize(R.dimen.px38);
                boolean hasTitle = StringUtils.isNotEmpty(title);
                // With a title, the message is smaller, normal weight and padded px38 on all
                // sides; without one it is larger, bold, centered and padded px58 vertically.
                if (hasTitle) {
                    msgText.setTextSize(15);
                    msgText.setTextColor(currentActivity.getColor(R.color.colorMoreDarkGray));
                    msgText.setPadding(padding, padding, padding, padding);
                    msgText.setGravity(this.centerMessage ? Gravity.CENTER : Gravity.START);
                } else {
                    verticalPadding = currentActivity.getResources().getDimensionPixelSize(R.dimen.px58);
                    msgText.setTextSize(18);
                    msgText.setTextColor(currentActivity.getColor(R.color.colorTextGray));
                    msgText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    msgText.setPadding(padding, verticalPadding, padding, verticalPadding);
                    msgText.setGravity(Gravity.CENTER);
                }
                // Makes links in a spanned message clickable, with a transparent highlight when
                // pressed.
                if (this.linkifyMessage) {
                    msgText.setMovementMethod(LinkMovementMethod.getInstance());
                    msgText.setHighlightColor(currentActivity.getColor(android.R.color.transparent));
                }
                msgText.setLineSpacing(0.0f, 1.2f);
                msgText.setText(message);
            }
            customView.measure(View.MeasureSpec.makeMeasureSpec(currentActivity.getResources().getDimensionPixelSize(R.dimen.px600), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            customViewHeight = customView.getMeasuredHeight();
        }
        // If both texts are empty the whole button row is hidden; if only one is empty, that
        // button and the middle divider are hidden.
        boolean noPositive = StringUtils.isEmpty(positiveText);
        boolean noNegative = StringUtils.isEmpty(negativeText);
        if (noPositive && noNegative) {
            layoutButton.setVisibility(View.GONE);
            buttonTopDivider.setVisibility(View.GONE);
        } else {
            if (noPositive) {
                positiveButton.setVisibility(View.GONE);
                buttonMiddleDivider.setVisibility(View.GONE);
            } else {
                positiveButton.setText(positiveText);
                // Both buttons share this listener, and onClick tells them apart by view id.
                positiveButton.setOnClickListener(this);
            }
            if (noNegative) {
                negativeButton.setVisibility(View.GONE);
                buttonMiddleDivider.setVisibility(View.GONE);
            } else {
                negativeButton.setText(negativeText);
                negativeButton.setOnClickListener(this);
            }
        }


        // Limit the content height only when it exceeds the configured maximum.
        boolean limitHeight = true;
        // A caller-supplied customView is never measured here, so its height stays 0 and never
        // triggers the cap.
        if (customViewHeight <= 0 ||
                maxHeight <= 0 ||
                customViewHeight <= maxHeight) {
            limitHeight = false;
        }
        // Example: content measured at 900 with maxHeight 600 is fixed at 600. Content of 400
        // keeps wrap_content.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, limitHeight ? maxHeight : FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        customView.setLayoutParams(layoutParams);
        layoutContent.addView(customView);
        int dialogWidth = width;
        if (dialogWidth <= 0) {
            dialogWidth = currentActivity.getResources().getDimensionPixelSize(R.dimen.px600);
        }
        // The layout is measured at exactly dialogWidth with an unbounded height, and the measured
        // size is given to SizedDialog.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(dialogWidth, View.MeasureSpec.EXACTLY);
        layout.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int width = layout.getMeasuredWidth();
        int height = layout.getMeasuredHeight();
        dialog = new SizedDialog(currentActivity, R.style.ThemeDialog);
        dialog.height = height;
        dialog.width = width;
        dialog.contentView = layout;
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        // Only cancelable dialogs register onCancel, so cancelAction never runs otherwise.
        if (cancelable) {
            dialog.setOnCancelListener(this);
        }
        // show() can throw BadTokenException when the activity's window token is no longer valid.
        // The dialog is then dropped, so a later showDialog builds it again.
        try {
            dialog.show();
        }catch (WindowManager.BadTokenException ignore) {
            dialog = null;
        }
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public void onCancel(DialogInterface dialogInterface) {
        // cancelAction is read before dismiss, then run once, and only if the dialog was not
        // already dismissed.
        Runnable cancelAction = this.cancelAction;
        if (!dismissed) {
            dismiss();
            if (cancelAction != null) {
                cancelAction.run();
            }
        }
        // Pruning runs even when the dialog was already dismissed.
        dismissAllDismissed();
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        int id = view.getId();
        // Each action runs after dismiss, so an action that shows another dialog does so with this
        // one already closed.
        if (id == R.id.positiveButton) {
            Runnable runnable = positiveAction;
            if (!dismissed) {
                dismiss();
                if (runnable != null) {
                    runnable.run();
                }
            }
        } else if (id == R.id.negativeButton) {
            Runnable runnable2 = negativeAction;
            if (!dismissed) {
                dismiss();
                if (runnable2 != null) {
                    runnable2.run();
                }
            }
        }
        // With autoDismiss off nothing was marked dismissed, so the list is left as is.
        if (autoDismiss) {
            dismissAllDismissed();
        }
    }
}
