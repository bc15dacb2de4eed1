/*
 * LinearLayout that keeps a single checked RadioButton among all radio buttons anywhere in its
 * subtree, not just its direct children. The hierarchy dispatcher gives each added button an id
 * and the shared CheckedChangeListener. That listener unchecks the previously checked button and
 * records the new id in checkedId. addView and the setCheckWithoutNotif methods change checks
 * themselves and raise ignoreCheckChange around those changes so the shared listener skips them.
 * Hierarchy listeners set from outside are forwarded through the dispatcher rather than replacing
 * it.
 */
package com.garralia.android.fvclient.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import java.util.ArrayList;
import java.util.List;

public class FVRadioGroup extends LinearLayout {
    /**
     * -1 means no button is checked.
     */
    private int checkedId = -1;
    private CompoundButton.OnCheckedChangeListener checkedChangeListener;
    private FVRadioGroup.HierarchyChangeDispatcher hierarchyChangeDispatcher;
    /**
     * True only while this class checks or unchecks buttons itself, so CheckedChangeListener
     * ignores those callbacks.
     */
    private boolean ignoreCheckChange = false;

    public FVRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    /**
     * Depth-first search that returns buttons in layout order; a RadioButton is returned alone,
     * without searching inside it.
     */
    private List<RadioButton> findRadioButtons(View v) {
        List<RadioButton> list = new ArrayList<>();
        if (v instanceof RadioButton) {
            list.add((RadioButton) v);
        } else if (v instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) v;
            int size = viewGroup.getChildCount();

            for (int i = 0; i < size; i++) {
                List<RadioButton> children = findRadioButtons(viewGroup.getChildAt(i));
                list.addAll(children);
            }
        }

        return list;
    }

    private void init() {
        checkedChangeListener = new FVRadioGroup.CheckedChangeListener();
        hierarchyChangeDispatcher = new FVRadioGroup.HierarchyChangeDispatcher();
        super.setOnHierarchyChangeListener(hierarchyChangeDispatcher);
    }

    private void setRadioButtonChecked(int id, boolean checked) {
        // Ids that do not resolve to a RadioButton inside this group are ignored.
        View view = findViewById(id);
        if (view != null && view instanceof RadioButton) {
            ((RadioButton) view).setChecked(checked);
        }
    }

    private void setCheckedId(int id) {
        checkedId = id;
    }

    @Override
    public void addView(View v, int index, ViewGroup.LayoutParams params) {
        // Runs before the child is attached: a pre-checked button in the new subtree takes over
        // the selection and unchecks the current one. With several pre-checked buttons, the last
        // one in traversal order ends up in checkedId.
        List<RadioButton> list = findRadioButtons(v);

        if (list != null && list.size() > 0) {
            for (RadioButton button : list) {
                if (button.isChecked()) {
                    ignoreCheckChange = true;

                    if (checkedId != -1) {
                        setRadioButtonChecked(checkedId, false);
                    }

                    ignoreCheckChange = false;
                    // A button without an id gets a generated one here so checkedId can refer to
                    // it; after attaching, the dispatcher does the same for the remaining buttons.
                    if (button.getId() == NO_ID) {
                        button.setId(View.generateViewId());
                    }
                    setCheckedId(button.getId());
                }
            }
        }

        super.addView(v, index, params);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Only RadioLayoutParams pass; the framework regenerates any other params before attaching
        // the child.
        return p instanceof FVRadioGroup.RadioLayoutParams;
    }

    public int getCheckedRadioButtonId() {
        return checkedId;
    }

    @Override
    public FVRadioGroup.RadioLayoutParams generateLayoutParams(AttributeSet attrs) {
        return new FVRadioGroup.RadioLayoutParams(this.getContext(), attrs);
    }

    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        // Reports this class's name to accessibility services.
        event.setClassName(FVRadioGroup.class.getName());
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setClassName(FVRadioGroup.class.getName());
    }

    public void setCheckWithoutNotifById(int id) {
        // Asking for the id that is already checked does nothing, and -1 just clears the current
        // selection.
        if (id != -1 && id == checkedId) {

        } else {
            ignoreCheckChange = true;
            if (checkedId != -1) {
                setRadioButtonChecked(checkedId, false);
            }

            if (id != -1) {
                setRadioButtonChecked(id, true);
            }

            checkedId = id;
            ignoreCheckChange = false;
        }
    }

    /**
     * The index counts buttons in depth-first order across nested layouts, and negative or
     * out-of-range indexes are ignored. For example, a row holding A and B followed by C as a
     * direct child gives index 2 for C.
     */
    public void setCheckWithoutNotifByIndex(int index) {
        if (index < 0) {
            return;
        }

        List<RadioButton> list = findRadioButtons(this);

        if (index >= list.size()) {
            return;
        }

        RadioButton radioButton = list.get(index);
        int id = radioButton.getId();
        setCheckWithoutNotifById(id);
    }

    public void setOnCheckedChangeListener(CheckedChangeCallback callback) {

    }

    @Override
    public void setOnHierarchyChangeListener(OnHierarchyChangeListener listener) {
        // Stores the caller's listener in the dispatcher, which stays installed and forwards each
        // event to it.
        hierarchyChangeDispatcher.delegateListener = listener;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new FVRadioGroup.RadioLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    private class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (ignoreCheckChange) {

            } else {
                ignoreCheckChange = true;

                if (checkedId != -1) {
                    setRadioButtonChecked(checkedId, false);
                }

                ignoreCheckChange = false;
                int id = buttonView.getId();
                setCheckedId(id);
            }
        }
    }

    private class HierarchyChangeDispatcher implements OnHierarchyChangeListener {

        private OnHierarchyChangeListener delegateListener;

        private HierarchyChangeDispatcher() {

        }

        @Override
        public void onChildViewAdded(View parent, View child) {
            if (parent == FVRadioGroup.this) {
                List<RadioButton> list = findRadioButtons(child);

                if (list.size() > 0) {
                    for (RadioButton button : list) {
                        if (button.getId() == NO_ID) {
                            button.setId(View.generateViewId());
                        }

                        // The same listener serves every button and replaces any listener the
                        // button already had.
                        button.setOnCheckedChangeListener(checkedChangeListener);
                    }
                }
            }

            if (delegateListener != null) {
                delegateListener.onChildViewAdded(parent, child);
            }

        }

        @Override
        public void onChildViewRemoved(View parent, View child) {
            if (parent == FVRadioGroup.this) {
                List<RadioButton> list = findRadioButtons(child);

                if (list.size() > 0) {
                    for (RadioButton button : list) {
                        // Removal only detaches the listeners; checkedId keeps its value.
                        button.setOnCheckedChangeListener(null);
                    }
                }
            }

            if (delegateListener != null) {
                delegateListener.onChildViewRemoved(parent, child);
            }

        }
    }

    public static class RadioLayoutParams extends LinearLayout.LayoutParams {
        public RadioLayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public RadioLayoutParams(int w, int h) {
            super(w, h);
        }

        /**
         * A missing layout_width or layout_height defaults to WRAP_CONTENT instead of being
         * required.
         */
        @Override
        protected void setBaseAttributes(TypedArray a, int widthAttr, int heightAttr) {
            if (a.hasValue(widthAttr)) {
                this.width = a.getLayoutDimension(widthAttr, "layout_width");
            } else {
                this.width = LayoutParams.WRAP_CONTENT;
            }

            if (a.hasValue(heightAttr)) {
                this.height = a.getLayoutDimension(heightAttr, "layout_height");
            } else {
                this.height = LayoutParams.WRAP_CONTENT;
            }

        }
    }

    public interface CheckedChangeCallback {

    }
}
