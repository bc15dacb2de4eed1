/*
 * Pads the bottom of the page's content view so the content ends above the soft keyboard. When no
 * content view is found, the android.R.id.content frame gets the padding instead. The constructor
 * picks that view and records its original padding. On each global layout it is registered for,
 * onGlobalLayout measures how far the keyboard covers the view, calls applyPadding, and reports
 * changes through onKeyboardVisibilityChanged. On Android 11 and later the measurement uses window
 * insets; on older versions it uses the visible display frame. keyboardHeight keeps the last
 * measurement so the callback fires only when it changes, and a hidden keyboard also resets the
 * parent configuration's listener.
 */
package unnamed;

import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowInsets;
import android.widget.FrameLayout;

import java.util.Iterator;

public final class ImmersionPaddingListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final com.gyf.immersionbar.a barConfig;
    public final View decorView;
    public final FrameLayout contentLayout;
    public final View paddedView;
    public final Window window;
    /**
     * Null when no view was found; applyPadding then pads contentLayout, taking left, top and
     * right from fixed values instead of the recorded padding.
     */
    public View contentView;
    /**
     * Last measured value. On the insets path it is the clamped overlap; on the older path it is
     * the raw height difference before actualNavHeight is subtracted.
     */
    public int keyboardHeight;
    public boolean paddingDirty;
    /**
     * Original padding of contentView, captured once so applyPadding adds the keyboard height to
     * the original bottom instead of stacking it onto padding it set earlier.
     */
    public int paddingLeft = 0;
    public int paddingTop = 0;
    public int paddingRight = 0;
    public int paddingBottom = 0;

    public ImmersionPaddingListener(com.gyf.immersionbar.a barConfig) {
        this.barConfig = barConfig;
        window = barConfig.e;
        decorView = window.getDecorView();
        FrameLayout contentLayout = (FrameLayout)
                decorView.findViewById(android.R.id.content);
        this.contentLayout = contentLayout;
        // When barConfig.j is set the view comes from barConfig.b or barConfig.c; otherwise the
        // first child of the content frame is used, and any of these may be null.
        if (barConfig.j) {
            if (barConfig.b != null) {
                contentView = barConfig.b.H;
            } else if (barConfig.c != null) {
                contentView = barConfig.c.getView();
            }
        } else {
            contentView = contentLayout.getChildAt(0);
        }
        if (contentView != null) {
            paddingLeft = contentView.getPaddingLeft();
            paddingTop = contentView.getPaddingTop();
            paddingRight = contentView.getPaddingRight();
            paddingBottom = contentView.getPaddingBottom();
        }
        paddedView = (contentView != null) ? contentView : contentLayout;
    }

    @Override
    public final void onGlobalLayout() {
        if ((barConfig == null) || (barConfig.f() == null)) return;
        if (!barConfig.f().r) return;
        // If getRootWindowInsets returns null, control falls through to the display-frame
        // measurement below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowInsets insets = decorView.getRootWindowInsets();
            if (insets != null) {
                int keyboardHeightNow = insets.getInsets(WindowInsets.Type.ime()).bottom;

                int keyboardHeight = 0;
                if (insets.isVisible(WindowInsets.Type.ime())
                        && keyboardHeightNow > 0) {
                    int[] decorLoc = new int[2];
                    int[] paddedLoc = new int[2];
                    decorView.getLocationInWindow(decorLoc);
                    paddedView.getLocationInWindow(paddedLoc);
                    int decorVisibleY = decorLoc[1];
                    int decorVisibleYF = decorVisibleY + decorView.getHeight();
                    int paddedY = paddedLoc[1];
                    // Overlap is the padded view's bottom edge (less barConfig.J when padding the
                    // content frame) minus the keyboard's top edge. Example: decor at y=0, height
                    // 2400, keyboard 900, view bottom 2400 gives 2400 - 1500 = 900. A view ending
                    // at 1400 gives -100, clamped to 0.
                    int paddingBottomNow = (paddedY + paddedView.getHeight()) -
                            ((contentView == null) ? barConfig.J : 0);
                    int delta = paddingBottomNow - (decorVisibleYF - keyboardHeightNow);
                    keyboardHeight = Math.max(0, delta);
                }
                boolean keyboardVisible = (keyboardHeight > 0);
                // Padding is recomputed on every pass even when the height is unchanged, and
                // applyPadding skips identical values. It is left untouched when
                // com.gyf.immersionbar.a.a(contentLayout) returns true.
                if (!com.gyf.immersionbar.a.a(contentLayout)) {
                    int paddingBottomN = (contentView == null) ?
                            barConfig.J : paddingBottom; // Preserve original padding
                    paddingBottomN += keyboardHeight;
                    applyPadding(paddingBottomN);
                }
                // Repeated layouts with the same keyboard height notify only once.
                if (keyboardHeight == this.keyboardHeight) return;
                this.keyboardHeight = keyboardHeight;
                onKeyboardVisibilityChanged(keyboardVisible);
                return;
            }
        }

        // Created lazily and stored on barConfig.r so later passes reuse it.
        NavBarMetrics navMetrics = barConfig.r;
        if (navMetrics == null) {
            navMetrics = new NavBarMetrics(barConfig.a);
            barConfig.r = navMetrics;
        }
        int actualNavHeight = navMetrics.portrait ? navMetrics.navBarHeight : navMetrics.navBarWidth;
        Rect viewportVisibleRect = new Rect();
        decorView.getWindowVisibleDisplayFrame(viewportVisibleRect);
        int visibleY = viewportVisibleRect.bottom;
        int paddedFullHeight = paddedView.getHeight();
        // Example: padded view height 2400 and visible frame bottom 1500 give 900. This raw value
        // is what the early return below compares against.
        int keyboardHeightN = paddedFullHeight - visibleY;
        if (keyboardHeightN == this.keyboardHeight) {
            return;
        }
        this.keyboardHeight = keyboardHeightN;
        boolean keyboardVisible;
        if (com.gyf.immersionbar.a.a(contentLayout)) {
            keyboardHeightN -= actualNavHeight;
            keyboardVisible = (keyboardHeightN > actualNavHeight);
        } else {
            int paddingBottomN;
            if (contentView == null) {
                // When paddedView is contentLayout
                paddingBottomN = barConfig.J;
                // Example with actualNavHeight 126: 900 becomes 774, which is above 126, so the
                // keyboard counts as visible and the padding is 774 + 126 = 900. A raw 200 becomes
                // 74, counts as hidden, and the padding stays barConfig.J.
                keyboardHeightN -= actualNavHeight;
                keyboardVisible = (keyboardHeightN > actualNavHeight);
                if (keyboardVisible) paddingBottomN = keyboardHeightN + actualNavHeight;
            } else {
                // When paddedView is contentView
                // If there is keyboard, always add keyboard height
                if (barConfig.f().n) {
                    keyboardHeightN += navMetrics.statusBarHeight;
                }
                // Here the raw value is compared against a single actualNavHeight, so a gap no
                // taller than that counts as no keyboard.
                keyboardVisible = (keyboardHeightN > actualNavHeight);
                paddingBottomN = (keyboardVisible) ?
                        (paddingBottom + keyboardHeightN) : paddingBottom;
            }
            applyPadding(paddingBottomN);
        }
        onKeyboardVisibilityChanged(keyboardVisible);
    }

    public final void onKeyboardVisibilityChanged(boolean keyboardVisible) {
        Iterator iterator = barConfig.x.iterator();
        if (iterator.hasNext()) {
            throw NumberFormatter.fail(iterator);
        }
        // On hide, barConfig.q() runs unless barConfig.f().x equals 4.
        if (!keyboardVisible) {
            if (barConfig.f().x != 4) {
                barConfig.q();
            }
        }
        if (!keyboardVisible) {
            com.gyf.immersionbar.a parentConfig = barConfig.h;
            if (parentConfig != null) {
                ImmersionPaddingListener parentPaddingListener = parentConfig.s;
                if (parentPaddingListener != null) {
                    // The parent's bottom padding goes back to its recorded value (or its
                    // barConfig.J). Its keyboardHeight is zeroed so its next layout pass counts
                    // any keyboard as a change.
                    if (parentPaddingListener.paddingDirty) {
                        int paddingBottomN = (parentPaddingListener.contentView != null) ?
                                parentPaddingListener.paddingBottom : parentPaddingListener.barConfig.J;
                        parentPaddingListener.applyPadding(paddingBottomN);
                    }
                    barConfig.h.s.keyboardHeight = 0;
                }
            }
        }
    }

    /**
     * With a content view, left, top and right are the recorded values; for the content frame they
     * are 0, barConfig.H and barConfig.I. Only the bottom follows the keyboard.
     */
    public final void applyPadding(int paddingBottom) {
        int paddingLeft = (contentView != null) ? this.paddingLeft : 0;
        int paddingTop = (contentView != null) ? this.paddingTop : barConfig.H;
        int paddingRight = (contentView != null) ? this.paddingRight : barConfig.I;

        // Avoid setPadding when possible
        if ((paddedView.getPaddingLeft() != paddingLeft) ||
                (paddedView.getPaddingTop() != paddingTop) ||
                (paddedView.getPaddingRight() != paddingRight) ||
                (paddedView.getPaddingBottom() != paddingBottom)) {
            paddedView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        }
    }
}
