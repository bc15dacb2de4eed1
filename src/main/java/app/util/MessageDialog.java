/*
 * Keeps a static list of dialog requests and shows each one on whichever activity is current. A
 * request made with no activity, or while the activity is finishing, waits until onActivityResumed
 * supplies one. Requests are configured with chained setters and registered by show.
 * showIfPossible builds either a custom layout dialog or, once setIndeterminate has been called, a
 * ProgressDialog. onActivityDestroyed drops the live Dialog but keeps undismissed requests, so
 * they are rebuilt on the next resume; dismiss marks a request, and removeDismissed prunes marked
 * entries.
 */
package app.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.garralia.android.fvclient.AppResources;
import com.garralia.android.fvclient.FVApp;

import dialog.DialogHost;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class MessageDialog implements DialogInterface.OnCancelListener, View.OnClickListener {

    /**
     * Activity used to build and show every dialog; it is set on resume and cleared when that same
     * activity is destroyed.
     */
    public static Activity currentActivity;
    /**
     * Holds every request from show until removeDismissed prunes it after dismissal; only
     * removeDismissed locks the list while iterating.
     */
    private static final List dialogs = Collections.synchronizedList(new ArrayList());

    /**
     * Live window for this request; it is null before showing, after dismissal, and after its
     * activity was destroyed.
     */
    private Dialog dialog;
    /**
     * Set by dismiss; once true, the request is never shown again and is pruned from the list.
     */
    private boolean dismissed;
    private View customView;
    private CharSequence title;
    private CharSequence message;
    private CharSequence positiveText;
    private Runnable positiveAction;
    private CharSequence negativeText;
    private Runnable negativeAction;
    private boolean cancelable = true;
    private Runnable cancelAction;
    /**
     * Activity instance or Activity class the request belongs to; null lets it show on any
     * activity.
     */
    private Object owner;
    /**
     * Null selects the custom layout; any non-null value, even false, selects ProgressDialog.
     */
    private Boolean indeterminate;
    // white stands for the default dialog background drawable
    private int backgroundColor = Color.WHITE;
    private boolean centerMessage;
    private boolean linkMovement;
    /**
     * Content height cap in pixels; 0 or less means no cap.
     */
    private int maxHeight;
    private int customWidth;
    private int customHeight;
    private boolean canceledOnTouchOutside = true;
    /**
     * When false, dismiss does nothing, so button taps run their actions and leave the dialog
     * open.
     */
    private boolean autoDismiss = true;

    /**
     * Shows right away with one OK button that has no action and only dismisses.
     */
    public static MessageDialog createWithOkRes(int messageRes) {
        return createWithOk(FVApp.appContext.getString(messageRes));
    }

    public static MessageDialog createWithOk(CharSequence message) {
        return new MessageDialog().setMessage(message)
                .setPositiveRes(AppResources.string.action_ok, null)
                .show();
    }

    public static MessageDialog createProgressWithRes(int messageRes, Runnable cancelAction) {
        return createProgress(FVApp.appContext.getString(messageRes), cancelAction);
    }

    /**
     * Progress requests must have a message. They can be cancelled with back, which runs
     * cancelAction, but not by touching outside.
     */
    public static MessageDialog createProgress(final CharSequence message, final Runnable cancelAction) {
        if (StringUtils.isEmpty(message)) {
            throw new RuntimeException("ProgressDialog doesn't accept empty message");
        }
        return new MessageDialog()
                .setMessage(message)
                .setIndeterminate(true)
                .setCancelable(true, cancelAction)
                .setCanceledOnTouchOutside(false)
                .show();
    }

    /**
     * Returns false without showing when the request is dismissed, already has a window, has no
     * usable activity, or belongs to another activity. An owner matches either the current
     * activity itself or its class.
     */
    private boolean showIfPossible() {
        if (dismissed)
            return false;

        if (dialog != null)
            return false;

        if (currentActivity == null || currentActivity.isFinishing())
            return false;

        if (owner != null && owner != currentActivity && owner != currentActivity.getClass())
            return false;

        if (indeterminate == null) {
            DialogHost.DialogBuilder dialogBuilder = new DialogHost.DialogBuilder(currentActivity);
            View view = buildContentView();

            // Width is exactly customWidth, or the px600 dimension when customWidth is 0 or less.
            // Height is at most customHeight when it is positive, otherwise unbounded. The measured
            // size becomes the dialog size.
            int cw = (customWidth > 0) ? customWidth :
                    currentActivity.getResources().getDimensionPixelSize(AppResources.dimen.px600);

            view.measure(
                    View.MeasureSpec.makeMeasureSpec(cw, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(Math.max(customHeight, 0),
                            customHeight > 0 ? View.MeasureSpec.AT_MOST : View.MeasureSpec.UNSPECIFIED));

            int w = view.getMeasuredWidth();
            int h = view.getMeasuredHeight();

            dialog = dialogBuilder
                    .setTheme(AppResources.style.ThemeDialog)
                    .setView(view)
                    .setWidth(w)
                    .setHeight(h)
                    .create();
        } else {
            // Title and message are set only when non-empty, so an empty title leaves the progress
            // dialog without one.
            ProgressDialog progressDialog = new ProgressDialog(currentActivity);
            if (StringUtils.isNotEmpty(title)) {
                progressDialog.setTitle(title);
            }
            if (StringUtils.isNotEmpty(message)) {
                progressDialog.setMessage(message);
            }
            progressDialog.setIndeterminate(indeterminate);

            dialog = progressDialog;
        }

        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);

        // Only cancelable dialogs get the cancel listener, so cancelAction can run only for them.
        if (cancelable) {
            dialog.setOnCancelListener(this);
        }

        // A BadTokenException drops the dialog, so the request stays listed and is retried on the
        // next resume.
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {
            dialog = null;
        }

        return true;
    }

    public static MessageDialog create() {
        return new MessageDialog();
    }

    /**
     * Iterates under the list's own lock so that removal through the iterator does not interleave
     * with other access.
     */
    private static void removeDismissed() {
        synchronized (dialogs) {
            for (Iterator it = dialogs.iterator(); it.hasNext(); ) {
                MessageDialog dialog = (MessageDialog) it.next();
                if (dialog.dismissed) {
                    it.remove();
                }
            }
        }
    }

    /**
     * The dismissed check stops a second tap or cancel from running an action again after
     * dismissal. With autoDismiss false, dismissed never becomes true, so every tap runs the
     * action.
     */
    private void dismissWith(Runnable action) {
        if (dismissed)
            return;

        dismiss();
        if (action != null) {
            action.run();
        }
    }

    /**
     * Inflates the shared dialog layout and fills in the title, content and buttons; parts with no
     * text are hidden rather than left empty.
     */
    private View buildContentView() {
        LinearLayout view = (LinearLayout) View.inflate(currentActivity, AppResources.layout.view_dialog, null);
        FrameLayout layoutTitle = (FrameLayout) view.findViewById(AppResources.id.layoutTitle);
        TextView textTitle = (TextView) view.findViewById(AppResources.id.textTitle);
        FrameLayout layoutContent = (FrameLayout) view.findViewById(AppResources.id.layoutContent);
        LinearLayout layoutButton = (LinearLayout) view.findViewById(AppResources.id.layoutButton);
        View top_divider = view.findViewById(AppResources.id.buttonTopDivider);
        TextView positiveButton = (TextView) view.findViewById(AppResources.id.positiveButton);
        View middle_divider = view.findViewById(AppResources.id.buttonMiddleDivider);
        TextView negativeButton = (TextView) view.findViewById(AppResources.id.negativeButton);

        if (backgroundColor == Color.WHITE)
            view.setBackgroundResource(AppResources.drawable.shape_bg_dialog);
        else
            view.setBackgroundColor(backgroundColor);

        int viewHeight = 0;
        if (StringUtils.isEmpty(title)) {
            layoutTitle.setVisibility(View.GONE);
        } else {
            textTitle.setText(title);
        }

        // With no custom view, a TextView is generated and stored in customView, so later rebuilds
        // reuse that same view instead of creating another.
        if (customView == null) {
            TextView textMessage = new TextView(currentActivity);

            textMessage.setFitsSystemWindows(false);

            customView = textMessage;

            if (StringUtils.isNotEmpty(message)) {
                int sidePadding = currentActivity.getResources().getDimensionPixelSize(AppResources.dimen.px38);

                // Titled dialogs get a 15sp message, start-aligned unless centerMessage is set.
                // Untitled ones show the message as an 18sp bold, centred headline with taller
                // px58 vertical padding.
                int gravity;
                if (StringUtils.isNotEmpty(title)) {
                    textMessage.setTextSize(15);
                    textMessage.setTextColor(ContextCompat.getColor(currentActivity, AppResources.color.colorMoreDarkGray));
                    textMessage.setPadding(sidePadding, sidePadding, sidePadding, sidePadding);

                    gravity = centerMessage ? Gravity.CENTER : Gravity.START;
                } else {
                    int vPadding = currentActivity.getResources().getDimensionPixelSize(AppResources.dimen.px58);

                    textMessage.setTextSize(18);
                    textMessage.setTextColor(ContextCompat.getColor(currentActivity, AppResources.color.colorTextGray));
                    textMessage.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    textMessage.setPadding(sidePadding, vPadding, sidePadding, vPadding);
                    gravity = Gravity.CENTER;
                }
                textMessage.setGravity(gravity);

                // LinkMovementMethod makes clickable spans in the message respond to taps, and the
                // transparent highlight hides the press colour.
                if (linkMovement) {
                    textMessage.setMovementMethod(LinkMovementMethod.getInstance());

                    textMessage.setHighlightColor(ContextCompat.getColor(currentActivity, android.R.color.transparent));
                }


                textMessage.setLineSpacing(0, 1.2f);
                textMessage.setText(message);
            }

            int width = View.MeasureSpec.makeMeasureSpec(currentActivity.getResources().getDimensionPixelSize(AppResources.dimen.px600), View.MeasureSpec.EXACTLY);
            // The full text height is measured at px600 width.
            int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            customView.measure(width, height);
            viewHeight = customView.getMeasuredHeight();
        }

        // viewHeight is measured only for a freshly generated message view, so maxHeight caps only
        // that case. For example, a 900px message with maxHeight 600 gets a 600px content area,
        // while a caller's custom view always wraps its content.
        boolean exceedsMaxHeight = viewHeight > 0 && maxHeight > 0 && viewHeight > maxHeight;
        FrameLayout.LayoutParams layoutParams;
        layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                exceedsMaxHeight ? maxHeight : ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        customView.setLayoutParams(layoutParams);
        layoutContent.addView(customView);

        boolean hasPositive = !StringUtils.isEmpty(positiveText);
        boolean hasNegative = !StringUtils.isEmpty(negativeText);

        // With neither button, the whole button bar and its top divider are hidden; the middle
        // divider is hidden when either button is missing.
        if (hasPositive == false && hasNegative == false) {
            layoutButton.setVisibility(View.GONE);
            top_divider.setVisibility(View.GONE);
        } else {
            if (!hasPositive) {
                positiveButton.setVisibility(View.GONE);
                middle_divider.setVisibility(View.GONE);
            } else {
                positiveButton.setText(positiveText);
                positiveButton.setOnClickListener(this);
            }

            if (!hasNegative) {
                negativeButton.setVisibility(View.GONE);
                middle_divider.setVisibility(View.GONE);
            } else {
                negativeButton.setText(negativeText);
                negativeButton.setOnClickListener(this);
            }
        }

        return view;
    }

    /**
     * Matches the owner by instance or by class and dismisses the matches only after the loop over
     * dialogs, because dismiss prunes that same list and would break the iteration. The list is
     * then pruned once more.
     */
    public static void dismissForActivity(Activity activity) {
        List holders = new ArrayList();
        for (Iterator dialogIterator = dialogs.iterator(); dialogIterator.hasNext(); ) {
            MessageDialog holder = (MessageDialog) dialogIterator.next();
            Object from = holder.owner;
            if (from == activity || from == activity.getClass()) {
                holders.add(holder);
            }
        }

        if (!holders.isEmpty()) {
            for (Iterator iterator = holders.iterator(); iterator.hasNext(); ) {
                MessageDialog holder = (MessageDialog) iterator.next();
                holder.dismiss();

            }
            removeDismissed();
        }
    }

    /**
     * Closes the windows of requests owned by this activity or by none, but leaves them listed and
     * undismissed so onActivityResumed recreates them. The custom view is detached from its old
     * parent so that the next buildContentView can add it again.
     */
    public static void onActivityDestroyed(Activity activity) {
        if (activity == currentActivity) {
            currentActivity = null;
        }

        for (Iterator iterator = dialogs.iterator(); iterator.hasNext(); ) {
            MessageDialog dialog = (MessageDialog) iterator.next();
            Object from = dialog.owner;
            if (from == null || from == activity || from == activity.getClass()) {
                if (dialog.dialog != null) {
                    dialog.dialog.dismiss();
                    dialog.dialog = null;

                    if (dialog.customView != null) {
                        if (dialog.customView.getParent() instanceof ViewGroup) {
                            ((ViewGroup) dialog.customView.getParent()).removeView(dialog.customView);
                        }
                    }
                }
            }
        }
    }

    /**
     * Every request still listed gets another showIfPossible; ones already showing or dismissed
     * return at once.
     */
    public static void onActivityResumed(Activity activity) {
        currentActivity = activity;

        for (Iterator iterator = dialogs.iterator(); iterator.hasNext(); ) {
            MessageDialog dialog = (MessageDialog) iterator.next();
            dialog.showIfPossible();
        }
    }

    /**
     * The activity argument is not used; only dismissed entries are pruned.
     */
    public static void cleanup(Activity activity) {
        removeDismissed();
    }

    public MessageDialog setTitle(CharSequence title) {
        this.title = title;

        return this;
    }

    public MessageDialog setCustomView(View customView) {
        this.customView = customView;

        return this;
    }

    public MessageDialog setCustomWidth(int customWidth) {
        this.customWidth = customWidth;

        return this;
    }

    /**
     * Adds the request before trying to show it, so a request that cannot show yet waits in the
     * list for the next resume.
     */
    public MessageDialog show() {
        dialogs.add(this);
        showIfPossible();
        return this;
    }

    /**
     * With autoDismiss false this does nothing, including when it is called from
     * dismissForActivity.
     */
    public void dismiss() {
        if (autoDismiss) {
            dismissed = true;
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
            removeDismissed();
        }
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public MessageDialog setOwner(Object owner) {
        this.owner = owner;
        return this;
    }

    /**
     * Takes a color resource id and resolves it immediately; a resource that resolves to white
     * selects the default drawable instead of a flat color.
     */
    public MessageDialog setBackgroundColor(int backgroundColor) {
        this.backgroundColor = ContextCompat.getColor(FVApp.appContext, backgroundColor);
        return this;
    }

    public MessageDialog setAutoDismiss(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;

        return this;
    }

    public MessageDialog setCancelable(boolean cancelable, Runnable cancelAction) {
        this.cancelable = cancelable;
        this.cancelAction = cancelAction;

        return this;
    }


    public MessageDialog setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        this.canceledOnTouchOutside = canceledOnTouchOutside;
        return this;
    }

    /**
     * Runs when back or an outside touch cancels the dialog; the cancel action runs after
     * dismissal.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        dismissWith(cancelAction);
        removeDismissed();
    }

    /**
     * Matches the tapped view by id against the positive and negative buttons wired in
     * buildContentView.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == AppResources.id.positiveButton) {
            dismissWith(positiveAction);
        } else if (id == AppResources.id.negativeButton) {
            dismissWith(negativeAction);
        }

        if (autoDismiss) {
            removeDismissed();
        }
    }

    public MessageDialog setTitleRes(int titleRes) {
        title = FVApp.instance.getString(titleRes);
        return this;
    }

    public MessageDialog setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;

        return this;
    }

    public MessageDialog setMessageRes(int messageRes) {
        message = FVApp.appContext.getString(messageRes);

        return this;
    }

    public MessageDialog setMessage(CharSequence message) {
        this.message = message;
        return this;
    }

    public MessageDialog setCenterMessage(boolean centerText) {
        this.centerMessage = centerText;

        return this;
    }

    public MessageDialog setLinkMovement(boolean linkMovement) {
        this.linkMovement = linkMovement;

        return this;
    }

    public MessageDialog setNegativeRes(int negativeTextRes, Runnable negativeCallback) {
        return setNegative(FVApp.appContext.getString(negativeTextRes), negativeCallback);
    }

    public MessageDialog setNegative(CharSequence negativeText, Runnable negativeCallback) {
        this.negativeText = negativeText;
        this.negativeAction = negativeCallback;

        return this;
    }

    public MessageDialog setPositiveRes(int positiveTextRes, Runnable positiveCallback) {
        return setPositive(FVApp.appContext.getString(positiveTextRes), positiveCallback);
    }

    /**
     * A null callback gives a button that only dismisses, and an empty text hides the button
     * altogether.
     */
    public MessageDialog setPositive(CharSequence positiveText, Runnable positiveCallback) {
        this.positiveText = positiveText;
        this.positiveAction = positiveCallback;

        return this;
    }

    public MessageDialog setIndeterminate(boolean indeterminate) {
        this.indeterminate = indeterminate;

        return this;
    }

}
