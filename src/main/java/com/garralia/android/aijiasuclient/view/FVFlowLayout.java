/*
 * Lays children out in rows from left to right, starting a new row when the next child would
 * overflow the available width, and spreads each row's unused width evenly around its children.
 * onMeasure fills the lines with children and computes the height. onLayout then positions each
 * stored Line, so layout depends on the lines list left by the last measure pass. The lines list,
 * the current line and the running width are shared fields that are reset at the start of every
 * measure.
 */
package com.garralia.android.aijiasuclient.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.garralia.android.aijiasuclient.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 流式布局：子控件按行排列，每行内的剩余宽度平均分配到子控件之间，最多 10 行
 */
public class FVFlowLayout extends ViewGroup {

    /**
     * Gap in px after each child in a row; the vertical gap is placed between rows.
     */
    private int horizontalSpacing;
    private int verticalSpacing;

    private List<Line> lines = new ArrayList<>();
    /**
     * The line being filled and its running width, which counts the spacing after each child
     * already in it.
     */
    private Line currentLine;
    private int currentLineWidth;

    public FVFlowLayout(Context context) {
        this(context, null);
    }

    public FVFlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FVFlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int defaultSpacing = getResources().getDimensionPixelSize(R.dimen.px40);

        // 获取自定义属性的宽、高方向上的间隔
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FVFlowLayout);
        // Both gaps default to R.dimen.px40.
        horizontalSpacing = a.getDimensionPixelSize(R.styleable.FVFlowLayout_horizontal_spacing, defaultSpacing);
        verticalSpacing = a.getDimensionPixelSize(R.styleable.FVFlowLayout_Vertical_spacing, defaultSpacing);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int specWidthMode = MeasureSpec.getMode(widthMeasureSpec);
        int specHeightMode = MeasureSpec.getMode(heightMeasureSpec);
        // Content size is the spec size minus padding; rows break against specWidthSize.
        int specWidthSize = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int specHeightSize = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
        reset();
        int count = getChildCount();

        // 计算childView的宽、高，根据childView的高度及宽度摆放childView
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) continue;
            // 测量 childView
            int childWidthMode = specWidthMode == MeasureSpec.EXACTLY ? MeasureSpec.AT_MOST : specWidthMode;
            int childHeightMode = specHeightMode == MeasureSpec.EXACTLY ? MeasureSpec.AT_MOST : specHeightMode;
            int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(specWidthSize, childWidthMode);
            int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(specHeightSize, childHeightMode);
            child.measure(childWidthMeasureSpec, childHeightMeasureSpec);

            if (currentLine == null) {
                currentLine = new Line();
            }

            // 获取childView的宽、高
            int childMeasuredWidth = child.getMeasuredWidth();
            // Example with content width 1000, spacing 40 and 300-px children: the running width
            // goes 300, 340, 640, 680, 980, 1020. The third child still fits, and reaching 1020 >=
            // 1000 moves the fourth child to a new line.
            currentLineWidth += childMeasuredWidth;
            if (currentLineWidth <= specWidthSize) {
                currentLine.addView(child);
                currentLineWidth += horizontalSpacing;
                if (currentLineWidth >= specWidthSize) {
                    // 当 currentLineWidth 达到 specWidthSize 时，需要换行，避免出现一行无尾的现象。
                    if (!startNewLine()) {
                        break;
                    }
                }
            } else {
                // The child does not fit, so the current line is closed and the child starts the
                // next one; its width plus spacing becomes the new running width.
                if (!startNewLine()) {
                    break;
                }
                currentLine.addView(child);
                currentLineWidth += (childMeasuredWidth + horizontalSpacing);
            }
        }
        // The last line is added only if it has children; the contains check keeps it from being
        // added twice when the loop stopped after startNewLine had already stored it.
        if (currentLine != null && currentLine.getViewCount() > 0) {
            if (!lines.contains(currentLine)) {
                lines.add(currentLine);
            }
        }
        // The width always takes the full spec size, whatever its mode.
        int totalWidth = MeasureSpec.getSize(widthMeasureSpec);
        int totalHeight = 0;
        for (int i = 0; i < lines.size(); i++) {
            totalHeight += lines.get(i).height;
        }
        // For example, three lines of height 100 with vertical spacing 40 give 300 + 2 * 40 = 380,
        // plus top and bottom padding.
        int measuredHeight = totalHeight + Math.max(0, lines.size() - 1) * verticalSpacing + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(totalWidth, measuredHeight);
    }

    private void reset() {
        // Called at the start of each measure pass so repeated passes do not stack up lines.
        lines.clear();
        currentLine = new Line();
        currentLineWidth = 0;
    }

    /**
     * 保存当前行并开始新的一行，达到 10 行时返回 false
     */
    private boolean startNewLine() {
        // The current line is stored first, so the 10th line is kept even though no new line is
        // started after it.
        lines.add(currentLine);
        if (lines.size() < 10) {
            currentLine = new Line();
            currentLineWidth = 0;
            return true;
        }
        return false;
    }

    /**
     * 获取一行时的宽、高
     */
    public class Line {

        // 一行中所有子控件宽度之和
        private int totalWidth;
        /**
         * Height of the tallest child; it sets the row height and is used to centre shorter
         * children.
         */
        private int height;
        private List<View> views = new ArrayList<>();

        /**
         * 每个 Line 中添加 childView，并且计算一行中总的 Width 以及最高 child 的 height
         */
        private void addView(View view) {
            views.add(view);
            int h = view.getMeasuredHeight();
            height = Math.max(height, h);
            int w = view.getMeasuredWidth();
            totalWidth += w;
        }

        /**
         * 获取每一行中 view 的个数
         */
        private int getViewCount() {
            return views.size();
        }

        /**
         * 布局每一行里的 ChildView
         */
        public void layoutViews(int lineLeft, int lineTop) {
            // The free width is the content width minus the children and the gaps between them,
            // split into n + 1 equal parts placed before each child and after the last. For
            // example, width 1000, three 300-px children and spacing 40 give 1000 - 900 - 80 = 20
            // and a space of 5. The children then start at 5, 350 and 695 from lineLeft, and the
            // last one ends at 995.
            int surplusWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight() - totalWidth - (getViewCount() - 1) * horizontalSpacing;
            int space = surplusWidth / (views.size() + 1);
            int left = lineLeft;
            for (int i = 0; i < views.size(); i++) {
                View view = views.get(i);
                // 按已测量的尺寸以 EXACTLY 模式再次测量 child
                int childWidth = view.getMeasuredWidth();
                int childHeight = view.getMeasuredHeight();
                view.measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY));
                // Shorter children are centred within the row height.
                int diffY = (height - childHeight) / 2;
                int childLeft = left + space;
                int childTop = lineTop + diffY;
                int childRight = childLeft + view.getMeasuredWidth();
                int childBottom = childTop + childHeight;
                view.layout(childLeft, childTop, childRight, childBottom);
                left = childLeft + (view.getMeasuredWidth() + horizontalSpacing);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();

        for (int i = 0; i < lines.size(); i++) {
            Line line = lines.get(i);
            line.layoutViews(left, top);
            // Rows stack down from the top padding, each one followed by verticalSpacing.
            top += line.height + verticalSpacing;
        }
    }
}
