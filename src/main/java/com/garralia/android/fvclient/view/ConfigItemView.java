/*
 * Builds one row of a settings screen from a layout inflated into this RelativeLayout, configured
 * by ConfigItemView XML attributes that the constructor reads once. The row shows a title and an
 * optional info icon that opens a message dialog with the description. It can also show either a
 * switch, or a hint label plus a right-hand indicator, but never the switch together with the
 * hint. The show flags are final, so the public switch and hint setters do nothing on rows whose
 * flag was false in XML.
 */
package com.garralia.android.fvclient.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import com.garralia.android.fvclient.AppResources;
import com.garralia.android.fvclient.R;

import app.util.MessageDialog;
import app.util.StringUtils;

public class ConfigItemView extends RelativeLayout {

    private final View layout;

    private final TextView title;

    /**
     * An info icon, not text: it stays hidden until setDescription receives non-empty text, and
     * from then on a click opens the description dialog.
     */
    private final ImageView description;

    private final ImageView dot;

    private final SwitchCompat switchCompat;

    private final TextView hint;

    private final View rightIndicator;

    private final ImageView check;

    /**
     * Title read from XML and also used as the dialog title, so a later setItemName changes the
     * row text but not the dialog heading.
     */
    private final String itemName;

    private final boolean showSwitch;

    private final boolean showHint;

    private final boolean showRightIndicator;

    private final int backgroundColor;

    public ConfigItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Attaches the inflated children directly to this view, so the findViewById calls below
        // resolve inside this row.
        LayoutInflater.from(context).inflate(AppResources.layout.view_config_item, this, true);

        layout = findViewById(AppResources.id.configItemLayout);
        title = findViewById(AppResources.id.configItemTitle);
        description = findViewById(AppResources.id.configItemDescription);
        dot = findViewById(AppResources.id.configItemDot);
        switchCompat = findViewById(AppResources.id.configItemSwitchCompat);
        hint = findViewById(AppResources.id.configItemHint);
        rightIndicator = findViewById(AppResources.id.configItemRightIndicator);
        check = findViewById(AppResources.id.configItemCheck);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ConfigItemView);
        itemName = typedArray.getString(R.styleable.ConfigItemView_itemName);
        String itemDescription = typedArray.getString(R.styleable.ConfigItemView_itemDescription);
        // 是否展示 Switch 按钮
        showSwitch = typedArray.getBoolean(R.styleable.ConfigItemView_showSwitch, false);
        // 是否展示 tips
        showHint = typedArray.getBoolean(R.styleable.ConfigItemView_showHint, false);
        // 是否展示右侧导航图标，表示可以跳转
        showRightIndicator = typedArray.getBoolean(R.styleable.ConfigItemView_showRightIndicator, false);
        // 背景色
        backgroundColor = typedArray.getColor(
                R.styleable.ConfigItemView_backgroundColor,
                ContextCompat.getColor(context, AppResources.color.colorWhite)
        );
        // Every attribute is read before recycling, because the array must not be used afterwards.
        typedArray.recycle();

        // 可点击时添加有点击反馈的波纹背景
        if (isClickable() || isFocusable()) {
            // clickable and focusable come from the XML attributes the super constructor has
            // already applied. The ripple goes on the inner layout while the solid colour below is
            // set on this view, so both stay visible.
            TypedValue typedValue = new TypedValue();
            context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true);
            layout.setBackgroundResource(typedValue.resourceId);
        }

        // 设置背景色
        setBackgroundColor(backgroundColor);

        // 设置标题文字
        if (StringUtils.isNotEmpty(itemName)) {
            title.setText(itemName);
        }



        // A missing or empty description leaves the info icon hidden.
        setDescription(itemDescription);

        // Rejected at inflation time: a row may carry a switch or a hint, not both.
        if (showSwitch && showHint) {
            throw new RuntimeException("Can not show CheckBox and Hint at the same time");
        }

        // The right indicator is only considered when there is no switch, so a switch row never
        // shows it even if showRightIndicator is true.
        if (showSwitch) {
            switchCompat.setVisibility(View.VISIBLE);
        } else {
            if (showHint) {
                hint.setVisibility(View.VISIBLE);
            }
            if (showRightIndicator) {
                rightIndicator.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Shows the description under the XML title with a single OK button; the clicked view is not
     * used.
     */
    private void showDescriptionDialog(String description, View view) {
        MessageDialog.create()
                .setTitle(itemName)
                .setMessage(description)
                .setPositiveRes(AppResources.string.action_ok, null)
                .show();
    }

    /**
     * Resolves the string resource and goes through the String overload, so the same empty-text
     * rule applies.
     */
    public void setDescription(@StringRes int description) {
        setDescription(getContext().getResources().getString(description));
    }

    /**
     * Ignored unless showHint was set in XML, since the hint view stays hidden otherwise.
     */
    public void setHint(@StringRes int hint) {
        if (showHint) {
            this.hint.setText(hint);
        }
    }

    public void setHintColor(@ColorInt int color) {
        if (showHint) {
            hint.setTextColor(color);
        }
    }

    public void setItemName(@StringRes int resourceId) {
        title.setText(resourceId);
    }

    /**
     * Like the other switch setters, this does nothing when showSwitch was false in XML.
     */
    public void setOnSwitchChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        if (showSwitch) {
            switchCompat.setOnCheckedChangeListener(listener);
        }
    }

    public void setSwitchClickable(boolean clickable) {
        if (showSwitch) {
            switchCompat.setClickable(clickable);
        }
    }

    public void setSwitchEnabled(boolean enabled) {
        if (showSwitch) {
            switchCompat.setEnabled(enabled);
        }
    }

    /**
     * The Boolean is unboxed for setChecked, so a null argument throws a NullPointerException when
     * the switch is shown.
     */
    public void setSwitchOpen(Boolean open) {
        if (showSwitch) {
            switchCompat.setChecked(open);
        }
    }

    public void setItemName(String itemName) {
        title.setText(itemName);
    }

    /**
     * Non-empty text shows the icon and replaces its click listener, which captures this text for
     * the dialog. Empty text changes nothing, so an icon that is already shown stays visible with
     * its earlier text.
     */
    public void setDescription(String description) {
        if (StringUtils.isNotEmpty(description)) {
            this.description.setVisibility(View.VISIBLE);
            this.description.setOnClickListener(v -> this.showDescriptionDialog(description, v));
        }
    }

    public void setHint(String hint) {
        if (showHint) {
            this.hint.setText(hint);
        }
    }
}
