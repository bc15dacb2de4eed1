/*
 * Runs a three-step tutorial over an Activity by attaching a full-screen overlay to the window's
 * decor view. At each step the overlay is rebuilt as mask strips around a target view plus an
 * inflated hint layout. showFirstStep attaches the overlay, and the step counter then advances one
 * at a time through showSecondStep and showThirdStep; calls out of order are ignored. Each step is
 * drawn after a delay on the main handler, and the hint's next button reports back through
 * RouteHintCallback. dismiss, also wired to the skip button, removes the overlay and resets the
 * counter.
 */
package app.util;

import android.app.Activity;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.garralia.android.fvclient.FVApp;
import com.garralia.android.fvclient.R;
import com.garralia.android.fvclient.activity.MainActivity;

import java.util.Locale;

import widget.HighlightView;

/**
 * 新手指引控制类。
 */
public class RouteHintPopup {
    private Activity activity;
    private ViewGroup rootView;// activity根节点view
    /**
     * Rebuilt at each step; it is clickable, so touches that reach it go no further to the views
     * beneath.
     */
    private LinearLayout overlayLayout;// 遮罩层
    private int selectableBackground;
    private int maskColor;
    private int animDuration;
    private int step = 0;// 标识步骤，0没在引导，1引导第一步中... 最后一步后在dismiss时还原为0
    public static int defaultStep = 1;

    public RouteHintPopup(MainActivity activity) {
        this.init(activity);
    }

    /**
     * Top-left corner in window coordinates, which become the sizes of the mask strips above and
     * beside the target.
     */
    private int[] getWindowLocation(View v) {
        int[] array = new int[2];
        v.getLocationInWindow(array);
        return array;
    }

    /**
     * 创建一个矩形高亮展示。
     */
    private HighlightView createHighlight(Activity activity, View target) {
        HighlightView highlight = new HighlightView(activity);
        // 镂空区域外的颜色
        highlight.setFullingColor(ContextCompat.getColor(activity, R.color.colorBgTutorial));
        // 设置镂空的区域
        Rect rect = new Rect();
        // The rect starts at the highlight's own origin, since the highlight is laid out over the
        // target at the target's size.
        rect.set(0, 0, target.getMeasuredWidth(), target.getMeasuredHeight());
        highlight.setTargetRect(rect);
        return highlight;
    }

    /**
     * Rebuilds the overlay as three parts: a top mask of height y, a row of the target's height
     * holding side masks and the highlight, and the hint layout filling the rest. Example: a
     * 200x100 target at (40, 300) in LTR gives a 300 px top strip, a 40 px left strip, a 200 px
     * highlight and a right strip with the remaining width. A null target ends the tutorial.
     */
    private void showStep(View target, RouteHintCallback callback,
                          int layout, int radius, int padding) {
        if (target == null) {
            this.dismiss();
            return;
        }

        int[] location = getWindowLocation(target);
        int width = target.getWidth(), height = target.getHeight();
        int x = location[0], y = location[1];

        overlayLayout.removeAllViews();
        View v = new View(this.activity);
        overlayLayout.addView(v);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, y);
        v.setLayoutParams(lp);
        v.setBackgroundColor(this.maskColor);

        LinearLayout llContainer = new LinearLayout(this.activity);
        llContainer.setOrientation(LinearLayout.HORIZONTAL);
        overlayLayout.addView(llContainer);
        llContainer.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, height));

        // v1，v2是高亮区域两侧的遮罩，RTL布局时两者的宽度分配相反
        boolean rtl = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault())
                == View.LAYOUT_DIRECTION_RTL;
        View v1 = new View(this.activity);
        llContainer.addView(v1);
        // In RTL the row places children from the right, so v1 takes the leftover width by weight.
        // v2, now on the left, gets width x and keeps the highlight at the target's x.
        if (rtl) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
            params.weight = 1;
            v1.setLayoutParams(params);
        } else {
            v1.setLayoutParams(new LinearLayout.LayoutParams(x, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        v1.setBackgroundColor(this.maskColor);

        HighlightView imgTarget = this.createHighlight(this.activity, target);
        llContainer.addView(imgTarget);
        imgTarget.setHighTargetCorner(radius);
        imgTarget.setPadding(padding);
        imgTarget.setLayoutParams(new LinearLayout.LayoutParams(
                width, LinearLayout.LayoutParams.MATCH_PARENT));
        imgTarget.setFocusable(true);
        imgTarget.setClickable(true);

        View v2 = new View(this.activity);
        llContainer.addView(v2);
        v2.setLayoutParams(new LinearLayout.LayoutParams(
                rtl ? x : LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        v2.setBackgroundColor(this.maskColor);

        LayoutInflater factory = this.activity.getLayoutInflater();
        // Inflated without a parent, so the layout's root params are dropped and replaced by the
        // ones set below.
        View stepView = factory.inflate(layout, null);
        overlayLayout.addView(stepView);
        stepView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // Each step layout must contain textButton; layoutSkip is optional, and without it there
        // is no skip handler or focus pairing.
        TextView nextButton = stepView.findViewById(R.id.textButton);
        View skip = stepView.findViewById(R.id.layoutSkip);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onNext();
            }
        });
        if (skip != null) {
            skip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        linkFocus(nextButton, skip);
    }

    /**
     * 让按钮获得焦点，并使其与跳过按钮的焦点互相切换。
     */
    private void linkFocus(View nextButton, View skip) {
        // Clears existing focus so the D-pad starts on the next button.
        View current = this.activity.getCurrentFocus();
        if (null != current){
            current.clearFocus();
        }
        nextButton.requestFocus();
        if (skip == null){
            return;
        }
        int stepId = R.id.transition_step;
        int skipId = R.id.transition_skip;
        // Fixed ids let the nextFocus links name these views; the layout ids are lost, so later
        // lookups by textButton or layoutSkip fail.
        nextButton.setId(stepId);
        skip.setId(skipId);
        nextButton.setNextFocusDownId(skipId);
        nextButton.setNextFocusLeftId(skipId);
        nextButton.setNextFocusRightId(skipId);
        nextButton.setNextFocusUpId(skipId);

        skip.setNextFocusDownId(stepId);
        skip.setNextFocusLeftId(stepId);
        skip.setNextFocusRightId(stepId);
        skip.setNextFocusUpId(stepId);
    }

    public void init(Activity activity) {
        this.activity = activity;
        this.maskColor = ContextCompat.getColor(activity, R.color.colorBgTutorial);
        // Medium animation time in milliseconds, used as the delay before each step is drawn.
        this.animDuration = this.activity.getResources().getInteger(
                android.R.integer.config_mediumAnimTime);
        TypedValue typedValue = new TypedValue();
        this.activity.getTheme().resolveAttribute(
                android.R.attr.selectableItemBackground, typedValue, true);
        this.selectableBackground = typedValue.resourceId;
        this.rootView = (ViewGroup) activity.getWindow().getDecorView();
        this.overlayLayout = new LinearLayout(this.activity);
        this.overlayLayout.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        this.overlayLayout.setOrientation(LinearLayout.VERTICAL);
        this.overlayLayout.setClickable(true);
    }

    /**
     * Fills the overlay with one full-size mask; it shows only while the overlay is attached, as
     * showFirstStep does.
     */
    public void showMask() {
        this.overlayLayout.removeAllViews();
        View v = new View(this.activity);
        this.overlayLayout.addView(v);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        v.setLayoutParams(lp);
        v.setBackgroundColor(this.maskColor);
    }

    /**
     * 显示第一步图
     */
    public void showFirstStep(final View target, final RouteHintCallback callback) {
        // Ignored while a tutorial is running, until dismiss resets step to 0.
        if (this.activity == null || this.step != 0) {
            return;
        }
        this.step = 1;
        // A view can have only one parent, so the overlay is detached first or addView would
        // throw.
        ViewGroup parent = (ViewGroup) this.overlayLayout.getParent();
        if (parent != null) {
            parent.removeView(this.overlayLayout);
        }
        this.rootView.addView(this.overlayLayout);
        // step has already advanced, so the next step method is accepted before this one is drawn.
        FVApp.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showStep(target, callback, R.layout.view_tutorual_bottom_step_one, 10, -10);
            }
        }, this.animDuration);
    }

    /**
     * 显示第三步图
     */
    public void showThirdStep(final View target, final RouteHintCallback callback) {
        // Accepted only right after the second step.
        if (this.activity == null || this.step != 2) {
            return;
        }
        this.step = 3;
        FVApp.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showStep(target, callback, R.layout.view_tutorual_bottom_step_three, 0, 0);
            }
        }, this.animDuration);
    }

    /**
     * 显示第二步图
     */
    public void showSecondStep(final View target, final RouteHintCallback callback) {
        // Accepted only right after the first step.
        if (this.activity == null || this.step != 1) {
            return;
        }
        this.step = 2;
        FVApp.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showStep(target, callback, R.layout.view_tutorual_bottom_step_two, 0, 0);
            }
        }, this.animDuration);
    }

    /**
     * 引导完成
     */
    public void dismiss() {
        // Reset first, so a new tutorial can start even when nothing is attached.
        this.step = 0;
        if (this.overlayLayout != null && this.rootView != null) {
            this.overlayLayout.removeAllViews();
            this.rootView.removeView(this.overlayLayout);
        }
    }

    /**
     * 下一步的回调
     */
    public interface RouteHintCallback {
        /**
         * Called from the next button of every step; the popup does not advance itself, so the
         * receiver decides what follows.
         */
        void onNext();
    }
}
